/*
 * Converts a JSONObject into a MovieVO by writing it to text and letting Gson parse that; any
 * exception is logged and returned as null, so callers must check the result.
 */
package com.velnedor.aclassonemobile.videojsontranslation;

import com.google.gson.Gson;
import com.velnedor.aclassonemobile.util.LogHelper;

import org.json.JSONObject;

public class VideoTranslation {
    public MovieVO parseVideoJSON(JSONObject json) {
        Gson gson = new Gson();
        try {
            System.out.print(json.toString());
            MovieVO movieVO = gson.fromJson(json.toString(), MovieVO.class);
            return movieVO;
        } catch (Exception e) {
            LogHelper.printStackTrace(e);
            return null;
        }
    }
}
