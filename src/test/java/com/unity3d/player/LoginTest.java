/*
 * Plays the login flow under Robolectric. DgsdkUtil.login opens LoginWebViewActivity, and the test
 * answers for the page through its "Callback" JavaScript interface with PAGE_ANSWER. It then waits
 * for the screen to finish and reads the session, the requests the test server got and the last
 * message to Unity. Changing server.data before a login takes the failing change request and
 * companion-app paths. DgsdkUtil's private onLoginSuccess and logout are reached by reflection.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.ay.sdk.api.AYSDK;
import com.ay.sdk.login.view.LoginWebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import app.core.permission.PermissionActivity;
import app.model.SessionConfig;

public class LoginTest extends GameTest {
    /**
     * The two blocks differ only in sitecode (ADBZENANDROID for the cache, SITE for the game), so
     * LOGIN's siteCode SITE shows which block reaches Unity.
     */
    static final String PAGE_ANSWER = "{\"toCacheInfo\":{\"sitecode\":\"ADBZENANDROID\",\"passport\":\"P1\",\"t\":\"T1\",\"ck\":\"C1\"},"
            + "\"toGameInfo\":{\"sitecode\":\"SITE\",\"passport\":\"P1\",\"t\":\"T1\",\"ck\":\"C1\"}}";
    /**
     * The last Unity message expected after a good login: method name, one space, then json where
     * ck C1 becomes c and isSuccess and status are both the string 1.
     */
    static final String LOGIN = "DGSDK.CallBack_login {\"passport\":\"P1\",\"siteCode\":\"SITE\",\"c\":\"C1\",\"t\":\"T1\",\"isSuccess\":\"1\",\"status\":\"1\"}";
    /**
     * Prefix of the companion broadcasts: action2 reports install state to the screen, and bation
     * is the handshake that handshakes counts.
     */
    static final String COMPANION = "com.example.companion";

    /** The game's script asks for login; the login screen opens. */
    LoginWebViewActivity loginScreen() {
        DgsdkUtil.getInstance().login();
        return started(game, LoginWebViewActivity.class);
    }

    /** The login page answers through its "Callback" bridge. */
    static void pageAnswers(LoginWebViewActivity screen) {
        // The shadow WebView keeps interfaces under their JavaScript name, so calling
        // loginCallback(true, ...) directly plays a successful page answer without running any
        // page script.
        LoginWebViewActivity.JsBridge bridge = (LoginWebViewActivity.JsBridge) shadowOf(screen.webView).getJavascriptInterface("Callback");
        bridge.loginCallback(true, PAGE_ANSWER);
    }

    @Test
    public void loginReachesUnityAndASecondSuccessIsALogout() throws Exception {
        LoginWebViewActivity screen = loginScreen();
        String url = shadowOf(screen.webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://cdn.sdk.example/gc_file/androidwebLogin/index.html?"));
        // Matched as substrings, so the order of the query params does not matter.
        for (String param : new String[]{"gameCode=ADBZEN", "siteCode=ADBZENANDROID", "packageName=com.aydhs.jdhs.ga.adnrad", "onid=device-1", "time=20"}) {
            assertTrue(url, url.contains(param));
        }
        assertFalse(url.contains("isBind"));

        pageAnswers(screen);
        waitFor(screen::isFinishing);
        assertEquals("P1", SessionConfig.passport);
        // Requests are kept by endpoint name; the first googleplay_change.do call must carry the
        // passport from the page answer.
        assertEquals("P1", server.requests.get("googleplay_change.do").get(0).get("passport"));
        assertJson(LOGIN, last());

        // A second screen from the same intent gets a second successful answer, and Unity must
        // then see a Logout rather than another login.
        LoginWebViewActivity again = Robolectric.buildActivity(LoginWebViewActivity.class, screen.getIntent()).setup().get();
        pageAnswers(again);
        waitFor(again::isFinishing);
        assertJson("DGSDK.GBSDKCallBackJson {\"OP\":\"Logout\",\"isSuccess\":true,\"NType\":\"BySDK\"}", last());
    }

    @Test
    public void bindOpensTheLoginPageForBinding() {
        AYSDK.getInstance().bind(game, null);
        LoginWebViewActivity screen = started(game, LoginWebViewActivity.class);
        assertTrue(shadowOf(screen.webView).getLastLoadedUrl().contains("isBind=y"));
    }

    @Test
    public void aFailedGoogleplayChangeStillFinishesTheLogin() throws Exception {
        // With changeCode 1001 in the server data the change request fails, yet Unity must still
        // get the same LOGIN.
        server.data.addProperty("changeCode", 1001);
        LoginWebViewActivity screen = loginScreen();
        pageAnswers(screen);
        waitFor(screen::isFinishing);
        assertJson(LOGIN, last());
    }

    @Test
    public void companionAppInstalledFinishesTheLogin() throws Exception {
        LoginWebViewActivity screen = companionAsked();
        // isInstall true on action2 says the companion app is present, which ends the login.
        screen.sendBroadcast(new Intent(COMPANION + ".action2").putExtra("isInstall", true));
        waitFor(screen::isFinishing);
        assertJson(LOGIN, last());
    }

    @Test
    public void companionAppMissingIsDownloadedAndInstalled() throws Exception {
        LoginWebViewActivity screen = companionAsked();
        AlertDialog dialog = companionDialog("Please install the companion app to continue.");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the click's queued work so the permission request exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(screen).getLastRequestedPermission().requestCode);
        // Granting with request code 1, matching the request above, lets the download go ahead.
        screen.onRequestPermissionsResult(1, PermissionActivity.permissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // The installer is started for result 115 with a content URI under the app's provider
        // authority, naming the downloaded file xqb in the files dir.
        ShadowActivity.IntentForResult install = startedForResult(screen, 115);
        Uri uri = install.intent.getData();
        assertEquals("content://com.aydhs.jdhs.ga.adnrad.provider/files/xqb", uri.toString());
        assertEquals("companion app package companion.apk", new String(Files.readAllBytes(new File(screen.getFilesDir(), "xqb").toPath())));

        // After the installer returns RESULT_OK the screen handshakes again: one from
        // companionAsked plus this one makes 2.
        shadowOf(screen).receiveResult(install.intent, Activity.RESULT_OK, null);
        assertEquals(2, handshakes(screen));
        screen.sendBroadcast(new Intent(COMPANION + ".action2").putExtra("isInstall", true));
        waitFor(screen::isFinishing);
        assertJson(LOGIN, last());
    }

    @Test
    public void logoutAndOnLoginSuccessAnswerUnity() throws Exception {
        Method onLoginSuccess = DgsdkUtil.class.getDeclaredMethod("onLoginSuccess");
        onLoginSuccess.setAccessible(true);
        // With no stored login map and no pending logout, onLoginSuccess sends CallBack_login with
        // nothing after the space.
        DgsdkUtil._sdkLoginSuccessMap = null;
        DgsdkUtil._isNeedLogoutFirst = false;
        onLoginSuccess.invoke(DgsdkUtil.getInstance());
        assertEquals("DGSDK.CallBack_login ", last());

        LoginWebViewActivity screen = loginScreen();
        pageAnswers(screen);
        waitFor(screen::isFinishing);
        // Cleared again after a real login so that onLoginSuccess resends the stored login, which
        // must equal LOGIN.
        DgsdkUtil._isNeedLogoutFirst = false;
        onLoginSuccess.invoke(DgsdkUtil.getInstance());
        assertJson(LOGIN, last());

        Method logout = DgsdkUtil.class.getDeclaredMethod("logout");
        logout.setAccessible(true);
        // Private like onLoginSuccess; it answers Unity with the same Logout json as a second
        // login does.
        logout.invoke(DgsdkUtil.getInstance());
        assertJson("DGSDK.GBSDKCallBackJson {\"OP\":\"Logout\",\"isSuccess\":true,\"NType\":\"BySDK\"}", last());
    }

    /** The server asks for the companion app; the handshake with it has started. */
    LoginWebViewActivity companionAsked() throws InterruptedException {
        // amap.code 1 in the server data is what makes the screen ask for the companion app.
        server.data.getAsJsonObject("amap").addProperty("code", "1");
        LoginWebViewActivity screen = loginScreen();
        pageAnswers(screen);
        waitFor(() -> handshakes(screen) == 1);
        return screen;
    }

    /** Handshake broadcasts sent to the companion app so far. */
    static int handshakes(Activity screen) {
        int count = 0;
        // Counts every broadcast the application has sent so far, so the count only grows across
        // calls.
        for (Intent sent : shadowOf(screen.getApplication()).getBroadcastIntents()) {
            if ((COMPANION + ".bation").equals(sent.getAction())) {
                count++;
            }
        }
        return count;
    }
}
