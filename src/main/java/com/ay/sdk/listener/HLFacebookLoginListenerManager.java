/*
 * Holds one static listener that receives the Facebook token result from HLFacebookLinkActivity,
 * or an error string such as "onCancel". Setting a new listener replaces the old one, and the
 * getter returns null until one is set.
 */
package com.ay.sdk.listener;

import app.model.AccountInfo;

public class HLFacebookLoginListenerManager {

    public interface HLFacebookLoginListener {

        void onFbTokenResult(AccountInfo accountInfo);
        void onFbTokenResultError(String error);
    }

    private static HLFacebookLoginListener sHLFacebookLoginListener;

    public static HLFacebookLoginListener getHLFacebookLoginListener(){
        return sHLFacebookLoginListener;
    }

    public static void setHLFacebookLoginListener(HLFacebookLoginListener hlFacebookLoginListener) {
        sHLFacebookLoginListener = hlFacebookLoginListener;
    }
}
