/*
 * Starts UnityPlayerActivity under the test runner's application and checks start-up. It then
 * checks that initSDK and UpdateCheckVerion each answer Unity. Answers are read as log lines under
 * the tag Unity, first and second in call order.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ay.sdk.app.SPApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartsUnderTheAppAndInitAnswersUnity() {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        assertTrue(RuntimeEnvironment.getApplication() instanceof SPApp);
        // This is the line FacebookSdk.fullyInitialize logs, so start-up both set an application
        // id and called it.
        assertEquals("initialized, application id 000000000000000", ShadowLog.getLogsForTag("FacebookSdk").get(0).msg);
        assertSame(activity, UnityPlayerActivity.Instance);
        assertSame(activity, UnityPlayer.currentActivity);

        DgsdkUtil.getInstance().initSDK("game", "user");
        // Idled first so any answer initSDK posted to the main thread is logged before it is read.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("DGSDK.GBSDKCallBackJson {\"OP\":\"initSDK\",\"isSuccess\":true}",
                ShadowLog.getLogsForTag("Unity").get(0).msg);

        DgsdkUtil.getInstance().UpdateCheckVerion();
        assertEquals("DGSDK.GBSDKCallBackJson {\"OP\":\"UpdateCheckVerion\",\"Result\":\"Normal\"}",
                ShadowLog.getLogsForTag("Unity").get(1).msg);
    }
}
