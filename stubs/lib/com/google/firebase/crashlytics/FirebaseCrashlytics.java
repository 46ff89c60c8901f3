// Stand-in for Firebase Crashlytics, a crash-reporting service that is not served here: what the
// app records goes to the log only.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

    private static FirebaseCrashlytics instance;

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) instance = new FirebaseCrashlytics();
        return instance;
    }

    public void setUserId(String value) {
        Log.i("FirebaseCrashlytics", value);
    }
}
