/*
 * Reads the app's own version name, version code and manifest meta-data from the PackageManager.
 * Each lookup catches NameNotFoundException and falls back to an empty string, 0 or null rather
 * than throwing.
 */
package com.daldalio.cloudschool.teacher.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 系统信息：版本、渠道
 */
public class SystemUtil {

    public static String getVersionName(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        // versionName itself may be null when the manifest sets none, so callers can get null as
        // well as "".
        return packageInfo == null ? "" : packageInfo.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        // Uses the int versionCode field; the 0 returned on failure is below any real version, so
        // VersionUpdateHelper then treats any server version above 0 as newer.
        return packageInfo == null ? 0 : packageInfo.versionCode;
    }

    /**
     * application 节点下 meta-data 的值，没有时为 null
     */
    public static String getAppMetaData(Context context, String key) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            // Any meta-data type is turned into text with String.valueOf, so an integer value 5
            // becomes "5"; a missing key gives null rather than the string "null".
            return metaData == null || metaData.get(key) == null ? null : String.valueOf(metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
