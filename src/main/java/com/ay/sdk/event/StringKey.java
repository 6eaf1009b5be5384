/*
 * Constant strings for the game and site codes, language and two user-facing error messages;
 * LoginWebViewActivity reads gameCode for its login event.
 */
package com.ay.sdk.event;

public class StringKey {
    public static final String language = "English";
    public static final String gameCode = "ADBZEN";
    public static final String siteCode = "ADBZENANDROID";
    public static final String try_again_later = "Please try again later!";
    public static final String pay_query_failure = "Recharge failed, please contact customer service!";
}
