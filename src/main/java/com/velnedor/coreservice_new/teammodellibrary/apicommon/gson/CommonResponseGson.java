/*
 * Gson fills result from the "result" key; it stays null when that key is absent.
 */
package com.velnedor.coreservice_new.teammodellibrary.apicommon.gson;

import com.google.gson.annotations.SerializedName;

/**
 * Envelope of every successful reply: {"result": {...}}.
 */
public class CommonResponseGson<T> {

    @SerializedName("result")
    private T result;

    public T getResult() {
        return result;
    }
}
