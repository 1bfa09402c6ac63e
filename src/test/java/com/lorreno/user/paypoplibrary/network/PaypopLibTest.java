/*
 * Robolectric tests for PaypopLib, run against a local PaymentGatewayServer that each test starts
 * on a free port. Every library call answers through one ResponseListener, whose two callbacks
 * both add an Answer (the API type, the parsed JSON and an error flag) to a shared list. await
 * runs the main looper and its delayed tasks until exactly one answer is there. Because libAt sets
 * the static NetworkConfig.prodUrl before it builds the library, the tests can point it at other
 * small servers. Card calls are checked through the VIEW intent they start and the paths the
 * gateway saw.
 */
package com.lorreno.user.paypoplibrary.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;

import com.lorreno.user.paypoplibrary.network.crypto.AesCrypto;
import com.lorreno.user.paypoplibrary.network.network.ResponseListener;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.PaymentGatewayServer;

@RunWith(RobolectricTestRunner.class)
public class PaypopLibTest {

    /**
     * The package the store link points to when it is missing, and the one that must be installed
     * for the approval intent to start.
     */
    private static final String CARD_APP = "kr.infinix.hpay.appposw";
    private static final String MID = "SHOPSMAT";
    private static final String NO_COMP = "1234567890";
    private static final String TID = "KT0000000000000000000000000000000000001";
    private static final String RETURN_URL = "shopmallapp://paypopresult";

    /**
     * Parses the response as soon as it arrives, so a body that is not JSON fails at once in add
     * rather than later in an assertion.
     */
    private static final class Answer {
        final int apiType;
        final JSONObject json;
        final boolean error;

        Answer(int apiType, String res, boolean error) throws Exception {
            this.apiType = apiType;
            this.json = new JSONObject(res);
            this.error = error;
        }

        String result() {
            return json.optString("Result");
        }
    }

    /**
     * Filled by the listener callbacks and emptied by await or by clear(); the single-answer check
     * in await depends on it starting empty.
     */
    private final List<Answer> answers = new ArrayList<>();
    private Application app;
    private PaymentGatewayServer gateway;
    private PaypopLib lib;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system choose a free port, and gateway.url() gives the resulting
        // address.
        gateway = new PaymentGatewayServer(0);
        gateway.start();
        lib = libAt(gateway.url());
    }

    @After
    public void tearDown() {
        gateway.stop();
    }

    private PaypopLib libAt(String url) {
        // prodUrl is static, so it is set before each PaypopLib is built; a lib keeps talking to
        // whatever address was set, which is how the R312 test reaches a server that has stopped.
        NetworkConfig.prodUrl = url;
        // The app hands in its activity, which the card app's intent is started from.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Success and failure go to the same list, and the error flag is the only thing that tells
        // them apart.
        return new PaypopLib(activity, new ResponseListener() {
            @Override
            public void onResponse(int apiType, String res) {
                add(apiType, res, false);
            }

            @Override
            public void onErrorResponse(int apiType, String res) {
                add(apiType, res, true);
            }
        });
    }

    private void add(int apiType, String res, boolean error) {
        try {
            answers.add(new Answer(apiType, res, error));
        } catch (Exception e) {
            // Thrown unchecked so that it escapes the listener callback and fails the test.
            throw new AssertionError("not JSON: " + res, e);
        }
    }

    /** Runs the main looper, its delayed tasks on Robolectric's clock, until one answer arrives. */
    private Answer await() throws Exception {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // A real-time limit of 10 s, separate from Robolectric's clock, which runToNextTask may
        // move far ahead.
        long deadline = System.currentTimeMillis() + 10_000;
        while (answers.isEmpty() && System.currentTimeMillis() < deadline) {
            main.idle();
            if (!answers.isEmpty()) {
                break;
            }
            // A delayed task is waiting, so the clock jumps straight to it; a 5 s delay costs no
            // real time and elapses exactly.
            if (!main.getNextScheduledTaskTime().isZero()) {
                main.runToNextTask();
            } else {
                // Nothing is queued on the looper, so it waits briefly in real time for work
                // outside it, such as the HTTP exchange, to post its result.
                Thread.sleep(5);
            }
        }
        // Exactly one answer: a second one arriving during the same wait fails the test.
        assertEquals(1, answers.size());
        return answers.remove(0);
    }

    private Answer await(int apiType, String result) throws Exception {
        Answer a = await();
        assertEquals(apiType, a.apiType);
        // The full JSON is the failure message, so a wrong result code shows the whole answer.
        assertEquals(a.json.toString(), result, a.result());
        return a;
    }

    private String createOrder() throws Exception {
        lib.createOrder("ATST", MID, "Vitamin (60)", "39000");
        // -102 is the createOrder answer; its orderKey ties the later calls to this order.
        return await(-102, "R000").json.getString("orderKey");
    }

    private void installCardApp(String cardApp) {
        PackageInfo info = new PackageInfo();
        info.packageName = cardApp;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = cardApp;
        // The package manager then reports the package as installed, which is what the card-app
        // check looks at.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private String startedUri() {
        // Taken from the application's record, which gathers the intents started by the activity
        // passed to PaypopLib.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getData().toString();
    }

    @Test
    public void cardPayChecksItsValuesThenAsksForTheTerminalAndStartsTheCardApp() throws Exception {
        String orderKey = createOrder();

        // Each call differs from the valid one only in the business number or in the installment
        // month; both are refused at once with R302, without await, which shows that no request is
        // made.
        lib.cardPay("ATST", MID, "12-34567", orderKey, "39000", "00", "", "Vitamin", "", "", RETURN_URL, "2", "");
        lib.cardPay("ATST", MID, NO_COMP, orderKey, "39000", "3", "", "Vitamin", "", "", RETURN_URL, "2", "");
        assertEquals(2, answers.size());
        for (Answer a : answers) {
            assertEquals(-104, a.apiType);
            assertEquals("R302", a.result());
        }
        answers.clear();

        // Without the card app the store opens and R303 is reported.
        lib.cardPay("ATST", MID, NO_COMP, orderKey, "39000", "00", "", "Vitamin", "", "", RETURN_URL, "2", "");
        await(-104, "R303");
        assertEquals("market://details?id=" + CARD_APP, startedUri());

        // On Android 11 and later the check sees the card apps only where the manifest names them.
        String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), "UTF-8");
        for (String cardApp : new String[] {CARD_APP, "kr.co.JTNet.security.mobilepayment"}) {
            // (?s) lets . match line breaks, so the queries block and its package entry can span
            // several lines.
            assertTrue(cardApp, manifest.matches("(?s).*<queries>.*<package android:name=\"" + cardApp + "\" />.*</queries>.*"));
        }
        installCardApp(CARD_APP);
        // The last argument comes back below as payKind.
        lib.cardPay("ATST", MID, NO_COMP, orderKey, "39000", "00", "", "Vitamin", "", "", RETURN_URL, "2", "samsungpay");
        await(-104, "R000");
        String uri = startedUri();
        // catId gives two parts joined by "_": the first becomes tid and the second follows "0IN"
        // in fixedDeviceSn.
        String[] terminal = gateway.catId(MID, NO_COMP).split("_");
        assertTrue(uri, uri.startsWith("appposw://card-approval?showResult=false&needPrint=false&inputAmount=39000"));
        assertTrue(uri, uri.contains("&inputMonth=00&"));
        assertTrue(uri, uri.contains("&inputTag1=" + orderKey + "&regNo=" + NO_COMP + "&tid=" + terminal[0] + "&"));
        assertTrue(uri, uri.contains("&fixedDeviceSn=0IN" + terminal[1] + "&payKind=samsungpay&vanKind=KOVAN"));
        assertTrue(uri, uri.contains("&returnUrl=" + URLEncoder.encode(RETURN_URL, "UTF-8") + "&"));
        assertTrue(uri, uri.endsWith("&authKey=1234"));
        // The field is URL-safe Base64; decoded, it must be 248 bytes whose EUC-KR text opens with
        // "INIC", the order key and a space.
        byte[] block = Base64.decode(Uri.parse(uri).getQueryParameter("vanUserSpecialField"), Base64.URL_SAFE);
        assertEquals(248, block.length);
        assertTrue(new String(block, "EUC-KR").startsWith("INIC" + orderKey + " "));

        // The rejected calls sent nothing.
        assertEquals(List.of("/offpay/createOrder", "/offpay/catId", "/offpay/catId"), gateway.requests());
    }

    @Test
    public void cardPayWithKovanOffStartsTheTpayApp() throws Exception {
        String orderKey = createOrder();
        installCardApp("kr.co.JTNet.security.mobilepayment");
        // With Kovan off, the tpay app is started instead, with the order key first and no
        // authKey.
        lib.setKovan(false);
        lib.cardPay("ATST", MID, NO_COMP, orderKey, "39000", "00", "", "Vitamin", "", "", RETURN_URL, "2", "");
        await(-104, "R000");
        String uri = startedUri();
        assertTrue(uri, uri.startsWith("tpay://bill?orderKey=" + orderKey + "&"));
        assertFalse(uri, uri.contains("authKey"));
    }

    @Test
    public void resultOrderUpdateReportsUnpaidOrdersAsRefusedAndPaidOnesWithTheApproval() throws Exception {
        String orderKey = createOrder();

        // Kovan: one attempt, 5 s after the call.
        long start = SystemClock.uptimeMillis();
        lib.resultOrderUpdate("ATST", MID, "", "", orderKey, "", "", TID);
        assertFalse(await(-105, "R304").error);
        // runToNextTask stops exactly at the delayed task, so the elapsed time is exactly 5000 ms.
        assertEquals(5000, SystemClock.uptimeMillis() - start);

        // Otherwise five attempts, 5 s apart, and one answer.
        lib.setKovan(false);
        start = SystemClock.uptimeMillis();
        lib.resultOrderUpdate("ATST", MID, "", "", orderKey, "", "", TID);
        await(-105, "R304");
        assertEquals(25000, SystemClock.uptimeMillis() - start);
        // One request from the Kovan call plus five from this one makes 6.
        assertEquals(6, Collections.frequency(gateway.requests(), "/offpay/resultOrderUpdate"));

        // Once the gateway holds a payment for the order, the same call answers R000 and carries
        // the approval number markPaid returned.
        String noAppl = gateway.markPaid(orderKey, TID, "9410123412341234", "03", "02");
        lib.resultOrderUpdate("ATST", MID, "", "", orderKey, "", "", TID);
        JSONObject item = await(-105, "R000").json.getJSONArray("ListItems").getJSONObject(0);
        assertEquals(noAppl, item.getString("noAppl"));
    }

    @Test
    public void otherCallsAnswerTheirCallerWithTheirApiType() throws Exception {
        // A paid order is needed for the store view below to list it by noOid.
        String orderKey = createOrder();
        gateway.markPaid(orderKey, TID, "9410123412341234", "00", "01");

        lib.stmtStoreView("ATST", TID);
        assertEquals(orderKey, await(-106, "R000").json.getJSONArray("ListItems").getJSONObject(0).getString("noOid"));

        lib.nointCard("ATST", MID);
        assertTrue(await(-103, "R000").json.getJSONArray("ListItems").length() > 0);

        lib.cardPayKeyIn("ATST", MID, NO_COMP, "Vitamin", "39000", "00", "0", "", "PG", "9410123412341234", "2812",
                "member", orderKey, "token", "", "");
        await(-112, "R000");

        lib.payCancelKtc("ATST", MID, TID, "");
        await(-110, "R000");

        lib.getVersion();
        // getVersion answers without going to the network, so its answer is already there without
        // await.
        assertEquals(1, answers.size());
        assertEquals(-101, answers.get(0).apiType);
        assertEquals("2.3", answers.get(0).json.getString("version"));
    }

    @Test
    public void cardPayCancelStartsTheCardAppsRevoke() throws Exception {
        installCardApp(CARD_APP);
        // This call differs from the next one only in its approval date; it is refused at once
        // with R302 and starts nothing.
        lib.cardPayCancel("ATST", MID, NO_COMP, "ORDER-1", "00000001", "20260231", "39000", "00", "", "Vitamin", "", "",
                RETURN_URL, "");
        assertEquals(1, answers.size());
        assertEquals("R302", answers.remove(0).result());

        lib.cardPayCancel("ATST", MID, NO_COMP, "ORDER-1", "00000001", "20260115", "39000", "00", "", "Vitamin", "", "",
                RETURN_URL, "");
        await(-107, "R000");
        String uri = startedUri();
        String[] terminal = gateway.catId(MID, NO_COMP).split("_");
        // A cancel starts the card app's revoke screen, with the approval number fixed so it
        // cannot be edited.
        assertTrue(uri, uri.startsWith("appposw://card-revoke?"));
        assertTrue(uri, uri.contains("&inputApprovalNo=00000001&inputApprovalNoEditable=false&inputApprovalDate=20260115&"));
        assertTrue(uri, uri.contains("&inputTag1=ORDER-1&regNo=" + NO_COMP + "&tid=" + terminal[0] + "&"));
        assertTrue(uri, uri.contains("&fixedDeviceSn=0IN" + terminal[1] + "&"));
    }

    @Test
    public void undecryptableBodyGivesR306AndUnreachableGatewayGivesR312() throws Exception {
        // This server sends plain JSON where an encrypted body is expected, so decryption fails
        // and R306 comes through onResponse, not as an error.
        HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        plain.createContext("/", exchange -> {
            byte[] body = "{\"Result\":\"R000\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        plain.start();
        String url = "http://127.0.0.1:" + plain.getAddress().getPort();
        try {
            lib = libAt(url);
            lib.createOrder("ATST", MID, "Vitamin", "39000");
            assertFalse(await(-102, "R306").error);
        } finally {
            plain.stop(0);
        }

        // The same lib still points at the stopped server, so the connection fails and R312 comes
        // through onErrorResponse.
        lib.createOrder("ATST", MID, "Vitamin", "39000");
        assertTrue(await(-102, "R312").error);
    }

    @Test
    public void updateAndCancelAnswersWithoutAMessageAreReportedOnceAsR311() throws Exception {
        HttpServer noMsg = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        noMsg.createContext("/", exchange -> {
            // The body is properly encrypted and carries a Result, but it has nothing else.
            byte[] body = AesCrypto.encrypt("{\"Result\":\"R000\"}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        noMsg.start();
        try {
            lib = libAt("http://127.0.0.1:" + noMsg.getAddress().getPort());
            lib.resultOrderUpdate("ATST", MID, "", "", "ORDER-1", "", "", TID);
            // With Kovan on by default the update makes one attempt; await's count check shows
            // that only one R311 is sent, and the cancel below behaves the same way.
            await(-105, "R311");
            lib.payCancelKtc("ATST", MID, TID, "");
            await(-110, "R311");
        } finally {
            noMsg.stop(0);
        }
    }
}
