package com.velnedor.hiteach.metadata;

/**
 * One TBL group of the teacher's fixed-mode roster.
 */
public class GroupInfo {

    private int groupID;
    private String groupName;

    public GroupInfo() {

        groupID = 0;
        // Left null until the host sends a name; the roster list shows it as "null".
        groupName = null;

    }

    public int getGroupID() {

        return groupID;

    }

    public void setGroupID(int groupID) {

        this.groupID = groupID;

    }

    public String getGroupName() {

        return groupName;

    }

    public void setGroupName(String groupName) {

        this.groupName = groupName;

    }

    @Override
    public String toString() {

        return "GID/Name = " + groupID + "/" + groupName;

    }

}
