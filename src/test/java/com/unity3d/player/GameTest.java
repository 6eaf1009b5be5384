/*
 * Sets up every run on a fresh server, a fixed device id and a newly built launcher. It gives the
 * tests helpers to step the main looper, read what the game and the app-event log received, and
 * build the screens the code asks the system to start. Screens built this way are kept in
 * controllers, so a test can send them new intents, move them through their lifecycle or destroy
 * them; the map is emptied after each test.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.core.content.FileProvider;

import com.android.billingclient.api.BillingClient;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.billing.GooglePlayBilling;
import app.core.InstallChecker;
import app.model.GlobalConfig;
import server.GameServer;

/** The host's side of a run: the server stand-in, the device and the game's launcher. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    protected GameServer server;
    protected UnityPlayerActivity game;
    static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    @Before
    public void startGame() throws Exception {
        server = new GameServer();
        // A fixed ANDROID_ID keeps the device id the same in every run.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        GlobalConfig.enabled = true;
        // Both singletons are cleared so state from an earlier test does not carry over.
        GooglePlayBilling.instance = null;
        InstallChecker.instance = null;
        // Purchases start unpaid; a test that wants a completed Google Play purchase switches this
        // on.
        BillingClient.setPaid(false);
        // FileProvider keeps each authority's folders for the process; each test has its own
        Field fileProviderCache = FileProvider.class.getDeclaredField("sCache");
        fileProviderCache.setAccessible(true);
        ((Map<?, ?>) fileProviderCache.get(null)).clear();
        // setup runs create, start and resume, so UnityPlayerActivity.Instance is this screen when
        // the test begins.
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        controllers.clear();
        server.stop();
    }

    /** Runs the main looper until the condition holds, as replies arrive from the network. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms and gives up once more than 15000 ms of sleep have passed, about 1500
        // rounds; sleeping lets replies arriving on other threads land.
        for (int waited = 0; ; waited += 10) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (waited > 15000) {
                fail("timed out");
            }
            Thread.sleep(10);
        }
    }

    /** What the game received through UnitySendMessage. */
    protected static List<String> unity() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** What the game received last. */
    protected static String last() {
        List<String> messages = unity();
        // Throws if the game has received nothing yet.
        return messages.get(messages.size() - 1);
    }

    /** A message is "object.method json": compares the json's fields whatever their order. */
    protected static void assertJson(String expected, String message) throws JSONException {
        // Only the first space separates the target from the JSON, so spaces inside the JSON are
        // kept.
        int space = expected.indexOf(' ');
        assertEquals(expected.substring(0, space), message.substring(0, message.indexOf(' ')));
        assertEquals(fields(expected.substring(space + 1)), fields(message.substring(message.indexOf(' ') + 1)));
    }

    static Map<String, Object> fields(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        Map<String, Object> fields = new TreeMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = object.get(key);
            // Nested objects are turned into sorted maps too, so key order never matters at any
            // depth.
            fields.put(key, value instanceof JSONObject ? fields(value.toString()) : value);
        }
        return fields;
    }

    protected static List<String> appEvents() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppEvents")) {
            events.add(item.msg);
        }
        return events;
    }

    /** Builds the screen that from started last, as the system would. */
    protected static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // getNextStartedActivity takes the intent off the queue, so each started screen can be
        // claimed once, in start order.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("not started: " + type.getSimpleName() + ", got " + intent);
        }
        // The controller is kept so destroy and newIntent can reach the screen later.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /** Waits for a screen started for a result with requestCode, passing over others. */
    protected static ShadowActivity.IntentForResult startedForResult(Activity from, int requestCode) throws InterruptedException {
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        waitFor(() -> {
            // Intents started for other request codes are taken off the queue and dropped while
            // waiting.
            ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
            if (next != null && next.requestCode == requestCode) {
                found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** No handshake reply within 5 s: the dialog asking for the companion app, with its message. */
    protected static AlertDialog companionDialog(String message) {
        // Moving the clock on 5 s lets the handshake timeout fire and show its dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    /** The system destroys a screen that finished. */
    protected static void destroy(Activity screen) {
        // Only screens built by started are in controllers; removing the entry keeps the map from
        // holding finished screens.
        controllers.remove(screen).pause().stop().destroy();
    }
}
