/*
 * Builds a category row in code: one full-width TextView with 14dp padding. selectCategoryView
 * switches the row's background and text colours together.
 */
package com.dalmelio.mobile.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of the menu's left category list: a title that is highlighted while selected.
 */
public class CategoryLayout extends LinearLayout {

	private static final int COLOR_SELECTED_BG = 0xFF1565C0;
	private static final int COLOR_NORMAL_BG = 0xFFF5F5F5;

	private final TextView titleView;

	public CategoryLayout(Context context) {
		super(context);
		// Converts 14dp to pixels for this screen's density; at density 3.0 that is 42px on every
		// side.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
		titleView = new TextView(context);
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		titleView.setPadding(padding, padding, padding, padding);
		addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Starts unselected, so a new row shows the normal colours until a selection is made.
		selectCategoryView(false);
	}

	public void setCategoryTitle(String title) {
		titleView.setText(title);
	}

	public void selectCategoryView(boolean selected) {
		// Sets the view's selected state as well as the colours, so state-based drawables follow
		// the same selection.
		setSelected(selected);
		setBackgroundColor(selected ? COLOR_SELECTED_BG : COLOR_NORMAL_BG);
		titleView.setTextColor(selected ? Color.WHITE : 0xFF212121);
	}
}
