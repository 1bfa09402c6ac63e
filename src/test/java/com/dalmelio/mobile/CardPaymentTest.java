/*
 * Drives the card payment flow that the page starts through the Android bridge, and checks each
 * answer the app loads back into the main WebView. pay() encodes a message the way the page script
 * does and records the last loaded URL in before. answer() runs the looper until a new
 * PAY_POP_PAYMENT callback URL appears, then decodes its payload. The payment library talks to the
 * local gateway server, whose request log shows which endpoints were called. Later steps build on
 * startPayment(), which creates and saves the order, and on cardAppReturns(), which delivers the
 * card app's return link as a new intent.
 */
package com.dalmelio.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.webkit.WebView;

import app.helper.Base64Codec;

import com.dalmelio.mobile.web.AndroidBridge;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import storage.AppPreferences;

/** Card payment from the page: bridge, PaypopLib against the gateway stand-in, the card app's return. */
@RunWith(RobolectricTestRunner.class)
public class CardPaymentTest {

    /**
     * Embedded in the return link's message3 and expected back as tid; at 40 characters it also
     * supplies the whole 16-character encryption key, which is cut from the end of orderKey + TID.
     */
    private static final String TID = "KT1234567890123456789012345678901234567X";
    /**
     * Start of the javascript: URL the app loads to answer; the base64 payload follows it, and
     * answer() drops the final two characters, the closing quote and parenthesis.
     */
    private static final String ANSWER = "javascript:onResNativeMessage('PAY_POP_PAYMENT','";

    private ActivityController<MainActivity> controller;
    private WebView view;
    private AndroidBridge bridge;
    /** The main WebView's last load before the latest message or intent. */
    private String before;

    @Before
    public void setUp() throws Exception {
        AppRun.pointAtStandIns();
        controller = AppRun.launchMain();
        // A fresh MainActivity per test, while the servers and their request logs carry over,
        // which is why tests compare request lists before and after.
        view = AppRun.mainWebView(controller.get());
        bridge = AppRun.bridge(controller.get());
    }

    /** What the page's script sends: sendMessage("PAY_POP_PAYMENT", btoa(JSON)). */
    private void pay(String action, JSONObject reqData) throws Exception {
        JSONObject message = new JSONObject().put("action", action);
        if (reqData != null) {
            // reqData travels as a JSON string nested inside the message, not as an object.
            message.put("reqData", reqData.toString());
        }
        // Recorded before sending, so answer() accepts only a URL loaded after this message.
        before = shadowOf(view).getLastLoadedUrl();
        // NO_WRAP keeps the base64 on one line, as btoa does.
        bridge.sendMessage("PAY_POP_PAYMENT",
                Base64.encodeToString(message.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
    }

    private static JSONObject reqData() throws Exception {
        // The base request; tests change one field at a time, as with the empty totalPrice.
        return new JSONObject().put("totalPrice", "39000").put("productName", "Vitamin (60)").put("installment", "00")
                .put("mobileSessionKey", "MSK-1").put("samsungPayUseStatus", "N").put("paypopMemberId", "member7");
    }

    /**
     * Runs the main looper until the page gets a PAY_POP_PAYMENT answer: delayed steps on
     * Robolectric's clock, short real sleeps while Volley's thread talks to the gateway.
     */
    private JSONObject answer() throws Exception {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Twenty seconds of wall-clock time bound the loop, while Robolectric's clock may move
        // much further.
        long deadline = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < deadline) {
            main.idle();
            String url = shadowOf(view).getLastLoadedUrl();
            // Each answer is a newly built string, even when its text repeats.
            if (url != null && url != before && url.startsWith(ANSWER)) {
                // For example, javascript:onResNativeMessage('PAY_POP_PAYMENT','XYZ') leaves XYZ
                // to decode.
                return Base64Codec.decodeJsonObject(url.substring(ANSWER.length(), url.length() - 2));
            }
            // A pending delayed task moves the paused clock straight to it, which keeps the retry
            // timing exact; when none is pending, a short sleep lets the network thread post its
            // reply.
            if (!main.getNextScheduledTaskTime().isZero()) {
                main.runToNextTask();
            } else {
                Thread.sleep(5);
            }
        }
        throw new AssertionError("no answer to the page");
    }

    private static String saved(String key) {
        // Reads the app's stored preferences directly, to check what the payment steps saved or
        // cleared.
        return AppPreferences.getInstance().getString(key);
    }

    /** Step 1 with good data: the order is created and saved, and cardPay's answer reaches the page. */
    private String startPayment() throws Exception {
        pay("START_PAY_POP", reqData());
        JSONObject failure = answer();
        // Even this failing answer comes after order creation; the saved request and order key
        // below show that step finished.
        assertEquals("NATIVE_RES_FAIL", failure.getString("action"));
        assertEquals("0", failure.getString("result"));
        // The placeholder business number is refused by cardPay's own check.
        assertEquals("Parameter noComp 검증 실패", failure.getString("message"));
        assertEquals("R302", new JSONObject(failure.getString("resData")).getString("Result"));
        // The saved request equals the sent reqData's JSON string.
        assertEquals(reqData().toString(), saved("SAVE_DATA_MOBILE_SESSION_KEY_DATA"));
        return saved("SAVE_DATA_ORDER_KEY");
    }

    private JSONObject cardAppReturns(String approvalNo, String orderKey, String message1) throws Exception {
        before = shadowOf(view).getLastLoadedUrl();
        // The link carries the approval number, the order key as inputTag1, the message, and
        // message3 with TID between 00001A and 0000.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("shopmallapp://paypopresult?approvalNo=" + approvalNo
                + "&inputTag1=" + orderKey + "&message1=" + message1 + "&message3=00001A" + TID + "0000")));
        return answer();
    }

    @Test
    public void startCreatesTheOrderOrAnswersTheMissingField() throws Exception {
        List<String> sent = AppRun.gateway.requests();
        // An empty totalPrice is refused before any gateway call, as the unchanged request log
        // confirms.
        pay("START_PAY_POP", reqData().put("totalPrice", ""));
        JSONObject missing = answer();
        assertEquals("NATIVE_RES_FAIL", missing.getString("action"));
        assertEquals("가격 데이터가 없습니다.", missing.getString("message"));
        assertEquals(sent, AppRun.gateway.requests());

        String orderKey = startPayment();
        // Passing the key as the assertion message prints it on failure.
        assertTrue(orderKey, orderKey.length() > 14);
        List<String> now = AppRun.gateway.requests();
        // A good start makes exactly one new gateway call, createOrder.
        assertEquals(List.of("/offpay/createOrder"), now.subList(sent.size(), now.size()));
    }

    @Test
    public void cardAppReturnAnswersApprovalOrCancel() throws Exception {
        String orderKey = startPayment();

        // Approval number 30001234 with message OK counts as approval: result 1, and the order key
        // stays saved.
        JSONObject approved = cardAppReturns("30001234", orderKey, "OK");
        assertEquals("RESULT_URL_SCHEME", approved.getString("action"));
        assertEquals("1", approved.getString("result"));
        JSONObject resData = new JSONObject(approved.getString("resData"));
        assertEquals("30001234", resData.getString("approvalNo"));
        assertEquals(orderKey, resData.getString("orderKey"));
        assertEquals("member7", resData.getString("memberId"));
        assertEquals(orderKey, saved("SAVE_DATA_ORDER_KEY"));

        // Any other message is a cancel: result 0, the message echoed, and the saved order key
        // cleared.
        JSONObject cancelled = cardAppReturns("x", orderKey, "cancelled");
        assertEquals("0", cancelled.getString("result"));
        assertEquals("cancelled", cancelled.getString("message"));
        assertEquals("", saved("SAVE_DATA_ORDER_KEY"));
    }

    @Test
    public void unpaidOrderIsRetriedThenCancelled() throws Exception {
        String orderKey = startPayment();
        // Approval is reported without markPaid on the gateway, so the order's status checks keep
        // finding it unpaid.
        cardAppReturns("30001234", orderKey, "OK");
        List<String> sent = AppRun.gateway.requests();

        // SystemClock is Robolectric's clock, which answer() advances task by task, so the elapsed
        // time is exact: 10 × 6500 + 5000 = 70000 ms.
        long start = SystemClock.uptimeMillis();
        pay("PAYMENT_INFO_FROM_PAY_POP", null);
        JSONObject end = answer();
        assertEquals("GO_PREV_GO", end.getString("action"));
        assertEquals("0", end.getString("result"));
        // Ten rounds of 1.5 s + 5 s, then the cancel 5 s later.
        assertEquals(10 * 6500 + 5000, SystemClock.uptimeMillis() - start);
        List<String> now = AppRun.gateway.requests();
        List<String> calls = now.subList(sent.size(), now.size());
        // Ten status updates come first, and the cancel is the last call.
        assertEquals(10, Collections.frequency(calls, "/offpay/resultOrderUpdate"));
        assertEquals("/offpay/payCancelKtc", calls.get(calls.size() - 1));
        assertEquals("", saved("SAVE_DATA_ORDER_KEY"));
    }

    @Test
    public void paidOrderStartsTheSapOrderWithEncryptedDetails() throws Exception {
        String orderKey = startPayment();
        // markPaid records the payment on the gateway and returns its approval number, which the
        // card app then reports.
        String noAppl = AppRun.gateway.markPaid(orderKey, TID, "9410123412341234", "03", "02");
        cardAppReturns(noAppl, orderKey, "OK");

        pay("PAYMENT_INFO_FROM_PAY_POP", null);
        JSONObject order = answer();
        assertEquals("START_SAP_ORDER", order.getString("action"));
        assertEquals("1", order.getString("result"));
        String key = order.getString("encryptionKey");
        // The key is the last 16 characters of orderKey + TID; with a 40-character TID they all
        // come from TID.
        assertEquals((orderKey + TID).substring(orderKey.length() + TID.length() - 16), key);

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        // The key bytes serve as the IV too, so decryption uses the same 16 bytes for both.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(k));
        JSONObject details = new JSONObject(new String(
                cipher.doFinal(Base64.decode(order.getString("resData"), Base64.NO_WRAP)), StandardCharsets.UTF_8));
        assertEquals(noAppl, details.getString("noAppl"));
        assertEquals(TID, details.getString("tid"));
        assertEquals(orderKey, details.getString("noOid"));
        assertTrue(orderKey.startsWith(details.getString("mid")));
        // The card number comes back masked: the first six and last four digits are kept and the
        // six between are zeroed.
        assertEquals("9410120000001234", details.getString("cardNumber"));
        assertEquals("03", details.getString("noQuota"));
        assertEquals("02", details.getString("cardCode"));
        assertEquals("KB", details.getString("cardNm"));
        // Parentheses in the product name come back as underscores.
        assertEquals("Vitamin _60_", details.getString("prGoods"));
        assertEquals(8, details.getString("appDate").length());
        assertEquals(6, details.getString("appTime").length());
        assertEquals("MSK-1", details.getString("mobileSessionKey"));
        assertEquals("member7", details.getString("memberId"));

        // A completed order clears both saved values.
        assertEquals("", saved("SAVE_DATA_ORDER_KEY"));
        assertEquals("", saved("SAVE_DATA_MOBILE_SESSION_KEY_DATA"));
    }

    @Test
    public void restoreReloadsAndLoadsTheGivenPage() throws Exception {
        JSONObject message = new JSONObject().put("action", "RESTORE").put("domain", "http://127.0.0.1:1")
                .put("url", "/app/sh/mobileSmartPay");
        // RESTORE has its own message type and goes through Base64Codec rather than pay().
        bridge.sendMessage("PAY_POP_PAYMENT_RESTORE", Base64Codec.encodeJsonObject(message));
        shadowOf(Looper.getMainLooper()).idle();
        // The loaded page is the domain and the url joined directly.
        assertEquals("http://127.0.0.1:1/app/sh/mobileSmartPay", shadowOf(view).getLastLoadedUrl());
    }
}
