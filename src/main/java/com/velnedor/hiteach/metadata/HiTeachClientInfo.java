package com.velnedor.hiteach.metadata;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * What this device tells the HiTeach host about itself: roster seat (device OID), software type
 * and version, connection type, screen resolution ("WxH") and device UUID.
 */
public class HiTeachClientInfo {

    private int deviceOID;
    private String softwareType;
    private String softwareVersion;
    private String connectionType;
    private String deviceResolution;
    private String deviceUUID;

    public HiTeachClientInfo() {

        deviceOID = 0;
        softwareType = "";
        softwareVersion = "";
        connectionType = "";
        deviceResolution = "";
        deviceUUID = "";

    }

    public int getDeviceOID() {

        return deviceOID;

    }

    public void setDeviceOID(int deviceOID) {

        this.deviceOID = deviceOID;

    }

    public String getSoftwareType() {

        return softwareType;

    }

    public void setSoftwareType(String softwareType) {

        this.softwareType = softwareType;

    }

    public String getSoftwareVersion() {

        return softwareVersion;

    }

    public void setSoftwareVersion(String softwareVersion) {

        this.softwareVersion = softwareVersion;

    }

    public String getConnectionType() {

        return connectionType;

    }

    /**
     * Takes the type name of the network that is active now, for example "WIFI" or "MOBILE".
     * Without an active network the type is "".
     */
    public void setConnectionType(ConnectivityManager connectivityManager) {

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        connectionType = (networkInfo != null) ? networkInfo.getTypeName() : "";

    }

    public String getDeviceResolution() {

        return deviceResolution;

    }

    public void setDeviceResolution(String deviceResolution) {

        this.deviceResolution = deviceResolution;

    }

    public String getDeviceUUID() {

        return deviceUUID;

    }

    public void setDeviceUUID(String deviceUUID) {

        this.deviceUUID = deviceUUID;

    }

    @Override
    public String toString() {

        return "OID/Type/Version/Connection/Resolution/UUID = " + deviceOID + "/" + softwareType + "/" + softwareVersion
                + "/" + connectionType + "/" + deviceResolution + "/" + deviceUUID;

    }

}
