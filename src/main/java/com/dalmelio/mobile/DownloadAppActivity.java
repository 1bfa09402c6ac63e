/*
 * Downloads an APK from a URL passed in the launching intent and hands it to the system package
 * installer, or opens this app's store page when no URL is given. onCreate reads the URL, binds
 * the views and calls checkAndDownload, which checks the URL, the download directory, the network
 * and mobile data before startDownload builds a FileDownloadTask. The task's error, completion and
 * progress callbacks post message codes 7005, 7001 and 7000 to the handler, which shows an error
 * notice, launches the installer or moves the progress bar. Each dialog is tagged with a string
 * id, and the three dialog callbacks use that id to finish, open the store, retry the download or
 * bring back the refresh button.
 */
package com.dalmelio.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;

import app.dialog.ExtendedDialogFragment;
import app.dialog.NoticeDialogs;
import app.helper.AppUtils;
import app.helper.Logger;
import app.helper.StringUtils;
import app.helper.ViewUtils;
import network.NetworkUtils;
import storage.StorageUtils;

import com.dalmelio.mobile.app.BaseFragmentActivity;

import http.DownloadCallback;
import http.ErrorListener;
import http.FileDownloadTask;
import http.HttpException;
import http.ProgressCallback;

import java.io.File;
import java.io.IOException;

public class DownloadAppActivity extends BaseFragmentActivity {

	private final static boolean DEBUG = Logger.isVerbose();

	/**
	 * URL of the APK to fetch. An empty value means there is no direct download, so
	 * checkAndDownload opens the store page instead. It survives recreation under the "APP_URL"
	 * key.
	 */
	private String mAppUrl = "";

	private ViewGroup mRefreshLayout;
	private Button mRefreshButton;

	/**
	 * Kept so onDestroy can cancel a running download.
	 */
	private FileDownloadTask mDownloader = null;
	/**
	 * Set by startDownload and read later by installApk when code 7001 arrives, so it must stay
	 * unchanged while a download runs.
	 */
	private String mApkPath = null;

	private ViewGroup mProgressLayout;
	private ProgressBar mProgressBar;
	private TextView mPercentText;

	/**
	 * Posts 7005 rather than showing the dialog directly, so the networking-error notice goes
	 * through the handler. Nothing is posted once the activity is finishing.
	 */
	ErrorListener mErrorLsn = new ErrorListener() {
		@Override
		public void onError(HttpException e) {
			if(isFinishingOrDestroyed()) return;

			handler.sendEmptyMessage(7005);
		}
	};

	DownloadCallback mCompleteLsn = new DownloadCallback() {
		@Override
		public void onComplete(File file) {
			if(isFinishingOrDestroyed()) return;

			handler.sendEmptyMessage(7001);
		}
	};

	ProgressCallback mProgressLsn = new ProgressCallback() {
		@Override
		public void onProgress(long offset, long total) {
			if(isFinishingOrDestroyed()) return;

			// A total of zero or less means the length is unknown, so no progress message is sent
			// and the bar keeps its last value.
			if(total>0) {
				Message message = handler.obtainMessage();
				message.what = 7000;
				// Done in double to avoid overflowing offset*100 as a long. For example, offset
				// 512000 and total 2048000 give 25.0, which becomes 25. The cast truncates, so
				// 99.9 shows as 99.
				int currnetPercent = (int)((double)offset*100.0/(double)total);
				if (DEBUG) {
					Logger.logDebugTagged("DownloadAppActivity" , "long offset = " + offset + " long total = " + total);
					Logger.logDebugTagged("DownloadAppActivity" , "int currnetPercent = " + currnetPercent);
				}
				message.arg1 = currnetPercent;
				handler.sendMessage(message);
			}
		}
	};

	/**
	 * Runs UI work for the three download message codes and drops every message once the activity
	 * is finishing or destroyed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			if(isFinishingOrDestroyed()) return;

			switch(message.what) {
			case 7000: // download progress
				updateProgress(message.arg1);
				break;
			case 7001: // download complete
				installApk();
				break;
			case 7005: // download error
				showDialog(getString(R.string.error_networking_error),
						"DIALOG_FRAGMENT_ID_ERROR_NETWORKING_FAIL", "");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Checks the network and the download directory again because it is also reached from the
	 * mobile-data confirmation dialog, not only from checkAndDownload.
	 */
	private void startDownload() {   		
		
		if(!NetworkUtils.isNetworkAvailable(this)) {
			showDialog(getString(R.string.error_network_error),
						"DIALOG_FRAGMENT_ID_ERROR_NETWORK_START_FAIL", "");
			return;
		}
		
		final String sdCardPath = StorageUtils.getDownloadDir(this);
		
		if(sdCardPath==null) {
			showConfirmDialog(getString(R.string.error_sdcard_not_find),
					"DIALOG_FRAGMENT_ID_ERROR_FAIL_SDCARD_ACCESS",
					"", getString(R.string.cancel), getString(R.string.ok)
					);
			return;
		}
		
		String url = StringUtils.orEmpty(mAppUrl);
		// The file name is fixed, so each download replaces the previous APK in the same
		// directory.
		mApkPath = sdCardPath+File.separator+"MobileApp"+".apk";
		File apkF = new File(mApkPath);
		// An old file is deleted and recreated empty. If recreating it fails, the confirm dialog
		// lets the user go to the store or quit. When no file exists, the task is given the path
		// as it is.
		if(apkF.exists() && apkF.isFile()) {
			apkF.delete();
			try {
				apkF.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				showConfirmDialog(getString(R.string.error_file_not_create),
						"DIALOG_FRAGMENT_ID_ERROR_FILE_NOT_CREATE",
						"", getString(R.string.cancel), getString(R.string.ok)
						);
				return;
			}
		}
		mDownloader = new FileDownloadTask(this, url, apkF);

		mDownloader.setErrorListener(mErrorLsn);
		mDownloader.setCompleteListener(mCompleteLsn);
		mDownloader.setProgressListener(mProgressLsn);
		
		// Resets the bar to 0% before the progress layout replaces the refresh layout, so a retry
		// does not show the old percentage.
		updateProgress(0);
		
		ViewUtils.hideView(mRefreshLayout);
		ViewUtils.showView(mProgressLayout);
		
		mDownloader.start();
	}

	private void restoreState(Bundle savedInstanceState) {
		
		if(savedInstanceState==null) return ;

		mAppUrl = savedInstanceState.getString("APP_URL", "");		
	}
	
	private void readIntentExtras() {
		
		Intent intent = getIntent();
		
		if(intent==null) return ;
		
		Bundle bundle = intent.getExtras();
		
		if(bundle==null) return ;
		
		mAppUrl = bundle.getString("APP_URL", "");
	}

	/**
	 * Opens the market listing for this package and closes the screen.
	 */
	private void openStorePage() {
		AppUtils.openMarket(this, getPackageName());
		finish();
	}

	/**
	 * Wraps the file in a FileProvider content URI whose authority is the package name plus
	 * ".fileprovider", which must match the declared provider. The read grant lets the installer
	 * open that URI. The activity then finishes.
	 */
	private void installApk() {		
		File file = new File(mApkPath);
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file), "application/vnd.android.package-archive");
		i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(i);
		finish();
	}

	private void updateProgress(int currentPercent) {
		mProgressBar.setProgress(currentPercent);
		// The doubled percent sign is a literal "%" in the format, so 42 becomes "42%".
		String format = "%d"+"%%";
		final String percentLabel = String.format(format, currentPercent);
		mPercentText.setText(percentLabel);
	}

	private void showDialog(final String msg, final String dialogId, String token) {
		NoticeDialogs.showNotice(this, msg, dialogId, token);
	}

	/**
	 * Checks, in order, the URL, the download directory, the network and mobile data, and stops at
	 * the first that fails. Called from onCreate and from the refresh button.
	 */
	private void checkAndDownload() {
		
		if (DEBUG)
			Logger.logDebugTagged("DownloadAppActivity" , "String mAppUrl = " + mAppUrl);
		
		if(StringUtils.orEmpty(mAppUrl).length()<=0) {
			openStorePage();
			return ;
		}
		final String sdCardPath = StorageUtils.getDownloadDir(this);

		if(sdCardPath==null) {
			showConfirmDialog(getString(R.string.error_sdcard_not_find),
					"DIALOG_FRAGMENT_ID_ERROR_FAIL_SDCARD_ACCESS",
					"", getString(R.string.cancel), getString(R.string.ok)
					);
			return ;
		}
		
		if(!NetworkUtils.isNetworkAvailable(this)) {
			showDialog(getString(R.string.error_network_error),
					"DIALOG_FRAGMENT_ID_ERROR_NETWORK_START_FAIL", "");
			return;
		}
		
		boolean is3G = NetworkUtils.isMobileNetwork(this);

		// On mobile data the download waits for confirmation. onDialogButtonClick starts it when
		// the user picks button 1.
		if(is3G) {

			showConfirmDialog(getString(R.string.info_3g_conn),
					"DIALOG_FRAGMENT_ID_INFO_3G_CONN",
					"", getString(R.string.ok), getString(R.string.cancel)
					);

			return;
		}
		
		startDownload();
	}

	private void init() {

		mRefreshLayout = (ViewGroup)findViewById(R.id.layout_refresh_btn);
		mRefreshButton = (Button)findViewById(R.id.button_refresh);

		mProgressLayout = (ViewGroup)findViewById(R.id.layout_progress_download);
		mProgressBar = (ProgressBar)findViewById(R.id.progressbar_percent);
		mPercentText = (TextView)findViewById(R.id.text_view_num);

		mRefreshButton.setOnClickListener(clickListener);
	}
	
	@Override
	protected void showConfirmDialog(String msg, String dialogId, String token, String positiveText, String negativeText) {
		super.showConfirmDialog(msg, dialogId, token, positiveText, negativeText);
	}

	@Override
	public void onBackPressed() {
		exitActivity();
	}	

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// Intent extras are read only on a fresh start. After recreation the saved URL is used
		// instead.
		if(savedInstanceState==null)
			readIntentExtras();
		else
			restoreState(savedInstanceState);

		screenTracer.start();
		setContentView(R.layout.download_app_activity);
		screenTracer.logElapsed();

		init();
		checkAndDownload();
	}

	@Override
	protected void onDestroy() {		
		super.onDestroy();
		
		handler = null;
		
		// Cancels the task so a download still running stops when the screen is destroyed.
		if(mDownloader!=null) mDownloader.cancel();
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putString("APP_URL", mAppUrl);
	}

	/**
	 * The refresh button retries the whole check sequence, not only the download.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			if(view==null) return;

			if(R.id.button_refresh == view.getId()) {
				checkAndDownload();
			}
		}

	};
	 
	
	/**
	 * Closing an SD-card or file-creation error ends the screen. Closing any network or
	 * mobile-data dialog brings back the refresh button for a retry.
	 */
	@Override
	public void onDialogClose(final FragmentManager fm, final String tag, final int requestCode, final String ctrlId, 
			final Object data, final Object extra) {
		
		if("DIALOG_FRAGMENT_ID_ERROR_FAIL_SDCARD_ACCESS".equals(ctrlId)) {
			finish();
			return ;
		} else if("DIALOG_FRAGMENT_ID_ERROR_FILE_NOT_CREATE".equals(ctrlId)) {
			finish();
			return;
		} else if("DIALOG_FRAGMENT_ID_ERROR_NETWORK_START_FAIL".equals(ctrlId)) {
			ViewUtils.showView(mRefreshLayout);
			ViewUtils.hideView(mProgressLayout);

			return;
		} else if("DIALOG_FRAGMENT_ID_ERROR_NETWORKING_FAIL".equals(ctrlId)) {
			ViewUtils.showView(mRefreshLayout);
			ViewUtils.hideView(mProgressLayout);

			return;
		} else if("DIALOG_FRAGMENT_ID_INFO_3G_CONN".equals(ctrlId)){
			ViewUtils.showView(mRefreshLayout);
			ViewUtils.hideView(mProgressLayout);
			
			return;
		}
	}	 
	 
	@Override
	public void onDialogButtonClick(final FragmentManager fm, final String tag, final int requestCode, final String ctrlId, 
			final int which, final Object data, final Object extra) {

		if("DIALOG_FRAGMENT_ID_ERROR_FAIL_SDCARD_ACCESS".equals(ctrlId)) {

			// Button 1 sends the user to the store, and any other button ends the screen.
			if(1 == which) {
				openStorePage();
			} else {
				finish();
			}
		} else if("DIALOG_FRAGMENT_ID_ERROR_FILE_NOT_CREATE".equals(ctrlId)) {

			if(1 == which) {
				openStorePage();
			} else {
				finish();
			}			
		} else if("DIALOG_FRAGMENT_ID_ERROR_NETWORK_START_FAIL".equals(ctrlId)) {
			ViewUtils.showView(mRefreshLayout);
			ViewUtils.hideView(mProgressLayout);

			return;
		} else if("DIALOG_FRAGMENT_ID_ERROR_NETWORKING_FAIL".equals(ctrlId)) {
			ViewUtils.showView(mRefreshLayout);
			ViewUtils.hideView(mProgressLayout);

			return;
		} else if("DIALOG_FRAGMENT_ID_INFO_3G_CONN".equals(ctrlId)) {
			// Button 1 starts the download over mobile data. Any other button shows the refresh
			// button again.
			if(1 == which) {
				startDownload();
			} else {
				ViewUtils.showView(mRefreshLayout);
				ViewUtils.hideView(mProgressLayout);
			}
		}
	}

	@Override
	public void onDialogDismiss(final FragmentManager fm , final String tag, final ExtendedDialogFragment dialogFragment,
			final int requestCode, final String ctrlId, final Object data, final Object extra) {

		if("DIALOG_FRAGMENT_ID_ERROR_FAIL_SDCARD_ACCESS".equals(ctrlId)) {
			finish();
		} else if("DIALOG_FRAGMENT_ID_ERROR_FILE_NOT_CREATE".equals(ctrlId)) {
			finish();
		} else if("DIALOG_FRAGMENT_ID_ERROR_NETWORK_START_FAIL".equals(ctrlId)) {
			ViewUtils.showView(mRefreshLayout);
			ViewUtils.hideView(mProgressLayout);
		} else if("DIALOG_FRAGMENT_ID_ERROR_NETWORKING_FAIL".equals(ctrlId)) {
			ViewUtils.showView(mRefreshLayout);
			ViewUtils.hideView(mProgressLayout);
		} else if("DIALOG_FRAGMENT_ID_INFO_3G_CONN".equals(ctrlId)) {
			ViewUtils.showView(mRefreshLayout);
			ViewUtils.hideView(mProgressLayout);
		}

		// Called after the id-specific handling so the dialog is always dismissed, whatever its
		// id.
		dialogFragment.dismissByButton();
	}

}
