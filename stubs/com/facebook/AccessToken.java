/*
 * Stand-in for the Facebook SDK (sign-in and app events are not rebuilt here); see README.
 */
package com.facebook;

/** A signed-in user's token; the current one is kept until LoginManager.logOut. */
public class AccessToken {
    static AccessToken current;
    final String token;
    final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public boolean isExpired() {
        // Never expired here; the SDK's tokens carry an expiry date.
        return false;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
