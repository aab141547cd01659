// Stand-in for Firebase Crashlytics (outside library): logs messages locally, reports nothing.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    /** log */
    public void c(String message) {
        Log.d("FirebaseCrashlytics", message);
    }
}
