/*
 * Adds nothing to DrawerLayout. Only the two-argument constructor exists, so it can be inflated
 * from XML but not built in code.
 */
package com.dalmelio.mobile.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * The main screen's drawer root, inflated from XML.
 */
public class FullScreenDrawerLayout extends DrawerLayout {

	public FullScreenDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
