/*
 * Checks the two Facebook login routes the login page can trigger and what token and name each
 * hands back to the page through getParamsForAndroid. When the server's anMetaRediret flag is 1, a
 * link screen opens a browser tab and waits for a redirect. Otherwise the Facebook SDK's sign-in
 * screen is started for a result, and this also happens when the server cannot be reached.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.ay.sdk.login.view.HLFacebookLinkActivity;
import com.ay.sdk.login.view.LoginWebViewActivity;
import com.facebook.login.LoginManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class FacebookLoginTest extends GameTest {

    LoginWebViewActivity loginScreen() {
        DgsdkUtil.getInstance().login();
        return started(game, LoginWebViewActivity.class);
    }

    /**
     * The page's JavaScript interface, registered as Callback on the login webView.
     */
    static LoginWebViewActivity.JsBridge bridge(LoginWebViewActivity screen) {
        return (LoginWebViewActivity.JsBridge) shadowOf(screen.webView).getJavascriptInterface("Callback");
    }

    /** The page asks for Facebook login; the SDK's sign-in screen is started for a result. */
    static ShadowActivity.IntentForResult signIn(LoginWebViewActivity screen) throws InterruptedException {
        bridge(screen).fbLoginForAndroid();
        // Other started screens are passed over until one arrives with the login manager's request
        // code.
        ShadowActivity.IntentForResult signIn = startedForResult(screen, LoginManager.REQUEST_CODE);
        assertEquals(LoginManager.ACTION_LOGIN, signIn.intent.getAction());
        return signIn;
    }

    @Test
    public void linkPageRedirectGivesThePageTheToken() throws Exception {
        server.data.addProperty("anMetaRediret", "1");
        LoginWebViewActivity screen = loginScreen();
        bridge(screen).fbLoginForAndroid();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        HLFacebookLinkActivity link = started(screen, HLFacebookLinkActivity.class);
        Intent tab = shadowOf(link).getNextStartedActivity();
        // The tab's address carries this app's package name as a query parameter.
        assertEquals("https://cdn.sdk.example/testLoginFbAndroid/index.html?packageName=com.aydhs.jdhs.ga.adnrad", tab.getDataString());

        // The name contains a quote and a backslash to check escaping; FBID is not used in the
        // page call.
        Uri redirect = Uri.parse("https://cdn.sdk.example/back").buildUpon().appendQueryParameter("token", "T1")
                .appendQueryParameter("FBName", "O'Ne\\il").appendQueryParameter("FBID", "I1").build();
        controllers.get(link).newIntent(new Intent(Intent.ACTION_VIEW, redirect));
        // Both characters get a backslash in front, so O'Ne\il becomes O\'Ne\\il and the string
        // stays one JavaScript literal.
        assertEquals("javascript:getParamsForAndroid('T1','O\\'Ne\\\\il')", shadowOf(screen.webView).getLastLoadedUrl());

        controllers.get(link).newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://cdn.sdk.example/back?token=T2")));
        // Without FBName, the name falls back to user.
        assertEquals("javascript:getParamsForAndroid('T2','user')", shadowOf(screen.webView).getLastLoadedUrl());
        // Coming back to the link screen after a redirect finishes it quietly.
        controllers.get(link).pause().resume();
        assertTrue(link.isFinishing());
        assertNull(ShadowToast.getLatestToast());

        bridge(screen).fbLoginForAndroid();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        HLFacebookLinkActivity closed = started(screen, HLFacebookLinkActivity.class);
        // Coming back without any redirect finishes the screen with an onCancel toast.
        controllers.get(closed).pause().resume();
        assertTrue(closed.isFinishing());
        assertEquals("onCancel", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sdkSignInGivesThePageTheTokenOrCancels() throws Exception {
        LoginWebViewActivity screen = loginScreen();
        ShadowActivity.IntentForResult request = signIn(screen);
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_TOKEN, "T1").putExtra(LoginManager.EXTRA_USER_ID, "U1"));
        shadowOf(Looper.getMainLooper()).idle();
        // The SDK route hands the page the user id, where the link route hands it the name.
        assertEquals("javascript:getParamsForAndroid('T1','U1')", shadowOf(screen.webView).getLastLoadedUrl());

        // A cancelled sign-in reports onCancel.
        shadowOf(screen).receiveResult(signIn(screen).intent, Activity.RESULT_CANCELED, null);
        assertEquals("onCancel", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchSdkFailingFallsBackToSdkSignIn() throws Exception {
        LoginWebViewActivity screen = loginScreen();
        // With the server stopped, the flag cannot be read and the SDK sign-in screen still
        // starts.
        server.stop();
        signIn(screen);
    }

    @Test
    public void pageOpensTheBrowserAndCloses() {
        LoginWebViewActivity screen = loginScreen();
        // OutShowUrl opens a browsable view intent for the address, and close finishes the login
        // screen.
        bridge(screen).OutShowUrl("https://help.example/faq");
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://help.example/faq", browser.getDataString());
        assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE));
        bridge(screen).close();
        assertTrue(screen.isFinishing());
    }
}
