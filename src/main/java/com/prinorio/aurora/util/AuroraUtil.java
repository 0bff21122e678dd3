/*
 * Looks up values from the application's own manifest meta-data and from the device's secure
 * settings. Both methods query the system on every call and keep no state of their own.
 * getMetaDataValue never returns null.
 */
package com.prinorio.aurora.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

/**
 * Reads the application's manifest meta-data and the device id.
 */
public class AuroraUtil {

    /**
     * A meta-data value as text. aapt stores numeric values as numbers, so the value is read with
     * get() and converted. A missing key or missing meta-data gives "".
     */
    public static String getMetaDataValue(Context context, String name) {
        try {
            // GET_META_DATA is required; without it, metaData comes back null and every lookup
            // gives "".
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // A key declared with an integer value comes back as an Integer; for example, 10001 is
            // returned as "10001".
            if (appInfo.metaData != null && appInfo.metaData.get(name) != null) {
                return String.valueOf(appInfo.metaData.get(name));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup is only printed and also ends in "".
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The device id sent as uuid with login and charge requests.
     */
    public static String getUuid(Context context) {
        // ANDROID_ID belongs to the device and can change after a factory reset.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
