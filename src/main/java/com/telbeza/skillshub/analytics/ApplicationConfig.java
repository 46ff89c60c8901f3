/*
 * One compile-time constant flag, false; users inline it when compiled.
 */
package com.telbeza.skillshub.analytics;

public class ApplicationConfig {
    public static final boolean LIVE_ANALYTICS_ENABLED = false;
}
