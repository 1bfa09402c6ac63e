/*
 * Robolectric tests for the in-app web screen (WebActivity) and the update downloader
 * (DownloadAppActivity). Each test starts its screen from an intent extra and then plays the
 * callbacks a WebView or the user would make, mostly through Robolectric shadows. It then checks
 * the views on screen, the intents started and whether the screen finishes. The download tests
 * serve bytes from AppRun.backend and run the main looper until the installer intent appears, then
 * read the file back through the content resolver to compare it byte for byte. setUp runs before
 * every test, so no FileProvider or storage state carries from one test to the next.
 */
package com.dalmelio.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import app.dialog.NoticeDialogFragment;

import com.dalmelio.mobile.web.AndroidBridge;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class WebAndDownloadTest {

    /**
     * Robolectric's application for the running test; the network and intent helpers below all use
     * it.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Runs first so that every activity built later sees what AppRun has set up; the tests
        // take their URLs from AppRun.backend.url().
        AppRun.pointAtStandIns();
        // Reports external storage as mounted to the code under test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // FileProvider keeps its roots across tests, while each test has its own files folder
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so access must be forced and get(null) reads it
        // without an instance; once it is cleared, the next FileProvider lookup builds its roots
        // again from this test's folders.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Starts WebActivity as MainActivitySupport.openWebActivity does. */
    private ActivityController<WebActivity> web(String url) {
        // The screen reads its address from "MOVE_URL"; the first test checks that this exact URL
        // is the one the WebView loads.
        Intent intent = new Intent(app, WebActivity.class).putExtra("MOVE_URL", url);
        // setup() drives create, start and resume, so the WebView already exists and has started
        // loading when this returns.
        return Robolectric.buildActivity(WebActivity.class, intent).setup();
    }

    private static WebView webView(WebActivity activity) {
        ViewGroup container = activity.findViewById(R.id.maac_layout_webview);
        // Popups are added to the same container after the page, so the last child is the WebView
        // on top: the popup while one is open, otherwise the page.
        return (WebView) container.getChildAt(container.getChildCount() - 1);
    }

    @Test
    public void webActivityLoadsItsUrlAndBackWalksItsHistoryThenFinishes() {
        String start = AppRun.backend.url() + "/app/sp/story";
        WebActivity activity = web(start).get();
        WebView view = webView(activity);
        assertEquals(start, shadowOf(view).getLastLoadedUrl());

        // the page went on to a second page
        shadowOf(view).pushEntryToHistory(start);
        shadowOf(view).pushEntryToHistory(AppRun.backend.url() + "/app/sp/next");
        activity.onBackPressed();
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // Advances the main looper clock by one second, running any tasks posted in that time,
        // before the second press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPopupWindowOpensOverThePageAndBackClosesIt() {
        WebActivity activity = web(AppRun.backend.url() + "/app/sp/story").get();
        ViewGroup container = activity.findViewById(R.id.maac_layout_webview);
        WebView page = webView(activity);
        // onCreateWindow hands the new WebView back through this transport, carried as the
        // message's obj; the test reads it back with getWebView().
        WebView.WebViewTransport transport = page.new WebViewTransport();
        Message created = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);

        // Returning true tells the WebView that the app has taken the new window.
        assertTrue(shadowOf(page).getWebChromeClient().onCreateWindow(page, false, true, created));
        // The popup sits beside the page in the same container, so the count goes from 1 to 2.
        assertEquals(2, container.getChildCount());
        assertEquals(webView(activity), transport.getWebView());

        // Back closes the popup first: the page is the top view again and the screen stays open.
        activity.onBackPressed();
        assertEquals(1, container.getChildCount());
        assertEquals(page, webView(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void jsConfirmIsAnsweredBackToThePage() {
        ActivityController<WebActivity> controller = web(AppRun.backend.url() + "/app/sp/story");
        WebActivity activity = controller.get();
        WebView view = webView(activity);
        List<String> answers = new ArrayList<>();
        // Records "ok" or "cancel" according to whether the page's confirm was accepted, so the
        // test can see what the page received.
        JsResult result = new JsResult(r -> answers.add(r.getResult() ? "ok" : "cancel"));

        // True means the app shows its own dialog and answers the JsResult later instead of the
        // WebView's default.
        assertTrue(shadowOf(view).getWebChromeClient().onJsConfirm(view, "about:blank", "Leave?", result));
        // Idling commits the dialog fragment so it can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        NoticeDialogFragment confirm = notice(activity, "DIALOG_FRAGMENT_ID_NOTICE_JSALERT");
        confirm.getDialog().findViewById(R.id.ButtonPositive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("ok"), answers);

        // A tel: link is not loaded in the page; it becomes an ACTION_DIAL intent that carries the
        // same URI.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "tel:0212345678");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0212345678", dial.getDataString());
        // a device without a dialer: the link is taken and the screen stays
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "tel:0212345678"));
        // leaving the screen closes it
        controller.pause();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fullScreenVideoEndsByBackOrByThePage() {
        WebActivity activity = web(AppRun.backend.url() + "/app/sp/video").get();
        WebChromeClient chrome = shadowOf(webView(activity)).getWebChromeClient();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View video = new View(activity);
        List<String> hidden = new ArrayList<>();

        // The video view is wrapped in a cover view added to the window's decor view, above the
        // whole screen.
        chrome.onShowCustomView(video, () -> hidden.add("hidden"));
        View cover = (View) video.getParent();
        assertEquals(decor, cover.getParent());
        // While the video is full screen, Back removes the cover and calls the page's callback
        // instead of closing the screen.
        activity.onBackPressed();
        assertNull(cover.getParent());
        assertEquals(List.of("hidden"), hidden);
        assertFalse(activity.isFinishing());

        chrome.onShowCustomView(video = new View(activity), () -> hidden.add("hidden again"));
        cover = (View) video.getParent();
        // When the page ends full screen itself, the cover is removed and the second callback
        // runs, as the list shows.
        chrome.onHideCustomView();
        assertNull(cover.getParent());
        // the page left full screen itself: the page is told, and Back is the page's again
        assertEquals(List.of("hidden", "hidden again"), hidden);
        // No video is showing now, so Back closes the screen and no callback runs a third time:
        // the list is unchanged.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(List.of("hidden", "hidden again"), hidden);
    }

    private static NoticeDialogFragment notice(FragmentActivity activity, String dialogId) {
        // Dialogs are looked up by the tag they were shown with; null means no such dialog is
        // showing.
        return (NoticeDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(dialogId);
    }

    private static void press(FragmentActivity activity, String dialogId, int buttonId) {
        notice(activity, dialogId).getDialog().findViewById(buttonId).performClick();
        // Idles after the click so the work the button posts, such as closing the dialog or
        // restarting a download, has run before the test checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The type of the active network decides the flow: on TYPE_MOBILE the downloader asks before
     * it starts, on TYPE_WIFI it starts straight away.
     */
    private void setNetwork(int type) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private DownloadAppActivity download(String appUrl) {
        Intent intent = new Intent(app, DownloadAppActivity.class);
        // Leaving "APP_URL" out is the no-URL case, which sends the user to the store page.
        if (appUrl != null) {
            intent.putExtra("APP_URL", appUrl);
        }
        return Robolectric.buildActivity(DownloadAppActivity.class, intent).setup().get();
    }

    private static byte[] apk(int size) {
        byte[] bytes = new byte[size];
        // Seeding with the size makes the content repeatable: apk(3000) is always the same 3000
        // bytes, and the server and the check use one array.
        new Random(size).nextBytes(bytes);
        return bytes;
    }

    /** Waits for the installer intent and checks that it opens a file holding these bytes. */
    private static void assertInstallerFor(DownloadAppActivity activity, byte[] served) throws Exception {
        // A one-element array, because the lambda below may only capture effectively final locals
        // and must hand the intent back.
        Intent[] started = new Intent[1];
        // The condition both records and tests the next started activity, so once idleUntil
        // reports success started[0] holds the installer intent.
        assertTrue(AppRun.idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        assertEquals("application/vnd.android.package-archive", started[0].getType());
        // a content URI the installer may read: a raw file URI is refused on Android 7 and later
        assertEquals("content", started[0].getData().getScheme());
        assertEquals("MobileApp.apk", started[0].getData().getLastPathSegment());
        assertTrue((started[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading the URI through the content resolver shows that FileProvider maps it to the
        // downloaded file and that every byte arrived.
        try (InputStream in = activity.getContentResolver().openInputStream(started[0].getData())) {
            assertArrayEquals(served, in.readAllBytes());
        }
        // The downloader finishes once it has handed the file to the installer.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void thePagesUpdateCallDownloadsWithProgressAndStartsTheInstaller() throws Exception {
        byte[] served = apk(700000);
        AppRun.backend.serveFile("/app/update/MobileApp.apk", served);
        // Wi-Fi, so the download starts without the mobile-network question.
        setNetwork(ConnectivityManager.TYPE_WIFI);
        MainActivity main = AppRun.launchMain().get();
        AndroidBridge bridge = AppRun.bridge(main);

        // The page's update call closes the main screen and starts the downloader with an intent
        // that carries the URL.
        bridge.moveAppUpdate(AppRun.backend.url() + "/app/update/MobileApp.apk");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        Intent updater = shadowOf(main).getNextStartedActivity();
        // Robolectric does not launch started activities by itself, so the downloader is built
        // from the intent the main screen started.
        DownloadAppActivity activity = Robolectric.buildActivity(DownloadAppActivity.class, updater).setup().get();
        assertInstallerFor(activity, served);
        // The text and the bar both reach the end once all 700000 bytes are in.
        assertEquals("100%", ((TextView) activity.findViewById(R.id.text_view_num)).getText().toString());
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progressbar_percent)).getProgress());
    }

    @Test
    public void aFailedDownloadShowsTheErrorAndRefreshStartsAgain() throws Exception {
        setNetwork(ConnectivityManager.TYPE_WIFI);
        String path = "/app/update/Later.apk";
        // Nothing is served at this path yet, so the first download fails and the networking error
        // dialog appears.
        DownloadAppActivity activity = download(AppRun.backend.url() + path);
        assertTrue(AppRun.idleUntil(() -> notice(activity, "DIALOG_FRAGMENT_ID_ERROR_NETWORKING_FAIL") != null));

        // Accepting the error dialog leaves the refresh button showing rather than closing the
        // screen.
        press(activity, "DIALOG_FRAGMENT_ID_ERROR_NETWORKING_FAIL", R.id.ButtonPositive);
        View refresh = activity.findViewById(R.id.layout_refresh_btn);
        assertEquals(View.VISIBLE, refresh.getVisibility());

        byte[] served = apk(3000);
        AppRun.backend.serveFile(path, served);
        // The file is served now, so refresh downloads it and the installer starts just as in a
        // first attempt.
        activity.findViewById(R.id.button_refresh).performClick();
        assertInstallerFor(activity, served);
    }

    @Test
    public void aMobileNetworkAsksFirstAndCancelLeavesRefresh() {
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        DownloadAppActivity activity = download(AppRun.backend.url() + "/app/update/Mobile.apk");
        shadowOf(Looper.getMainLooper()).idle();

        // Declining the mobile-network question starts nothing: there is no download and no
        // installer, only the refresh button.
        press(activity, "DIALOG_FRAGMENT_ID_INFO_3G_CONN", R.id.ButtonNegative);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_refresh_btn).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void noUrlOpensTheStorePage() {
        DownloadAppActivity activity = download(null);
        // Without a URL the screen opens this app's own store page and then finishes.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        assertTrue(activity.isFinishing());
    }
}
