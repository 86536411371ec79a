/*
 * Holds one member entry as Gson maps it from JSON. The capitalized keys in @SerializedName bind
 * to the lower-case fields, and a nested TagParam object sits under "Tag". The getters and setters
 * only read and write the public fields.
 */
package com.velnedor.coreservicelib.coreservice;

import com.google.gson.annotations.SerializedName;

public class MemberListParam {
    @SerializedName("MemberID")
    public int memberID;

    @SerializedName("Name")
    public String name;

    @SerializedName("SubGroup")
    public String subGroup;

    /**
     * The JSON key is "Tag" while the field is tagParama; getTag and setTag are its accessors.
     */
    @SerializedName("Tag")
    public TagParam tagParama;

    public int getMemberID() {
        return memberID;
    }

    public void setMemberID(int memberID) {
        this.memberID = memberID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubGroup() {
        return subGroup;
    }

    public void setSubGroup(String subGroup) {
        this.subGroup = subGroup;
    }

    public TagParam getTag() {
        return tagParama;
    }

    public void setTag(TagParam tagParama) {
        this.tagParama = tagParama;
    }

    /**
     * Holds the two keys, MemberTag and SubGroupTag, found inside the "Tag" object of a member
     * entry.
     */
    public class TagParam {
        @SerializedName("MemberTag")
        public String memberTag;

        @SerializedName("SubGroupTag")
        public String subGroupTag;

        public String getSubGroupTag() {
            return subGroupTag;
        }

        public void setSubGroupTag(String subGroupTag) {
            this.subGroupTag = subGroupTag;
        }

        public String getMemberTag() {
            return memberTag;
        }

        public void setMemberTag(String memberTag) {
            this.memberTag = memberTag;
        }
    }
}
