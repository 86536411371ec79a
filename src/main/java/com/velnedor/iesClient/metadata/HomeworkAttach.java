package com.velnedor.iesClient.metadata;

import java.io.Serializable;

/**
 * One attachment of a homework, as kept in homework_attach (homework_no, cms_rid, title,
 * file_type). The homework number is not held here; the DAO takes it as an argument.
 */
public class HomeworkAttach implements Serializable {

    private int     cmsRid      = 0;
    private String  title       = "";
    private String  fileType    = "";

    public HomeworkAttach() {
    }

    public int getCmsRid() {
        return cmsRid;
    }

    public void setCmsRid(int cmsRid) {
        this.cmsRid = cmsRid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }
}
