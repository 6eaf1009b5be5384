/*
 * Walks a purchase from the game's buy call through the pay page to the server's feedback, over
 * both payment routes. In one, a companion app answers a handshake and returns the purchase by
 * broadcast; in the other, Google Play billing is used directly when the server says no companion
 * is needed. Each order is written to a missOrder file before it is reported and deleted once the
 * server confirms it, so the file checks show where an order stands. Later tests cover the launch
 * guard, bad input, other payment pages and receipts for purchases still owned at login.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.ay.sdk.api.AYSDK;
import com.ay.sdk.login.view.LoginWebViewActivity;
import com.ay.sdk.pay.view.XQBControlActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.permission.PermissionActivity;

public class BuyTest extends GameTest {
    /**
     * The message the game gets once the server confirms a purchase.
     */
    static final String BOUGHT = "DGSDK.CallBack_buy {\"OP\":\"buy\",\"isSuccess\":\"1\"}";
    static final String COMPANION = "com.example.companion";

    /**
     * Builds the order the script sends; only goodsId varies, and it is the item code the pay page
     * and the companion app receive.
     */
    static String buyJson(String goodsId) {
        return "{\"diamonds\":100,\"orderId\":\"G-1\",\"productId\":\"p100\",\"originalPrice\":\"0.99\",\"productName\":\"100 gold\","
                + "\"productDesc\":\"gold\",\"roleId\":\"R1\",\"level\":3,\"roleName\":\"hero\",\"serverCode\":\"S1\","
                + "\"serverName\":\"one\",\"vip\":\"0\",\"goodsId\":\"" + goodsId + "\"}";
    }

    /** The game's script buys; DgsdkUtil.buy is private, as Unity calls it by name. */
    static void buy(String json) throws Exception {
        Method buy = DgsdkUtil.class.getDeclaredMethod("buy", String.class, String.class);
        buy.setAccessible(true);
        buy.invoke(DgsdkUtil.getInstance(), json, "U1");
    }

    /** Buys the item and waits for the pay page. */
    XQBControlActivity payScreen(String goodsId) throws Exception {
        buy(buyJson(goodsId));
        XQBControlActivity pay = started(game, XQBControlActivity.class);
        // The pay screen either builds its webView or finishes early, as it does for an unknown
        // item.
        waitFor(() -> pay.webView != null || pay.isFinishing());
        return pay;
    }

    static void payPage(XQBControlActivity pay, String json) {
        ((XQBControlActivity.PayCallbackBridge) shadowOf(pay.webView).getJavascriptInterface("Callback")).payCallback(json);
        // Idling runs the work the page callback posts to the main thread before the caller checks
        // the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The pay page chose Google pay; the handshake with the companion app has started. */
    XQBControlActivity googlePayWithCompanion() throws Exception {
        XQBControlActivity pay = payScreen("gold_100");
        // The wait ends when the handshake count rises by exactly one.
        int before = LoginTest.handshakes(pay);
        payPage(pay, "{\"isGooglePay\":\"true\"}");
        waitFor(() -> LoginTest.handshakes(pay) == before + 1);
        return pay;
    }

    /** The companion app says it is installed and is started to pay; its result is broadcast. */
    static void companionPays(XQBControlActivity pay, String purchaseData) {
        // Answering the handshake with isInstall true makes the screen start the companion's
        // .action screen with the item code and this package's name.
        pay.sendBroadcast(new Intent(COMPANION + ".action2").putExtra("isInstall", true));
        shadowOf(Looper.getMainLooper()).idle();
        Intent companion = shadowOf(pay).getNextStartedActivity();
        assertEquals(COMPANION + ".action", companion.getAction());
        assertEquals("gold_100", companion.getStringExtra("itemCode"));
        assertEquals(pay.getPackageName(), companion.getStringExtra("packageName"));
        // The companion's result arrives on this package's .android action, with the purchase data
        // and its signature.
        pay.sendBroadcast(new Intent(pay.getPackageName() + ".android")
                .putExtra("purchaseData", purchaseData).putExtra("dataSignature", "SIG"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static File missOrder(String orderId) {
        // Pending orders live under the files folder, one file per order id the server issued.
        return new File(game().getFilesDir(), "ADBZEN/" + game().getPackageName() + "/missOrder/" + orderId);
    }

    /** Whether this process still holds the file open: Linux lists its descriptors in /proc/self/fd. */
    static boolean heldOpen(File file) throws IOException {
        // Descriptor links resolve to canonical paths, so the file's path is made canonical before
        // comparing; a descriptor closed while being read throws and is passed over.
        String path = file.getCanonicalPath();
        for (File descriptor : new File("/proc/self/fd").listFiles()) {
            try {
                if (Files.readSymbolicLink(descriptor.toPath()).toString().equals(path)) {
                    return true;
                }
            } catch (IOException closedMeanwhile) {
            }
        }
        return false;
    }

    static UnityPlayerActivity game() {
        return UnityPlayerActivity.Instance;
    }

    List<Map<String, String>> feedbacks() {
        // Before the first feedback the server has no entry for the endpoint, so an empty list is
        // returned.
        return server.requests.getOrDefault("googlePayFeedBack.do", List.of());
    }

    @Test
    public void buyThroughTheCompanionApp() throws Exception {
        XQBControlActivity pay = payScreen("gold_100");
        String url = shadowOf(pay.webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://cdn.payment.example/gc_file/payforandroid/redicter.html?"));
        // The pay page address carries the player, item, server, role and game order id as query
        // parameters.
        for (String param : new String[]{"passport=", "itemCode=gold_100", "serverCode=S1", "roleid=R1", "tokenParams=G-1", "time=20"}) {
            assertTrue(url, url.contains(param));
        }
        // The order is registered with the server first, with its money taken from originalPrice.
        assertEquals("0.99", server.requests.get("initPayToGameGooglePay.do").get(0).get("money"));
        payPage(pay, "{\"isGooglePay\":\"true\"}");
        waitFor(() -> LoginTest.handshakes(pay) == 1);

        companionPays(pay, "{\"orderId\":\"GPA.1\"}");
        // LP1 is the first order id the server issues; its file exists before the feedback is
        // confirmed and is gone afterwards.
        assertTrue(missOrder("LP1").exists());
        waitFor(pay::isFinishing);
        assertEquals("LP1", feedbacks().get(0).get("orderID"));
        assertEquals("{\"orderId\":\"GPA.1\"}", feedbacks().get(0).get("purchaseData"));
        assertJson(BOUGHT, last());
        assertEquals("Purchase complete", ShadowToast.getTextOfLatestToast());
        assertFalse(missOrder("LP1").exists());
    }

    @Test
    public void companionAppMissing() throws Exception {
        XQBControlActivity pay = googlePayWithCompanion();
        // With no handshake reply, the dialog asks for the companion app; declining finishes the
        // pay screen and ends the order.
        AlertDialog dialog = companionDialog("Please install the companion app to pay.");
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pay.isFinishing());
        assertEquals(AYSDK.ORDER_END, AYSDK.ORDER_STATUS);

        destroy(pay);
        XQBControlActivity again = googlePayWithCompanion();
        AlertDialog confirm = companionDialog("Please install the companion app to pay.");
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Request code 1 is the one the pay dialog's button uses; a granted result starts the
        // download, which ends in an install intent for the package archive through the file
        // provider.
        again.onRequestPermissionsResult(1, PermissionActivity.permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(again::isFinishing);
        Intent install = shadowOf(again).getNextStartedActivity();
        assertEquals("content://com.aydhs.jdhs.ga.adnrad.provider/files/xqb", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void googlePlayUnpaidThenPaid() throws Exception {
        // Code 0 for bmap means no companion app is needed, so the page goes to Google Play
        // billing, which reports a cancel while purchases are unpaid and sends no feedback.
        server.data.getAsJsonObject("bmap").addProperty("code", "0");
        XQBControlActivity pay = payScreen("gold_100");
        payPage(pay, "{\"isGooglePay\":\"true\"}");
        waitFor(pay::isFinishing);
        assertEquals("user canceled", ShadowToast.getTextOfLatestToast());
        assertTrue(feedbacks().isEmpty());

        BillingClient.setPaid(true);
        destroy(pay);
        XQBControlActivity paid = payScreen("gold_100");
        payPage(paid, "{\"isGooglePay\":\"true\"}");
        waitFor(paid::isFinishing);
        // The second order gets LP2, and the purchase JSON carries both the item and that order
        // id, tying the store purchase to the game order.
        String purchaseData = feedbacks().get(0).get("purchaseData");
        assertTrue(purchaseData, purchaseData.contains("\"productId\":\"gold_100\"") && purchaseData.contains("\"obfuscatedAccountId\":\"LP2\""));
        assertEquals("LP2", feedbacks().get(0).get("orderID"));
        assertJson(BOUGHT, last());
        // No in-app purchase is left owned afterwards, so the purchase was consumed.
        assertTrue(BillingClient.newBuilder(paid).build().queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().isEmpty());
    }

    @Test
    public void otherPayShowsItsPageOrTheBrowser() throws Exception {
        XQBControlActivity pay = payScreen("gold_100");
        // Another payment method loads its address in the same webView and keeps the screen open
        // when isBrowser is false; with true it opens a custom tab and finishes.
        payPage(pay, "{\"isGooglePay\":\"false\",\"dsfzfInfo\":{\"url\":\"https://pay.other.example/p\",\"isBrowser\":\"false\"}}");
        assertEquals("https://pay.other.example/p", shadowOf(pay.webView).getLastLoadedUrl());
        assertFalse(pay.isFinishing());

        payPage(pay, "{\"isGooglePay\":\"false\",\"dsfzfInfo\":{\"url\":\"https://pay.other.example/b\",\"isBrowser\":\"true\"}}");
        Intent tab = shadowOf(pay).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://pay.other.example/b", tab.getDataString());
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void payTapsWhilePayIsOpen() throws Exception {
        buy(buyJson("gold_100"));
        started(game, XQBControlActivity.class);
        // A second buy while the pay screen was just launched is refused with a toast and starts
        // nothing.
        buy(buyJson("gold_100"));
        assertEquals("Please try again later!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());

        Field lastLaunch = AYSDK.class.getDeclaredField("mLastClickTime");
        lastLaunch.setAccessible(true);
        // Pushing the last launch 11 s back still leaves the next buy refused, with two toasts
        // shown in all; only the buy after that opens the pay screen.
        lastLaunch.setLong(null, lastLaunch.getLong(null) - 11000);
        buy(buyJson("gold_100"));
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(2, ShadowToast.shownToastCount());
        buy(buyJson("gold_100"));
        started(game, XQBControlActivity.class);
    }

    @Test
    public void buyErrors() throws Exception {
        // An order without vip starts nothing.
        buy(buyJson("gold_100").replace("\"vip\":\"0\",", ""));
        assertNull(shadowOf(game).getNextStartedActivity());

        // An unknown goodsId closes the pay screen, names the item in a toast and ends the order.
        XQBControlActivity unknown = payScreen("nope");
        assertTrue(unknown.isFinishing());
        assertEquals("Unknown item: nope", ShadowToast.getTextOfLatestToast());
        assertEquals(AYSDK.ORDER_END, AYSDK.ORDER_STATUS);
        destroy(unknown);

        XQBControlActivity failed = googlePayWithCompanion();
        failed.sendBroadcast(new Intent(COMPANION + ".action2").putExtra("isInstall", true));
        shadowOf(Looper.getMainLooper()).idle();
        // An isFailure result from the companion closes the screen.
        failed.sendBroadcast(new Intent(failed.getPackageName() + ".android").putExtra("isFailure", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(failed.isFinishing());
        destroy(failed);

        XQBControlActivity empty = googlePayWithCompanion();
        // Empty purchase data closes the screen without any feedback to the server.
        companionPays(empty, "");
        assertTrue(empty.isFinishing());
        assertTrue(feedbacks().isEmpty());
    }

    @Test
    public void missedOrdersAreResentUntilConfirmedOrDropped() throws Exception {
        XQBControlActivity refused = googlePayWithCompanion();
        Map<String, String> issued = new HashMap<>(server.orders);
        // With the issued orders removed, the server refuses the feedback: the game gets no buy
        // callback and the LP1 file stays.
        server.orders.clear();
        companionPays(refused, "{\"orderId\":\"GPA.1\"}");
        waitFor(refused::isFinishing);
        assertEquals("Unknown order: LP1", ShadowToast.getTextOfLatestToast());
        assertFalse(unity().stream().anyMatch(m -> m.startsWith("DGSDK.CallBack_buy")));
        assertTrue(missOrder("LP1").exists());
        destroy(refused);

        server.orders.putAll(issued);
        // After the orders are restored, starting the next purchase is followed by a resend of LP1
        // and the removal of its file.
        XQBControlActivity next = payScreen("gold_500");
        waitFor(() -> feedbacks().size() == 2 && !missOrder("LP1").exists());
        assertEquals("LP1", feedbacks().get(1).get("orderID"));
        destroy(next);

        XQBControlActivity kept = googlePayWithCompanion();
        server.orders.clear();
        companionPays(kept, "{\"orderId\":\"GPA.3\"}");
        waitFor(kept::isFinishing);
        // With the orders cleared again, each of four retries resends LP3 once and keeps its file,
        // which is not held open once the retry has started.
        for (int resent = 1; resent <= 4; resent++) {
            int sent = feedbacks().size();
            new app.billing.PayOrderManager(null).retryMissedOrders();
            assertFalse(heldOpen(missOrder("LP3")));
            waitFor(() -> feedbacks().size() == sent + 1);
            assertTrue(missOrder("LP3").exists());
        }
        // The fifth retry deletes the file without sending: 1 refused LP1 + 1 resent LP1 + 1 first
        // LP3 + 4 resends = 7 feedbacks, and the pause lets any late request show up.
        new app.billing.PayOrderManager(null).retryMissedOrders();
        assertFalse(missOrder("LP3").exists());
        Thread.sleep(200);
        assertEquals(7, feedbacks().size());
    }

    @Test
    public void unconsumedPurchasesAreReportedAtLogin() throws Exception {
        // A purchase still owned at login is sent to setReceipt.do with its original JSON and
        // signature, followed by a purchase app event and the purchase's consumption.
        Purchase owned = BillingClient.addOwnedPurchase("gold_100");
        DgsdkUtil.getInstance().login();
        LoginWebViewActivity screen = started(game, LoginWebViewActivity.class);
        LoginTest.pageAnswers(screen);
        waitFor(() -> server.requests.containsKey("setReceipt.do") && appEvents().stream().anyMatch(e -> e.startsWith("fb_mobile_purchase")));
        Map<String, String> receipt = server.requests.get("setReceipt.do").get(0);
        assertEquals(owned.getOriginalJson(), receipt.get("purchaseData"));
        assertEquals(owned.getSignature(), receipt.get("dataSignature"));
        assertTrue(appEvents().stream().anyMatch(e -> e.startsWith("fb_mobile_purchase") && e.contains("_valueToSum=99")));
        assertTrue(BillingClient.newBuilder(screen).build().queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().isEmpty());
    }
}
