/*
 * Reads and writes SharedPreferences in two ways. Instances from getInstance wrap one named file
 * opened through the utilcode application context and offer typed put and get calls. The static
 * setParam, getParam and removeParam open a fixed file through the context passed in and pick the
 * type at runtime. The two paths use different files, so a key written with put is not seen by
 * getParam. Every write uses apply, which updates memory at once and saves to disk in the
 * background.
 */
package com.melnelix.peiyinkuangjapanese.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;

/**
 * SharedPreferences 工具：按文件名取实例读写，另有按 Context 存取的静态方法
 */
public class SPUtils {

    /** getInstance() 的默认文件 */
    private static final String DEFAULT_NAME = "spUtils";
    /** setParam / getParam 的文件 */
    private static final String PARAM_FILE_NAME = "share_data";

    private final SharedPreferences sp;

    private SPUtils(SharedPreferences sp) {
        this.sp = sp;
    }

    public static SPUtils getInstance() {
        return getInstance(DEFAULT_NAME);
    }

    public static SPUtils getInstance(String spName) {
        // Each call creates a new wrapper; the platform hands back the same preferences object for
        // the same name, so wrappers of one name see each other's writes.
        return new SPUtils(Utils.getApp().getSharedPreferences(spName, Context.MODE_PRIVATE));
    }

    public void put(String key, String value) {
        // Each put uses its own editor, so several puts are saved as separate writes.
        sp.edit().putString(key, value).apply();
    }

    public void put(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public void put(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public void put(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public String getString(String key) {
        // A missing key reads as an empty string, not null.
        return getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        return sp.getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return sp.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return sp.getLong(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sp.getBoolean(key, defaultValue);
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }

    public void clear() {
        sp.edit().clear().apply();
    }

    /** 按值的类型保存 */
    public static void setParam(Context context, String key, Object object) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PARAM_FILE_NAME, Context.MODE_PRIVATE).edit();
        // Integer, Boolean, Float and Long keep their types; anything else, including String,
        // Double and null, is stored as its String.valueOf text, so null becomes "null".
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            editor.putString(key, String.valueOf(object));
        }
        editor.apply();
    }

    /** 按默认值的类型读取 */
    public static Object getParam(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(PARAM_FILE_NAME, Context.MODE_PRIVATE);
        // The default's type picks the getter: a default of 0 reads an int. Reading a key saved
        // under a different type makes SharedPreferences throw ClassCastException.
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // Any other default, or none, reads a string; with a null default a missing key gives
        // null.
        return sp.getString(key, defaultObject == null ? null : String.valueOf(defaultObject));
    }

    public static void removeParam(Context context, String key) {
        context.getSharedPreferences(PARAM_FILE_NAME, Context.MODE_PRIVATE).edit().remove(key).apply();
    }
}
