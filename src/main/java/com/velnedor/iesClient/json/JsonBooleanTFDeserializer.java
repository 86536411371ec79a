/*
 * A Gson deserializer that reads a JSON primitive as text and returns true only when that text
 * equals "T" in any letter case.
 */
package com.velnedor.iesClient.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * 將 "T" / "F" 字串轉為 Boolean。
 */
public class JsonBooleanTFDeserializer implements JsonDeserializer<Boolean> {

    @Override
    public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        
        String booleanString;

        try {
        	booleanString = json.getAsJsonPrimitive().getAsString();
            // Any other text gives false, e.g. "F", "" or a JSON true, whose string form "true" is
            // not "T".
            return booleanString.equalsIgnoreCase("T");
        } catch (Exception e) {
            // An object or array makes getAsJsonPrimitive throw; that error is wrapped here
            // together with the raw JSON.
            throw new JsonParseException("cannot parse json boolean '" + json.toString() + "' ", e);
        }
    }

}
