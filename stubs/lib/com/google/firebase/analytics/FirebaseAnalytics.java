// Stand-in for Firebase Analytics, an analytics service that is not served here: events are logged to logcat only.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    public static final class Event {
        public static final String SELECT_ITEM = "select_item";
    }

    public static final class Param {
        public static final String SCREEN_CLASS = "screen_class";
    }

    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.i("FirebaseAnalytics", name + " " + params);
    }
}
