/*
 * Exposes the running Application through a static field set in onCreate, for code lacking a
 * Context.
 */
package com.galravio.bysk.app;

import android.app.Application;

public class BoCloudVideoApp extends Application {

    public static BoCloudVideoApp instance;

    public static BoCloudVideoApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
