package app.dialog;

import android.webkit.JsResult;

import app.helper.StringUtils;

import com.dalmelio.mobile.MainActivity;
import com.dalmelio.mobile.R;
import com.dalmelio.mobile.app.BaseFragmentActivity;
import com.dalmelio.mobile.dialog.fragment.localdata.NoticeDialogSettingData;

/**
 * Each builder fills NoticeDialogSettingData and shows a sticky, non-cancelable
 * NoticeDialogFragment with an empty fragment tag and id 0.
 */
public abstract class NoticeDialogs {
	
	/**
	 * layoutType is set only for MainActivity. For any other host it is null, which selects the
	 * default layouts.
	 */
	public static void attachSettings(BaseFragmentActivity activity, NoticeDialogSettingData settingData) {
		if (activity == null) return;
		if (settingData == null) return;
		
		settingData.layoutType = activity instanceof MainActivity ? ((MainActivity) activity).getMemberSession().getLayoutType() : null;
	}
	
	/**
	 * tag2 is used as both the dialog id and the fragment tag, so a second notice with the same
	 * tag2 replaces the first.
	 */
	public static void showNotice(BaseFragmentActivity activity, String content, String tag2, String dozo) {
		NoticeDialogSettingData settingTwo = new NoticeDialogSettingData();
		settingTwo.buttonType = "POSITIVE";
		settingTwo.message = content;
		settingTwo.positiveText = activity.getString(R.string.ok);
		settingTwo.extra = dozo;
		attachSettings(activity, settingTwo);
		DialogFragmentUtils.showDialogOnActivity(activity, NoticeDialogFragment.newInstance(StringUtils.empty(), 0, tag2, false, true, settingTwo));
	}
	
	/**
	 * Null confirm or negative text leaves the layout's own button labels.
	 */
	public static void showConfirm(BaseFragmentActivity activity, String content, String tag2, String dozo, String confirm, String negative) {
		NoticeDialogSettingData settingTwo = new NoticeDialogSettingData();
		settingTwo.buttonType = "POSITIVE_NEGATIVE";
		settingTwo.message = content;
		settingTwo.positiveText = confirm;
		settingTwo.negativeText = negative;
		settingTwo.extra = dozo;
		attachSettings(activity, settingTwo);
		DialogFragmentUtils.showDialogOnActivity(activity, NoticeDialogFragment.newInstance(StringUtils.empty(), 0, tag2, false, true, settingTwo));
	}
	
	/**
	 * Both JS dialogs share one id, so a new one replaces whichever is showing. The url argument
	 * becomes the message.
	 */
	public static void showJsAlert(BaseFragmentActivity activity, String paramCustomWebView, String url, JsResult result) {
		NoticeDialogSettingData settingTwo = new NoticeDialogSettingData();
		settingTwo.buttonType = "POSITIVE";
		settingTwo.message = url;
		settingTwo.positiveText = activity.getString(R.string.ok);
		attachSettings(activity, settingTwo);
		DialogFragmentUtils.showDialogOnActivity(activity, NoticeDialogFragment.newInstance(StringUtils.empty(), 0, "DIALOG_FRAGMENT_ID_NOTICE_JSALERT", false, true, settingTwo));
	}
	
	public static void showJsConfirm(BaseFragmentActivity activity, String paramCustomWebView, String url, JsResult result) {
		NoticeDialogSettingData settingTwo = new NoticeDialogSettingData();
		settingTwo.buttonType = "POSITIVE_NEGATIVE";
		settingTwo.message = url;
		settingTwo.positiveText = activity.getString(R.string.ok);
		settingTwo.negativeText = activity.getString(R.string.cancel);
		attachSettings(activity, settingTwo);
		DialogFragmentUtils.showDialogOnActivity(activity, NoticeDialogFragment.newInstance(StringUtils.empty(), 0, "DIALOG_FRAGMENT_ID_NOTICE_JSALERT", false, true, settingTwo));
	}
	
	
	/**
	 * The tag is the prefix plus the id, so id "7" gives DIALOG_FRAGMENT_ID_SHOW_DIALOG_ID7 and a
	 * null id gives the prefix plus "null".
	 */
	public static void showNoticeWithId(BaseFragmentActivity activity, String content, String id, String dozo) {
		NoticeDialogSettingData settingTwo = new NoticeDialogSettingData();
		settingTwo.buttonType = "POSITIVE";
		settingTwo.message = content;
		settingTwo.positiveText = activity.getString(R.string.ok);
		settingTwo.dialogId = id;
		settingTwo.extra = dozo;
		attachSettings(activity, settingTwo);
		DialogFragmentUtils.showDialogOnActivity(activity, NoticeDialogFragment.newInstance(StringUtils.empty(), 0, "DIALOG_FRAGMENT_ID_SHOW_DIALOG_ID" + id, false, true, settingTwo));
	}
	
	public static void showConfirmWithId(BaseFragmentActivity activity, String content, String id, String dozo, String confirm, String negative) {
		NoticeDialogSettingData settingTwo = new NoticeDialogSettingData();
		settingTwo.buttonType = "POSITIVE_NEGATIVE";
		settingTwo.message = content;
		settingTwo.positiveText = confirm;
		settingTwo.negativeText = negative;
		settingTwo.dialogId = id;
		settingTwo.extra = dozo;
		attachSettings(activity, settingTwo);
		DialogFragmentUtils.showDialogOnActivity(activity, NoticeDialogFragment.newInstance(StringUtils.empty(), 0, "DIALOG_FRAGMENT_ID_SHOW_DIALOG_ID" + id, false, true, settingTwo));
	}
	
	
}
