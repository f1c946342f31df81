package com.zenbeza.colorimeter.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * 本地配置存储
 * SharedPreferences wrapper. Objects are stored as JSON under their simple class name, so there
 * is one stored object per class; primitives are stored under the given key. Gson reads and writes
 * the fields themselves, so Kotlin data classes and the device config come back whole.
 */
public class PreferencesManager {

    private static PreferencesManager instance;
    private final Context context;
    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    private PreferencesManager(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences("colorimeter", Context.MODE_PRIVATE);
    }

    public static synchronized PreferencesManager getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new PreferencesManager(application);
        }
        return instance;
    }

    /**
     * null when nothing is stored for the class.
     */
    public <T> T get(Class<T> cls) {
        String json = preferences.getString(cls.getSimpleName(), null);
        return json == null ? null : gson.fromJson(json, cls);
    }

    /**
     * A null object has no class to be stored under and is ignored.
     */
    public void put(Object object) {
        if (object == null) {
            return;
        }
        preferences.edit().putString(object.getClass().getSimpleName(), gson.toJson(object)).apply();
    }

    public String get(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public boolean get(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public int get(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void put(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
