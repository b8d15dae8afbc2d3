/*
 * Wraps SharedPreferences in static helpers: each method looks up the named store in MODE_PRIVATE
 * and performs one read or one edit. Writes go through apply, so later reads see the change at
 * once while the disk write finishes in the background. The second group of overloads forwards to
 * the first with DEFAULT_NAME, so both groups reach the same store whenever that name is passed.
 */
package com.zennevio.atmos_util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SPUtils {

    public static final String DEFAULT_NAME = "SP_DATA";            //默认文件

    public static boolean contains(Context context, String name, String key) {
        // Returns true for a key stored under any type, even one that a particular typed getter
        // would reject.
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return sp.contains(key);
    }

    public static Boolean getBoolean(Context context, String name, String key, boolean value) {
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        // The default comes back only when the key is absent; a key stored under another type
        // makes the typed getter throw ClassCastException instead.
        return sp.getBoolean(key, value);
    }

    public static float getFloat(Context context, String name, String key, float value) {
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return sp.getFloat(key, value);
    }

    public static int getInt(Context context, String name, String key, int value) {
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return sp.getInt(key, value);
    }

    public static long getLong(Context context, String name, String key, long value) {
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return sp.getLong(key, value);
    }

    public static Map<String, ?> getMap(Context context, String name) {
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        // The map covers the whole store, with each value of the type it was saved as;
        // SharedPreferences requires callers not to modify it.
        return sp.getAll();
    }

    public static String getString(Context context, String name, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return sp.getString(key, value);
    }

    public static void put(Context context, String name, String key, Object value) {
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The branch follows the runtime type. Anything else, such as a Double 1.5, is stored as
        // the string "1.5" and must be read back with getString. A null value matches no branch
        // and reaches value.toString(), which throws NullPointerException.
        if (value instanceof String)
            editor.putString(key, (String) value);
        else if (value instanceof Integer)
            editor.putInt(key, (Integer) value);
        else if (value instanceof Boolean)
            editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Float)
            editor.putFloat(key, (Float) value);
        else if (value instanceof Long)
            editor.putLong(key, (Long) value);
        else editor.putString(key, value.toString());
        editor.apply();
    }

    public static void remove(Context context, String name, String key) {
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.apply();
    }

    public static void clear(Context context, String name) {
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Only the named store is emptied; other stores are left alone.
        editor.clear();
        editor.apply();
    }

    //以下提供使用默认文件名的方法
    public static boolean contains(Context context, String key) {
        return contains(context, DEFAULT_NAME, key);
    }

    public static Boolean getBoolean(Context context, String key, boolean value) {
        return getBoolean(context, DEFAULT_NAME, key, value);
    }

    public static float getFloat(Context context, String key, float value) {
        return getFloat(context, DEFAULT_NAME, key, value);
    }

    public static int getInt(Context context, String key, int value) {
        return getInt(context, DEFAULT_NAME, key, value);
    }

    public static long getLong(Context context, String key, long value) {
        return getLong(context, DEFAULT_NAME, key, value);
    }

    public static Map<String, ?> getMap(Context context) {
        return getMap(context, DEFAULT_NAME);
    }

    public static String getString(Context context, String key, String value) {
        return getString(context, DEFAULT_NAME, key, value);
    }

    public static void put(Context context, String key, Object value) {
        put(context, DEFAULT_NAME, key, value);
    }

    public static void remove(Context context, String key) {
        remove(context, DEFAULT_NAME, key);
    }

    public static void clear(Context context) {
        clear(context, DEFAULT_NAME);
    }
}
