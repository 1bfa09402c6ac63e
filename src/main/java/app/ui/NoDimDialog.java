/*
 * Dialog that records when it was created and clears the window's dim-behind flag as soon as it is
 * built, so the content behind it stays undimmed.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

public class NoDimDialog extends Dialog {
	
	private final long createdAt;
	
	
	public NoDimDialog(Context context, int theme) {
		super(context, theme);
		
		createdAt = System.currentTimeMillis();
		
		clearDimFlag();
	}
	
	
	protected void clearDimFlag() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}
	
}
