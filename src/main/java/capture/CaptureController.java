package capture;

import android.app.Activity;

import com.dalmelio.mobile.BarcodeCaptureActivity;
import com.dalmelio.mobile.view.barcode.CustomCompoundBarcodeView;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;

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

    public void startScan() {
        decode();
    }

    @Override
    protected void returnResult(BarcodeResult rawResult) {
        activity.onBarcodeScanResult(Activity.RESULT_OK, resultIntent(rawResult, null));
    }
}
