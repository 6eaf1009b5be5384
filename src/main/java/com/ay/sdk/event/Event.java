/*
 * Lazily created singleton that sends app events to Facebook's AppEventsLogger, building a new
 * logger from the given context on each call. It sends either named events with optional
 * parameters or purchases. Purchase parameters come from the static item code in GlobalConfig and
 * the passport in SessionConfig.
 */
package com.ay.sdk.event;

import app.model.GlobalConfig;
import app.model.SessionConfig;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Event {

    private static Event instance;

    public static Event getInstance() {
        if (instance == null) {
            instance = new Event();
        }
        return instance;
    }


    public void facebookEvent(Context context, String eventName, Bundle parameters) {
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        // A null bundle selects the logEvent overload that takes no parameters.
        if (parameters == null) {
            logger.logEvent(eventName);
        } else {
            logger.logEvent(eventName, parameters);
        }
    }

    public void purchaseEvent(Context context, String amount) {
        fbPurchase(context, amount);
    }

    private void fbPurchase(Context context, String amount) {
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        Bundle params = new Bundle();
        params.putString("fb_content_id", GlobalConfig.itemCode);
        params.putString("fb_content_type", "product");
        params.putString("fb_description", SessionConfig.passport);
        // fb_content holds a one-element JSON array such as [{"id":code,"quantity":1}]. If
        // building it throws, content_json stays null and the plain item code is stored instead.
        JSONObject json = new JSONObject();
        JSONArray content_json = null;
        try {
            json.put("id", GlobalConfig.itemCode);
            json.put("quantity", 1);
            content_json = new JSONArray();
            content_json.put(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        params.putString("fb_content", content_json == null ? GlobalConfig.itemCode : content_json.toString());

        // amount must parse as a decimal string such as "4.99", or the BigDecimal constructor
        // throws NumberFormatException before anything is logged; the currency is always USD.
        logger.logPurchase(new BigDecimal(amount), Currency.getInstance("USD"), params);

        Log.d("fbPurchase", "success");
    }

}
