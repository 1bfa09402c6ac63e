/*
 * Shows ExtendedDialogFragment instances through a fragment transaction, replacing any fragment
 * already held under the dialog's id. Before each add, resetDismissFlags sets DialogFragment's
 * private mDismissed and mShownByMe fields by reflection, so an instance that was shown and
 * dismissed earlier can be added again. Sticky dialogs are committed allowing state loss and then
 * run at once. All other dialogs use a plain commit.
 */
package app.dialog;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.helper.Logger;

import com.dalmelio.mobile.app.BaseFragmentActivity;

import java.lang.reflect.Field;

public abstract class DialogFragmentUtils {
	
	public static final String logTag = "b";
	
	
	/********** Inner Logic **********/
	
	private static boolean readBooleanField(Object object, String fieldName) {
		boolean value = false;
		try {
			// The lookup is on DialogFragment.class, so only fields declared there are found. A
			// missing field or any other failure prints the trace and gives false.
			Field field = DialogFragment.class.getDeclaredField(fieldName);
			field.setAccessible(true);
			value = (Boolean) field.get(object);
		} catch (Exception e) {
			e.printStackTrace();
			value = false;
		}
		return value;
	}
	
	/**
	 * Sets the field by reflection and returns the value written, or false if the field is missing
	 * or the write fails.
	 */
	private static boolean writeBooleanField(Object object, String fieldName, boolean value) {
		try {
			Field field = DialogFragment.class.getDeclaredField(fieldName);
			field.setAccessible(true);
			field.setBoolean(object, value);
		} catch (Exception e) {
			e.printStackTrace();
			value = false;
		}
		return value;
	}
	
	
	public static void showDialog(BaseFragmentActivity activity, FragmentManager fragmentManager, ExtendedDialogFragment dialog) {
		if (dialog == null) return;
		// Nothing is shown once the host activity reports a finished state.
		if (activity.isFinishedState()) return;
		
		if (fragmentManager == null) {
			fragmentManager = activity.getSupportFragmentManager();
		}
		
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The dialog id doubles as the fragment tag, so any fragment already under this tag is
        // removed in the same transaction before the new one is added.
        Fragment fragment = fragmentManager.findFragmentByTag(dialog.getDialogId());
        if (fragment != null) {
        	fragmentTransaction.remove(fragment);
        }
        
        // Must run before add, so the instance's private show/dismiss state reads as freshly shown
        // even if it was dismissed before.
        DialogFragmentUtils.resetDismissFlags(dialog);
        
        fragmentTransaction.add(dialog, dialog.getDialogId());
        
        int getId;
        // Sticky dialogs commit even after the activity state is saved, and
        // executePendingTransactions then runs the commit at once instead of leaving it queued.
        if (dialog.isSticky()) {
        	getId = fragmentTransaction.commitAllowingStateLoss();
        	
        	boolean executePendingTransactions = fragmentManager.executePendingTransactions();
			Logger.logError(logTag, "boolean executePendingTransactions = " + executePendingTransactions);
        } else {
        	getId = fragmentTransaction.commit();
        }
		
        Logger.logError(logTag, "int getId = " + getId);
	}
	
	public static void showDialogOnActivity(BaseFragmentActivity activity, ExtendedDialogFragment dialog) {
		showDialog(activity, null, dialog);
	}
	
	// Resets DialogFragment's private show/dismiss state so the instance can be added again.
	public static void resetDismissFlags(DialogFragment object) {
		readBooleanField(object, "mDismissed");
		writeBooleanField(object, "mDismissed", false);
		readBooleanField(object, "mShownByMe");
		writeBooleanField(object, "mShownByMe", true);
	}
	
}
