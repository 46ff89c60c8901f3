/*
 * Starts Crashlytics crash reporting through Fabric as soon as the application process is created,
 * before any activity runs.
 */
package com.telbeza.skillshub;

import android.app.Application;
import android.content.Context;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class SkillshubApplication extends Application {


    @Override
    public void onCreate() {
        super.onCreate();

        // Runs after super.onCreate, so the base Application is set up before Fabric receives its
        // context.
        initCrashalytics();
    }

    public void initCrashalytics() {
        Fabric.with(getApplicationContext(), new Crashlytics());
    }

    @Override
    public Context getApplicationContext() {
        return super.getApplicationContext();
    }
}
