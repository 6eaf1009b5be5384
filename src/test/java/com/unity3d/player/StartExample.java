/*
 * Asserts nothing: its output is one line per message the game received, each prefixed
 * UnitySendMessage.
 */
package com.unity3d.player;

import com.ay.sdk.login.view.LoginWebViewActivity;

import org.junit.Test;

/**
 * The start example (README): the game's scripts init the SDK and log in, the login page answers
 * with a sample login, and what the game receives is printed.
 */
public class StartExample extends GameTest {

    @Test
    public void run() throws Exception {
        DgsdkUtil.getInstance().initSDK("ADBZEN", "");
        DgsdkUtil.getInstance().login();
        LoginWebViewActivity loginScreen = started(game, LoginWebViewActivity.class);
        // Reuses LoginTest's page answer, so the printed login carries passport P1 and siteCode
        // SITE.
        LoginTest.pageAnswers(loginScreen);
        waitFor(loginScreen::isFinishing);
        for (String message : unity()) {
            System.out.println("UnitySendMessage " + message);
        }
    }
}
