/*
 * String constants naming analytics events: CDN progress milestones (start, 5, 30, 60, finish),
 * game start, login-screen button clicks, version and game-show pulls, and a no-network click.
 */
package com.ay.sdk.event;

public class EventType {
    public static final String START_CDN = "start_cdn";
    public static final String CDN_5 = "cdn_5";
    public static final String CDN_30 = "cdn_30";
    public static final String CDN_60 = "cdn_60";
    public static final String CDN_FINISH = "cdn_finish";
    public static final String START_GAME = "start_game";
    public static final String CLICK_LOGIN = "click_login";
    public static final String CLICK_REGISTER = "click_register";
    public static final String CLICK_GUEST = "click_guest";
    public static final String CLICK_FB = "click_fb";
    public static final String CLICK_PLATFORM = "click_platform";
    /**
     * Unlike its neighbours this value is camel case, so it must be matched exactly as written.
     */
    public static final String LQSDKLOGIN = "lqSdkLogin";
    public static final String PULL_VERSION = "pull_version";
    public static final String PULL_GAMESHOW = "pull_gameShow";
    public static final String NOTNETWORK_CLICK = "notNetwork_click";
    public static final String CLICK_OK = "click_ok";
}
