/*
 * Notice dialog with a message, an optional title and one or two buttons, set up from a
 * NoticeDialogSettingData carried in the argument bundle. createInstance writes the bundle, the
 * base onCreate reads it back through the overridden restoreArguments, and onCreateView picks a
 * layout from the button type and layout type and fills it. A button click reports the button to
 * the host as 0 for negative or 1 for positive, then closes the dialog by button, so the base
 * onDismiss adds no close report.
 */
package app.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.helper.Logger;
import app.helper.StringUtils;
import app.helper.ViewUtils;

import com.dalmelio.mobile.R;
import com.dalmelio.mobile.dialog.fragment.localdata.NoticeDialogSettingData;

public class NoticeDialogFragment extends ExtendedDialogFragment<NoticeDialogSettingData> implements android.view.View.OnClickListener {
	
	public static final String logTag2 = "d";
	
	
	public NoticeDialogFragment() {
	}
	
	/**
	 * The bundle keys must match those read by restoreArguments. dialogId and sticky are also set
	 * directly on the instance, and sticky lives only there.
	 */
	public static NoticeDialogFragment createInstance(String fragmentTag, int fragmentId, String dialogId, int style, int theme, boolean cancelable, boolean sticky, NoticeDialogSettingData settingData) {
		NoticeDialogFragment fragment = new NoticeDialogFragment();
		
		Bundle arguments = new Bundle();
		arguments.putString("FRAGMENT_TAG", fragmentTag);
		arguments.putInt("FRAGMENT_ID", fragmentId);
		arguments.putString("DIALOG_FRAGNMENT_ID", dialogId);
		arguments.putInt("STYLE", style);
		arguments.putInt("THEME", theme);
		arguments.putBoolean("CANCELABLE", cancelable);
		arguments.putParcelable("NOTICE_DIALOG_SETTING_DATA", settingData);
		fragment.setArguments(arguments);
		
		fragment.setDialogId(dialogId);
		fragment.setSticky(sticky);
		
		return fragment;
	}
	
	/**
	 * Fixes the style to STYLE_NO_FRAME and the theme to Theme_Translucent_NoTitleBar, which the
	 * base mapStyle and mapTheme pass through unchanged.
	 */
	public static NoticeDialogFragment newInstance(String fragmentTag, int fragmentId, String dialogId, boolean cancelable, boolean sticky, NoticeDialogSettingData settingData) {
		return createInstance(fragmentTag, fragmentId, dialogId, DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar, cancelable, sticky, settingData);
	}
	
	
	@Override
	protected void restoreArguments(Bundle savedInstanceState) {
		// The base class fills the common fields first, then settingData is read from the same
		// bundle.
		super.restoreArguments(savedInstanceState);
		if (savedInstanceState == null) return;
		settingData = savedInstanceState.getParcelable("NOTICE_DIALOG_SETTING_DATA");
	}
	
	
	public boolean isAroType(String pkg) {
		// Calling equals on the literal makes a null pkg give false.
		return "ARO".equals(pkg);
	}
	
	
	@Override
	public void onClick(View v) {
		Logger.logError(logTag2, "");
		// A null view is ignored.
		if (v == null) return;
		
		switch (v.getId()) {
		case R.id.ButtonNegative:
			if (canNotify()) {
				FragmentManager manager = getFragmentManager();
				getHostActivity().onDialogButtonClick(manager, fragmentTag, fragmentId, dialogId, 0, settingData, callbackData);
			}
			// Runs after the report, so the host sees the click before the dialog closes. It also
			// stops onDismiss from sending onDialogClose.
			dismissByButton();
			break;
		case R.id.ButtonPositive:
			if (canNotify()) {
				FragmentManager manager = getFragmentManager();
				getHostActivity().onDialogButtonClick(manager, fragmentTag, fragmentId, dialogId, 1, settingData, callbackData);
			}
			dismissByButton();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A missing setting data object is replaced by a fresh one, so the casts and field reads
		// below have an object to work on.
		if (settingData == null) {
			settingData = new NoticeDialogSettingData();
		}
		String type = ((NoticeDialogSettingData) settingData).buttonType;
		type = StringUtils.orEmpty(type);
		// A null or empty button type falls back to POSITIVE. Any value other than
		// POSITIVE_NEGATIVE gets the single-button layout.
		if (type.length() <= 0) {
			type = "POSITIVE";
		}
		
		View view;
		// Four layouts are possible: two-button or one-button, each with an ARO variant chosen
		// when layoutType is ARO.
		if ("POSITIVE_NEGATIVE".equals(type)) {
			if (isAroType(((NoticeDialogSettingData) settingData).layoutType)) {
				view = inflater.inflate(R.layout.fragment_aro_dialog_notice_twice, container, false);
			} else {
				view = inflater.inflate(R.layout.fragment_dialog_notice_twice, container, false);
			}
		} else {
			if (isAroType(((NoticeDialogSettingData) settingData).layoutType)) {
				view = inflater.inflate(R.layout.fragment_aro_dialog_notice, container, false);
			} else {
				view = inflater.inflate(R.layout.fragment_dialog_notice, container, false);
			}
		}
		
		View viewLayoutTitle = view.findViewById(R.id.LayoutTitle);
		TextView textViewTitle = view.findViewById(R.id.TextViewTitle);
		String title = ((NoticeDialogSettingData) settingData).title;
		title = StringUtils.orEmpty(title);
		// An empty title hides the whole title layout rather than showing empty text.
		if (title.length() > 0) {
			ViewUtils.showView(viewLayoutTitle);
			textViewTitle.setText(title);
		} else {
			ViewUtils.hideView(viewLayoutTitle);
		}
		
		TextView textViewMessage = view.findViewById(R.id.TextViewMessage);
		textViewMessage.setText(StringUtils.orEmpty(((NoticeDialogSettingData) settingData).message));
		
		// Both buttons are looked up in every layout, so each layout must contain ButtonPositive
		// and ButtonNegative. The single-button case hides the negative one below.
		Button buttonPositive = view.findViewById(R.id.ButtonPositive);
		applyButtonText(buttonPositive, ((NoticeDialogSettingData) settingData).positiveText);
		buttonPositive.setOnClickListener(this);
		
		Button buttonNegative = view.findViewById(R.id.ButtonNegative);
		applyButtonText(buttonNegative, ((NoticeDialogSettingData) settingData).negativeText);
		buttonNegative.setOnClickListener(this);
		
		if ("POSITIVE_NEGATIVE".equals(type)) {
			// Two-button notices align the title left. Single-button notices keep the layout's own
			// gravity.
			textViewTitle.setGravity(Gravity.LEFT);
			
			ViewUtils.showView(buttonPositive);
			ViewUtils.showView(buttonNegative);
		} else {
			ViewUtils.showView(buttonPositive);
			ViewUtils.hideView(buttonNegative);
		}
		
		return view;
	}
	
}
