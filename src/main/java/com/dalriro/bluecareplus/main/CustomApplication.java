/*
 * Reads two strings from the app's manifest meta-data when the process starts and keeps them for
 * the process lifetime; only the key has a getter.
 */
package com.dalriro.bluecareplus.main;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class CustomApplication extends Application {

    private String secretKey;
    private String secretIv;

    public String getSecretKey() {
        return secretKey;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // A failed package lookup is only logged, leaving both fields null, so getSecretKey then
        // returns null.
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            secretKey = bundle.getString("secure_key");
            secretIv = bundle.getString("secure_iv");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }


}
