/*
 * Thin facade over EncryptedPrefs, using the secret supplied by the application object. Strings go
 * through encryption with key encryption on, while ints and booleans are written with the raw
 * editor and read back by their plain key.
 */
package com.dalriro.bluecareplus.health;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalriro.bluecareplus.main.CustomApplication;

public class Preferences{
    EncryptedPrefs prefs;
    SharedPreferences.Editor editor;
    Context context;
    CustomApplication app;
    public Preferences(Context context, String preferenceName){
        this.context = context;
        // The application context must be a CustomApplication, otherwise this cast throws
        // ClassCastException.
        app = (CustomApplication)context.getApplicationContext();

        prefs = new EncryptedPrefs(context, preferenceName, app.getSecretKey(), true);
    }

    public String getString(String key){
        return prefs.getString(key);
    }

    public void putInt(String key, int value){
        editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public void putString(String key, String value){
        prefs.put(key, value);
    }

    public void putBoolean(String key, boolean value){
        editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public int getInt(String key){
        return prefs.getInt(key);
    }


    public boolean getBoolean(String key){
        return prefs.getBoolean(key);
    }
    
}
