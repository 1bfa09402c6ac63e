/*
 * Tests barcode scanning end to end under Robolectric. MainActivity starts BarcodeCaptureActivity
 * from the drawer's QR entry or from the page's bridge, and the test builds that activity from the
 * recorded intent, feeds it decoded text and checks where the result goes. A shop barcode comes
 * back to MainActivity as a new intent that loads the product page, while other text opens as a
 * VIEW link or a web search. The camera permission path is covered too: refusal, the settings
 * detour, and resuming after the grant. setUp points the app at the local servers and launches
 * MainActivity before each test.
 */
package com.dalmelio.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;

import app.dialog.NoticeDialogFragment;
import app.support.AppUrlMapper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.dalmelio.mobile.view.barcode.CustomCompoundBarcodeView;
import com.dalmelio.mobile.web.AndroidBridge;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BarcodeScanTest {

    /**
     * Kept as the controller so a test can deliver a new intent to the same MainActivity instance.
     */
    private ActivityController<MainActivity> mainController;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppRun.pointAtStandIns();
        mainController = AppRun.launchMain();
        main = mainController.get();
    }

    /** The capture screen MainActivity asked for, started as the system would. */
    private BarcodeCaptureActivity startedCapture() {
        // Robolectric records started activities without running them, so the intent is checked to
        // target the capture screen and then built by hand; reading it consumes it, so each scan
        // needs a fresh request.
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(BarcodeCaptureActivity.class.getName(), scan.getComponent().getClassName());
        return Robolectric.buildActivity(BarcodeCaptureActivity.class, scan).setup().get();
    }

    /** Hands the decoded text to the capture code where the camera's decoder would. */
    private static void decode(BarcodeCaptureActivity capture, String text) throws Exception {
        CustomCompoundBarcodeView view = capture.findViewById(R.id.activity_barcode_capture_compound_barcode_view);
        // The barcode view holds its callback in a non-public field named callback; reflection
        // reads it because no camera frames arrive under Robolectric.
        Field field = BarcodeView.class.getDeclaredField("callback");
        field.setAccessible(true);
        BarcodeCallback callback = (BarcodeCallback) field.get(view.getBarcodeView());
        // Only the text and the QR_CODE format are filled in; raw bytes, result points and the
        // source image are null.
        callback.barcodeResult(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
        // Runs what the callback posted, such as finishing and starting the next activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void shopBarcodeScannedFromTheDrawerOpensItsProductPage() throws Exception {
        // Granted before the click, so the capture screen opens without asking; the GONE banner
        // below confirms this.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.layout_qr).performClick();
        BarcodeCaptureActivity capture = startedCapture();
        assertEquals(View.GONE, capture.findViewById(R.id.activity_barcode_capture_layout_barcode_permission_status).getVisibility());

        // A URL on the shop's barcode path with sku=KR01234567 must end as the product page with
        // pd_id=KR01234567.
        decode(capture, "https://www.acme-shop.example/barcode/gw?sku=KR01234567");

        assertTrue(capture.isFinishing());
        // A one-second vibration marks a successful read.
        assertEquals(1000, shadowOf((Vibrator) capture.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(capture.getString(R.string.message_success_barcode),
                ((android.widget.TextView) capture.findViewById(
                        R.id.activity_barcode_capture_text_view_recognition_result_message)).getText().toString());
        Intent back = shadowOf(capture).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // newIntent delivers the intent to the running MainActivity through onNewIntent, instead
        // of building a new one.
        mainController.newIntent(back);
        assertEquals(AppUrlMapper.getServerUrl() + "/app/sp/ProductDetail?pd_id=KR01234567", AppRun.mainUrl(main));
    }

    @Test
    public void otherCodesScannedFromThePageOpenInTheBrowserOrAWebSearch() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AndroidBridge bridge = AppRun.bridge(main);
        // The same request from the page side: the bridge's sendMessage with an empty payload.
        bridge.sendMessage("LAUNCH_BARCODE_SCAN", "");
        shadowOf(Looper.getMainLooper()).idle();
        BarcodeCaptureActivity capture = startedCapture();

        // Plain digits are not a URL, so they become the query of a web search.
        decode(capture, "8801234567890");

        Intent search = shadowOf(capture).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        assertEquals("https://www.google.com/search?q=8801234567890", search.getDataString());
        assertTrue(capture.isFinishing());

        bridge.sendMessage("LAUNCH_BARCODE_SCAN", "");
        shadowOf(Looper.getMainLooper()).idle();
        capture = startedCapture();
        // the shop's host and path in another site's query don't make it a shop barcode
        decode(capture, "https://other.example/item/5?from=acme-shop.example/barcode/gw");
        // A URL outside the shop barcode path is passed through unchanged as the VIEW intent's
        // data.
        assertEquals("https://other.example/item/5?from=acme-shop.example/barcode/gw",
                shadowOf(capture).getNextStartedActivity().getDataString());
    }

    @Test
    public void refusedCameraShowsTheBannerAndSettingsThenScansOnceAllowedThere() throws Exception {
        main.findViewById(R.id.layout_qr).performClick();
        Intent scan = shadowOf(main).getNextStartedActivity();
        ActivityController<BarcodeCaptureActivity> controller = Robolectric.buildActivity(BarcodeCaptureActivity.class, scan);
        // Set before setup(), so the capture screen's first permission check already sees that a
        // rationale should be shown.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        BarcodeCaptureActivity capture = controller.setup().get();

        ShadowActivity.PermissionsRequest request = shadowOf(capture).getLastRequestedPermission();
        // Answering DENIED by hand, without granting on the shadow, leaves the camera refused for
        // later checks.
        capture.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, capture.findViewById(R.id.activity_barcode_capture_layout_barcode_permission_status).getVisibility());
        NoticeDialogFragment denied = (NoticeDialogFragment) capture.getSupportFragmentManager()
                .findFragmentByTag("DIALOG_FRAGMENT_ID_PERMISSIONS_DENIED_BARCODE");
        // The denied dialog's positive button opens the app's settings page and leaves the capture
        // screen open, as the next assertions show.
        denied.getDialog().findViewById(R.id.ButtonPositive).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent settings = shadowOf(capture).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + capture.getPackageName(), settings.getDataString());
        assertTrue(!capture.isFinishing());

        // the user allows the camera in the settings and comes back
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Pause then resume makes the screen check the permission again; the banner hides and
        // scanning works in the same capture activity.
        controller.pause().resume();
        assertEquals(View.GONE, capture.findViewById(R.id.activity_barcode_capture_layout_barcode_permission_status).getVisibility());
        decode(capture, "8801234567890");
        assertEquals("https://www.google.com/search?q=8801234567890", shadowOf(capture).getNextStartedActivity().getDataString());
    }
}
