package com.velnedor.coreservicelib.coreservice;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one page entry of "PageList": the blob file name and the name of its source file.
 */
public class PageListParam {

    @SerializedName("FileName")
    public String fileName;

    @SerializedName("SourceName")
    public String sourceName;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }
}
