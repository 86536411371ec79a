package com.velnedor.aclassonemobile.context;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application (android:name in the manifest). It keeps the application context so that
 * singletons and preference helpers can reach it from anywhere, before any Activity is built.
 */
public class ApplicationContextProvider extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
