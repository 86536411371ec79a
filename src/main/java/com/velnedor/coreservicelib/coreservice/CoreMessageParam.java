package com.velnedor.coreservicelib.coreservice;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the message envelope sent and received over MQTT: the action name, the sender,
 * the time in milliseconds and an optional payload. The annotations fix the JSON keys.
 */
public class CoreMessageParam {

    @SerializedName("Action")
    public String action;

    @SerializedName("Sender")
    public String sender;

    /**
     * Milliseconds since the epoch. A primitive, so an absent key reads back as 0.
     */
    @SerializedName("Timestamp")
    public long timestamp = 0;

    /**
     * A null payload is left out of the JSON with Gson's default settings.
     */
    @SerializedName("Payload")
    public PayloadParam payload;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public PayloadParam getPayload() {
        return payload;
    }

    public void setPayload(PayloadParam payload) {
        this.payload = payload;
    }
}
