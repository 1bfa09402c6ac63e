/*
 * Carries the settings of one notice dialog through a Parcel so they can live in fragment
 * arguments. The eight public string fields are written by writeToParcel and read back by the
 * Parcel constructor in the same fixed order.
 */
package com.dalmelio.mobile.dialog.fragment.localdata;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a NoticeDialogFragment shows: button type ("POSITIVE" or "POSITIVE_NEGATIVE"), texts,
 * layout type ("ARO") and the caller's own data, kept in the fragment's arguments.
 */
public class NoticeDialogSettingData implements Parcelable {

	public String buttonType;
	public String message;
	public String title;
	public String positiveText;
	public String negativeText;
	public String extra;
	public String dialogId;
	public String layoutType;

	public NoticeDialogSettingData() {
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them. Adding or reordering a
	 * field means changing both methods, or every later field gets another field's value.
	 */
	protected NoticeDialogSettingData(Parcel in) {
		buttonType = in.readString();
		message = in.readString();
		title = in.readString();
		positiveText = in.readString();
		negativeText = in.readString();
		extra = in.readString();
		dialogId = in.readString();
		layoutType = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(buttonType);
		dest.writeString(message);
		dest.writeString(title);
		dest.writeString(positiveText);
		dest.writeString(negativeText);
		dest.writeString(extra);
		dest.writeString(dialogId);
		dest.writeString(layoutType);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android calls this to rebuild an instance; it passes the Parcel to the protected
	 * constructor.
	 */
	public static final Creator<NoticeDialogSettingData> CREATOR = new Creator<NoticeDialogSettingData>() {
		@Override
		public NoticeDialogSettingData createFromParcel(Parcel in) {
			return new NoticeDialogSettingData(in);
		}

		@Override
		public NoticeDialogSettingData[] newArray(int size) {
			return new NoticeDialogSettingData[size];
		}
	};
}
