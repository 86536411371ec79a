/*
 * Groups message delivery settings: source type, login and device identifiers, an activity name
 * and title, an AMQP server URI and routing prefix, and an icon number. There are no Gson
 * annotations and no initial values, so every String field is null and messageIcon is 0 until a
 * setter fills them.
 */
package com.velnedor.iesClient.metadata;

import java.io.Serializable;

public class NotifyMessageSetting implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable after recompiling, provided
     * later field changes stay serialization-compatible. Changing this number makes copies written
     * earlier unreadable.
     */
    private static final long serialVersionUID = 5595166828787008612L;

    private String messageSourceType ;
    private String messageLoginID;
    private String messageDeviceID;
    private String messageActivityName;
    private String messageTitle;
    /**
     * Held as plain Strings; nothing here parses or checks the URI or the routing prefix.
     */
    private String amqpServerUri;
    private String amqpRoutingPrefix;
    private int    messageIcon;

    public String getMessageSourceType() {
        return messageSourceType;
    }

    public void setMessageSourceType(String messageSourceType) {
        this.messageSourceType = messageSourceType;
    }

    public String getMessageLoginID() {
        return messageLoginID;
    }

    public void setMessageLoginID(String messageLoginID) {
        this.messageLoginID = messageLoginID;
    }

    public String getMessageDeviceID() {
        return messageDeviceID;
    }

    public void setMessageDeviceID(String messageDeviceID) {
        this.messageDeviceID = messageDeviceID;
    }

    public String getMessageActivityName() {
        return messageActivityName;
    }

    public void setMessageActivityName(String messageActivityName) {
        this.messageActivityName = messageActivityName;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public void setMessageTitle(String messageTitle) {
        this.messageTitle = messageTitle;
    }

    public String getAmqpServerUri() {
        return amqpServerUri;
    }

    public void setAmqpServerUri(String amqpServerUri) {
        this.amqpServerUri = amqpServerUri;
    }

    public String getAmqpRoutingPrefix() {
        return amqpRoutingPrefix;
    }

    public void setAmqpRoutingPrefix(String amqpRoutingPrefix) {
        this.amqpRoutingPrefix = amqpRoutingPrefix;
    }

    public int getMessageIcon(){
        return this.messageIcon;
    }

    public void setMessageIcon(int messageIcon){
        this.messageIcon = messageIcon;
    }
}
