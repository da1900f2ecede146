package com.melrerix.wabeandroid.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;

/**
 * Key/value store of the running meeting in SharedPreferences. Objects are kept as JSON.
 */
public class trapDB {

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public trapDB(Context context) {
        preferences = context.getSharedPreferences("trapDB", Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public boolean objectExists(String key) {
        return preferences.contains(key);
    }

    public void remove(String key) {
        preferences.edit().remove(key).commit();
    }

    public void putListObject(String key, ArrayList<?> list) {
        preferences.edit().putString(key, gson.toJson(list)).commit();
    }

    // the stored list with each element read as cls; an empty list when the key is missing
    public ArrayList<Object> getListObject(String key, Class<?> cls) {
        ArrayList<Object> list = new ArrayList<>();
        String json = preferences.getString(key, null);
        if (json != null) {
            for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
                list.add(gson.fromJson(element, cls));
            }
        }
        return list;
    }
}
