/*
 * Subclasses CaptureManager so the library still runs the scan for BarcodeCaptureActivity, while
 * the camera start waits for the CAMERA permission and results go back to the activity. As
 * CaptureManager expects, it relies on the activity forwarding its lifecycle calls. Each decoded
 * BarcodeResult is wrapped in the library's result intent and passed on with RESULT_OK, and the
 * activity stays open.
 */
package capture;

import android.Manifest;
import android.app.Activity;

import com.dalmelio.mobile.BarcodeCaptureActivity;
import com.dalmelio.mobile.PermissionHelper;
import com.dalmelio.mobile.view.barcode.CustomCompoundBarcodeView;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;

import java.util.Collections;

/**
 * Runs the scan of BarcodeCaptureActivity on zxing-android-embedded's CaptureManager and hands
 * each decoded result to the activity's onBarcodeScanResult instead of finishing with it.
 */
public class CaptureController extends CaptureManager {

    private final BarcodeCaptureActivity activity;

    public CaptureController(BarcodeCaptureActivity activity, CustomCompoundBarcodeView barcodeView) {
        super(activity, barcodeView);
        this.activity = activity;
    }

    /**
     * decode() arms a single decode, so after a result another call is needed to scan the next
     * code.
     */
    public void startScan() {
        decode();
    }

    /**
     * The activity asks for the camera through its base; CaptureManager's own request, made while
     * that one is open, would be answered at once as cancelled and take the base's answer. So the
     * camera starts only once it is allowed (the activity resumes after the permission dialog),
     * and then decodes too, so a camera allowed in the system settings scans on the way back.
     */
    @Override
    public void onResume() {
        if (PermissionHelper.hasPermissions(Collections.singletonList(Manifest.permission.CAMERA))) {
            super.onResume();
            decode();
        }
    }

    @Override
    protected void returnResult(BarcodeResult rawResult) {
        // Replaces the library's finishing step: the result intent, with no saved-image path, goes
        // to the activity's handler, and the activity decides what happens next.
        activity.onBarcodeScanResult(Activity.RESULT_OK, resultIntent(rawResult, null));
    }
}
