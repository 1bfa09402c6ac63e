/*
 * Startup screen that checks for root, gets the call, phone-state and storage permissions,
 * registers a device id, then loads the server login page in an IntroWebViewHolder and opens
 * MainActivity. goToMain is reached when the page loads, when it fails, or when a 3-second timeout
 * on the main-looper handler expires. nextActivityStarted makes sure MainActivity starts only
 * once. The "NATIVE_PERMISSION_VIEW_HIDDEN_YN" preference records that the permission explanation
 * was accepted, so later launches ask for the permissions directly instead of showing that panel.
 */
package com.dalmelio.mobile;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import prefs.AppPreferences;

import app.dialog.NoticeDialogs;
import app.helper.AppUtils;
import helper.DeviceSecurity;
import app.helper.Logger;
import app.helper.ViewUtils;
import app.support.AppUrlMapper;

import com.dalmelio.mobile.app.BaseApplication;
import com.dalmelio.mobile.app.BaseFragmentActivity;

import java.io.File;
import java.util.ArrayList;

public class IntroActivity extends BaseFragmentActivity {

	private final static boolean DEBUG = Logger.isVerbose();

	public static final String FILE_SEPARATOR = File.separator;

	private int screenSizePx = 0;
	private int screenSizeDp = 0;
	private float density = 0f;

	private View permissionsView;
	private TextView permissionsOkText;

	private RelativeLayout webContainer;
	private IntroWebViewHolder webLoader;
	
	/**
	 * Made visible as soon as the login page starts loading.
	 */
	private View hideView;

	//업데이트 뷰
	private ViewGroup updateLayout = null;
	private TextView updateText = null;
	private ProgressBar updateProgressBar = null;

	/**
	 * Set just before MainActivity is started. goToMain and onDelayMessage return early once it is
	 * true.
	 */
	private boolean nextActivityStarted = false;

	private AppPreferences preferences;

	View.OnClickListener permissionClickListener = (View v) -> {
		onPermissionOkClicked(v);
	};

	IntroWebViewHolder.PageListener pageListener = new IntroWebViewHolder.PageListener() {

		@Override
		public void onProgress(int progress) {
			Logger.logDebugTagged("IntroActivity" , " OnPageChanged : "+progress);
		}

		@Override
		public void onPageLoaded() {

			Logger.logDebugTagged("IntroActivity" , "");

			goToMain();
		}
	};
	
	/**
	 * A load error also moves on to the main screen, so a failed login page does not block
	 * startup.
	 */
	IntroWebViewHolder.ErrorListener errorListener = new IntroWebViewHolder.ErrorListener() {

		@Override
		public void onLoadError() {
			Logger.logDebugTagged("IntroActivity" , "");

			goToMain();
		}
	};

	/**
	 * Bound to the main looper. Message 0 is the login-page timeout, and the callback always
	 * reports it as handled.
	 */
	Handler delayHandler = new Handler(Looper.getMainLooper(), m-> {
		handleDelayMessage(m);
		return true;
	});

	private void onPermissionOkClicked(final View view) {

		if(view==null) return;

		if(R.id.intro_text_view_permissions_user_ok==view.getId()) {

			requestMainPermissions();

		}
	}

	private boolean handleDelayMessage(Message msg) {
		onDelayMessage(msg);
		return true;
	}
	
	/**
	 * Builds the login URL from the server base URL plus "/app/mo/Login", starts loading it and
	 * starts the 3-second timeout.
	 */
	private void loadLoginPage() {
		Logger.logDebugTagged("IntroActivity" , "");
		hideView.setVisibility(View.VISIBLE);
		String loginUrl = AppUrlMapper.getServerUrl() + "/app/mo/Login";
		webLoader.showUrl(loginUrl);
		scheduleDelay();
	}
	
	private void goToMain() {

		boolean isNextActivityCompleted = nextActivityStarted;

		if(DEBUG) {
			Logger.logDebugTagged("IntroActivity" ,"isNextActivityCompleted = "+isNextActivityCompleted);
		}

		// Removes any pending timeout first, so it cannot trigger a second call after this one.
		cancelDelay();

		// 메인이 시작되고 있거나 종료되었다계속 인트로를 보여줄 필요가 없음.
		boolean isFinishingAndDestroy = isFinishingOrDestroyed();

		if(DEBUG) {
			Logger.logDebugTagged("IntroActivity" ,"isFinishingAndDestroy = "+isFinishingAndDestroy);
		}

		// 인트로액티비티가 종료중일때는 대체로 메인액티비티를 시작하게 된다
		// 한번만 호출되게 하기위해 별도의 플래그를 사용한다
		if(isFinishingAndDestroy) {
			return ;
		}

		if(isNextActivityCompleted) {
			return ;
		}

		nextActivityStarted = true;

		Intent intent = new Intent(this, MainActivity.class) ;
		// Clears the task when it is reset, and overridePendingTransition(0, 0) switches screens
		// without an animation.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		startActivity(intent);
		overridePendingTransition(0, 0);

		finish();
	}


	private void cancelDelay() {

		if(delayHandler.hasMessages(0)) {

			if(DEBUG) Logger.logDebugTagged("IntroActivity" , "HANDLER_WHAT_LOAD_DELAY");

			delayHandler.removeMessages(0);
		}
	}

	private void scheduleDelay() {
		// Removes any earlier timeout so only one is pending, which restarts the 3-second window.
		cancelDelay();

		// move on to the main screen if the page has not finished within 3 seconds
		delayHandler.sendEmptyMessageDelayed(0, 3000L);

	}
	
	private void registerUuid() {
		String uuid = "";
		try {
			// If generating the id throws, the empty string is stored as the UUID.
			uuid = AppUtils.generateDeviceId(this);
		} catch(Exception ignore) {
		}
		
		if(DEBUG) {
			Logger.logDebugObjects("IntroActivity" ,"updateUUID uuid = " , uuid);
		}
		
		BaseApplication.setUuid(uuid);
	}
	
	private void init() {

		updateLayout = (ViewGroup)findViewById(R.id.layout_update);
		updateText = (TextView)findViewById(R.id.text_view_num);
		updateProgressBar = (ProgressBar)findViewById(R.id.progressbar_percent);

		permissionsView = findViewById(R.id.intro_layout_permissions_root);
		permissionsOkText = (TextView)findViewById(R.id.intro_text_view_permissions_user_ok);

		webContainer = (RelativeLayout)findViewById(R.id.layout_intro_webview);
		hideView = findViewById(R.id.hide_view);

		permissionsOkText.setOnClickListener(permissionClickListener);

		webLoader = new IntroWebViewHolder(this, webContainer);		
		webLoader.setPageListener(pageListener);
		webLoader.setErrorListener(errorListener);
		
	}
	
	@Override
	protected void showConfirmDialog(String msg, String dialogId, String token, String positiveText, String negativeText) {
		super.showConfirmDialog(msg, dialogId, token, positiveText, negativeText);
	}

	/**
	 * If all three permissions are granted, startup goes on through onAllPermissionsGranted.
	 * Otherwise, if the panel was accepted before ("Y"), the permissions are requested at once. If
	 * not, the panel is shown, and its OK text calls requestMainPermissions.
	 */
	private void checkPermissions() {
    	String hiddenResult = preferences.getString("NATIVE_PERMISSION_VIEW_HIDDEN_YN");
    	
		if(DEBUG) {
			Logger.logDebugObjects("IntroActivity" ,"checkMainPermissionsFromIntro hiddenYn = " , hiddenResult);
		}
		
		ArrayList<String> permissions = new ArrayList<>();
		permissions.add(Manifest.permission.CALL_PHONE);
		permissions.add(Manifest.permission.READ_PHONE_STATE);
		permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		
		boolean isAllGranted = permissionHelper.isAllGranted(permissions);
		
		if(DEBUG) {
			Logger.logDebugObjects("IntroActivity" ,"checkMainPermissionsFromIntro isAllGranted = " , isAllGranted);
		}
		
		if(isAllGranted) {
			onAllPermissionsGranted();
    	} else {
			if("Y".equals(hiddenResult)) {
				requestMainPermissions();
        	} else { // 권한정보를 사용자에게 표시
        		ViewUtils.showView(permissionsView);
        	}
    	}
    }

	@Override
	protected void onAllPermissionsGranted() {
		handlePermissionsGranted();
	}

	/**
	 * Stores "Y" so later launches skip the panel, hides the panel, then registers the UUID before
	 * the login page loads.
	 */
	@Override
	protected void onMainPermissionsSuccess() {
		String hiddenStatus = preferences.getString("NATIVE_PERMISSION_VIEW_HIDDEN_YN");

		if(DEBUG) {
			Logger.logDebugObjects("IntroActivity" ,"successMainPermissions hiddenYn = " , hiddenStatus);
		}

		if(!"Y".equals(hiddenStatus)) {
			preferences.putString("NATIVE_PERMISSION_VIEW_HIDDEN_YN", "Y");
		}

		ViewUtils.hideView(permissionsView);

		registerUuid();
		loadLoginPage();
	}	
	
	/**
	 * Timeout path: code 0 goes to the main screen unless that has already started or the activity
	 * is closing.
	 */
	public void onDelayMessage(Message message) {

		if(DEBUG) {
			Logger.logDebugTagged("IntroActivity" ,"message = "+message);
		}

		if(isFinishingOrDestroyed()) return;

		switch(message.what) {
		case 0: // load delay expired
			if(DEBUG) {
				Logger.logDebugTagged("IntroActivity" ,"isNextActivityCompleted = "+nextActivityStarted);
			}

			if(nextActivityStarted) return;

			goToMain();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPermissionsRefused() {
		handlePermissionsDenied();
	}

	@Override
	protected void onPermissionsAccepted() {
		onMainPermissionsSuccess();
	}

	@Override
	public void onBackPressed() {

		if(DEBUG) {
			Logger.logDebugTagged("IntroActivity" , "");
		}

		super.onBackPressed();

		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		preferences = AppPreferences.getInstance();

		// The root check runs only when verbose logging is off. It returns before the layout is
		// set, so only the notice appears, and any button on it finishes the activity.
		if(!DEBUG && DeviceSecurity.isRooted()) {

			NoticeDialogs.showNotice(this,
					getString(R.string.os_rooted_device),
					"DIALOG_FRAGMENT_ID_OS_ROOTED_DEVICE",
					"");

			return;
		}

		screenTracer.start();
		setContentView(R.layout.intro_activity);
		screenTracer.logElapsed();

		init();

		DisplayMetrics dm = getResources().getDisplayMetrics(); 

		int widthPixels = dm.widthPixels ;
		int heightPixels = dm.heightPixels ;

		density = dm.density; 

		screenSizePx = Math.min(widthPixels, heightPixels);

		// The smaller screen side is converted to dp. For example, 1080 px at density 3.0 gives
		// 360 dp.
		screenSizeDp = (int) ((float)screenSizePx / density) ;  

		checkPermissions();
	}

	@Override
	protected void onDestroy() {

		if(DEBUG) {
			Logger.logDebugTagged("IntroActivity" , "");
		}

		// The web view is torn down before super.onDestroy. The pending timeout is removed
		// afterwards so it cannot fire.
		if(null!=webLoader) webLoader.destroy();
		super.onDestroy();
		cancelDelay();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(null!=webLoader) webLoader.onHidden();

		boolean isFinishingAndDestroy = isFinishingOrDestroyed();

		if(DEBUG) {
			Logger.logDebugTagged("IntroActivity" ,"isFinishingAndDestroy = " + isFinishingAndDestroy);
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(null!=webLoader) webLoader.onShown();
	}

	@Override
	public void onDialogButtonClick(final FragmentManager fm, final String tag, final int requestCode, final String ctrlId, 
			final int which, final Object data, final Object extra) {

		// 앱무결성 깨짐 다이얼로그
		if("DIALOG_FRAGMENT_ID_OS_ROOTED_DEVICE".equals(ctrlId)) {

			finish();
		} else if("DIALOG_FRAGMENT_ID_PERMISSIONS_DENIED".equals(ctrlId)) {

			// Button 1 opens this app's system details settings so the user can grant permissions
			// there. Both branches close the intro screen.
			if(1 == which) {
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				intent.setData(Uri.parse("package:"+getPackageName()));
				startActivity(intent);

				finish();

			} else {

				finish();
			}
		}
	}
}
