/*
 * Gson model of the join reply, read by the SerializedName keys. mqtt holds one broker connection
 * entry plus the publish and subscribe topic names, and blob holds the storage endpoint and its
 * access token. Every field stays null when its key is absent from the reply, so callers must
 * check each level before reading deeper.
 */
package com.velnedor.coreservice_new.teammodellibrary.api.message.join.gson;

import com.google.gson.annotations.SerializedName;
import com.velnedor.coreservice_new.teammodellibrary.api.message.regist.gson.MqttConnectInfoGson;

/**
 * Result of joining a group: the broker and topics of the group, and the blob storage that holds
 * its files.
 */
public class JoinGroupResultGson {

    /**
     * Null when the reply has no mqtt object.
     */
    @SerializedName("mqtt")
    private MqttBean mqtt;

    @SerializedName("blob")
    private BlobBean blob;

    public MqttBean getMqtt() {
        return mqtt;
    }

    public BlobBean getBlob() {
        return blob;
    }

    /**
     * Reuses the registration's ConnectInfoBean type, but here for a single broker rather than a
     * list.
     */
    public static class MqttBean {

        /** Only the broker host name is sent here; its credentials come from the registration. */
        @SerializedName("connectInfo")
        private MqttConnectInfoGson.ConnectInfoBean connectInfo;

        @SerializedName("publishTopic")
        private PublishTopicBean publishTopic;

        @SerializedName("subscribeTopic")
        private SubscribeTopicBean subscribeTopic;

        public MqttConnectInfoGson.ConnectInfoBean getConnectInfo() {
            return connectInfo;
        }

        public PublishTopicBean getPublishTopic() {
            return publishTopic;
        }

        public SubscribeTopicBean getSubscribeTopic() {
            return subscribeTopic;
        }
    }

    /**
     * Topic names this device publishes to: twin reads, twin patches, messages and direct method
     * calls.
     */
    public static class PublishTopicBean {

        @SerializedName("getTwin")
        private String getTwin;

        @SerializedName("patchTwin")
        private String patchTwin;

        @SerializedName("sendMsg")
        private String sendMsg;

        @SerializedName("sendDirectMethod")
        private String sendDirectMethod;

        public String getGetTwin() {
            return getTwin;
        }

        public String getPatchTwin() {
            return patchTwin;
        }

        public String getSendMsg() {
            return sendMsg;
        }

        public String getSendDirectMethod() {
            return sendDirectMethod;
        }
    }

    /**
     * Topic names this device subscribes to for messages, twin updates and direct method calls.
     */
    public static class SubscribeTopicBean {

        @SerializedName("receiveMsg")
        private String receiveMsg;

        @SerializedName("receiveTwin")
        private String receiveTwin;

        @SerializedName("receiveDirectMethod")
        private String receiveDirectMethod;

        public String getReceiveMsg() {
            return receiveMsg;
        }

        public String getReceiveTwin() {
            return receiveTwin;
        }

        public String getReceiveDirectMethod() {
            return receiveDirectMethod;
        }
    }

    /**
     * The endpoint and SAS token are kept apart; because the token begins with "?", it can be
     * appended directly after a blob path.
     */
    public static class BlobBean {

        @SerializedName("endpoint")
        private String endpoint;

        /** Shared access signature query, starting with "?". */
        @SerializedName("sasToken")
        private String sasToken;

        public String getEndpoint() {
            return endpoint;
        }

        public String getSasToken() {
            return sasToken;
        }
    }
}
