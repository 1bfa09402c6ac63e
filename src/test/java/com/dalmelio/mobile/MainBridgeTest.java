/*
 * Drives MainActivity under Robolectric and checks how its main WebView, the AndroidBridge object
 * and the app's incoming links answer the page. Each test first calls launch, which grants
 * permissions, starts the activity with the default launch or with a given view Intent, and waits
 * until the main WebView has a URL. It then keeps the activity, that WebView and its bridge in the
 * fields. Bridge calls post their work to the main looper, so most steps drain it with idle before
 * asserting. Answers reach the page as javascript: URLs, and the assertions compare those URLs,
 * dialog fragments found by tag, or started activities.
 */
package com.dalmelio.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.support.AppUrlMapper;

import com.dalmelio.mobile.app.BaseApplication;
import com.dalmelio.mobile.web.AndroidBridge;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The page's bridge, the app's own links, the main WebView's URL handling, file chooser and SSL check. */
@RunWith(RobolectricTestRunner.class)
public class MainBridgeTest {

    /**
     * Set by launch and reused by the tests that hand the running activity a further view Intent
     * through newIntent.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private WebView web;
    private AndroidBridge bridge;

    /**
     * AppRun.pointAtStandIns runs before anything else. Every test must then call launch itself,
     * because the fields below are only set there.
     */
    @Before
    public void setUp() throws Exception {
        AppRun.pointAtStandIns();
    }

    /**
     * A null intent takes AppRun.launchMain. Any other intent builds and sets up the activity with
     * it, so the link is present when the activity is created. Waiting until mainUrl is non-null
     * means the WebView and bridge read next belong to a started page.
     */
    private void launch(Intent intent) {
        AppRun.grantMainPermissions();
        controller = intent == null ? AppRun.launchMain() : Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = controller.get();
        AppRun.idleUntil(() -> AppRun.mainUrl(main) != null);
        web = AppRun.mainWebView(main);
        bridge = AppRun.bridge(main);
    }

    /**
     * Uses the standard Base64 alphabet, not the URL-safe one, over UTF-8 bytes; this is the form
     * the bridge's URL and body arguments and the scene link's encScheme take here. The login-link
     * test uses the URL-safe encoder instead.
     */
    private static String b64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Runs every task already queued on the main looper without moving the clock. That is enough
     * for posted work but not for delayed work.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Finds the fragment by tag and fails with the tag as message if it is absent. It clicks the
     * button inside the fragment's dialog, then drains the looper so the click's answer to the
     * page has run before the caller asserts.
     */
    private void clickDialogButton(String dialogId, int buttonId) {
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(dialogId);
        assertNotNull(dialogId, dialog);
        dialog.getDialog().findViewById(buttonId).performClick();
        idle();
    }

    @Test
    public void confirmDialogButtonAnswersThePageCallback() {
        launch(null);
        bridge.showDialogConfirm("Remove the item?", "7", "Remove", "Keep", "cart");
        idle();
        // The tag is a fixed prefix followed by the dialog id the page passed, so id "7" gives a
        // tag ending in ID7.
        DialogFragment confirm = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("DIALOG_FRAGMENT_ID_SHOW_DIALOG_ID7");
        TextView remove = confirm.getDialog().findViewById(R.id.ButtonPositive);
        assertEquals("Remove", remove.getText().toString());
        // the page's label is drawn bold, not struck through
        assertEquals(Paint.FAKE_BOLD_TEXT_FLAG, remove.getPaintFlags() & (Paint.FAKE_BOLD_TEXT_FLAG | Paint.STRIKE_THRU_TEXT_FLAG));
        // The positive button answers 1, with the page's id and its extra argument passed back
        // unchanged, here '7' and 'cart'.
        clickDialogButton("DIALOG_FRAGMENT_ID_SHOW_DIALOG_ID7", R.id.ButtonPositive);
        assertEquals("javascript:callbackPopup('7', 1, 'cart')", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void confirmDialogDismissedOrCancelledWithoutAButtonAnswersThePageCallback() {
        // Both ways of closing without a button answer 0. The first dialog is dismissed through
        // its fragment (id 7) and the second is cancelled through its Dialog (id 8).
        launch(null);
        bridge.showDialogConfirm("Remove the item?", "7", "Remove", "Keep", "cart");
        idle();
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("DIALOG_FRAGMENT_ID_SHOW_DIALOG_ID7")).dismiss();
        idle();
        assertEquals("javascript:callbackPopup('7', 0, 'cart')", shadowOf(web).getLastLoadedUrl());

        // A new id gets a separate tag, so this answer can't be confused with the first dialog's.
        bridge.showDialogConfirm("Remove the item?", "8", "Remove", "Keep", "cart");
        idle();
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("DIALOG_FRAGMENT_ID_SHOW_DIALOG_ID8")).getDialog().cancel();
        idle();
        assertEquals("javascript:callbackPopup('8', 0, 'cart')", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void preferenceWrittenByThePageIsReadBack() {
        launch(null);
        // setPreference posts its write, so idle has to run before getPreference can read the same
        // value back.
        bridge.setPreference("memberAuthKey", "K-42");
        idle();
        assertEquals("K-42", bridge.getPreference("memberAuthKey"));
    }

    @Test
    public void nativePostComesBackThroughOnResNativeHttpPost() {
        launch(null);
        // The request goes to AppRun.backend and is answered asynchronously, so idleUntil polls
        // for the callback URL instead of relying on a single idle.
        String url = AppRun.backend.url() + "/app/cart/add";
        bridge.sendReqNativeHttpPost("req1", b64(url), b64("{\"sku\":\"A100\"}"));
        assertTrue(AppRun.idleUntil(() -> AppRun.mainUrl(main).startsWith("javascript:onResNativeHttpPost")));
        String js = AppRun.mainUrl(main);
        // The callback's arguments are the request id, the method, the decoded URL and the reply
        // text. The reply must end with a body field of sku=A100 in which every double quote is
        // escaped by a backslash.
        assertTrue(js, js.startsWith("javascript:onResNativeHttpPost('req1','POST','" + url + "','"));
        assertTrue(js, js.endsWith("\\\"body\\\":\\\"sku=A100\\\"}')"));

        // a quote or line break in what comes back stays inside the page's strings
        String memo = AppRun.backend.url() + "/app/cart/add?memo=it's";
        // This URL carries an apostrophe and this body a JSON \n escape, two things that could
        // break a single-quoted JavaScript string.
        bridge.sendReqNativeHttpPost("req2", b64(memo), b64("{\"note\":\"a\\nb\"}"));
        assertTrue(AppRun.idleUntil(() -> AppRun.mainUrl(main).startsWith("javascript:onResNativeHttpPost('req2'")));
        js = AppRun.mainUrl(main);
        // The pattern accepts exactly three single-quoted arguments after 'req2'. Each may hold
        // only characters other than a quote, backslash, percent sign or newline, or
        // backslash-escaped pairs, so a bare quote or raw line break inside any argument fails the
        // match.
        assertTrue(js, js.matches("javascript:onResNativeHttpPost\\('req2'(,'([^'\\\\%\\n]|\\\\.)*'){3}\\)"));
        // The apostrophe in it's must arrive escaped as it\'s.
        assertTrue(js, js.contains("memo=it\\'s"));
    }

    @Test
    public void sceneLinkAtLaunchOpensItsRemappedPage() {
        // The encScheme JSON names a page path and its parameter. The app maps these to the
        // server's notice-detail URL, with boardSeq taken from params, 3021 here.
        String enc = b64("{\"page\":\"/notice/notice01.html?noticeNo=\",\"params\":\"3021\"}");
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("shopmallapp://scene?page=eventAnyPage&encScheme=" + enc)));
        String notice = AppUrlMapper.getServerUrl() + "/app/board/cr/CustNoticeDetail?boardWkCd=041&page=1&boardSeq=3021";
        assertEquals(notice, AppRun.mainUrl(main));

        // another site's address opens in the browser, not in the main WebView with the bridge
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("shopmallapp://scene?page=https://outside.example/promo")));
        idle();
        // The main WebView keeps the notice page, and the outside address only appears as the data
        // of a started activity.
        assertEquals(notice, AppRun.mainUrl(main));
        assertEquals("https://outside.example/promo", shadowOf(main).getNextStartedActivity().getDataString());

        // the page's browser call without an address opens nothing, and the app goes on
        bridge.moveWebBrowser(null);
        // getNextStartedActivity gives null when nothing was started. So a null address launches
        // nothing, and the test goes on without an exception.
        idle();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void actionLoginLinkOpensTheSsoPage() {
        launch(null);
        // The value is URL-safe Base64 of a JSON object, and its token field, T-77, becomes the
        // token query parameter of the sso page.
        String value = Base64.getUrlEncoder().encodeToString("{\"token\":\"T-77\"}".getBytes(StandardCharsets.UTF_8));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("shopmallapp://action?action=mecommerceLogin&value=" + value)));
        idle();
        assertEquals(AppUrlMapper.getServerUrl() + "/app/mo/sso?token=T-77", AppRun.mainUrl(main));
    }

    @Test
    public void authReturnIsHandedToThePageEscaped() {
        launch(null);
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("shopmallapp://auth?authGubun=1?data=it%27s%3Cok%3E")));
        idle();
        assertEquals("javascript:appleSetAuth('it\\'s\\u003cok\\u003e')", AppRun.mainUrl(main));
    }

    @Test
    public void cardSchemeStartsItsAppAndAnUnknownAppGoesToTheStore() {
        launch(null);
        // With checkActivities(true), starting an intent that no registered activity resolves
        // fails. AppRun.handles therefore registers the only schemes that resolve in this test:
        // the card scheme and market.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        AppRun.handles(new ComponentName("com.card.kb", "com.card.kb.Pay"), "kb-acp");
        AppRun.handles(new ComponentName("com.android.vending", "com.android.vending.Store"), "market");
        WebViewClient client = shadowOf(web).getWebViewClient();
        ShadowActivity activity = shadowOf(main);

        // A scheme with a handler is started as given, and true tells the WebView not to load it
        // itself.
        assertTrue(client.shouldOverrideUrlLoading(web, "kb-acp://pay?order=1"));
        assertEquals("kb-acp://pay?order=1", activity.getNextStartedActivity().getDataString());

        // The intent: URL's package has no handler, so the app falls back to a market search for
        // that package name.
        assertTrue(client.shouldOverrideUrlLoading(web, "intent://pay#Intent;scheme=nopay;package=com.nopay.app;end"));
        assertEquals("market://search?q=com.nopay.app", activity.getNextStartedActivity().getDataString());
        assertNull(activity.getNextStartedActivity()); // one store page, not two
        // a link with no data part goes to its app's store page; with no dialer a phone link does nothing
        assertTrue(client.shouldOverrideUrlLoading(web, "intent:#Intent;package=com.nopay.app;end"));
        assertEquals("market://details?id=com.nopay.app", activity.getNextStartedActivity().getDataString());
        // No dialer is registered here, so no activity starts, yet the tel: URL is still consumed.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:0212345678"));
        assertNull(activity.getNextStartedActivity());
    }

    @Test
    public void windowOpenPopupIsStackedAndClosed() {
        launch(null);
        // onCreateWindow returns the new WebView through the transport carried by the message.
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        WebView.WebViewTransport transport = web.new WebViewTransport();
        Message msg = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);

        // The popup gets its own Android interface, and WINDOWS_COUNT counts the main view plus
        // open popups, 2 here.
        assertTrue(chrome.onCreateWindow(web, false, true, msg));
        WebView popup = transport.getWebView();
        assertNotNull(shadowOf(popup).getJavascriptInterface("Android"));
        assertEquals("2", bridge.getPreference("WINDOWS_COUNT"));

        // Closing the popup brings the count back to 1. closeWkWebView with an empty argument then
        // returns the main view to AppUrlMapper.baseUrl.
        chrome.onCloseWindow(popup);
        assertEquals("1", bridge.getPreference("WINDOWS_COUNT"));
        bridge.closeWkWebView("");
        idle();
        assertEquals(AppUrlMapper.baseUrl, AppRun.mainUrl(main));
    }

    @Test
    public void chosenFileReachesTheCallbackAndACancelAnswersNull() {
        launch(null);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // One-element arrays let the lambdas store what the callback received. answered tells a
        // null answer apart from no answer at all.
        Uri[][] got = new Uri[1][];
        boolean[] answered = new boolean[1];
        Uri file = Uri.parse("content://media/external/images/5");

        // The chooser is started for a result, and receiveResult drives onActivityResult, which
        // passes the picked Uri to the stored callback as a one-element array.
        assertTrue(chrome.onShowFileChooser(web, value -> got[0] = value, null));
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[] {file}, got[0]);

        // A cancel must still call the callback, with null. The WebView expects every chooser
        // request to be answered once.
        chrome.onShowFileChooser(web, value -> { answered[0] = true; got[0] = value; }, null);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(answered[0]);
        assertNull(got[0]);
    }

    @Test
    public void jsAlertShowsANativeDialogAndTheUuidAlertAnswersSetUuid() {
        launch(null);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        boolean[] done = new boolean[2];
        // The message UUID is answered at once, without a dialog. The JsResult is confirmed and
        // setUUID receives the id set through BaseApplication.setUuid.
        BaseApplication.setUuid("device-1");
        assertTrue(chrome.onJsAlert(web, "u", "UUID", new JsResult(r -> done[0] = true)));
        assertTrue(done[0]);
        assertEquals("javascript:setUUID('device-1')", AppRun.mainUrl(main));

        // Any other message shows a native dialog and holds the JsResult until a button is
        // pressed. That is why done[1] stays false until the click.
        assertTrue(chrome.onJsAlert(web, "u", "Saved.", new JsResult(r -> done[1] = true)));
        idle();
        assertFalse(done[1]);
        clickDialogButton("DIALOG_FRAGMENT_ID_NOTICE_JSALERT", R.id.ButtonPositive);
        assertTrue(done[1]);
    }

    @Test
    public void sslErrorCheckLeadsToTheWebViewStorePage() {
        launch(null);
        // The certificate's dates are valid, but the error reported is SSL_INVALID.
        // onReceivedSslError records it, so the later NETWORK_SSL_ERROR_CHECK shows the
        // invalid-certificate dialog instead of finishing.
        SslCertificate cert = new SslCertificate("shop", "ca", "20200101000000Z", "20300101000000Z");
        shadowOf(web).getWebViewClient().onReceivedSslError(web, new SslErrorHandler(), new SslError(SslError.SSL_INVALID, cert, "https://x"));
        bridge.sendMessage("NETWORK_SSL_ERROR_CHECK", "");
        idle();
        assertFalse(main.isFinishing());
        // The positive button starts a store page whose data names the system WebView package, and
        // then finishes the activity.
        clickDialogButton("DIALOG_FRAGMENT_ID_NETWORK_SSL_INVALID", R.id.ButtonPositive);
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().contains("com.google.android.webview"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void sslCheckWithoutAnErrorClosesTheApp() {
        launch(null);
        // With no SSL error recorded, the same check finishes the activity straight away.
        bridge.sendMessage("NETWORK_SSL_ERROR_CHECK", "");
        idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void fullScreenVideoGoesInAndOutAndBackIsFreeAgain() {
        launch(null);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // onShowCustomView attaches the view through a container on the window, and
        // onHideCustomView detaches that container. Back is then no longer held by the full-screen
        // view, so on the main page it finishes the activity.
        View video = new View(main);
        chrome.onShowCustomView(video, () -> { });
        assertTrue(((View) video.getParent()).isAttachedToWindow());
        chrome.onHideCustomView();
        assertFalse(((View) video.getParent()).isAttachedToWindow());
        main.onBackPressed();
        idle();
        assertTrue(main.isFinishing());
    }
}
