/*
 * Static entry points that build a NoticeDialogSettingData for a plain notice, a confirm, a
 * JavaScript alert or confirm, or an id-tagged notice or confirm. Each one fills the settings,
 * adds the layout type through attachSettings, and shows a non-cancelable, sticky
 * NoticeDialogFragment with an empty fragment tag and fragment id 0 on the activity's own fragment
 * manager. The dialog id each method picks decides which earlier dialog a new one replaces.
 */
package app.dialog;

import android.webkit.JsResult;

import app.helper.StringUtils;

import com.dalmelio.mobile.MainActivity;
import com.dalmelio.mobile.R;
import com.dalmelio.mobile.app.BaseFragmentActivity;
import com.dalmelio.mobile.dialog.fragment.localdata.NoticeDialogSettingData;

public abstract class NoticeDialogs {
	
	/**
	 * Only a MainActivity supplies a layout type, read from its member session. Any other activity
	 * sets it to null, which NoticeDialogFragment treats as the non-ARO layouts. A null activity
	 * or null settings change nothing.
	 */
	public static void attachSettings(BaseFragmentActivity activity, NoticeDialogSettingData settingData) {
		if (activity == null) return;
		if (settingData == null) return;
		
		settingData.layoutType = activity instanceof MainActivity ? ((MainActivity) activity).getMemberSession().getLayoutType() : null;
	}
	
	/**
	 * dialogId is used as both the dialog id and the fragment tag, so a second notice with the same
	 * dialogId replaces the first.
	 */
	public static void showNotice(BaseFragmentActivity activity, String content, String dialogId, String extra) {
		NoticeDialogSettingData settingData = new NoticeDialogSettingData();
		settingData.buttonType = "POSITIVE";
		settingData.message = content;
		// Single-button notices always use the app's ok string. A null content shows as empty
		// text.
		settingData.positiveText = activity.getString(R.string.ok);
		settingData.extra = extra;
		attachSettings(activity, settingData);
		DialogFragmentUtils.showDialogOnActivity(activity, NoticeDialogFragment.newInstance(StringUtils.empty(), 0, dialogId, false, true, settingData));
	}
	
	public static void showConfirm(BaseFragmentActivity activity, String content, String dialogId, String extra, String confirm, String negative) {
		NoticeDialogSettingData settingData = new NoticeDialogSettingData();
		settingData.buttonType = "POSITIVE_NEGATIVE";
		settingData.message = content;
		// Labels come from the caller. A null or empty label keeps the layout's own button text.
		settingData.positiveText = confirm;
		settingData.negativeText = negative;
		settingData.extra = extra;
		attachSettings(activity, settingData);
		DialogFragmentUtils.showDialogOnActivity(activity, NoticeDialogFragment.newInstance(StringUtils.empty(), 0, dialogId, false, true, settingData));
	}
	
	/**
	 * Both JS dialogs share one id, so a new one replaces whichever is showing.
	 */
	public static void showJsAlert(BaseFragmentActivity activity, String url, String message, JsResult result) {
		NoticeDialogSettingData settingData = new NoticeDialogSettingData();
		settingData.buttonType = "POSITIVE";
		settingData.message = message;
		settingData.positiveText = activity.getString(R.string.ok);
		attachSettings(activity, settingData);
		DialogFragmentUtils.showDialogOnActivity(activity, NoticeDialogFragment.newInstance(StringUtils.empty(), 0, "DIALOG_FRAGMENT_ID_NOTICE_JSALERT", false, true, settingData));
	}
	
	public static void showJsConfirm(BaseFragmentActivity activity, String url, String message, JsResult result) {
		NoticeDialogSettingData settingData = new NoticeDialogSettingData();
		settingData.buttonType = "POSITIVE_NEGATIVE";
		settingData.message = message;
		settingData.positiveText = activity.getString(R.string.ok);
		settingData.negativeText = activity.getString(R.string.cancel);
		attachSettings(activity, settingData);
		// Uses the same id as showJsAlert, so an alert and a confirm are never shown at once.
		DialogFragmentUtils.showDialogOnActivity(activity, NoticeDialogFragment.newInstance(StringUtils.empty(), 0, "DIALOG_FRAGMENT_ID_NOTICE_JSALERT", false, true, settingData));
	}
	
	
	public static void showNoticeWithId(BaseFragmentActivity activity, String content, String id, String extra) {
		NoticeDialogSettingData settingData = new NoticeDialogSettingData();
		settingData.buttonType = "POSITIVE";
		settingData.message = content;
		settingData.positiveText = activity.getString(R.string.ok);
		// The raw id travels in the settings that are passed to the host callbacks, while the
		// dialog id gets a fixed prefix.
		settingData.dialogId = id;
		settingData.extra = extra;
		attachSettings(activity, settingData);
		// The prefix keeps these ids apart from other dialog ids. For id "42" the tag is
		// DIALOG_FRAGMENT_ID_SHOW_DIALOG_ID42, and a null id ends in "null".
		DialogFragmentUtils.showDialogOnActivity(activity, NoticeDialogFragment.newInstance(StringUtils.empty(), 0, "DIALOG_FRAGMENT_ID_SHOW_DIALOG_ID" + id, false, true, settingData));
	}
	
	public static void showConfirmWithId(BaseFragmentActivity activity, String content, String id, String extra, String confirm, String negative) {
		NoticeDialogSettingData settingData = new NoticeDialogSettingData();
		settingData.buttonType = "POSITIVE_NEGATIVE";
		settingData.message = content;
		settingData.positiveText = confirm;
		settingData.negativeText = negative;
		settingData.dialogId = id;
		settingData.extra = extra;
		attachSettings(activity, settingData);
		// Shares its prefix with showNoticeWithId, so a notice and a confirm with the same id
		// replace each other.
		DialogFragmentUtils.showDialogOnActivity(activity, NoticeDialogFragment.newInstance(StringUtils.empty(), 0, "DIALOG_FRAGMENT_ID_SHOW_DIALOG_ID" + id, false, true, settingData));
	}
	
	
}
