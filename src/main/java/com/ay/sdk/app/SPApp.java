/*
 * Application subclass that, on creation, stores itself and its application context in static
 * fields. It then turns on Facebook SDK debug output and app-event logging, sets the app id from
 * resources and fully initializes the SDK.
 */
package com.ay.sdk.app;

import android.app.Application;
import android.content.Context;

import com.ay.sdk.R;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;

public class SPApp extends Application {
    /**
     * Both static fields stay null until onCreate runs, so code that reads them must not run
     * before the application is created.
     */
    public static SPApp instance;
    public static Context mContext;

    public static SPApp getApplicationInstance(){
        return instance;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mContext = getApplicationContext();
        com.facebook.FacebookSdk.sdkInitialize(SPApp.getApplicationInstance().getApplicationContext());
        com.facebook.FacebookSdk.setIsDebugEnabled(true);
        com.facebook.FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        com.facebook.FacebookSdk.setApplicationId(getString(R.string.facebook_app_id));
        com.facebook.FacebookSdk.fullyInitialize();
    }
}
