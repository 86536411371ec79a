/*
 * Carries two boolean flags read from JSON, has_more and has_license. Both default to false, so an
 * absent key reads as false.
 */
package com.velnedor.iesClient.metadata;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NotifyExtra implements Serializable {

    /**
     * Boxed Boolean, so a setter call with null makes the getter return null.
     */
    @SerializedName("has_more")
    private Boolean  hasMore        = false;

    @SerializedName("has_license")
    private Boolean  hasLicense     = false;

    public Boolean getHasMore() {
        return hasMore;
    }

    public void setHasMore(Boolean hasMore) {
        this.hasMore = hasMore;
    }



    public Boolean getHasLicense() {
        return hasLicense;
    }

    public void setHasLicense(Boolean hasLicense) {
        this.hasLicense = hasLicense;
    }
}
