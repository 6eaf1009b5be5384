/*
 * Drives the game's non-purchase calls through the entry points the Unity script uses and checks
 * what reaches the app-event log, the server, started screens, the clipboard and the game's
 * message log. Event tracking is checked against the session fields it reads and writes, and the
 * network check against the server's "tag" answer. The chat calls run as one sequence whose
 * replies depend on init, login, group membership and logout.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;

import com.ay.sdk.api.AYSDK;
import com.ay.sdk.ui.WebViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.model.SessionConfig;

/** The game's other calls: events, network check, policy pages, chat, clipboard and language. */
public class BridgeTest extends GameTest {

    /**
     * Counts the events logged before the call, so only the events this one EventTrack call
     * produced are returned.
     */
    List<String> trackedEvents(String json) {
        int before = appEvents().size();
        DgsdkUtil.getInstance().EventTrack(json);
        return appEvents().subList(before, appEvents().size());
    }

    @Test
    public void eventTrackLogsFacebookEvents() {
        // The passport feeds fb_content_id in every event; no server is stored yet, so the first
        // event's search string is empty.
        SessionConfig.passport = "P1";
        assertEquals(List.of("fb_mobile_tutorial_completion {fb_content_id=P1, fb_description=ADBZEN, fb_search_string=}"),
                trackedEvents("{\"event\":\"event_guideFinish\",\"eventName\":\"guide\"}"));
        assertEquals(List.of("fb_mobile_achievement_unlocked {fb_content_id=P1, fb_description=ADBZEN, fb_max_rating_value=R1, fb_search_string=S1}"),
                trackedEvents("{\"event\":\"event_login\",\"eventName\":\"login\",\"rid\":\"R1\",\"lv\":\"3\",\"server\":\"S1\"}"));
        // A login event stores its rid and server in the session, and later events reuse them.
        assertEquals("R1", SessionConfig.roleId);
        assertEquals("S1", SessionConfig.serverCode);
        // The level-up JSON has no server, yet its search string is S1, taken from the earlier
        // login.
        assertEquals(List.of("fb_level {fb_content_id=P1, fb_description=ADBZEN, fb_mobile_level_achieved=5, fb_search_string=S1}"),
                trackedEvents("{\"event\":\"event_upLv\",\"eventName\":\"up\",\"lv\":\"5\"}"));
        // A created role logs two events: the registration still carries the old server S1, while
        // the achievement carries the new role R2 and server S2.
        assertEquals(List.of("fb_mobile_complete_registration {fb_content_id=P1, fb_description=ADBZEN, fb_search_string=S1}",
                        "fb_mobile_achievement_unlocked {fb_content_id=P1, fb_description=ADBZEN, fb_max_rating_value=R2, fb_search_string=S2}"),
                trackedEvents("{\"event\":\"event_createRole\",\"eventName\":\"role\",\"rid\":\"R2\",\"lv\":\"1\",\"server\":\"S2\"}"));
    }

    @Test
    public void eventTrackWithAMissingKeyTracksNothing() {
        // Without event, without eventName, or for a login without rid, nothing is logged.
        assertTrue(trackedEvents("{\"eventName\":\"guide\"}").isEmpty());
        assertTrue(trackedEvents("{\"event\":\"event_guideFinish\"}").isEmpty());
        assertTrue(trackedEvents("{\"event\":\"event_login\",\"eventName\":\"login\",\"lv\":\"3\",\"server\":\"S1\"}").isEmpty());
    }

    /**
     * Collects the boolean answer of one network check, stepping the main looper until it arrives.
     */
    List<Boolean> check() throws InterruptedException {
        List<Boolean> answers = new ArrayList<>();
        AYSDK.getInstance().check(game, answers::add);
        waitFor(() -> !answers.isEmpty());
        return answers;
    }

    @Test
    public void networkCheckIsTrueOnlyForTagOne() throws Exception {
        assertEquals(List.of(true), check());
        // The check is sent to chekIsp.do as a client call.
        assertEquals("client", server.requests.get("chekIsp.do").get(0).get("calltype"));
        // Any tag other than 1, and a server that no longer answers, both give false.
        server.data.addProperty("tag", "0");
        assertEquals(List.of(false), check());
        server.stop();
        assertEquals(List.of(false), check());
    }

    @Test
    public void policyPagesShowTheirUrl() {
        // Index 0 is never used because types run from 1; type 4 has no page and loads an empty
        // address.
        String[] pages = {"", "userinfo", "operatingPolicy", "userAgreement"};
        for (int type = 1; type <= 4; type++) {
            AYSDK.getInstance().openPolicy(game, type);
            WebViewActivity page = started(game, WebViewActivity.class);
            String url = type < 4 ? "https://cdn.game.example/gc_file/webLogin/" + pages[type] + "/index.html" : "";
            assertEquals(url, shadowOf((android.webkit.WebView) page.findViewById(com.ay.sdk.R.id.webview)).getLastLoadedUrl());
        }
    }

    @Test
    public void chatThroughTheImService() throws Exception {
        JavaUtil.UnityCallRString("{\"op\":\"Login\",\"UserID\":\"u1\",\"UserSig\":\"sig\"}");
        // A login before Init answers status -1; once Init reports a finished connect, the same
        // login answers 3.
        assertJson("ChatSDK.CallBack {\"op\":\"Login\",\"SDK_STATUS\":-1}", last());
        JavaUtil.UnityCallRString("{\"op\":\"Init\",\"IMSDKID\":1400000001}");
        assertJson("ChatSDK.CallBack {\"method_name\":\"InitConnect\",\"finish\":true}", last());
        JavaUtil.UnityCallRString("{\"op\":\"Login\",\"UserID\":\"u1\",\"UserSig\":\"sig\"}");
        assertJson("ChatSDK.CallBack {\"op\":\"Login\",\"SDK_STATUS\":3}", last());

        String first = "{\"op\":\"Send\",\"tid\":\"g1\",\"CCT\":3,\"text\":\"hi\"}";
        String second = "{\"op\":\"Send\",\"tid\":\"g1\",\"CCT\":3,\"text\":\"again\"}";
        JavaUtil.UnityCallRString(first);
        JavaUtil.UnityCallRString("{\"op\":\"GetHistory\",\"tid\":\"g1\",\"CCT\":3,\"Total\":10}");
        // A message sent to a group not yet joined is not kept, and the history request gets no
        // reply naming the group.
        assertFalse(last().contains("g1"));
        JavaUtil.UnityCallRString("{\"op\":\"JoinGroup\",\"tid\":\"g1\"}");
        JavaUtil.UnityCallRString(first);
        JavaUtil.UnityCallRString(second);
        JavaUtil.UnityCallRString("{\"op\":\"GetHistory\",\"tid\":\"g1\",\"CCT\":3,\"Total\":10}");
        JSONObject history = new JSONObject(last().substring("ChatSDK.CallBack ".length()));
        // History keys count up from 1 in send order, so "1" is the first message after joining
        // and "2" the second, even though Total asks for 10.
        assertEquals(second, history.getJSONObject("content").getString("2"));
        assertEquals(first, history.getJSONObject("content").getString("1"));
        assertEquals(3, history.getInt("CCT"));
        assertEquals("g1", history.getString("tid"));
        assertEquals("GetHistory", history.getString("op"));

        String direct = "{\"op\":\"Send\",\"tid\":\"u2\",\"CCT\":4,\"text\":\"psst\"}";
        JavaUtil.UnityCallRString(direct);
        JavaUtil.UnityCallRString("{\"op\":\"GetHistory\",\"tid\":\"u2\",\"CCT\":4,\"Total\":1}");
        // A direct message (CCT 4) is kept without any join.
        assertJson("ChatSDK.CallBack {\"content\":{\"1\":" + JSONObject.quote(direct) + "},\"CCT\":4,\"tid\":\"u2\",\"op\":\"GetHistory\"}", last());
        int answers = unity().size();
        JavaUtil.UnityCallRString("{\"op\":\"GetHistory\",\"tid\":\"u2\",\"CCT\":5,\"Total\":1}");
        JavaUtil.UnityCallRString("{\"op\":\"QuitGroup\",\"tid\":\"g1\"}");
        JavaUtil.UnityCallRString("{\"op\":\"GetHistory\",\"tid\":\"g1\",\"CCT\":3,\"Total\":10}");
        // A history request with a different CCT and one for a group that was quit get no reply at
        // all, so the message count stays the same.
        assertEquals(answers, unity().size());

        JavaUtil.UnityCallRString("{\"op\":\"Logout\"}");
        JavaUtil.UnityCallRString("{\"op\":\"Login\",\"UserID\":\"u1\",\"UserSig\":\"sig\"}");
        // After Logout the login answers -1 again, as it did before Init.
        assertJson("ChatSDK.CallBack {\"op\":\"Login\",\"SDK_STATUS\":-1}", last());
    }

    @Test
    public void copyTextToClipboard() {
        SDKUtility.CopyTextToClipboard("player-42");
        ClipData clip = ((ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        // The clip is labelled playerId and holds the text unchanged.
        assertEquals("playerId", clip.getDescription().getLabel().toString());
        assertEquals("player-42", clip.getItemAt(0).getText().toString());
    }

    @Test
    @Config(qualifiers = "fr-rCA")
    public void languageAndHelpers() throws Exception {
        DgsdkUtil sdk = DgsdkUtil.getInstance();
        // With nothing saved the language is empty; a saved one is read back as is.
        assertEquals("", sdk.getLocalLanguage(game));
        sdk.saveLocalLanguage(game, "de");
        assertEquals("de", sdk.getLocalLanguage(game));
        assertEquals(Locale.getDefault().getLanguage(), sdk.getDefaultLanguage());
        // The country code comes from the fr-rCA qualifier, not from the saved language.
        assertEquals("CA", sdk.GetCountryCode());

        Map<?, ?> full = sdk.GetBaseFlyerMap(new JSONObject("{\"time\":\"t\",\"uid\":\"u\",\"rid\":\"r\",\"lv\":\"2\",\"server\":\"s\",\"os\":\"android\"}"));
        assertEquals(Map.of("time", "t", "userid", "u", "roleid", "r", "level", "2", "server", "s", "country", "CA", "os", "android"), full);
        // Without server the map stops after level: country and os are left out even though os is
        // present.
        Map<?, ?> cut = sdk.GetBaseFlyerMap(new JSONObject("{\"time\":\"t\",\"uid\":\"u\",\"rid\":\"r\",\"lv\":\"2\",\"os\":\"android\"}"));
        assertEquals(Map.of("time", "t", "userid", "u", "roleid", "r", "level", "2"), cut);

        // Each field becomes "[key] = value, " between braces, numbers and strings alike, with a
        // comma after the last one.
        assertEquals("{ [a] = 1, [b] = x, }", sdk.JsonObjectToString(new JSONObject("{\"a\":1,\"b\":\"x\"}")));
    }
}
