package com.velnedor.coreservice_new.teammodellibrary.api.message.regist.gson;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The MQTT brokers this device may use, with their credentials.
 */
public class MqttConnectInfoGson {

    @SerializedName("connectInfo")
    private List<ConnectInfoBean> connectInfo;

    public List<ConnectInfoBean> getConnectInfo() {
        return connectInfo;
    }

    public static class ConnectInfoBean {

        /** Host name of the broker; MQTT over TLS is reached at ssl://host:8883. */
        @SerializedName("brokerHostName")
        private String brokerHostName;

        /** Full URI used to test the broker (e.g. wss://host/mqtt or ssl://host:8883). */
        @SerializedName("brokerHostNameWSS")
        private String brokerHostNameWSS;

        @SerializedName("username")
        private String username;

        @SerializedName("password")
        private String password;

        @SerializedName("clientID")
        private String clientID;

        public String getBrokerHostName() {
            return brokerHostName;
        }

        public String getBrokerHostNameWSS() {
            return brokerHostNameWSS;
        }

        public String getUsername() {
            return username;
        }

        public String getPassword() {
            return password;
        }

        public String getClientID() {
            return clientID;
        }
    }
}
