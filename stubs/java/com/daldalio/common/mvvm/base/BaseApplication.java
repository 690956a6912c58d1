package com.daldalio.common.mvvm.base;

import android.app.Application;

/**
 * Stand-in for the maker's common library: the base Application that remembers its instance
 * (outside code no registry serves; see README).
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * The running application; null before its onCreate ran.
     */
    public static BaseApplication getInstance() {
        return instance;
    }
}
