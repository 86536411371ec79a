/*
 * Gson fills the fields through the no-arg constructor by their serialized names, so a key missing
 * from the reply leaves "" or 0. The setters let callers rebuild one from cached columns.
 */
package com.velnedor.iesClient.metadata;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A server date object: {"date":"yyyy-MM-dd HH:mm:ss","timezone_type":3,"timezone":"Asia/Taipei"}.
 * The cache keeps the same three parts in its <prefix>_date, <prefix>_timezone_type and
 * <prefix>_timezone columns.
 */
public class DateTime implements Serializable {

    @SerializedName("date")
    private String  date            = "";

    @SerializedName("timezone")
    private String  timeZone        = "";

    /**
     * An empty string here reads as 0 only when EmptyToNumberAdapterFactory is registered.
     */
    @SerializedName("timezone_type")
    private int     timeZoneType    = 0;

    public DateTime() {
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public int getTimeZoneType() {
        return timeZoneType;
    }

    public void setTimeZoneType(int timeZoneType) {
        this.timeZoneType = timeZoneType;
    }
}
