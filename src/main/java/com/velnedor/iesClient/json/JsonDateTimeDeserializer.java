/*
 * A Gson deserializer for DateTime that accepts either a primitive, whose text goes to setDate, or
 * a JSON object, which a separate Gson instance binds into a DateTime.
 */
package com.velnedor.iesClient.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.velnedor.iesClient.metadata.DateTime;

import java.lang.reflect.Type;

public class JsonDateTimeDeserializer implements JsonDeserializer<DateTime> {
    
    @Override
    public DateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        
        if (json == null) {
            return null;
        }
        
        try {
            if (json.isJsonPrimitive()) {
            	DateTime dateTimeObj = new DateTime();
            	// getAsString returns the plain value, so a string value reaches setDate without
            	// surrounding quotation marks.
            	dateTimeObj.setDate(json.getAsString());
            	return dateTimeObj;
            } else {
                // A new Gson is built on each call, and this deserializer is not registered on it,
                // so the object branch never re-enters this method. The tree is printed to text
                // and then parsed again.
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory<DateTime>());
                Gson gson = gsonBuilder.create();
                return gson.fromJson(json.toString(), DateTime.class);
            }
        } catch (Exception e) {
            // Any failure, including one thrown by setDate, surfaces as a JsonParseException
            // carrying the raw JSON.
            throw new JsonParseException("cannot parse json dateTime '" + json.toString() + "' ", e);
        }
    }

}
