/*
 * Supplies the behaviour every screen inherits: lifecycle template hooks, a managed loading
 * dialog, permission request routing and dialog callbacks. All permission requests share one path:
 * requestPermissionList asks PermissionManager, answers at once when everything is already
 * granted, and otherwise requests through it. Every answer lands in onPermissionResult, which
 * switches on the request code to the matching hook or denial dialog. The loading dialog is driven
 * by the loadingShown and loadingCancelable flags, which onPrepareDialog reads each time the
 * dialog is shown. onResume and onPause run onBaseEnter and onBaseExit, which subclasses may
 * override; the defaults only log.
 */
package com.dalmelio.mobile.app;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.dialog.DialogFragmentUtils;
import app.dialog.ExtendedDialogFragment;
import app.dialog.NoticeDialogFragment;
import app.dialog.NoticeDialogs;
import app.helper.ElapsedTimer;
import app.helper.Logger;
import app.helper.PermissionManager;

import com.dalmelio.mobile.R;
import com.dalmelio.mobile.dialog.fragment.localdata.NoticeDialogSettingData;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Base of every screen: the one "finishing or destroyed" check, the loading dialog (managed
 * dialog id 0), keyboard and toast helpers, the permission flows (results come back through
 * PermissionManager), timers and press guards, and the dialog callbacks the dialog fragments call.
 *
 * Dialog callbacks: a button reaches onDialogButtonClick (which 0 negative, 1 positive), a cancel
 * reaches onDialogConfirm and from there onDialogClose, a dismiss not made by a button reaches
 * onDialogClose, and the back key on a non-cancelable dialog reaches onDialogDismiss.
 */
public class BaseFragmentActivity extends FragmentActivity {

	/**
	 * Request codes that come back to onPermissionResult, where each one selects its own pair of
	 * outcomes, so the four must stay distinct.
	 */
	private static final int REQUEST_LOAD_MAIN = 21;
	private static final int REQUEST_MAIN_PERMISSIONS = 22;
	private static final int REQUEST_BARCODE = 23;
	private static final int REQUEST_REQUIRED_PERMISSIONS = 24;

	/** The managed dialog that shows loading; MainActivity.createDialog(0) supplies its own. */
	private static final int DIALOG_LOADING = 0;

	/**
	 * Asked together by startPermissionCheck and requestMainPermissions; all three must be granted
	 * for the positive outcome.
	 */
	private static final String[] MAIN_PERMISSIONS = {
			Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE };

	protected final ElapsedTimer screenTracer = new ElapsedTimer();
	protected final ElapsedTimer layoutTimer = new ElapsedTimer();
	protected final ElapsedTimer loadTimer = new ElapsedTimer();
	protected final ElapsedTimer contentTimer = new ElapsedTimer();

	/**
	 * Each guard keeps its own last time, so a click never blocks a back press.
	 */
	protected final PressGuard clickGuard = new PressGuard(500L);
	protected final PressGuard backGuard = new PressGuard(500L);
	protected final ProgressIndicator progressIndicator = new ProgressIndicator();
	protected final PermissionManager permissionHelper = PermissionManager.getInstance();

	/**
	 * Mirrors whether the loading dialog is up; showLoading compares against it to skip a repeated
	 * show or hide.
	 */
	private boolean loadingShown;
	/**
	 * Read by onPrepareDialog for the cancel flag and live by the Back-key listener, and written
	 * on every showLoading call, even one that changes nothing else.
	 */
	private boolean loadingCancelable = true;
	private boolean holdChatbot;

	/** Lets one press through per interval; a second press within it is refused. */
	public static class PressGuard {
		private final long interval;
		private long last = Long.MIN_VALUE;

		public PressGuard(long interval) {
			this.interval = interval;
		}

		/**
		 * synchronized so that two threads cannot both pass within one interval. Long.MIN_VALUE
		 * means no press yet, so the first call always passes. Example with interval 500: presses
		 * at 1000 and 1400 give true then false, and because a refused press does not move last, a
		 * press at 1500 gives true.
		 */
		public synchronized boolean isClickable() {
			long now = SystemClock.uptimeMillis();
			if (last != Long.MIN_VALUE && now - last < interval) return false;
			last = now;
			return true;
		}

		public boolean canProceed() {
			return isClickable();
		}
	}

	/** Shows and hides the loading dialog. */
	public class ProgressIndicator {
		public void show() {
			setLoading(true);
		}

		public void hide() {
			setLoading(false);
		}
	}

	/********** State **********/

	public boolean isFinishingOrDestroyed() {
		// True from the moment finish() is called, not only after onDestroy.
		return isFinishing() || isDestroyed();
	}

	public boolean isFinishedState() {
		return isFinishingOrDestroyed();
	}

	public boolean isFinishingAndDestroy() {
		return isFinishingOrDestroyed();
	}

	/**
	 * Unlike the checks above, this ignores isDestroyed: an activity destroyed without finishing,
	 * as on a configuration change, reads as not closing.
	 */
	public boolean isClosing() {
		return isFinishing();
	}

	public Context getActivityContext() {
		return this;
	}

	/********** Loading **********/

	public void setLoading(boolean show) {
		// Always cancelable; showActionLoading shows a loading that Back cannot cancel.
		showLoading(show, true);
	}

	public void showLoading() {
		setLoading(true);
	}

	public void showActionLoading(boolean cancelable) {
		showLoading(true, cancelable);
	}

	public boolean isLoadingShowing() {
		return loadingShown;
	}

	public boolean isProgressShown() {
		return isLoadingShowing();
	}

	public void showProgress(boolean show) {
		setLoading(show);
	}

	/**
	 * A show on a finishing screen returns before touching any flag, while a hide always proceeds.
	 * The cancelable flag is stored before the equality check, so showActionLoading(false) while a
	 * cancelable loading is up changes the live Back-key check but not the dialog's setCancelable
	 * value, which is set again only on the next prepare.
	 */
	private void showLoading(boolean show, boolean cancelable) {
		if (show && isFinishingOrDestroyed()) return;
		loadingCancelable = cancelable;
		if (show == loadingShown) return;
		loadingShown = show;
		if (show) showDialog(DIALOG_LOADING);
		else {
			dismissDialog(DIALOG_LOADING);
			// removeDialog drops the cached dialog, so the next show runs onCreateDialog again and
			// builds a fresh one.
			removeDialog(DIALOG_LOADING);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Other ids go to the framework default, which for a plain Activity returns null.
		if (id != DIALOG_LOADING) return super.onCreateDialog(id);
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setIndeterminate(true);
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id != DIALOG_LOADING) return;
		dialog.setCancelable(loadingCancelable);
		// A user cancel closes the dialog without going through showLoading, so the flag is reset
		// here; otherwise the next setLoading(true) would see it still set and be skipped.
		dialog.setOnCancelListener(d -> loadingShown = false);
		// a loading that Back can't cancel hands Back on to the screen's own back steps
		dialog.setOnKeyListener((d, keyCode, event) -> {
			if (keyCode != KeyEvent.KEYCODE_BACK || loadingCancelable) return false;
			// Only key-up calls onBackPressed, so one press, which delivers both down and up, goes
			// back once; returning true for both stops the dialog handling Back itself.
			if (event.getAction() == KeyEvent.ACTION_UP) onBackPressed();
			return true;
		});
	}

	/********** Keyboard and toast **********/

	public void hideKeyboard(EditText editText) {
		setKeyboardVisible(editText, false);
	}

	/** A null view means the focused view, or the window itself when nothing has focus. */
	public void setKeyboardVisible(View view, boolean visible) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null) return;
		if (view == null) view = getCurrentFocus();
		if (visible) {
			if (view == null) return;
			view.requestFocus();
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		} else {
			// Hiding accepts any token of the window, so the decor view's token serves when no
			// view has focus.
			IBinder token = view != null ? view.getWindowToken() : getWindow().getDecorView().getWindowToken();
			imm.hideSoftInputFromWindow(token, 0);
		}
	}

	public void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	public void showErrorToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	/********** Exit and intent **********/

	public void exitApp() {
		// finishAffinity closes this activity and every activity below it in the task that shares
		// its affinity.
		finishAffinity();
	}

	public void exitActivity() {
		finish();
	}

	/** Clears the launch data and extras so the same launch is not handled twice. */
	public void resetIntentState() {
		Intent intent = getIntent();
		if (intent == null) return;
		intent.setData(null);
		// The cast selects the Bundle overload of replaceExtras, and null removes all extras.
		intent.replaceExtras((Bundle) null);
	}

	public void setHoldChatbot(boolean hold) {
		holdChatbot = hold;
	}

	/********** Template hooks **********/

	@Override
	protected void onResume() {
		// Runs after super.onResume, so onBaseEnter sees a resumed activity.
		super.onResume();
		onBaseEnter();
	}

	@Override
	protected void onPause() {
		super.onPause();
		onBaseExit();
	}

	/** Runs on every resume; the default does the base's own step, handleBaseEnter. */
	protected void onBaseEnter() {
		handleBaseEnter();
	}

	/** Runs on every pause; the default does the base's own step, handleBaseExit. */
	protected void onBaseExit() {
		handleBaseExit();
	}

	protected void handleBaseEnter() {
		Logger.logDebugTagged("BaseFragmentActivity", "enter " + getClass().getSimpleName());
	}

	protected void handleBaseExit() {
		Logger.logDebugTagged("BaseFragmentActivity", "exit " + getClass().getSimpleName());
	}

	protected void onLoadMain() {
	}

	protected void onStartBarcode() {
	}

	protected void onSendNativeMessage(String recipient, String message, String type, String callback, String purpose) {
		Logger.logDebugObjects("BaseFragmentActivity", "recipient = ", recipient, " type = ", type, " purpose = ", purpose);
	}

	/** Shows a one-button notice with a title; dialogName is the dialog id. */
	protected void onDialogRequest(String dialogTagName, String dialogName, String title, String message, String primaryButtonText) {
		NoticeDialogSettingData data = new NoticeDialogSettingData();
		data.buttonType = "POSITIVE";
		data.title = title;
		data.message = message;
		// Only the positive text is set, so the notice has one button, and dialogName comes back
		// as the dialogId argument of the callbacks.
		data.positiveText = primaryButtonText;
		DialogFragmentUtils.showDialogOnActivity(this, NoticeDialogFragment.newInstance(dialogTagName, 0, dialogName, false, true, data));
	}

	/** The positive button is which 1, the negative one which 0. */
	protected void showConfirmDialog(String msg, String dialogId, String token, String positiveText, String negativeText) {
		NoticeDialogs.showConfirm(this, msg, dialogId, token, positiveText, negativeText);
	}

	/********** Permissions **********/

	protected void onAllPermissionsGranted() {
	}

	protected void onMainPermissionsSuccess() {
	}

	protected void onPermissionsAccepted() {
	}

	protected void onPermissionsRefused() {
	}

	protected void onPermissionsAllowed() {
	}

	protected void onPermissionsBlocked() {
	}

	protected void onPrepareCapture() {
	}

	protected void onStartCapture() {
	}

	protected void onCaptureReady() {
	}

	/** The main permissions granted lead to onLoadMain; refused, to the denied dialog. */
	public void startPermissionCheck() {
		// When all three are already granted, onLoadMain runs synchronously inside this call.
		requestPermissionList(REQUEST_LOAD_MAIN, MAIN_PERMISSIONS);
	}

	/** CAMERA granted leads to onStartBarcode; refused, to the DENIED_BARCODE dialog. */
	public void checkBarcodePermission() {
		requestPermissionList(REQUEST_BARCODE, Manifest.permission.CAMERA);
	}

	/** Reports through onPermissionsAccepted or onPermissionsRefused. */
	public void requestMainPermissions() {
		// Same permissions as startPermissionCheck under a different code, so the outcome goes to
		// the accept and refuse hooks instead of onLoadMain.
		requestPermissionList(REQUEST_MAIN_PERMISSIONS, MAIN_PERMISSIONS);
	}

	/**
	 * Reports through onPermissionsAllowed, onPermissionsRefused (may be asked again) or
	 * onPermissionsBlocked (the system will not ask again).
	 */
	public void requestRequiredPermissions() {
		// Asks for CAMERA alone; onPermissionResult splits a denial by
		// shouldShowRequestPermissionRationale.
		requestPermissionList(REQUEST_REQUIRED_PERMISSIONS, Manifest.permission.CAMERA);
	}

	public void handlePermissionsGranted() {
		onMainPermissionsSuccess();
	}

	public void handlePermissionsDenied() {
		// Offers Settings and Cancel; the choice comes back through onDialogButtonClick with this
		// dialog id.
		showPermissionsDialog("DIALOG_FRAGMENT_ID_PERMISSIONS_DENIED", R.string.message_permissions_denied);
	}

	public void handlePermissionsAllowed() {
		onPrepareCapture();
	}

	public void handlePermissionsRefused() {
		onStartCapture();
	}

	/** Explains the camera permission when the system may still ask for it, else onCaptureReady. */
	public void showPermissionsRationale() {
		// The rationale check is true only after an earlier denial without never-ask-again; it is
		// false on a first request and when the system will not ask again.
		if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
			showPermissionsDialog("DIALOG_FRAGMENT_ID_PERMISSIONS_DENIED_BARCODE", R.string.message_permissions_denied_barcode);
		} else {
			onCaptureReady();
		}
	}

	public void showPermissionsDeniedDialog() {
		handlePermissionsDenied();
	}

	private void showPermissionsDialog(String dialogId, int messageId) {
		// Passes an empty token and resolves the message from resources here, so callers pass only
		// an id.
		showConfirmDialog(getString(messageId), dialogId, "", getString(R.string.settings), getString(R.string.cancel));
	}

	private void requestPermissionList(final int requestCode, String... permissions) {
		// The varargs array becomes a mutable ArrayList, which both isAllGranted and
		// requestPermissions receive.
		ArrayList<String> list = new ArrayList<>(Arrays.asList(permissions));
		// Already granted: the outcome is delivered inside this call, before it returns, and no
		// system dialog appears.
		if (permissionHelper.isAllGranted(list)) {
			onPermissionResult(requestCode, true);
			return;
		}
		// Every answer, including onNoPermissionsNeeded, goes through onPermissionResult with the
		// code PermissionManager reports, so the routing is the same whether or not a dialog
		// appeared.
		permissionHelper.requestPermissions(this, list, requestCode, new PermissionManager.PermissionResultListener() {
			@Override
			public void onPermissionsResult(int code, boolean isAllGranted, String[] names, int[] results) {
				onPermissionResult(code, isAllGranted);
			}

			@Override
			public void onNoPermissionsNeeded(int code) {
				onPermissionResult(code, true);
			}
		});
	}

	private void onPermissionResult(int requestCode, boolean granted) {
		// Drops an answer that arrives once the screen is finishing or destroyed, so no hook or
		// dialog runs on a closing screen.
		if (isFinishingOrDestroyed()) return;
		switch (requestCode) {
		// Example: CALL_PHONE granted but READ_PHONE_STATE refused gives granted false, so the
		// denied dialog is shown instead of onLoadMain.
		case REQUEST_LOAD_MAIN:
			if (granted) onLoadMain();
			else handlePermissionsDenied();
			break;
		case REQUEST_BARCODE:
			if (granted) onStartBarcode();
			else showPermissionsDialog("DIALOG_FRAGMENT_ID_PERMISSIONS_DENIED_BARCODE", R.string.message_permissions_denied_barcode);
			break;
		case REQUEST_MAIN_PERMISSIONS:
			if (granted) onPermissionsAccepted();
			else onPermissionsRefused();
			break;
		case REQUEST_REQUIRED_PERMISSIONS:
			// The rationale is checked after the answer, so a first denial without never-ask-again
			// counts as refused, not blocked.
			if (granted) onPermissionsAllowed();
			else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) onPermissionsRefused();
			else onPermissionsBlocked();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Hands every system answer to the shared PermissionManager, which calls the listener
		// registered in requestPermissionList; without this the flows above never complete.
		PermissionManager.getInstance().handleRequestResult(requestCode, permissions, grantResults);
	}

	/********** Dialog callbacks (called by app.dialog fragments) **********/

	/** A cancel: handed on to onDialogClose. */
	public void onDialogConfirm(FragmentManager fm, String tag, int fragmentId, String dialogId, Object data, Object extra) {
		onDialogClose(fm, tag, fragmentId, dialogId, data, extra);
	}

	/** A cancel, or a dismiss not made by a button. */
	public void onDialogClose(FragmentManager fm, String tag, int fragmentId, String dialogId, Object data, Object extra) {
	}

	/** The back key on a non-cancelable dialog, which stays open unless the override closes it. */
	public void onDialogDismiss(FragmentManager fm, String tag, ExtendedDialogFragment dialog, int fragmentId, String dialogId,
			Object data, Object extra) {
	}

	/** A notice button: which is 0 for the negative button and 1 for the positive one. */
	public void onDialogButtonClick(FragmentManager fm, String tag, int fragmentId, String dialogId, int which, Object data,
			Object extra) {
	}
}
