/*
 * Hosts web pages in a stack of WebViews inside a container view, keeping the field webView on the
 * top one. onCreate builds the first WebView and loads a start URL taken from the intent extras,
 * or from the saved bundle on recreation. Script popups push a new WebView through onCreateWindow,
 * and back presses and window.close() pop them again. Script alert and confirm calls go to
 * dialogs, and the dialog callbacks settle the stored JsResult. Fullscreen video is shown in a
 * black container on the decor view. Atomic flags, cleared by handler messages 0, 1 and 2, damp
 * repeated navigations, popups and back presses.
 */
package com.dalmelio.mobile;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

import app.dialog.ExtendedDialogFragment;
import app.dialog.NoticeDialogs;

import app.helper.AppUtils;
import app.helper.Logger;
import app.helper.StringUtils;
import app.helper.ViewUtils;

import com.dalmelio.mobile.app.BaseFragmentActivity;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Overrides the base activity's dialog callbacks and lifecycle methods, and uses its progress,
 * closing and guard helpers.
 */
public class WebActivity extends BaseFragmentActivity {
	private static final String TAG = "WebActivity";
	/**
	 * Read once when the class loads. Besides logging, it also turns on remote WebView debugging
	 * and the page progress indicator.
	 */
	private static final boolean DEBUG = Logger.isVerbose();
	/**
	 * A shared match-parent layout used both to add a custom video view to its fullscreen
	 * container and to add that container to the decor view.
	 */
	private static final FrameLayout.LayoutParams FULL_LAYOUT = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.MATCH_PARENT,
			FrameLayout.LayoutParams.MATCH_PARENT);
	/**
	 * WebView 감싸는 컨테이너 - 다중차원 지원하기 위해서
	 */
	private ViewGroup webContainer = null;
	/**
	 * The WebView on top of the container. onCreateWindow and the popup-closing paths reassign it,
	 * and back handling and fullscreen configuration always act on whatever it holds at that
	 * moment.
	 */
	private WebView webView = null;
	/**
	 * The script dialog result awaiting an answer. WebView keeps the page's script waiting until
	 * confirm() or cancel() is called, so every dialog callback settles it.
	 */
	private JsResult pendingJsResult = null;
	/**
	 * Receives SYSTEM_UI_FLAG_VISIBLE when fullscreen is cleared and no custom view is set.
	 */
	private FrameLayout rootView;
	/**
	 * A black frame that swallows touches and sits on the decor view while a custom view is shown.
	 * It is null at all other times.
	 */
	private FrameLayout fullscreenContainer;
	/**
	 * When non-null, custom-view fullscreen mode is active. onBackPressed and onHideCustomView
	 * test it to decide whether to leave that mode.
	 */
	private View customView;
	/**
	 * Told through onCustomViewHidden() after the custom view has been taken down.
	 */
	private WebChromeClient.CustomViewCallback customViewCallback;
	/**
	 * The activity's requested orientation captured before a custom view is shown, and restored
	 * when that view is hidden.
	 */
	private int savedOrientation;
	private LayoutInflater inflater;
	/**
	 * Created once in initWebView. initChildWebView hands this same instance to every popup
	 * WebView.
	 */
	private PageEventClient pageClient;
	/**
	 * Like pageClient, one instance serves the main WebView and every popup WebView.
	 */
	private ChromeEventClient chromeClient;
	/** 시작 페이지 URL */
	private String moveUrl;
	/** 2중화면 조절용 - 현재 넘어온 URL */
	private String urlProgress = "";
	/** html back 관련 flag */
	private boolean isHtmlBack = false;
	/**
	 * Match-parent parameters shared by the main WebView and every popup WebView, so each one
	 * fills the container.
	 */
	private ViewGroup.LayoutParams webViewParams = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT);
	/**
	 * 액티비티 핸들러
	 */
	protected WebActivity.ActivityHandler handler;
	/**
	 * While true, shouldOverrideUrlLoading drops a repeat of the last URL and onCreateWindow
	 * allows one popup only. It is also the monitor that keeps it consistent with
	 * doubleResultCount. Message 0 clears both.
	 */
	private final AtomicBoolean doubleResultLock = new AtomicBoolean(false);
	/**
	 * Counts popups created while doubleResultLock is set. It goes from 0 to 1 on the first popup,
	 * and at 1 any further popup request is answered without a window.
	 */
	private final AtomicInteger doubleResultCount = new AtomicInteger(0);
	/**
	 * When true, the next onCreateWindow is refused and the flag is reset. Message 1 also clears
	 * it.
	 */
	private final AtomicBoolean doubleWindowFlag = new AtomicBoolean(false);
	/** 순수 JAVA 더블클릭 대응 플래그 */
	private final AtomicBoolean nativeDoubleClick = new AtomicBoolean(false);
	/** 이전 url 저장한다. javascript 더블클릭 방지용! */
	private String lastDoubleClickUrl = "";
	private String mainNoticeFlag = "";
	private String notice = "";
	/**
	 * Set by the ChromeEventClient constructor. The fullscreen code uses it for the window and the
	 * orientation, so it is null until initWebView has created the chrome client.
	 */
	protected BaseFragmentActivity activity = null;
	/**
	 * Ensures the progress indicator is shown only once per load, from the first progress value
	 * below 100 until progress reaches 100.
	 */
	private boolean progressFlag = false;
	/**
	 * Downloads are not handled here. The URL is passed to whatever app handles ACTION_VIEW.
	 */
	DownloadListener downloadListener = new DownloadListener() {
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			if (DEBUG) Logger.logError(TAG,"String url = " + url + " userAgent = " + userAgent + " contentDisposition = " + contentDisposition
					+ " mimetype = " + mimetype + " long contentLength = " + contentLength);
			try{
				// Any failure, such as no app handling the URL, is caught and printed so the page
				// stays open.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (final Exception e){
				e.printStackTrace();
			}
		}
	};

	/** 공통 init */
	private void init() {
		// Must run after setContentView, because findViewById needs the inflated layout. It must
		// also run before initWebView, which adds to webContainer.
		inflater = LayoutInflater.from(this);
		webContainer = (ViewGroup)findViewById(R.id.maac_layout_webview);
	}

	/** back/forward 목록 크기 조회 */
	private void logHistorySize() {
		// Needs webView to be set, so onCreate calls it only after initWebView.
		webView.copyBackForwardList().getSize();
	}

	/** 넘어온 이동할 URL 주소 저장(주의 : 시스템 함수에서 사용) */
	private void readMoveUrl(Bundle savedInstanceState) {
		// A null bundle leaves moveUrl unchanged.
		if (savedInstanceState == null) {
			return;
		}
		// A missing key yields "" rather than null. onSaveInstanceState writes this key.
		moveUrl = savedInstanceState.getString("MOVE_URL", "");
	}

	/** 넘어온 이동할 URL 주소 저장(주의 : 시스템 함수에서 사용 않한다.) */
	private void readMoveUrlFromIntent() {
		Intent intent = getIntent();
		// Without an intent or extras, moveUrl keeps its current value.
		if (intent == null) {
			return;
		}
		Bundle extras = intent.getExtras();
		if (extras == null) {
			return;
		}
		moveUrl = extras.getString("MOVE_URL", "");
	}

	/** 페이지 로딩 */
	private void loadMoveUrl() {
		// Guards against being called before initWebView.
		if (webView == null) {
			return;
		}
		webView.loadUrl(moveUrl);
	}
	/** 2중 화면 대응 - 뒤로 가거나 최상위 창을 닫는다 */
	private void goBackOrCloseWindow() {
		if (webView == null) {
			return;
		}
		int count = webContainer.getChildCount();
		if (count > 1) {
			WebView target = webView;
			if (target.canGoBack()) {
				target.goBack();
			} else {
				View view = webContainer.getChildAt(count - 1);
				// The view is detached before it is destroyed and recycled, so it is no longer
				// drawn while being torn down.
				webContainer.removeViewAt(count - 1);
				int length = webContainer.getChildCount();
				View prevView = webContainer.getChildAt(length - 1);
				// If the new top child is not a WebView, there is no page left to show, so the
				// activity finishes.
				if (prevView instanceof WebView) {
					webView = (WebView)prevView;
					String url = webView.getUrl();
					if (DEBUG) Logger.logError(TAG, "String url = " + url);
					if (view instanceof WebView) {
						((WebView)view).destroy();
					}
					// recycleView runs for any removed view, while destroy() applies only to
					// WebViews.
					ViewUtils.recycleView(view);
				} else {
					finish();
				}
			}
		} else {
			if (webView.canGoBack()) {
				webView.goBack();
			}
		}
	}
	/** 핸들러 메시지 처리 : 더블클릭 방지 플래그를 해제한다. */
	private void onHandlerMessage(Message message) {
		// Messages that arrive while the activity is closing are dropped.
		if (isClosing()) {
			return;
		}
		if (DEBUG) Logger.logError(TAG, "Message msg = " + message);
		switch (message.what) {
			// Lock and count are reset together inside the monitor, so onCreateWindow never sees
			// one reset without the other.
			case 0:
				synchronized (doubleResultLock) {
					doubleResultLock.set(false);
					doubleResultCount.set(0);
				}
				break;
			case 1:
				// Allows the next onCreateWindow to open a popup again.
				doubleWindowFlag.set(false);
				break;
			case 2:
				// Re-enables back presses, which onBackPressed ignores while this flag is set.
				synchronized (nativeDoubleClick) {
					nativeDoubleClick.set(false);
				}
				break;
		}
	}

	private void showJsAlert(String url, String message, JsResult result) {
		// Stored before the dialog is shown, so a fast button callback finds the result to settle.
		pendingJsResult = result;
		NoticeDialogs.showJsAlert(this, url, message, result);
	}

	private void showJsConfirm(String url, String message, JsResult result) {
		// The confirm dialog also reports through onDialogButtonClick, where only a matching
		// dialog name together with button 1 confirms.
		pendingJsResult = result;
		NoticeDialogs.showJsConfirm(this, url, message, result);
	}

	/**
	 * 알림창이 요청된 경우 호출됩니다.
	 */
	@Override
	protected void onDialogRequest(String dialogTagName, String dialogName, String title, String message,
			String primaryButtonText) {
		// Passes straight through. It exists as a place to intercept dialog requests.
		super.onDialogRequest(dialogTagName, dialogName, title, message, primaryButtonText);
	}

	/** activity method override */
	@Override
	public void finish() {
		super.finish();
		// Zero for both animations means the window closes without a transition.
		overridePendingTransition(0, 0);
	}

	/** activity method override */
	@Override
	public void onBackPressed() {
		// Back is ignored while nativeDoubleClick is set. Message 2 clears the flag.
		synchronized (nativeDoubleClick) {
			boolean bNativeDoubleClick = nativeDoubleClick.get();
			if (DEBUG) Logger.logDebugTagged(TAG, "boolean bNativeDoubleClick = " + bNativeDoubleClick);
			if (bNativeDoubleClick) {
				return;
			}
		}

		if (DEBUG) Logger.logError(TAG, "String mIsHtmlBack = " + isHtmlBack);
		if (DEBUG) Logger.logError(TAG, "String mMainNoticeFlag = " + mainNoticeFlag);

		// Leaving custom-view fullscreen takes priority over navigation. The window flag is
		// cleared while customView is still set, so that view regains visible system UI before the
		// reference is dropped.
		if (customView != null) {
			/** 전체화면 해제 */
			setFullscreenFlag(false);
			FrameLayout decor = (FrameLayout)activity.getWindow().getDecorView();
			decor.removeView(fullscreenContainer);
			fullscreenContainer = null;
			AppUtils.configureWebView(webView, false);
			customView = null;
			customViewCallback.onCustomViewHidden();
			activity.setRequestedOrientation(savedOrientation);
			webView.invalidate();
			return;
		}
		/** 이중화면 대응 */
		String url = webView.getUrl();
		if (DEBUG) Logger.logError(TAG, "String url = " + url);
		if (DEBUG) Logger.logError(TAG, "String mUrlProgress = " + urlProgress);
		// When a progress indicator is shown for a URL other than the current page, back only
		// hides the indicator. With urlProgress at its initial "", this check is skipped.
		if (urlProgress.length() > 0 && isProgressShown() && !urlProgress.equals(url)) {
			showProgress(false);
			return;
		}
		// backGuard may veto the press, which leaves the activity unchanged.
		if (!backGuard.canProceed()) {
			return;
		}
		if (webView != null) {
			StringUtils.orEmpty(url);
			/** 이중화면 대응 - onBackPressed()처리 */
			if (webContainer.getChildCount() > 1) {
				goBackOrCloseWindow();
				return;
			}
			if (webView.canGoBack()) {
				goBackOrCloseWindow();
				return;
			}
		}
		// Reached only when there is no popup and no history.
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/** activity event method */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The timer brackets setContentView, so the elapsed value covers layout inflation only.
		contentTimer.start();
		setContentView(R.layout.activity_web);
		contentTimer.logElapsed();
		// Created before any code that might post the flag-clearing messages.
		handler = new WebActivity.ActivityHandler(this);
		// On a fresh start the URL comes from the intent. On recreation it comes from the bundle
		// written by onSaveInstanceState.
		if (savedInstanceState == null) {
			readMoveUrlFromIntent();
		} else {
			readMoveUrl(savedInstanceState);
		}
		init();
		// The CookieSyncManager instance must exist before onResume and onPause call
		// getInstance(). onStart creates it as well.
		CookieSyncManager.createInstance(this);
		// The order matters: init supplies the container, initWebView builds and attaches webView,
		// and only then can history be read and the URL loaded.
		initWebView();
		logHistorySize();
		loadMoveUrl();
	}

	/** activity method override */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The main and popup windows go with the screen.
		for (int i = webContainer.getChildCount() - 1; i >= 0; i--) {
			View view = webContainer.getChildAt(i);
			webContainer.removeViewAt(i);
			if (view instanceof WebView) ((WebView)view).destroy();
		}
	}

	/** activity method override */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	/** activity method override */
	@Override
	protected void onPause() {
		super.onPause();
		if (webView != null) {
			// pauseTimers pauses JavaScript timers and layout for every WebView in the process,
			// not only this one. onResume resumes them.
			webView.pauseTimers();
		}
		CookieSyncManager.getInstance().stopSync();
		// Leaving the foreground ends this screen unless it is already closing.
		if (!isClosing()) {
			finish();
		}
	}

	/** activity method override */
	@Override
	protected void onResume() {
		super.onResume();
		if (webView != null) {
			// The invalidate forces a redraw after the timers resume.
			webView.resumeTimers();
			webView.invalidate();
		}
		CookieSyncManager.getInstance().startSync();
	}

	/** activity method override */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// readMoveUrl restores this value on recreation.
		outState.putString("MOVE_URL", moveUrl);
	}

	/** activity method override */
	@Override
	protected void onStart() {
		super.onStart();
		CookieSyncManager.createInstance(this);
	}


	/** activity method override */
	@Override
	protected void onStop() {
		super.onStop();
	}
	/** 다이얼로그 종료 콜백 : 대기 중인 JsResult 를 취소한다. */
	@Override
	public void onDialogClose(FragmentManager fm, String dialogTagName, int fragmentId, String dialogName,
			Object dialogResult, Object dialogContext) {
		// Cancels any pending script dialog so the page's script continues. The field itself is
		// not cleared here.
		if (pendingJsResult != null) {
			pendingJsResult.cancel();
		}
	}

	/** 다이얼로그 버튼 콜백 */
	@Override
	public void onDialogButtonClick(FragmentManager fm, String dialogTagName, int fragmentId, String dialogName,
			int button, Object dialogResult, Object dialogContext) {
		// Only the dialog named for JS alerts, with button 1, confirms the result. Every other
		// button or dialog cancels it.
		if("DIALOG_FRAGMENT_ID_NOTICE_JSALERT".equals(dialogName) && pendingJsResult != null) {
			if (button == 1) {
				pendingJsResult.confirm();
			}
			else {
				pendingJsResult.cancel();
			}
		}
		else {
			if (pendingJsResult != null) {
				pendingJsResult.cancel();
			}
		}
		// Cleared so that later dismiss or close callbacks do not settle a result that was already
		// answered.
		pendingJsResult = null;
	}

	/** 다이얼로그 메시지 창  버튼 피드백  */
	@Override
	public void onDialogDismiss(FragmentManager fm, String dialogTagName, ExtendedDialogFragment dialog,
			int fragmentId, String dialogName, Object dialogResult, Object dialogContext) {

		if (pendingJsResult != null) {
			pendingJsResult.cancel();
		}
		// The result is cancelled before the dialog is dismissed.
		dialog.dismissByButton();
	}

	/**
	 * The window attributes are edited and written back with setAttributes, which is what makes
	 * the change take effect. When clearing, callers must still have customView set if they want
	 * it to receive the visibility flag.
	 */
	private void setFullscreenFlag(boolean fullscreen) {
		Window window = activity.getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		if (fullscreen) {
			layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		}
		else {
			layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			if (customView != null) {
				customView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			}
			else {
				rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			}
		}
		window.setAttributes(layoutParams);
	}

	private void initWebView() {
		// Each WebView is built with the context returned by getActivityContext().
		webView = new WebView(getActivityContext());
		webView.setLayoutParams(webViewParams);
		if (DEBUG) {
			// Remote inspection of page contents is enabled only in verbose builds.
			WebView.setWebContentsDebuggingEnabled(true);
		}
		this.getApplicationContext().getDir("databases", Context.MODE_PRIVATE).getPath();
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings settings = webView.getSettings();

		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setLightTouchEnabled(false);
		// Multiple windows together with automatic script window opening make window.open reach
		// onCreateWindow rather than loading in the same view.
		settings.setSupportMultipleWindows(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setLoadsImagesAutomatically(true);
		// Scripts on file URLs get neither cross-origin nor file access, while the WebView itself
		// may still load file URLs.
		settings.setAllowUniversalAccessFromFileURLs(false);
		settings.setAllowFileAccessFromFileURLs(false);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setDatabaseEnabled(true);
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setAllowFileAccess(true);
		settings.setDomStorageEnabled(true);
		webView.setDownloadListener(downloadListener);
		// Only here are the two clients created. initChildWebView reuses them, so this method must
		// run before any popup is made.
		pageClient = new PageEventClient();
		webView.setWebViewClient(pageClient);

		chromeClient = new ChromeEventClient(this);
		webView.setWebChromeClient(chromeClient);

		webView.setBackgroundResource(R.drawable.bg_web);
		webView.setMotionEventSplittingEnabled(false);
		AppUtils.configureWebView(webView, false);
		// The main WebView becomes the first child of the container.
		webContainer.addView(webView);
	}


	/** 팝업 창으로 열린 WebView 설정 (기존 클라이언트 재사용) */
	private void initChildWebView(WebView webView) {
		// Applies the same settings and shared clients to a popup WebView. The caller adds it to
		// the container.
		webView.setLayoutParams(webViewParams);
		if (DEBUG) {
			WebView.setWebContentsDebuggingEnabled(true);
		}
		this.getApplicationContext().getDir("databases", Context.MODE_PRIVATE).getPath();
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings settings = webView.getSettings();

		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setLightTouchEnabled(false);
		settings.setSupportMultipleWindows(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setAllowUniversalAccessFromFileURLs(false);
		settings.setAllowFileAccessFromFileURLs(false);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setDatabaseEnabled(true);
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setAllowFileAccess(true);
		settings.setDomStorageEnabled(true);
		webView.setDownloadListener(downloadListener);
		webView.setWebViewClient(pageClient);

		webView.setWebChromeClient(chromeClient);

		webView.setBackgroundResource(R.drawable.bg_web);
		webView.setMotionEventSplittingEnabled(false);
		AppUtils.configureWebView(webView, false);
	}

	/**
	 * Holds the activity weakly, so messages still in the queue do not keep a finished activity
	 * alive.
	 */
	static class ActivityHandler extends Handler {
		/** activity WeakReference 메시지 핸들러 */
		private final WeakReference<WebActivity> activityRef;

		ActivityHandler(WebActivity activity) {
			this.activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// If the activity has been collected, the message is dropped.
			WebActivity activity = activityRef.get();
			if (activity != null) {
				activity.onHandlerMessage(msg);
			}
		}
	}

	class PageEventClient extends WebViewClient {
		@Override
		public void onFormResubmission(WebView view, Message dontResend, Message resend) {
			if (DEBUG) Logger.logDebugTagged(TAG, "Message dontResend = " + dontResend + " resend = " + resend);
			// POST data is always sent again without asking the user.
			resend.sendToTarget();
		}
		@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			if (DEBUG) Logger.logDebugTagged(TAG, "String url = " + url + " boolean isReload = " + isReload);
			super.doUpdateVisitedHistory(view, url, isReload);
		}
		@Override
		public void onLoadResource(WebView view, String url) {
			if (DEBUG) Logger.logDebugTagged(TAG, "String url = " + url);
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (DEBUG) Logger.logDebugTagged(TAG, "String url = " + url);
			super.onPageFinished(view, url);
			// Cookies are flushed to storage after every finished page.
			CookieSyncManager.getInstance().sync();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (DEBUG) Logger.logDebugTagged(TAG, "String url = " + url + " Bitmap favicon = " + favicon);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			if (DEBUG) Logger.logDebugTagged(TAG, "int errorCode = " + errorCode + " String description = " + description
					+ " String failingUrl = " + failingUrl);
			// A load error resets the html back flag.
			isHtmlBack = false;
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
			if (DEBUG) Logger.logDebugTagged(TAG, "HttpAuthHandler handler = " + handler + " String host = " + host + " String realm = " + realm);
			super.onReceivedHttpAuthRequest(view, handler, host, realm);

		}

		@Override
		public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
			if (DEBUG) Logger.logDebugTagged(TAG, "String realm = " + realm + " account = " + account + " args = " + args);
			super.onReceivedLoginRequest(view, realm, account, args);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			if (DEBUG) Logger.logDebugTagged(TAG, "SslErrorHandler handler = " + handler + " SslError error = " + error);
			super.onReceivedSslError(view, handler, error);
		}

		@Override
		public void onScaleChanged(WebView view, float oldScale, float newScale) {
			if (DEBUG) Logger.logDebugTagged(TAG, "float oldScale = " + oldScale + " newScale = " + newScale);
			super.onScaleChanged(view, oldScale, newScale);
		}

		@Override
		public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
			if (DEBUG) Logger.logDebugTagged(TAG, "Message cancelMsg = " + cancelMsg + " continueMsg = " + continueMsg);
			super.onTooManyRedirects(view, cancelMsg, continueMsg);
		}

		@Override
		public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
			if (DEBUG) Logger.logDebugTagged(TAG, "KeyEvent event = " + event);
			super.onUnhandledKeyEvent(view, event);
		}


		@Override
		@SuppressWarnings("deprecation")
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			if (DEBUG) Logger.logDebugTagged(TAG, "String url = " + url);
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			if (DEBUG) Logger.logDebugTagged(TAG, "KeyEvent event = " + event);
			return super.shouldOverrideKeyEvent(view, event);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			String result;
			if (DEBUG) Logger.logDebugTagged(TAG, "String url = " + url);
			synchronized (doubleResultLock) {
				boolean bDoubleResult = doubleResultLock.get();
				if (DEBUG) Logger.logError(TAG, "boolean bDoubleResult = " + bDoubleResult);
				if (DEBUG) Logger.logError(TAG, "String mUrlDoubleClick = " + lastDoubleClickUrl);
				if (bDoubleResult) {
					if (url.equals(lastDoubleClickUrl)) {
						return true;
					}
				}
				lastDoubleClickUrl = url;
			}
			/** 전화 스키마는 다이얼 화면으로 넘긴다 */
			if(url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				return true;
			}
			else {
				// The base result is turned into a string and parsed back, so the method returns
				// the base class's own decision.
				result = super.shouldOverrideUrlLoading(view, url) + "";
			}

			if (DEBUG) Logger.logDebugTagged(TAG, "String result = " + result);
			if (DEBUG) Logger.logDebugTagged(TAG, "boolean mIsHtmlBack = " + isHtmlBack);
			return Boolean.parseBoolean(result);
		}
	}

	/**
	 * Consumes every touch, so nothing behind the fullscreen video receives input.
	 */
	private static class FullscreenContainer extends FrameLayout {

		public FullscreenContainer(Context context) {
			super(context);
			setBackgroundColor(context.getResources().getColor(android.R.color.black));
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Returning true marks each event as handled.
			return true;
		}
	}

	class ChromeEventClient extends WebChromeClient implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

		public ChromeEventClient(BaseFragmentActivity activity) {
			// Fills the outer activity field, which the fullscreen methods below rely on.
			WebActivity.this.activity = activity;

		}

		@Override
		public Bitmap getDefaultVideoPoster() {
			if (DEBUG) Logger.logDebugTagged(TAG, "");
			return super.getDefaultVideoPoster();
		}
		@Override
		public View getVideoLoadingProgressView() {
			if (DEBUG) Logger.logDebugTagged(TAG, "");
			return super.getVideoLoadingProgressView();
		}
		@Override
		public void getVisitedHistory(ValueCallback callback) {
			if (DEBUG) Logger.logDebugTagged(TAG, "ValueCallback<String[]> callback = " + callback);
			super.getVisitedHistory(callback);
		}
		@Override
		public void onCloseWindow(WebView window) {
			if (DEBUG) Logger.logDebugTagged(TAG, "");
			super.onCloseWindow(window);

			// Acts on the top child of the container. The window argument is only passed to super.
			// With a single child, nothing is removed.
			int childCount = webContainer.getChildCount();
			if (childCount > 1) {
				View currentView = webContainer.getChildAt(childCount - 1);
				webContainer.removeViewAt(childCount - 1);
				int length = webContainer.getChildCount();
				View prevView = webContainer.getChildAt(length - 1);
				// The child below becomes webView only if it is a WebView. Otherwise the activity
				// finishes.
				if (prevView instanceof WebView) {
					webView = (WebView)prevView;
					/** NPE 방지용 */
					if (currentView instanceof WebView) {
						((WebView)currentView).destroy();
					}
					ViewUtils.recycleView(currentView);
				} else {
					WebActivity.this.finish();
				}
			}
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			// When the video finishes, playback stops and fullscreen is left.
			mp.stop();
			onHideCustomView();
		}
		@Override
		public void onConsoleMessage(String message, int lineNumber, String sourceID) {
			if (DEBUG) Logger.logDebugTagged(TAG, "String message = " + message + " int lineNumber = " + lineNumber + " String sourceID = " + sourceID);
			super.onConsoleMessage(message, lineNumber, sourceID);
		}
		/** 팝업창이 적용될 땐 이 메서드를 이용한다. */
		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
			if (DEBUG) Logger.logDebugTagged(TAG, "boolean isDialog = " + isDialog + " boolean isUserGesture = " + isUserGesture
					+ " Message resultMsg = " + resultMsg);
			int type = 0;
			String data = null;

			int iDoubleResult;
			boolean bDoubleWindowResult;

			synchronized (doubleResultLock) {

				boolean bDoubleResult = doubleResultLock.get();
				if (DEBUG) Logger.logError(TAG, "boolean bDoubleResult = " + bDoubleResult);
				// The first popup while the lock is set moves the count from 0 to 1 and goes on. A
				// second is answered without a window.
				if (bDoubleResult) {
					iDoubleResult = doubleResultCount.get();
					if (DEBUG) Logger.logError(TAG, "int iDoubleResult = " + iDoubleResult);
					if (iDoubleResult >= 1) {
						resultMsg.sendToTarget();
						return true;
					}
					else {
						doubleResultCount.set(1);
					}
				}
			}
			bDoubleWindowResult = doubleWindowFlag.get();
			if (DEBUG) Logger.logError(TAG, "boolean bDoubleWindowResult = " + bDoubleWindowResult);

			// The flag is reset here, so only the next request is refused.
			if (bDoubleWindowResult) {
				/** 여러번 클릭되는 경우만 해당한다. */
				doubleWindowFlag.set(false);
				resultMsg.sendToTarget();
				return true;
			}

			// The hit test shows what was last touched. For example, tapping a target=_blank
			// anchor to an https page gives SRC_ANCHOR_TYPE and returns before any WebView is
			// made.
			WebView.HitTestResult hr = view.getHitTestResult();
			if (hr != null) {
				type = hr.getType();
				data = hr.getExtra();
				if (DEBUG) Logger.logDebugTagged(TAG, "int type = " + type + " data = " + data);
				if (DEBUG) Logger.logDebugTagged(TAG, "next int type = " + type + " data = " + data);
				if (data != null) {
					if (data.startsWith("examplepay")) {
						return true;
					}
					else if (data.startsWith("http://") || data.startsWith("https://")) {
						switch(type)
						{
							case WebView.HitTestResult.SRC_ANCHOR_TYPE:
							case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
								return true;
							default:
								break;
						}
					}
				}
			}

			// The new WebView shares the clients and settings, becomes webView, and is stacked on
			// top of the container.
			WebView result = new WebView(getActivityContext());
			initChildWebView(result);
			webView = result;
			webContainer.addView(webView);
			// 요청한 WebView에 연결
			WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
			transport.setWebView(webView);
			resultMsg.sendToTarget();
			if (DEBUG) Logger.logDebugTagged(TAG, "onCreateWindow");
			return true;
		}

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			mp.stop();
			onHideCustomView();
			// Returning false makes MediaPlayer also call onCompletion, which stops again and
			// finds customView already null.
			return false;
		}

		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize,
				long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
			if (DEBUG) Logger.logDebugTagged(TAG, "String url = " + url + " String databaseIdentifier = " + databaseIdentifier + " long quota = " + quota
					+ " long estimatedDatabaseSize = " + estimatedDatabaseSize + " long totalQuota = " + totalQuota + " String QuotaUpdater = " + quotaUpdater);
			super.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
		}

		@Override
		public void onGeolocationPermissionsHidePrompt() {
			if (DEBUG) Logger.logDebugTagged(TAG, "");
			super.onGeolocationPermissionsHidePrompt();
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			if (DEBUG) Logger.logDebugTagged(TAG, "String origin = " + origin + " Callback callback = " + callback);
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}

		@Override
		public void onHideCustomView() {
			if (DEBUG) Logger.logDebugTagged(TAG, "");
			// The null guard makes repeated hide calls, such as after an error and then
			// completion, do nothing.
			if (customView == null)
				return;

			// Hide the custom view.
			setFullscreenFlag(false);

			// Remove the custom view from its container.
			FrameLayout decor = (FrameLayout)WebActivity.this.activity.getWindow().getDecorView();
			decor.removeView(fullscreenContainer);
			fullscreenContainer = null;
			activity.setRequestedOrientation(savedOrientation);
			AppUtils.configureWebView(webView, false);
			customView = null;
			customViewCallback.onCustomViewHidden();
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			// Returning true tells WebView that the app shows the dialog. The result is settled
			// later by a dialog callback.
			boolean bRet = true;
			if (DEBUG) Logger.logDebugTagged(TAG, "String url = " + url + " String message = " + message + " JsResult result = " + result);
			pendingJsResult = result;
			showJsAlert(url, message, result);
			return bRet;
		}

		@Override
		public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
			if (DEBUG) Logger.logDebugTagged(TAG, "String url = " + url + " String message = " + message + " JsResult result = " + result);
			return super.onJsBeforeUnload(view, url, message, result);
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
			// Like onJsAlert, it returns true and leaves pendingJsResult for the dialog callbacks.
			boolean bRet = true;
			if (DEBUG) Logger.logDebugTagged(TAG, "String url = " + url + " String message = " + message + " JsResult result = " + result);
			pendingJsResult = result;
			showJsConfirm(url, message, result);
			return bRet;
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
			if (DEBUG) Logger.logDebugTagged(TAG, "String url = " + url + " String message = " + message + " String defaultValue = " + defaultValue + " JsPromptResult result = " + result);
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}

		@Override
		public boolean onJsTimeout() {
			if (DEBUG) Logger.logDebugTagged(TAG, "");
			return super.onJsTimeout();
		}
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			if (DEBUG) Logger.logDebugTagged(TAG, "int newProgress = " + newProgress);
			// The indicator is driven only when DEBUG is true. Example: progress 10 and then 60
			// shows it once, and 100 hides it and resets progressFlag for the next load.
			if(newProgress == 100) {
				// 프로그레스 down
				if (DEBUG) {
					progressIndicator.hide();
					progressFlag = false;
				}
			} else {
				if (DEBUG) {
					if (!progressFlag) {
						progressFlag = true;
						progressIndicator.show();
					}
				}
			}
		}
		@Override
		public void onReceivedIcon(WebView view, Bitmap icon) {
			if (DEBUG) Logger.logDebugTagged(TAG, "Bitmap icon = " + icon);
			super.onReceivedIcon(view, icon);
		}
		@Override
		public void onReceivedTitle(WebView view, String title) {
			if (DEBUG) Logger.logDebugTagged(TAG, "String title = " + title);
			super.onReceivedTitle(view, title);
		}
		@Override
		public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
			if (DEBUG) Logger.logDebugTagged(TAG, "String url = " + url + " boolean precomposed = " + precomposed);
			super.onReceivedTouchIconUrl(view, url, precomposed);
		}
		@Override
		public void onRequestFocus(WebView view) {
			if (DEBUG) Logger.logDebugTagged(TAG, "");
			super.onRequestFocus(view);
		}

		@Override
		public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
			if (DEBUG) Logger.logDebugTagged(TAG, "int requestedOrientation = " + requestedOrientation
					+ " CustomViewCallback callback = " + callback);
			// The current orientation is saved before this variant applies the orientation the
			// page requested.
			savedOrientation = activity.getRequestedOrientation();
			// Add the custom view to its container.
			FrameLayout decor = (FrameLayout)activity.getWindow().getDecorView();
			fullscreenContainer = new FullscreenContainer(activity);
			// The view fills the black container, and the container fills the decor view, so it
			// covers the whole window.
			fullscreenContainer.addView(view, FULL_LAYOUT);
			decor.addView(fullscreenContainer, FULL_LAYOUT);
			customView = view;
			// Called with true here and with false on every path that leaves fullscreen.
			AppUtils.configureWebView(webView, true);
			// Hide the status bar.
			setFullscreenFlag(true);
			customViewCallback = callback;
			activity.setRequestedOrientation(requestedOrientation);
			super.onShowCustomView(view, requestedOrientation, callback);
		}
		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

			// Only logs the message parts, then returns the base class's answer.
			boolean bRet = false;
			if (DEBUG) Logger.logDebugTagged(TAG, "ConsoleMessage consoleMessage = " + consoleMessage);
			int levelOrdinal;
			String levelName;
			int lineNumber;
			String message;
			String sourceId;
			if (consoleMessage != null) {
				ConsoleMessage.MessageLevel messageLevel = consoleMessage.messageLevel();
				if (messageLevel != null) {
					// Level ordinal and name are read only for logging, and only when the level is
					// non-null.
					levelOrdinal = messageLevel.ordinal();
					levelName = messageLevel.name();
					if (DEBUG) Logger.logDebugTagged(TAG, "int levelOrdinal = " + levelOrdinal + " String levelName = " + levelName);
				}

				lineNumber = consoleMessage.lineNumber();
				message = consoleMessage.message();
				sourceId = consoleMessage.sourceId();
				if (DEBUG) Logger.logDebugTagged(TAG, "int lineNumber = " + lineNumber + " String message = " + message + " sourceId = " + sourceId);
			}
			bRet = super.onConsoleMessage(consoleMessage);
			return bRet;
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			if (DEBUG) Logger.logDebugTagged(TAG, "CustomViewCallback callback = " + callback);
			// save current screen settings
			savedOrientation = activity.getRequestedOrientation();
			FrameLayout decor = (FrameLayout)activity.getWindow().getDecorView();
			fullscreenContainer = new FullscreenContainer(activity);
			fullscreenContainer.addView(view, FULL_LAYOUT);
			decor.addView(fullscreenContainer, FULL_LAYOUT);
			customView = view;
			AppUtils.configureWebView(webView, true);
			// Hide the status bar.
			setFullscreenFlag(true);
			customViewCallback = callback;
			// Unlike the three-argument variant, no page-requested orientation is applied.
			activity.setRequestedOrientation(savedOrientation);
			super.onShowCustomView(view, callback);
		}
	}

}
