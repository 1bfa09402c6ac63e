/*
 * Subclasses DecoratedBarcodeView with only the XML inflation constructor. All scanning behaviour
 * is the parent's, and the view cannot be created in code from a Context alone.
 */
package com.dalmelio.mobile.view.barcode;

import android.content.Context;
import android.util.AttributeSet;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * The capture screen's barcode view (camera preview, viewfinder and status), inflated from XML.
 */
public class CustomCompoundBarcodeView extends DecoratedBarcodeView {

	public CustomCompoundBarcodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
