package com.lorlelix.carsound.UQCommon;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import java.net.URI;
import java.net.URL;

public class Util {
    public static boolean CheckNull(Boolean b){
        return b == null ? false : b;
    }
    public static int CheckNull(Integer i){
        return i == null ? 0 : i;
    }
    public static String CheckNull(String s){
        return s == null ? "" : s;
    }
    public static JSONObject CheckNull(JSONObject obj){
        return obj == null ? new JSONObject() : obj;
    }
    /**
     * The child object, or an empty one when obj or the child is missing.
     */
    public static JSONObject GetJSONObject(JSONObject obj, String key){
        if (obj == null) return new JSONObject();
        return CheckNull(obj.getJSONObject(key));
    }
    public static String GetStringFromJSON(JSONObject obj, String key){
        // Unlike GetJSONObject, this needs a non-null obj; a missing key gives "".
        return CheckNull(obj.getString(key));
    }
    /**
     * 0 when no drawable has that name.
     */
    public static int NameToDrawableId(Context context, String name){
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
    /**
     * Quotes the characters a URL may hold but a URI may not (spaces, Chinese file names).
     */
    public static URI toURI(String url){
        try {
            URL u = new URL(url);
            // The multi-argument URI constructor quotes illegal characters; a port of -1 stands
            // for none.
            return new URI(u.getProtocol(), u.getUserInfo(), u.getHost(), u.getPort(), u.getPath(), u.getQuery(), u.getRef());
        } catch (Exception e) {
            // Any malformed input becomes an unchecked IllegalArgumentException that carries the
            // input.
            throw new IllegalArgumentException(url, e);
        }
    }
}
