/*
 * Keeps user settings in the private "settings" SharedPreferences behind static accessors, all of
 * which go through the instance that init creates.
 */
package com.obletec.bplusc.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户设置
 */
public class SettingPreferences {

    private static SettingPreferences instance = null;

    private final SharedPreferences preferences;
    /**
     * One editor for the object's life, so several setters can be batched into a single commit.
     */
    private final SharedPreferences.Editor editor;

    private SettingPreferences(Context context) {
        preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public static void init(Context context) {
        instance = new SettingPreferences(context);
    }

    /**
     * Null until init is called.
     */
    public static SettingPreferences getInstance() {
        return instance;
    }

    /**
     * The storage choice, "" while unset.
     */
    public static String getStorage() {
        return instance.preferences.getString("storage", "");
    }

    public static void setStorage(String storage) {
        // Only staged: getStorage keeps returning the stored value until commit runs.
        instance.editor.putString("storage", storage);
    }

    public static void commit() {
        instance.editor.commit();
    }
}
