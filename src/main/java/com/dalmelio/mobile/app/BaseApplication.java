/*
 * Keeps static references to the running application and a device UUID string. getContext returns
 * null until onCreate runs, and the UUID lives only in memory and is null until setUuid is called.
 */
package com.dalmelio.mobile.app;

import android.app.Application;
import android.content.Context;

import app.helper.PermissionManager;

/**
 * The app's application: gives the application context to code without one, keeps the device
 * UUID that the intro registers, and hands the application to the PermissionManager.
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;
    private static String uuid;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Runs after instance is set and before any activity is created, so the PermissionManager
        // has the application before any screen asks it for permissions.
        PermissionManager.getInstance().setApplication(this);
    }

    public static Context getContext() {
        return instance;
    }

    public static String getUuid() {
        return uuid;
    }

    /** Registers the device UUID (IntroActivity.registerUuid). */
    public static void setUuid(String deviceUuid) {
        uuid = deviceUuid;
    }
}
