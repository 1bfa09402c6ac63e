/*
 * Base dialog fragment that reads its options back from the argument bundle in onCreate, builds a
 * NoDimDialog in onCreateDialog and reports dialog events to the host BaseFragmentActivity. A
 * cancel reports onDialogConfirm, a dismiss not caused by a button reports onDialogClose, and the
 * back key on a non-cancelable dialog reports onDialogDismiss. Each report first checks canNotify,
 * so a finished host or an already closed dialog hears nothing. The closed, closedByButton and
 * dismissed flags are shared by these callbacks and set as the dialog ends, which keeps one dialog
 * from being reported closed twice.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.helper.Logger;
import app.helper.StringUtils;
import app.helper.ViewUtils;
import app.ui.NoDimDialog;

import com.dalmelio.mobile.app.BaseFragmentActivity;

/**
 * SETTING names the Parcelable type of the setting data, but settingData itself is held as a plain
 * Parcelable, so subclasses cast it.
 */
public class ExtendedDialogFragment<SETTING extends Parcelable> extends DialogFragment implements DialogInterface.OnKeyListener {
	
	public static String logTag = "a";
	
	
	protected String fragmentTag;
	/**
	 * Stays -1 unless the argument bundle carries FRAGMENT_ID.
	 */
	protected int fragmentId = -1;
	protected int style, theme;
	protected boolean cancelable = true;
	/**
	 * Used by DialogFragmentUtils.showDialog as both the dialog id and the fragment tag.
	 */
	protected String dialogId;
	/**
	 * Set only by the factory, not read from the bundle by restoreArguments.
	 */
	protected boolean sticky;
	protected Parcelable settingData;
	protected Object callbackData;
	/**
	 * closedByButton suppresses the close report in onDismiss. dismissed is set by
	 * removeFromManager. closed is set by a button, a cancel or a dismiss. Either dismissed or
	 * closed makes isDismissed true.
	 */
	protected boolean closedByButton, dismissed, closed;
	
	
	/**
	 * Only a non-cancelable dialog gets this fragment as its key listener, so onKey can catch the
	 * back key, while a cancelable one keeps the default back handling. Before the dialog exists
	 * this does nothing, and onCreateDialog applies the same rule when it builds the dialog.
	 */
	private void updateKeyListener(boolean cancelable) {
		NoDimDialog dialog = getCustomDialog();
		
		if (dialog != null) {
			if (cancelable) dialog.setOnKeyListener(null);
			else dialog.setOnKeyListener(this);
		}
	}
	
	/**
	 * The flags are set before dismissing, so onDismiss sees closedByButton and skips
	 * onDialogClose, because the button handler already reported its own event. Without a fragment
	 * manager only the flags change.
	 */
	public void dismissByButton() {
		closedByButton = true;
		closed = true;
		
		if (getFragmentManager() != null)
			dismissAllowingStateLoss();
	}
	
	/**
	 * True only while the host activity exists and is not finished, and the dialog is not
	 * removing, dismissed or closed.
	 */
	public boolean canNotify() {
		if (!isHostAlive()) return false;
		if (isDismissed()) return false;
		return true;
	}
	
	public boolean isHostAlive() {
		BaseFragmentActivity activity = getHostActivity();
		return activity != null && !activity.isFinishedState();
	}
	
	/**
	 * Null or empty text leaves the layout's own label. Non-empty text replaces it and is drawn
	 * bold through ViewUtils.setFakeBold.
	 */
	public void applyButtonText(Button button, String text) {
		if (button == null) return;
		
		text = StringUtils.orEmpty(text);
		if (text.length() > 0) {
			button.setText(text);
			ViewUtils.setFakeBold(button);
		}
	}
	
	
	/********** Parameter Setter **********/
	
	public void setDialogId(String dialogId) {
		this.dialogId = dialogId;
	}
	
	public void setSticky(boolean sticky) {
		this.sticky = sticky;
	}
	
	@Override
	public void setCancelable(boolean cancelable) {
		// The field copy lets onCreateDialog choose the key listener when the dialog is built
		// later.
		this.cancelable = cancelable;
		super.setCancelable(cancelable);
		updateKeyListener(cancelable);
	}
	
	
	/********** Parameter Getter **********/
	
	public BaseFragmentActivity getHostActivity() {
		// The cast requires the host to be a BaseFragmentActivity. The result is null while the
		// fragment is not attached.
		return (BaseFragmentActivity) getActivity();
	}
	
	public NoDimDialog getCustomDialog() {
		return (NoDimDialog) getDialog();
	}
	
	
	/**
	 * Only the fullscreen translucent theme passes through unchanged. Any other value, including
	 * 0, becomes Theme_Translucent_NoTitleBar.
	 */
	public int mapTheme(int theme) {
		if (theme == android.R.style.Theme_Translucent_NoTitleBar_Fullscreen) {
			theme = android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
		} else {
			theme = android.R.style.Theme_Translucent_NoTitleBar;
		}
		return theme;
	}
	
	/**
	 * STYLE_NO_TITLE, STYLE_NO_FRAME and STYLE_NO_INPUT pass through unchanged. Anything else,
	 * such as STYLE_NORMAL, becomes STYLE_NO_TITLE.
	 */
	public int mapStyle(int style) {
		if (style == DialogFragment.STYLE_NO_TITLE) {
			style = DialogFragment.STYLE_NO_TITLE;
		} else if (style == DialogFragment.STYLE_NO_FRAME) {
			style = DialogFragment.STYLE_NO_FRAME;
		} else if (style == DialogFragment.STYLE_NO_INPUT) {
			style = DialogFragment.STYLE_NO_INPUT;
		} else {
			style = DialogFragment.STYLE_NO_TITLE;
		}
		return style;
	}
	

	public String getDialogId() {
		return dialogId;
	}

	public boolean isSticky() {
		return sticky;
	}

	public boolean isDismissed() {
		if (dismissed) return true;
		// isRemoving covers a removal already under way, even before the flags below are set.
		if (isRemoving()) return true;
		if (closed) return true;
		return false;
	}
	
	
	/**
	 * onCreate passes getArguments() here. Missing keys fall back to -1, STYLE_NO_FRAME,
	 * Theme_Translucent_NoTitleBar and cancelable, and a null bundle leaves every field as it was.
	 */
	protected void restoreArguments(Bundle savedInstanceState) {
		if (savedInstanceState == null) return;
		
		fragmentTag = savedInstanceState.getString("FRAGMENT_TAG");
		fragmentId = savedInstanceState.getInt("FRAGMENT_ID", -1);
		// This key must match, spelling included, the one written by
		// NoticeDialogFragment.createInstance.
		dialogId = savedInstanceState.getString("DIALOG_FRAGNMENT_ID");
		style = savedInstanceState.getInt("STYLE", DialogFragment.STYLE_NO_FRAME);
		theme = savedInstanceState.getInt("THEME", android.R.style.Theme_Translucent_NoTitleBar);
		cancelable = savedInstanceState.getBoolean("CANCELABLE", true);
	}
	
	public void removeFromManager() {
		Logger.logError(logTag, "");
		// Set first, so canNotify turns false before the removal can fire any dismiss callback.
		dismissed = true;
		
		FragmentManager fragmentManager = getFragmentManager();
		// Needs an attached fragment manager. Allowing state loss lets the removal commit from
		// onCreate of a restored instance.
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.remove(this);
		fragmentTransaction.commitAllowingStateLoss();
	}
	
	
	/********** Overrider Function **********/
	
	@Override
	public void show(FragmentManager manager, String tag) {
		// Any Throwable from the framework's show is logged and swallowed, so the dialog just does
		// not appear.
		try {
			super.show(manager, tag);
		} catch (Throwable e) {
			Logger.logError(logTag, "catch Throwable e = " + e);
			e.printStackTrace();
		}
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		Logger.logError(logTag, "");
		
		// A cancel is reported to the host as a confirm, with the same tag, ids and data as the
		// other callbacks.
		if (canNotify()) {
			FragmentManager manager = getFragmentManager();
			getHostActivity().onDialogConfirm(manager, fragmentTag, fragmentId, dialogId, settingData, callbackData);
		}
		// Marks the fragment closed once the host is told, so isDismissed() reports true from here
		// on and the dismiss that follows the cancel tells the host nothing more.
		closed = true;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return super.onContextItemSelected(item);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A restored instance removes itself instead of rebuilding, so after recreation the dialog
		// is gone. Because dismissed is already set, the host gets no report.
		if (savedInstanceState != null) {
			removeFromManager();
			return;
		}
		
		// Order matters. The fields come from the arguments first, setStyle must run before the
		// dialog is created, and setCancelable then fixes the key-listener rule.
		restoreArguments(getArguments());
		setStyle(mapStyle(style), mapTheme(theme));
		setCancelable(cancelable);
	}
	
	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		return super.onCreateAnimation(transit, enter, nextAnim);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The theme is the one setStyle chose in onCreate.
		Dialog dialog = new NoDimDialog(getActivity(), getTheme());
		
		if (cancelable)
			dialog.setOnKeyListener(null);
		else
			dialog.setOnKeyListener(this);
		
		return dialog;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onDestroyOptionsMenu() {
		super.onDestroyOptionsMenu();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		Logger.logError(logTag, "");
		
		// A button close has already told the host, so only other dismissals report onDialogClose.
		if (!closedByButton) {
			if (canNotify()) {
				FragmentManager manager = getFragmentManager();
				getHostActivity().onDialogClose(manager, fragmentTag, fragmentId, dialogId, settingData, callbackData);
			}
		}
		// Marks the fragment closed once the host is told, so isDismissed() reports true from here
		// on.
		closed = true;
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}
	
	@Override
	public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);
	}
	
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Only the key-up of back is handled. The key-down and all other keys fall through to
		// return false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			Logger.logError(logTag, "");
			
			// On a non-cancelable dialog, back does not close anything itself; the host decides
			// through onDialogDismiss.
			if (!isCancelable() && canNotify()) {
				FragmentManager manager = getFragmentManager();
				getHostActivity().onDialogDismiss(manager, fragmentTag, this, fragmentId, dialogId, settingData, callbackData);
			}
			// The back key-up is consumed in every case, so the dialog's own back handling never
			// sees it.
			return true;
		}
		return false;
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onOptionsMenuClosed(Menu menu) {
		super.onOptionsMenuClosed(menu);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}
	
}
