package com.velnedor.aclassonemobile.util.hiLearning;

/**
 * One chat line of a remote class, kept (as JSON) in HiLearningPreferencesUtil's message list.
 */
public class HiLearningMessage {

    private Long timeStamp;
    private String message;
    private int rosterID;

    public void setTimeStamp(Long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRosterID(int rosterID) {
        this.rosterID = rosterID;
    }
}
