/*
 * Wraps the zxing IntentIntegrator constant that lists every code type as the scanner's format
 * collection.
 */
package barcode;

import com.google.zxing.integration.android.IntentIntegrator;

import java.util.Collection;

/**
 * The barcode formats the scanner looks for.
 */
public class BarcodeFormats {

	/** IntentIntegrator.ALL_CODE_TYPES: no restriction, every format the scanner knows. */
	public static Collection<String> all() {
		return IntentIntegrator.ALL_CODE_TYPES;
	}
}
