/*
 * Keeps the running Application in a static field set in onCreate so getInstance can return it
 * anywhere; called before onCreate, it logs an error and returns null.
 */
package com.bratatix.tools.firmwaredownloader.activitys;

import android.app.Application;
import android.util.Log;

public class MyApplication extends Application{

    private static final String TAG = "MyApplication";

    private static volatile MyApplication app;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
    }

    public static MyApplication getInstance() {
        if (app == null) {
            Log.e(TAG, "app:" + app);
        }
        return app;
    }
}
