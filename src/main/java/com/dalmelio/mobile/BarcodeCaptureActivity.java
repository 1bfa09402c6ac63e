/*
 * Runs a barcode scan screen. onCreate inflates the layout, binds the back and settings controls,
 * and gives the scan view to a CaptureController; each lifecycle callback then forwards to that
 * controller. An OK scan result is stored in barcodeResult, the device vibrates and a success
 * message shows. Acme-shop barcode URLs then go to MainActivity as a Base64-wrapped scheme URI,
 * and other text goes to a browser intent; both paths finish the screen. Two dialog tags decide
 * whether a permission dialog closes the screen or only offers the system settings page.
 */
package com.dalmelio.mobile;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import capture.CaptureController;
import app.dialog.ExtendedDialogFragment;
import app.helper.Logger;
import app.helper.StringCodec;
import app.helper.StringUtils;
import app.helper.ViewUtils;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.dalmelio.mobile.app.BaseFragmentActivity;
import com.dalmelio.mobile.view.barcode.CustomCompoundBarcodeView;

import java.util.ArrayList;
import java.util.List;

public class BarcodeCaptureActivity extends BaseFragmentActivity {

    private static final boolean debugMode = Logger.isVerbose();

    private CaptureController captureController;

    /**
     * Defaults to "ACME" and is overwritten by loadAppMode; openSchemeUrl hands it back to
     * MainActivity as the APP_MODE extra.
     */
    private String appMode = "ACME";
    /**
     * Null until the first RESULT_OK scan, after which it is never null because
     * onBarcodeScanResult turns missing contents into an empty string.
     */
    private String barcodeResult;

    private CustomCompoundBarcodeView barcodeView;

    protected View permissionStatusLayout;
    protected View permissionStatusButton;

    private View backButton;
    private TextView resultMessageView;

    /**
     * Shared by the back control and the permission-status button, told apart by view id; a null
     * view is ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (view == null) {
                return;
            }

            int viewId = view.getId();

            if (R.id.activity_barcode_capture_layout_back == viewId) {

                BarcodeCaptureActivity.this.finish();

            } else if (R.id.activity_barcode_capture_text_view_barcode_permission_status_btn == viewId) {

                // The "package:" data URI opens this app's own details page in system settings,
                // where the camera permission can be granted.
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + BarcodeCaptureActivity.this.getPackageName()));
                BarcodeCaptureActivity.this.startActivity(intent);
            }
        }
    };

    /**
     * Only shows or hides the permission banner; the request itself is made by
     * requestRequiredPermissions in onCreate. Runs from onResume, so a grant made in settings
     * hides the banner on return.
     */
    private void checkCameraPermission() {

        if (debugMode) {

            Logger.logDebug("");
        }

        List<String> requiredPermissionList = new ArrayList<>();
        requiredPermissionList.add(Manifest.permission.CAMERA);

        if (PermissionHelper.hasPermissions(requiredPermissionList)) {

            ViewUtils.hideView(permissionStatusLayout);

        } else {

            ViewUtils.showView(permissionStatusLayout);
        }
    }

    /**
     * Must run after setupBarcodeView, because findViewById finds these views only once
     * setContentView has inflated the layout; before that the setOnClickListener calls would hit
     * null.
     */
    private void bindViews() {

        backButton = findViewById(R.id.activity_barcode_capture_layout_back);
        resultMessageView = findViewById(R.id.activity_barcode_capture_text_view_recognition_result_message);

        permissionStatusLayout = findViewById(R.id.activity_barcode_capture_layout_barcode_permission_status);
        permissionStatusButton = permissionStatusLayout.findViewById(R.id.activity_barcode_capture_text_view_barcode_permission_status_btn);

        backButton.setOnClickListener(clickListener);

        permissionStatusButton.setOnClickListener(clickListener);
    }

    private boolean isNuskinBarcodeUrl() {

        if (barcodeResult == null) {
            return false;
        }

        Uri uri = Uri.parse(barcodeResult);
        String host = StringUtils.orEmpty(uri.getHost());

        return ((host.equals("acme-shop.example") || host.endsWith(".acme-shop.example"))
                && StringUtils.orEmpty(uri.getPath()).startsWith("/barcode/gw"));
    }

    /**
     * A missing intent or extras bundle keeps the "ACME" default, and an absent or empty APP_MODE
     * extra is set back to "ACME" by the length check below.
     */
    private void loadAppMode() {

        Intent intent = getIntent();

        if (intent == null) {
            return;
        }

        Bundle extra = intent.getExtras();

        if (extra == null) {
            return;
        }

        appMode = StringUtils.orEmpty(extra.getString("APP_MODE"));

        if (debugMode) {

            Logger.logDebugObjects("BarcodeCaptureActivity", "mAppMode = ", appMode);
        }

        if (appMode.length() <= 0) {

            appMode = "ACME";
        }
    }

    /**
     * Appends "&where=acmeApp" to the scanned URL and Base64-encodes the whole string through
     * StringCodec. The result goes after encScheme= in an acmemallapp scheme URI, which
     * MainActivity receives as its intent data.
     */
    private void openSchemeUrl() {

        String schemeUrl = "acmemallapp://scene?page=eventBarcodeDetail&encScheme=";

        Uri schemeUri = null;

        if (barcodeResult != null) {

            String bardcodeUrl = barcodeResult + "&where=acmeApp";

            StringBuilder buffer = new StringBuilder();
            buffer.append(schemeUrl);
            buffer.append(StringUtils.orEmpty(StringCodec.encodeBase64(bardcodeUrl)));

            schemeUrl = buffer.toString();

            if (debugMode) {

                Logger.logDebugObjects("BarcodeCaptureActivity", "schemeUrl = ", schemeUrl);
            }

            try {

                schemeUri = Uri.parse(schemeUrl);

            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        Intent intent = new Intent(this, MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("APP_MODE", appMode);
        intent.putExtras(bundle);
        intent.setData(schemeUri);
        // With CLEAR_TOP plus SINGLE_TOP, a MainActivity already in the task is brought forward
        // with the activities above it cleared, and it receives this intent instead of a new
        // instance being made.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);

        BarcodeCaptureActivity.this.finish();
    }

    private void openWebUrl() {

        String url = StringUtils.orEmpty(barcodeResult);

        try {

            // Anything without an http or https prefix, such as a plain product number, is sent as
            // a URL-encoded search query.
            if (!url.startsWith("http://") && !url.startsWith("https://")) {

                url = "https://www.google.com/search?q=" + Uri.encode(url);

                Uri webUri = Uri.parse(url);
                BarcodeCaptureActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, webUri));
                BarcodeCaptureActivity.this.finish();

            } else {

                BarcodeCaptureActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                BarcodeCaptureActivity.this.finish();
            }

        } catch (Exception e) {

            // A failed launch, such as no app handling ACTION_VIEW, is printed and the screen
            // still finishes, so every path through openWebUrl closes the activity.
            e.printStackTrace();

            BarcodeCaptureActivity.this.finish();
        }
    }

    /**
     * Overrides of hooks declared higher in the hierarchy: preparing starts the controller's scan,
     * the start hook shows the permission rationale, and the ready hook shows the
     * permission-denied dialog.
     */
    @Override
    protected void onPrepareCapture() {
        captureController.startScan();
    }

    @Override
    protected void onStartCapture() {
        showPermissionsRationale();
    }

    @Override
    protected void onCaptureReady() {
        showPermissionsDeniedDialog();
    }

    /**
     * onCreate calls this before bindViews, so an override must still inflate a layout that
     * contains every id bindViews looks up.
     */
    protected CustomCompoundBarcodeView setupBarcodeView() {

        setContentView(R.layout.activity_barcode_capture);

        return findViewById(R.id.activity_barcode_capture_compound_barcode_view);
    }

    /**
     * Any result code other than RESULT_OK, such as a cancelled scan, returns without touching
     * barcodeResult or the message view.
     */
    public void onBarcodeScanResult(int resultCode, Intent data) {

        if (debugMode) {

            Logger.logDebugObjects("BarcodeCaptureActivity", "resultCode = ", resultCode, " data = ", data);
        }

        if (Activity.RESULT_OK != resultCode) {

            return;
        }

        // The request code passed is IntentIntegrator.REQUEST_CODE itself, so the data is always
        // parsed as a scan result whatever request produced it.
        IntentResult result = IntentIntegrator.parseActivityResult(IntentIntegrator.REQUEST_CODE, resultCode, data);

        barcodeResult = StringUtils.orEmpty(result.getContents());

        if (debugMode) {

            Logger.logDebugObjects("BarcodeCaptureActivity", "mBarcodeResult = ", barcodeResult);
        }

        boolean isNuskinBarcode = isNuskinBarcodeUrl();

        if (debugMode) {

            Logger.logDebugObjects("BarcodeCaptureActivity", "isNuskinBarcode = ", isNuskinBarcode);
        }

        // Vibrates for 1000 ms when the service is available; without it the step is skipped.
        Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);

        if (vibrator != null) {

            vibrator.vibrate(1000);
        }

        resultMessageView.setText(R.string.message_success_barcode);

        if (!isNuskinBarcode) {

            openWebUrl();

        } else {

            openSchemeUrl();
        }
    }

    /**
     * Every close path in this class comes through here, and passing 0 for both animations closes
     * the screen with no transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onPermissionsAllowed() {
        handlePermissionsAllowed();
    }

    @Override
    protected void onPermissionsRefused() {
        handlePermissionsRefused();
    }

    @Override
    protected void onPermissionsBlocked() {
        showPermissionsDeniedDialog();
    }

    /**
     * Order matters: appMode is loaded first, the layout is inflated before views are bound, and
     * the controller is built only once barcodeView exists, restoring its state from
     * savedInstanceState. Permissions are requested last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        loadAppMode();

        barcodeView = setupBarcodeView();

        bindViews();

        captureController = new CaptureController(this, barcodeView);

        captureController.initializeFromIntent(getIntent(), savedInstanceState);

        requestRequiredPermissions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        captureController.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The barcode view gets the key first; default handling runs only when it reports the key
        // unhandled.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        captureController.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked before the controller resumes, so the banner is current when returning from
        // settings.
        checkCameraPermission();

        captureController.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // What the controller writes here reaches initializeFromIntent through savedInstanceState
        // when the activity is recreated.
        captureController.onSaveInstanceState(outState);
    }

    /**
     * Closing the general permission-denied dialog ends the screen; closing the barcode variant
     * leaves it open with the banner showing.
     */
    @Override
    public void onDialogClose(FragmentManager fragmentManager, String fragmentTag, int type, String tag, Object data, Object extra) {

        if ("DIALOG_FRAGMENT_ID_PERMISSIONS_DENIED".equals(tag)) {

            finish();

        } else if ("DIALOG_FRAGMENT_ID_PERMISSIONS_DENIED_BARCODE".equals(tag)) {

            // NOOP
        }
    }

    @Override
    public void onDialogButtonClick(FragmentManager fragmentManager, String fragmentTag, int type, String tag, int which, Object data, Object extra) {

        if ("DIALOG_FRAGMENT_ID_PERMISSIONS_DENIED".equals(tag)) {

            // Button 1 opens the app settings page and closes this screen; any other button only
            // closes it.
            if (1 == which) {

                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);

                finish();

            } else {

                finish();
            }

        } else if ("DIALOG_FRAGMENT_ID_PERMISSIONS_DENIED_BARCODE".equals(tag)) {

            // The screen stays open after opening settings, so onResume rechecks the camera
            // permission on return.
            if (1 == which) {

                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }
        }
    }

    @Override
    public void onDialogDismiss(FragmentManager fragmentManager, String fragmentTag, ExtendedDialogFragment dialogFragment, int type, String tag, Object data, Object extra) {

        if ("DIALOG_FRAGMENT_ID_PERMISSIONS_DENIED".equals(tag)) {

            finish();

        } else if ("DIALOG_FRAGMENT_ID_PERMISSIONS_DENIED_BARCODE".equals(tag)) {

            // NOOP
        }
    }
}
