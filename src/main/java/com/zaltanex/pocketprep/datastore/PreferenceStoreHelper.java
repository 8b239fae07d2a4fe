/*
 * Reads and writes single strings and string sets in one private SharedPreferences file,
 * pocketpreppref, through static helpers. Saving null removes the key. Reading a key that is
 * absent returns the default the caller passes in.
 */
package com.zaltanex.pocketprep.datastore;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class PreferenceStoreHelper {

    public static final String PREF_FILE_NAME = "pocketpreppref";

    /**
     * A null value removes the key instead of storing null, so a later read falls back to the
     * caller's default.
     */
    public static void saveToPreferences(Context context, String preferenceName, String preferenceValue){
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (preferenceValue != null){
            editor.putString(preferenceName,preferenceValue);
        }else {
            editor.remove(preferenceName);//remove reference if value is null
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // an immediate read sees the new value.
        editor.apply();
    }

    /**
     * The third argument is the default, returned only when the key is absent.
     */
    public static String readFromPreferences(Context context, String preferenceName, String preferenceValue){
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(preferenceName,preferenceValue);
    }

    public static void saveListToPreferences(Context context, String preferenceName, Set<String> preferenceValue){
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (preferenceValue != null){
            editor.putStringSet(preferenceName,preferenceValue);
        }else {
            editor.remove(preferenceName);//remove reference if value is null
        }
        editor.apply();
    }

    public static Set<String> readListFromPreferences(Context context, String preferenceName, Set<String> preferenceValue){
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        // The returned set should be treated as read-only. To change it, copy it and save the copy
        // through saveListToPreferences.
        return sharedPreferences.getStringSet(preferenceName,preferenceValue);
    }

}
