package com.melnelix.peiyinkuangjapanese.data;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 一个 JSON 对象解析出的键值（如查词结果）
 */
public class JsonMap extends HashMap<String, Object> {
    /** the backend's success code */
    public static final String SUCCESS = "0000";

    public JsonMap() {
    }

    /** the keys of a JSON object's text; text that is no JSON object gives an empty map */
    public JsonMap(String json) {
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                put(key, object.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String toJsonString() {
        return new JSONObject(this).toString();
    }

    public String getCode() {
        Object code = get("code");
        return code == null ? null : code.toString();
    }

    public String getMsg() {
        Object msg = get("msg");
        return msg == null ? "" : msg.toString();
    }
}
