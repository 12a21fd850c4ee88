/*
 * Reads one JSON field with fallbacks instead of exceptions. A missing key, or a value that fails
 * to convert, gives "" for getString and 0 for getInt. Every lookup, fallbacks included, is
 * printed to standard output as key=====value.
 */
package com.fensano.mp3.musicplayer.server;

import org.json.JSONException;
import org.json.JSONObject;

public class serverResponseParser {

    public static String getString(JSONObject jsonObject, String key){
        String value = "";
        if(jsonObject.has(key))
        {
            try {
                // The text is trimmed, so " abc " is returned as "abc".
                value = jsonObject.getString(key).toString().trim();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        System.out.println(key+"====="+value);
        return value;
    }

    public static int getInt(JSONObject jsonObject, String key){
        int value = 0;
        if(jsonObject.has(key))
        {
            try {
                value = jsonObject.getInt(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        System.out.println(key+"====="+value);
        return value;
    }

}
