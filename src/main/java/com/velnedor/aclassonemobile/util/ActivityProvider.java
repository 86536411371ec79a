/*
 * Holds one shared instance with a weak reference to an Activity. initialize must run before
 * getInstance, which throws otherwise. getActivity then returns that Activity, or null once it has
 * been garbage collected.
 */
package com.velnedor.aclassonemobile.util;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class ActivityProvider {

    private static ActivityProvider instance = null;

    private Activity mActivity = null;

    private WeakReference<Activity> mActivityRef = null;


    public static ActivityProvider getInstance() throws Exception {

        if (instance == null)
            throw new Exception("Please initialize the provider before obtaining an instance");

        return instance;
    }

    public static void initialize(Activity activity) {

        if (instance == null) {
            instance = new ActivityProvider();
        }

        // A null argument leaves any earlier reference in place.
        if (activity != null) {
            instance.mActivityRef = new WeakReference<>(activity);
        }
    }

    public Activity getActivity() {
        return this.mActivityRef != null ? this.mActivityRef.get() : this.mActivity;
    }

}
