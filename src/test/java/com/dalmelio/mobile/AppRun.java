/*
 * Shared helpers the Robolectric tests use to run the app against local servers for the shop
 * backend and the payment gateway. pointAtStandIns must run first in each test: it starts both
 * servers once per JVM in static fields, resets the backend's operation data, and rewires the
 * app's static URLs and security provider. The launch helpers grant permissions, build activities
 * and drive the main looper. The lookup helpers read the main WebView, its JavaScript bridge and
 * the side menu's views, so tests can assert on what the page and the menu got.
 */
package com.dalmelio.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.helper.Logger;
import app.support.AppUrlMapper;

import com.dalmelio.mobile.web.AndroidBridge;
import com.lorreno.user.paypoplibrary.network.NetworkConfig;

import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import crypto.CryptoProvider;
import menu.MenuItem;
import standin.PaymentGatewayServer;
import standin.ShopBackendServer;

/** Test helper: runs the app against the shop-backend and payment-gateway stand-ins on this machine. */
public final class AppRun {

    /**
     * Shared by every test and test class in the same JVM; set on the first pointAtStandIns call
     * and never stopped here.
     */
    public static ShopBackendServer backend;
    public static PaymentGatewayServer gateway;

    private AppRun() {
    }

    /** Starts the stand-ins once and points the app at them, as the start command does. */
    public static void pointAtStandIns() throws Exception {
        // Both servers are built together, gated on backend alone; their addresses are always read
        // back through url() rather than fixed here.
        if (backend == null) {
            backend = new ShopBackendServer(0).start();
            gateway = new PaymentGatewayServer(0);
            gateway.start();
        }
        // Reset to null on every call, so operation data set by an earlier test does not carry
        // into the next launch.
        backend.setOperationData(null);
        Logger.logPrefix = "LOCAL";
        // Set before baseUrl is rebuilt from getServerUrl() below.
        System.setProperty("app.localServer", backend.url());
        AppUrlMapper.baseUrl = AppUrlMapper.getServerUrl() + "/app";
        NetworkConfig.prodUrl = gateway.url();
        // Added only while Security has no provider registered under the name Crypto, so repeated
        // calls do not keep adding it.
        if (Security.getProvider("Crypto") == null) {
            Security.addProvider(new CryptoProvider());
        }
    }

    /**
     * Grants CALL_PHONE, READ_PHONE_STATE and WRITE_EXTERNAL_STORAGE directly on the application's
     * shadow, with no request dialog; launchMain calls this before building MainActivity.
     */
    public static void grantMainPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Answers the activity's last permission request as a user would on the system's dialog. */
    public static void answerPermissionRequest(Activity activity, boolean grant) {
        // The request is null if the activity has asked for nothing yet, and the next line then
        // throws NullPointerException.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        // Every requested permission gets the same answer; for example, three permissions and
        // grant false give {-1, -1, -1}.
        java.util.Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // Granting on the shadow as well keeps later permission checks consistent with the
            // answer delivered to the activity.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // Runs whatever the activity posted from its callback, such as showing a dialog, before
        // the caller looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Makes an installed app's activity open VIEW links of this scheme. */
    public static void handles(ComponentName app, String scheme) {
        // Registers the component if it is missing, then adds a VIEW plus DEFAULT filter for the
        // scheme, so implicit VIEW intents with that scheme resolve to it.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        pm.addIntentFilterForActivity(app, filter);
    }

    /** Taps a button (R.id.ButtonPositive / ButtonNegative) of the notice dialog shown under a dialog id. */
    public static void tapDialogButton(FragmentActivity activity, String dialogId, int buttonId) {
        // The cast and getDialog() assume a dialog fragment is showing under that tag; a missing
        // tag leads to a NullPointerException.
        DialogFragment notice = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(dialogId);
        notice.getDialog().findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (background requests answer in real time). */
    public static boolean idleUntil(BooleanSupplier condition) {
        // Ten seconds of wall-clock time, not looper time, because answers come from other
        // threads; each pass idles the looper, checks the condition, then sleeps 20 ms.
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and reports failure instead of looping on.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        // launchMain ignores a false result, so a timeout shows up later as a failed assertion.
        return false;
    }

    /** Starts MainActivity with the main permissions granted and waits for its start page. */
    public static ActivityController<MainActivity> launchMain() {
        grantMainPermissions();
        // setup() runs create, start, postCreate, resume and visible in order.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        idleUntil(() -> mainUrl(main) != null);
        return controller;
    }

    /** The main WebView: the first child of the main WebView layout. */
    public static WebView mainWebView(MainActivity main) {
        ViewGroup layout = main.findViewById(R.id.maac_layout_webview);
        // Takes the layout's last child, or null while the layout has none; the cast throws if
        // that child is not a WebView.
        View child = layout.getChildCount() > 0 ? layout.getChildAt(layout.getChildCount() - 1) : null;
        return (WebView) child;
    }

    /** The page's `Android` bridge on the main WebView. */
    public static AndroidBridge bridge(MainActivity main) {
        // Reads the object added under the JavaScript name Android through the WebView's shadow.
        return (AndroidBridge) shadowOf(mainWebView(main)).getJavascriptInterface("Android");
    }

    /** The side menu's category titles, as the left list shows them. */
    public static List<String> categoryTitles(MainActivity main) {
        List<String> titles = new ArrayList<>();
        ViewGroup list = main.findViewById(R.id.category_list_layout);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row carries its MenuItem under the id_tag_object tag, and titles keep the row
            // order; a row without that tag throws NullPointerException.
            titles.add(((MenuItem) list.getChildAt(i).getTag(R.id.id_tag_object)).title);
        }
        return titles;
    }

    /**
     * Null until the WebView exists; otherwise the last URL given to loadUrl, which tests poll to
     * see that a page was loaded.
     */
    public static String mainUrl(MainActivity main) {
        WebView view = mainWebView(main);
        return view == null ? null : shadowOf(view).getLastLoadedUrl();
    }
}
