/*
 * Stores values under string keys in one private SharedPreferences file, each as the Gson JSON of
 * the value. Reads parse that JSON back into the class the caller names. Writes go through
 * apply(), so they return before the disk write ends.
 */
package com.zennevio.shnorthvideo.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps lists and objects as Gson JSON in one SharedPreferences file.
 */
public class DataSave {

    private SharedPreferences preferences;
    private Gson gson = new Gson();

    public DataSave(Context context, String spName) {
        preferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    public <T> void setDataList(String key, List<T> list) {
        preferences.edit().putString(key, gson.toJson(list)).apply();
    }

    /**
     * An absent key (or a stored null) gives an empty list, never null.
     */
    public <T> List<T> getDataList(String key, Class<T> cls) {
        // TypeToken.getParameterized builds List<cls> at runtime. With a bare List.class, Gson
        // would hand back maps instead of cls objects.
        List<T> list = gson.fromJson(preferences.getString(key, null), TypeToken.getParameterized(List.class, cls).getType());
        return list == null ? new ArrayList<T>() : list;
    }

    public void setData(String key, Object data) {
        preferences.edit().putString(key, gson.toJson(data)).apply();
    }

    public <T> T getData(String key, Class<T> cls) {
        // An absent key passes null to Gson, which then returns null.
        return gson.fromJson(preferences.getString(key, null), cls);
    }

    public String getStrData(String key) {
        return preferences.getString(key, null);
    }

    public void clearData() {
        preferences.edit().clear().apply();
    }
}
