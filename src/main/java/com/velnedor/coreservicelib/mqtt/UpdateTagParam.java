package com.velnedor.coreservicelib.mqtt;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the tag update published to the device twin: the device's local IP and its
 * group, member and sub-group tags.
 */
public class UpdateTagParam {

    @SerializedName("LocalIP")
    public String localIp;

    @SerializedName("GroupTag")
    public String groupTag;

    @SerializedName("MemberTag")
    public String memberTag;

    @SerializedName("SubGroupTag")
    public String subGroupTag;

    public void setLocalIp(String localIp) {
        this.localIp = localIp;
    }

    public void setGroupTag(String groupTag) {
        this.groupTag = groupTag;
    }

    public void setMemberTag(String memberTag) {
        this.memberTag = memberTag;
    }

    public void setSubGroupTag(String subGroupTag) {
        this.subGroupTag = subGroupTag;
    }
}
