package com.velnedor.hiteachclient.metadata;

/**
 * One chat message. The send time is given as text (the synchronizer passes String.valueOf of a
 * number) and read back as a number for sorting.
 */
public class TextMessage {

    private String text;
    private int senderID;
    private String senderName;
    private boolean inBound;
    private boolean selected;
    private boolean updated;
    private String sendTime;

    public TextMessage() {

        text = "";
        senderID = 0;
        senderName = "";
        inBound = false;
        selected = false;
        updated = false;
        sendTime = "0";

    }

    public String getText() {

        return text;

    }

    public void setText(String text) {

        this.text = text;

    }

    public void setSenderID(int senderID) {

        this.senderID = senderID;

    }

    public String getSenderName() {

        return senderName;

    }

    public void setSenderName(String senderName) {

        this.senderName = senderName;

    }

    public boolean isInBound() {

        return inBound;

    }

    public void setInBound(boolean inBound) {

        this.inBound = inBound;

    }

    public boolean isSelected() {

        return selected;

    }

    public void setSelected(boolean selected) {

        this.selected = selected;

    }

    public boolean isUpdated() {

        return updated;

    }

    public void setUpdated(boolean updated) {

        this.updated = updated;

    }

    /**
     * The send time as a number. Text that is not a whole number reads as 0.
     */
    public long getSendTime() {

        try {
            return Long.parseLong(sendTime.trim());
        } catch (NumberFormatException e) {
            return 0;
        }

    }

    public void setSendTime(String sendTime) {

        this.sendTime = sendTime;

    }

}
