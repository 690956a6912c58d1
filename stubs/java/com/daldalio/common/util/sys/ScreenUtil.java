package com.daldalio.common.util.sys;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Stand-in for the maker's common library: keeps the display metrics (outside code no registry
 * serves; see README).
 */
public class ScreenUtil {

    public static int screenWidth;
    public static int screenHeight;
    public static float density;
    public static int densityDpi;

    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        density = metrics.density;
        densityDpi = metrics.densityDpi;
    }
}
