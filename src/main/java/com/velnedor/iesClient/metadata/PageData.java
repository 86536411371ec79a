/*
 * Carries paging and site settings, sent under the keys page_data_count and site_id.
 */
package com.velnedor.iesClient.metadata;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PageData implements Serializable {

    /**
     * An instance whose setter is never called keeps -1, the value the note beside it reserves for
     * the default setting.
     */
    @SerializedName("page_data_count")
    private int     pageDataCount       = -1;  //-1表示沒有帶此值，用預設設定, 0表示不分頁, >0為每頁幾筆

    @SerializedName("site_id")
    private String  siteId              = "";

    public int getPageDataCount() {
        return pageDataCount;
    }

    public void setPageDataCount(int pageDataCount) {
        this.pageDataCount = pageDataCount;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }
}
