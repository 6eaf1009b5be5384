/*
 * Stand-in for the Facebook SDK (sign-in and app events are not rebuilt here); see README.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.TreeMap;

/** Logs each app event, with its parameters in key order, under the tag "AppEvents". */
public class AppEventsLogger {

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        logEvent(eventName, new Bundle());
    }

    public void logEvent(String eventName, Bundle parameters) {
        // Events are only logged here, never sent; the SDK uploads them whether or not APP_EVENTS
        // logging is on.
        if (FacebookSdk.isLoggingBehaviorEnabled(LoggingBehavior.APP_EVENTS)) {
            TreeMap<String, Object> sorted = new TreeMap<>();
            for (String key : parameters.keySet()) {
                sorted.put(key, parameters.get(key));
            }
            Log.i("AppEvents", eventName + " " + sorted);
        }
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        Bundle purchase = new Bundle(parameters);
        purchase.putString("_valueToSum", purchaseAmount.toPlainString());
        purchase.putString("fb_currency", currency.getCurrencyCode());
        logEvent("fb_mobile_purchase", purchase);
    }
}
