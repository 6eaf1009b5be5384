/*
 * Stand-in for the Facebook SDK (sign-in and app events are not rebuilt here); see README.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

import java.util.EnumSet;
import java.util.Set;

/** Holds the settings the app gives; app events reach the log once APP_EVENTS logging is on. */
public final class FacebookSdk {
    static Context context;
    static String applicationId;
    static boolean debugEnabled;
    static final Set<LoggingBehavior> loggingBehaviors = EnumSet.noneOf(LoggingBehavior.class);

    public static void sdkInitialize(Context applicationContext) {
        // Only keeps the context here; the SDK also reads the application id from the manifest.
        context = applicationContext;
    }

    public static void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        loggingBehaviors.add(behavior);
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static void fullyInitialize() {
        Log.i("FacebookSdk", "initialized, application id " + applicationId);
    }

    public static boolean isLoggingBehaviorEnabled(LoggingBehavior behavior) {
        return debugEnabled && loggingBehaviors.contains(behavior);
    }
}
