/*
 * Shows a web-based chat inside a container view owned by MainActivity. It creates and configures
 * WebViews only when needed, and tears them down when the mode changes or the chat is closed
 * natively. The public show methods all go through showUrl, which adds and configures the first
 * WebView and then loads into the current one. Popups opened by the page are stacked as more
 * WebViews in the same container, and the webView field is moved to the newest or, on close, to
 * the one below. ChatWebViewClient routes non-web schemes and off-site links to other apps.
 * ChatChromeClient handles popups, fullscreen video, the image chooser and marker alerts,
 * reporting through two listener interfaces.
 */
package com.dalmelio.mobile;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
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

import java.io.File;

import prefs.AppPreferences;

import app.helper.AppUtils;
import app.helper.Logger;
import app.helper.StringUtils;
import app.helper.ViewUtils;
import app.support.AppUrlMapper;

import com.dalmelio.mobile.app.BaseApplication;
import com.dalmelio.mobile.view.CustomWebView;
import com.dalmelio.mobile.web.AndroidBridge;

import org.json.JSONObject;

public class ChatbotWebView {
    /**
     * Read once when the class loads, so later changes to Logger verbosity do not turn this
     * logging or WebView remote debugging on or off.
     */
    private static final boolean debugEnabled = Logger.isVerbose();
    /**
     * One shared MATCH_PARENT params object, used both for the custom view inside
     * FullscreenContainer and for that container inside the decor view.
     */
    private static final FrameLayout.LayoutParams fullScreenParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    protected MainActivity activity;
    protected ViewGroup container;
    /**
     * The topmost WebView in the container. It is null until showUrl creates one and again after
     * removeAllWebViews, so runJavascript checks it before use.
     */
    protected CustomWebView webView;
    /**
     * Pending chooser callbacks: the first receives a single Uri and the second a Uri array.
     * startFileChooser answers any earlier pending one with null before replacing it, so at most
     * one request is outstanding.
     */
    protected ValueCallback fileUploadCallback;
    protected ValueCallback fileUploadCallbackMulti;
    /**
     * Process-wide preferences singleton; only the memberId key is read here, to build the intro
     * URL.
     */
    private AppPreferences sessionStore = AppPreferences.getInstance();
    private ChatWebViewClient webViewClient;
    private ChatChromeClient chromeClient;
    /**
     * Compared by showStartUrl: moving to a different mode string discards every WebView, while
     * the same mode reuses the existing stack.
     */
    private String webViewMode = "CHATBOT";
    private boolean pendingFlag = false;
    private boolean closeWithNative = false;
    private boolean opening;
    /**
     * Holds the last URI handed to the page; it is kept after the callback is cleared.
     */
    private Uri resultPhotoUri;
    private Uri[] resultPhotoUris;
    /**
     * Non-null only while a page's fullscreen view is shown. onHideCustomView uses it as its
     * guard, and setFullscreen uses it to pick the view whose system UI is reset.
     */
    private View customView;
    private FrameLayout contentFrame;
    private FrameLayout customViewContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;
    protected PageProgressListener progressListener;
    protected ChatEventListener chatListener;
    /**
     * Requested orientation captured when fullscreen starts, so onHideCustomView can put it back.
     */
    private int savedOrientation;
    /**
     * Set only by showStartUrlWithData; cleared by showStartUrl, closeChat and dismissChat.
     */
    private JSONObject extraJson;

    private DownloadListener downloadListener = new DownloadListener() {
        // Downloads are not saved by the WebView. The URL is handed to whatever app handles
        // ACTION_VIEW for it.
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            if (ChatbotWebView.debugEnabled) {
                Logger.logError("ChatbotWebViewContentView", "String url = " + url
                        + " userAgent = " + userAgent
                        + " contentDisposition = " + contentDisposition
                        + " mimetype = " + mimetype
                        + " long contentLength = " + contentLength);
            }

            // A missing handler app or a URL that cannot be parsed ends up in the catch, so a
            // download link never crashes the activity.
            try {
                Intent downloadIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(downloadIntent);
                // Zero animation resources suppress the transition when the external app opens.
                activity.overridePendingTransition(0, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Only stores references; no WebView exists until showUrl or onCreateWindow creates one.
     */
    public ChatbotWebView(MainActivity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
    }

    /**
     * Applied to the first WebView and to every popup from onCreateWindow. If the application
     * context is not a BaseApplication it returns before any setting, bridge or client is
     * attached, leaving that WebView unconfigured.
     */
    private void configureWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        if (debugEnabled) {
            // A static switch, so remote content debugging applies to every WebView in the
            // process, not just this one.
            WebView.setWebContentsDebuggingEnabled(true);
        }

        Context appContext = activity.getApplicationContext();
        BaseApplication app = null;
        if (appContext instanceof BaseApplication) {
            app = (BaseApplication) appContext;
        }
        if (app == null) {
            return;
        }

        File fCache = app.getDir("databases", Context.MODE_PRIVATE);
        String appFilePath = fCache.getPath();

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        WebSettings settings = webView.getSettings();
        // The app tag is appended here and appended again in onPageStarted if a page start finds
        // it missing.
        settings.setUserAgentString(AppUtils.appendAppTag(settings.getUserAgentString()));
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setLightTouchEnabled(false);
        // Together with the next line, this lets page scripts call window.open; each such request
        // reaches ChatChromeClient.onCreateWindow, which stacks a new WebView.
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setUseWideViewPort(true);

        // Pages loaded from file URLs may not read other files or other origins, even though
        // general file access is enabled below.
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccessFromFileURLs(false);

        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDatabaseEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);

        // CookieManager is a process-wide singleton, so accepting cookies here affects all
        // WebViews in the app, while third-party cookies are enabled per WebView.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        cookieManager.setAcceptThirdPartyCookies(webView, true);

        // Page scripts reach AndroidBridge as window.Android. Each configured WebView, popups
        // included, gets its own bridge instance bound to the same activity.
        webView.addJavascriptInterface(new AndroidBridge(activity), "Android");
        webView.setDownloadListener(downloadListener);
        // Every call builds fresh clients and overwrites these two fields, so they always refer to
        // the clients of the most recently configured WebView.
        webView.setWebViewClient(webViewClient = new ChatWebViewClient());
        webView.setWebChromeClient(chromeClient = new ChatChromeClient());
        webView.setBackgroundResource(R.drawable.bg_web);

        // With splitting off, a multi-touch gesture is not divided among sibling views in this
        // WebView.
        webView.setMotionEventSplittingEnabled(false);

        // The same helper is called with true when a fullscreen view appears and with false when
        // it goes away, so false is the normal inline state.
        AppUtils.configureWebView(webView, false);

    }

    /**
     * Order matters: the progress indicator and container are shown and the listener is notified
     * before the page loads. A WebView is created only when the container is empty, so with popups
     * stacked the URL loads into the topmost one, not the base.
     */
    private void showUrl(String url) {
        if (debugEnabled) {
            Logger.logDebugObjects("ChatbotWebViewContentView", "showUrl ", " mWebViewMode = ", webViewMode, " url = ", url);
        }

        activity.setProgressVisible(true);
        ViewUtils.showView(container);
        if (chatListener != null) {
            chatListener.onChatShown();
        }

        // hasWebView counts any child of the container, so a non-WebView child alone would skip
        // creation and leave webView null.
        if (!hasWebView()) {
            addWebBrowser();
            configureWebView(webView);
        }

        webView.loadUrl(url);
    }

    /**
     * Adds a new CustomWebView on top of the container and makes it current. The caller must
     * configure it before loading anything.
     */
    private void addWebBrowser() {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView = new CustomWebView(activity);
        webView.setFromTag("ChatbotWebViewContentView").setFromMethodTag("addWebBrowser");
        container.addView(webView, layoutParams);
    }

    private String getIntroUrl() {
        // The stored memberId is concatenated into the query as is, without encoding.
        return "https://aro.example:10002/madr/intro.nse?k=" + StringUtils.orEmpty(sessionStore.getString("memberId"));
    }

    /**
     * Opens a system chooser limited to openable image content. Request code 11 must match the
     * check in handleActivityResult, which only runs if the activity forwards its results.
     */
    private void launchImagePicker() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(i, "이미지 선택"), 11);
    }

    /**
     * Pops children from last to first, destroying WebViews and recycling every child, then drops
     * the webView reference so runJavascript becomes a no-op.
     */
    private void removeAllWebViews() {
        if (container == null) {
            return;
        }
        int webViewCount = container.getChildCount();
        if (debugEnabled) {
            Logger.logInfo("ChatbotWebViewContentView", " count = " + webViewCount);
        }

        if (webViewCount > 0) {
            while (container.getChildCount() > 0) {
                int childCount = container.getChildCount();
                View childView = container.getChildAt(childCount - 1);
                // The child is detached first, so destroyChildWebView sees a null parent and does
                // not try to remove it a second time.
                container.removeView(childView);

                destroyChildWebView(childView);
                ViewUtils.recycleView(childView);
            }
        }

        webView = null;

    }

    /**
     * Sets or clears FLAG_FULLSCREEN (0x400) in the window flags; clearing uses flags & ~0x400, so
     * all other flag bits are kept. setAttributes is needed for the change to take effect.
     */
    private void setFullscreen(boolean enabled) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        if (enabled) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= (~bits);
            // onHideCustomView calls this before nulling customView, so on exit from video the
            // custom view's system UI flags are reset.
            if (customView != null) {
                customView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            } else {
                contentFrame.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
        win.setAttributes(winParams);
    }

    /**
     * When true, closeChat destroys every WebView. When false, closeChat instead asks the page to
     * close itself and keeps the views. dismissChat removes them only when this is true.
     */
    public void setCloseWithNative(boolean withNative) {
        closeWithNative = withNative;
    }

    /** Told just before the chat window is opened. */
    public void setOpening(boolean opening) {
        this.opening = opening;
    }

    public void setProgressListener(PageProgressListener listener) {
        progressListener = listener;
    }

    public void setChatListener(ChatEventListener listener) {
        chatListener = listener;
    }

    /**
     * Changes visibility only. Unlike closeChat and dismissChat, no listener is notified and the
     * progress indicator is untouched.
     */
    public void setContainerVisible(boolean visible) {
        if (visible) {
            ViewUtils.showView(container);
        } else {
            ViewUtils.hideView(container);
        }
    }

    /**
     * nextMode must not be null, because equals is called on it. For example, if the mode is
     * "CHATBOT" and showIntroPage passes "", the strings differ, so the whole stack is destroyed
     * and showUrl builds a fresh WebView.
     */
    public void showStartUrl(String nextMode, String startUrl) {
        if (debugEnabled) {
            Logger.logDebugObjects("ChatbotWebViewContentView", "showStartUrl ", " prev Mode = ", webViewMode, " current Mode = ", nextMode);
        }

        if (!nextMode.equals(webViewMode)) {
            removeAllWebViews(); // 페이지가 바뀌면 webview 모두 제거
        }

        webViewMode = nextMode;
        // Cleared so that data from an earlier showStartUrlWithData call does not survive into a
        // plain start.
        extraJson = null;
        showUrl(startUrl);
    }

    /**
     * Same flow as showStartUrl, but keeps the given JSON in extraJson until the next close,
     * dismiss or plain start.
     */
    public void showStartUrlWithData(String nextMode, String startUrl, JSONObject extraData) {
        if (debugEnabled) {
            Logger.logDebugObjects("ChatbotWebViewContentView", "showStartUrl ", " prev Mode = ", webViewMode, " current Mode = ", nextMode);
        }

        if (!nextMode.equals(webViewMode)) {
            removeAllWebViews();
        }

        webViewMode = nextMode;
        extraJson = extraData;
        showUrl(startUrl);
    }

    /**
     * Uses the empty mode, so coming from any other mode always rebuilds the WebViews, while a
     * repeated intro reuses them.
     */
    public void showIntroPage() {
        showStartUrl("", getIntroUrl());
    }

    /**
     * Counts any child view and assumes container is non-null.
     */
    public boolean hasWebView() {
        return container.getChildCount() > 0;
    }

    /**
     * The container is hidden first. With closeWithNative false, the page's own
     * closeChatFromNative function is run and the WebViews stay for reuse; with it true, they are
     * destroyed. Both listeners are then notified.
     */
    public void closeChat() {
        ViewUtils.hideView(container);

        if (closeWithNative == false) {
            // runJavascript does nothing if no WebView exists, so closing before anything was
            // shown runs no script.
            runJavascript("javascript:closeChatFromNative();");
        } else {
            removeAllWebViews();
        }

        // notify progress is finished
        activity.setProgressVisible(false);

        if (chatListener != null) {
            chatListener.onChatClosed();
        }

        if (progressListener != null) {
            progressListener.onDismissed();
        }

        if (debugEnabled) {
            Logger.logDebugObjects("ChatbotWebViewContentView", "showUrl ", " mWebViewMode = ", webViewMode);
        }

        // clear extra data
        extraJson = null;
    }

    /**
     * Never runs page script. Views are destroyed only when preserveWebView is false and
     * closeWithNative is true; for example, (false, true) destroys them, while closeWithNative
     * false keeps them whatever preserveWebView is.
     */
    public void dismissChat(boolean preserveWebView) {
        ViewUtils.hideView(container);

        if (preserveWebView == false && closeWithNative == true) {
            removeAllWebViews();
        }

        // notify progress is finished
        activity.setProgressVisible(false);

        if (chatListener != null) {
            chatListener.onChatClosed();
        }

        if (progressListener != null) {
            progressListener.onDismissed();
        }

        if (debugEnabled) {
            Logger.logDebugObjects("ChatbotWebViewContentView", "showUrl ", " mWebViewMode = ", webViewMode);
        }

        // clear extra data
        extraJson = null;
    }

    /**
     * Both INVISIBLE and GONE count as not visible.
     */
    public boolean isContainerVisible() {
        return container.getVisibility() == View.VISIBLE;
    }

    /**
     * Must be forwarded from the activity's result handling; only request code 11 is handled. On
     * RESULT_OK the single callback, if present, takes priority over the array one. Any other
     * result code answers the pending callback with null. With RESULT_OK but null data, neither
     * callback is answered and it stays pending until startFileChooser replaces it.
     */
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (11 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                if (data != null) {
                    if (fileUploadCallback != null) {
                        Uri dataUri = null;
                        // getData may be null, in which case the single callback receives null.
                        if (data.getData() != null) {
                            dataUri = data.getData();
                        }
                        if (debugEnabled) {
                            Logger.logDebugObjects("ChatbotWebViewContentView", "onActivityResult dataUri = ", dataUri);
                        }
                        resultPhotoUri = dataUri;
                        if (debugEnabled) {
                            Logger.logDebugObjects("ChatbotWebViewContentView", "onActivityResult mFileUploadCallbackFirst mResultPhotoPath = ", resultPhotoUri);
                        }

                        fileUploadCallback.onReceiveValue(resultPhotoUri);
                        fileUploadCallback = null;

                    } else if (fileUploadCallbackMulti != null) {
                        Uri[] dataUris = null;

                        // Only the one data string is used, so a multi-item selection still yields
                        // a one-element array. If parsing throws, dataUris stays null and the page
                        // receives null.
                        try {
                            Uri target = Uri.parse(data.getDataString());
                            if (debugEnabled) {
                                Logger.logDebugObjects("ChatbotWebViewContentView", "onActivityResult mFileUploadCallbackSecond target = ", target);
                            }

                            dataUris = new Uri[]{target};
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        if (debugEnabled) {
                            Logger.logDebugObjects("ChatbotWebViewContentView", "onActivityResult dataUris = ", dataUris);
                        }
                        resultPhotoUris = dataUris;

                        if (debugEnabled) {
                            Logger.logDebugObjects("ChatbotWebViewContentView", "onActivityResult mFileUploadCallbackSecond mResultPhotoPaths = ", resultPhotoUris);
                        }

                        fileUploadCallbackMulti.onReceiveValue(resultPhotoUris);
                        // Cleared after one use, so a later result cannot answer the same request
                        // twice.
                        fileUploadCallbackMulti = null;

                    }
                }
            } else {
                // Only one callback gets null here; the single one wins when both are set.
                if (null != fileUploadCallback) {
                    fileUploadCallback.onReceiveValue(null);
                    fileUploadCallback = null;
                } else if (null != fileUploadCallbackMulti) {
                    fileUploadCallbackMulti.onReceiveValue(null);
                    fileUploadCallbackMulti = null;
                }
            }
        }
    }

    /**
     * Returns true when the back press is consumed. A visible chat is always closed rather than
     * stepped back through its web history.
     */
    public boolean handleBackPress() {
        if (isContainerVisible()) {
            closeChat();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Either argument may be null; onShowFileChooser passes only the array callback. Pending
     * callbacks are answered with null before being replaced, so the WebView is never left waiting
     * on an orphaned request.
     */
    protected void startFileChooser(ValueCallback uploadFile, ValueCallback uploadFiles) {
        if (fileUploadCallback != null) {
            fileUploadCallback.onReceiveValue(null);
            fileUploadCallback = null;
        }
        fileUploadCallback = uploadFile;

        if (fileUploadCallbackMulti != null) {
            fileUploadCallbackMulti.onReceiveValue(null);
            fileUploadCallbackMulti = null;
        }
        fileUploadCallbackMulti = uploadFiles;

        launchImagePicker();
    }

    /**
     * The parent is only logged and the view is not detached here, so callers remove it from its
     * parent first. clearCache(true) also deletes disk files, and the WebView cache is shared by
     * all WebViews in the app.
     */
    protected void destroyWebView(WebView webView) {
        ViewParent vParent = webView.getParent();
        if (debugEnabled) {
            Logger.logDebugTagged("ChatbotWebViewContentView", "viewParent = " + vParent);
        }

        webView.removeAllViews();
        webView.clearHistory();
        webView.clearCache(true);
        webView.clearFormData();
        webView.destroy();

    }

    /**
     * Views that are not WebViews are ignored. A WebView still attached is removed from container
     * before it is destroyed.
     */
    protected void destroyChildWebView(View childView) {
        if (childView instanceof WebView) {
            WebView webView = (WebView) childView;
            ViewParent vParent = webView.getParent();
            if (debugEnabled) {
                Logger.logDebugTagged("ChatbotWebViewContentView", "viewParent = " + vParent);
            }

            if (vParent != null) {
                container.removeView(webView);
            }

            destroyWebView(webView);
        }
    }

    /**
     * Scripts run as javascript: URLs through loadUrl on the topmost WebView; with no WebView this
     * is a no-op.
     */
    public void runJavascript(String js) {
        if (webView == null) {
            return;
        }
        webView.loadUrl(js);
    }

    /**
     * onChatShown fires on every showUrl, even into an existing WebView. onNativeAction fires for
     * the main-action alert marker. onChatClosed fires from both closeChat and dismissChat.
     */
    public interface ChatEventListener {
        void onChatShown();

        void onNativeAction(String actionCode);

        void onChatClosed();
    }

    /**
     * onProgress gets 0–100 values from onProgressChanged, onPageLoaded comes from onPageFinished,
     * and onDismissed from closeChat and dismissChat.
     */
    public interface PageProgressListener {
        void onProgress(int progress);

        void onPageLoaded();

        void onDismissed();
    }

    /**
     * Black backdrop for fullscreen video. Because onTouchEvent always returns true, touches that
     * the video view does not take are consumed here and never reach app views under it in the
     * decor.
     */
    private static class FullscreenContainer extends FrameLayout {
        public FullscreenContainer(Context context) {
            super(context);
            setBackgroundColor(context.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }
    }

    /**
     * Most overrides only log and delegate; the behaviour lives in onPageStarted, onPageFinished
     * and shouldOverrideUrlLoading.
     */
    private class ChatWebViewClient extends WebViewClient {

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            if (debugEnabled) {
                Logger.logDebugTagged("ChatbotWebViewContentView", "String url = " + url + " boolean isReload = " + isReload);
            }

            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            if (debugEnabled) {
                Logger.logDebugTagged("ChatbotWebViewContentView", "Message dontResend = " + dontResend + " resend = " + resend);
            }

            super.onFormResubmission(view, dontResend, resend);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            if (debugEnabled) {
                Logger.logDebugTagged("ChatbotWebViewContentView", "String url = " + url);
            }

            super.onLoadResource(view, url);
        }

        /**
         * The listener is told after the base call, and the cookie sync pushes cookies from the
         * finished page to persistent storage.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            if (debugEnabled) {
                Logger.logDebugTagged("ChatbotWebViewContentView", "String url = " + url);
            }

            super.onPageFinished(view, url);

            if (progressListener != null) {
                progressListener.onPageLoaded();
            }

            CookieSyncManager.getInstance().sync();
        }

        /**
         * Re-applies the app tag each time a page starts, writing the setting only when
         * appendAppTag returns a different string.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (debugEnabled) {
                Logger.logDebugTagged("ChatbotWebViewContentView", "String url = " + url + " Bitmap favicon = " + favicon);
            }

            {
                final WebSettings webSettings = view.getSettings();
                String userAgent = webSettings.getUserAgentString();
                String newUA = AppUtils.appendAppTag(userAgent);
                if (!newUA.equals(userAgent)) {
                    webSettings.setUserAgentString(newUA);
                }
            }

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (debugEnabled) {
                Logger.logDebugTagged("ChatbotWebViewContentView", "int errorCode = " + errorCode + " String description = " + description + " String failingUrl = " + failingUrl);
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        /**
         * The base implementation cancels the request, so pages that need HTTP authentication do
         * not load.
         */
        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            if (debugEnabled) {
                Logger.logDebugTagged("ChatbotWebViewContentView", "HttpAuthHandler handler = " + handler + " String host = " + host + " String realm = " + realm);
            }

            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        @Override
        public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
            super.onReceivedLoginRequest(view, realm, account, args);
        }

        /**
         * The base implementation cancels the load, so a page with a certificate error is not
         * shown.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if (debugEnabled) {
                Logger.logDebugTagged("ChatbotWebViewContentView", "SslErrorHandler handler = " + handler + " SslError error = " + error);
            }
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            if (debugEnabled) {
                Logger.logDebugTagged("ChatbotWebViewContentView", "float oldScale = " + oldScale + " newScale = " + newScale);
            }

            super.onScaleChanged(view, oldScale, newScale);
        }

        @Override
        public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
            if (debugEnabled) {
                Logger.logDebugTagged("ChatbotWebViewContentView", "Message cancelMsg = " + cancelMsg + " continueMsg = " + continueMsg);
            }

            super.onTooManyRedirects(view, cancelMsg, continueMsg);
        }

        @Override
        public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
            if (debugEnabled) {
                Logger.logDebugTagged("ChatbotWebViewContentView", "KeyEvent event = " + event);
            }

            super.onUnhandledKeyEvent(view, event);
        }

        /**
         * Returning the base result lets the WebView fetch every resource from the network itself.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (debugEnabled) {
                Logger.logDebugTagged("ChatbotWebViewContentView", "String url = " + url);
            }

            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            if (debugEnabled) {
                Logger.logDebugTagged("ChatbotWebViewContentView", "KeyEvent event = " + event);
            }
            return super.shouldOverrideKeyEvent(view, event);
        }

        /**
         * Checks run in order and the first match wins; returning true stops the WebView from
         * loading the URL. Links to the app's own servers, and schemes not matched here, fall
         * through to the default so they load in place.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (debugEnabled) {
                Logger.logDebugTagged("ChatbotWebViewContentView", "String url = " + url);
            }

            // For example, an event link ending in "#Intent;scheme=rest" keeps only "rest",
            // because 14 is the length of the marker. If the marker is absent, indexOf gives -1
            // and the cut starts at index 13.
            if (null != url && url.startsWith("intent://") && url.contains("scene?page=eventAnyPage")) {
                try {
                    url = url.substring(url.indexOf("Intent;scheme=") + 14);
                    Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivity(browser);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            } else if (null != url && url.startsWith("market")) {
                try {
                    Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivity(browser);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            } else if (null != url && url.startsWith("intent")) {
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    String dataString = intent.getDataString();
                    Intent browser = new Intent(Intent.ACTION_VIEW);
                    browser.setData(Uri.parse(dataString));
                    activity.startActivity(browser);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();

                    try {
                        //앱 인터셉트가 없으면 마켓으로 이동
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        Intent browser = new Intent(Intent.ACTION_VIEW);
                        browser.setData(Uri.parse("market://details?id=" + intent.getPackage()));
                        activity.startActivity(browser);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                return true;
            } else if (null != url && url.startsWith("tel:")) {
                // ACTION_DIAL only opens the dialer with the number filled in; no call is placed.
                Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                try {
                    activity.startActivity(dial);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            } else if (null != url && url.startsWith("http") && !url.startsWith(AppUrlMapper.getServerUrl() + "/")
                    && !url.startsWith("https://aro.example:10002/")) {
                // 브리지가 있는 챗봇 웹뷰와 그 팝업에는 쇼핑몰 서버와 챗봇 서버의 페이지만 열고, 다른 사이트는 브라우저로 연다.
                activity.openBrowser(url);
                return true;
            }

            // The default is used for everything left, including the app's own pages.
            boolean result = super.shouldOverrideUrlLoading(view, url);
            if (debugEnabled) {
                Logger.logDebugTagged("ChatbotWebViewContentView", "String result = " + result);
            }
            return result;
        }
    }

    /**
     * Besides the chrome callbacks, it acts as the MediaPlayer completion and error listener; both
     * of those end the fullscreen video view.
     */
    private class ChatChromeClient extends WebChromeClient implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
        public ChatChromeClient() {}

        @Override
        public Bitmap getDefaultVideoPoster() {
            if (debugEnabled) {
                Logger.logDebugTagged("ChatbotWebViewContentView", "");
            }
            return super.getDefaultVideoPoster();
        }

        @Override
        public View getVideoLoadingProgressView() {
            if (debugEnabled) {
                Logger.logDebugTagged("ChatbotWebViewContentView", "");
            }

            return super.getVideoLoadingProgressView();
        }

        @Override
        public void getVisitedHistory(ValueCallback<String[]> callback) {
            if (debugEnabled) {
                Logger.logDebugTagged("ChatbotWebViewContentView", "ValueCallback<String[]> callback = " + callback);
            }

            super.getVisitedHistory(callback);
        }

        /**
         * Always pops the topmost child, whichever window asked to close, and only when more than
         * one child exists, so the base WebView survives a window.close. For example, with three
         * children index 2 is removed and index 1 becomes current. If the new top is not a
         * CustomWebView, the popped child is left undestroyed and webView is unchanged.
         */
        @Override
        public void onCloseWindow(WebView window) {
            if (debugEnabled) {
                Logger.logDebugTagged("ChatbotWebViewContentView", "");
            }

            super.onCloseWindow(window);

            ViewGroup container = ChatbotWebView.this.container;
            int count = container.getChildCount();
            if (count > 1) {
                int prevIndex = count - 1;
                View lastChild = container.getChildAt(prevIndex);
                container.removeViewAt(prevIndex);

                View topView = container.getChildAt(container.getChildCount() - 1);
                if (topView instanceof CustomWebView) {
                    ChatbotWebView.this.webView = (CustomWebView) topView;
                    if (lastChild instanceof WebView) {
                        // lastChild is already detached, so destroyChildWebView skips its own
                        // removal and only destroys it.
                        destroyChildWebView(lastChild);
                    }
                    ViewUtils.recycleView(lastChild);
                }
            }
        }

        /**
         * Stopping the player and calling onHideCustomView returns the app from fullscreen video
         * to the normal page.
         */
        @Override
        public void onCompletion(MediaPlayer mp) {
            mp.stop();
            onHideCustomView();
        }

        @Override
        public void onConsoleMessage(String message, int lineNumber, String sourceID) {
            if (debugEnabled) {
                Logger.logDebugTagged("ChatbotWebViewContentView", "String message = " + message + " int lineNumber = " + lineNumber + " String sourceID = " + sourceID);
            }
            super.onConsoleMessage(message, lineNumber, sourceID);
        }

        /**
         * Every request gets a new stacked WebView, whatever isDialog or isUserGesture say; the
         * hit test result is only logged. The new view is configured, made current and added on
         * top before the transport hands it to the WebView, and sendToTarget completes the
         * handoff.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            if (debugEnabled) {
                Logger.logDebugTagged("ChatbotWebViewContentView",
                        "boolean isDialog = " + isDialog + " boolean isUserGesture = " + isUserGesture + " Message resultMsg = " + resultMsg);
            }

            WebView.HitTestResult hitTestResult = view.getHitTestResult();
            if (hitTestResult != null) {
                int type = hitTestResult.getType();
                String extra = hitTestResult.getExtra();
                if (debugEnabled) {
                    Logger.logDebugObjects("ChatbotWebViewContentView", "int type = ", type + " data = ", extra);
                }
            }

            CustomWebView newWebView;

            newWebView = new CustomWebView(ChatbotWebView.this.activity);
            newWebView.setFromTag("ChatbotWebViewContentView").setFromMethodTag("onCreateWindow");
            configureWebView(newWebView);
            ChatbotWebView.this.webView = newWebView;

            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            ChatbotWebView.this.container.addView(ChatbotWebView.this.webView, layoutParams);

            // The message from the WebView carries a WebViewTransport in obj, which receives the
            // view that will show the new window.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();

            if (debugEnabled) {
                Logger.logDebugTagged("ChatbotWebViewContentView", "onCreateWindow");
            }

            return true;
        }

        /**
         * Returning false makes MediaPlayer also call onCompletion. That second onHideCustomView
         * call returns at once because customView is already null.
         */
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            mp.stop();
            onHideCustomView();
            return false;
        }

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota,
                                            WebStorage.QuotaUpdater quotaUpdater) {
            if (debugEnabled) {
                Logger.logDebugTagged("ChatbotWebViewContentView",
                        "String url = " + url + " String databaseIdentifier = " + databaseIdentifier
                                + " long quota = " + quota + " long estimatedDatabaseSize = " + estimatedDatabaseSize
                                + " long totalQuota = " + totalQuota + " String QuotaUpdater = " + quotaUpdater);
            }

            super.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
        }

        @Override
        public void onGeolocationPermissionsHidePrompt() {
            if (debugEnabled) {
                Logger.logDebugTagged("ChatbotWebViewContentView", "");
            }
            super.onGeolocationPermissionsHidePrompt();
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            if (debugEnabled) {
                Logger.logDebugTagged("ChatbotWebViewContentView", "String origin = " + origin + " Callback callback = " + callback);
            }

            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        /**
         * Order matters: fullscreen is cleared while customView is still set, the overlay is
         * removed from the decor, orientation and inline mode are restored, and only then is the
         * page told through the callback. The null guard makes repeated calls harmless.
         */
        @Override
        public void onHideCustomView() {
            if (debugEnabled) {
                Logger.logDebugTagged("ChatbotWebViewContentView", "");
            }

            if (customView == null) {
                return;
            }

            setFullscreen(false);
            FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
            decor.removeView(customViewContainer);

            customViewContainer = null;

            activity.setRequestedOrientation(savedOrientation);

            AppUtils.configureWebView(webView, false);
            customView = null;
            customViewCallback.onCustomViewHidden();
        }

        /**
         * The markers are found anywhere in the alert text, and the no-session marker is checked
         * first. A matched alert is confirmed without showing a dialog; other messages get the
         * default dialog.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            if (debugEnabled) {
                Logger.logDebugTagged("ChatbotWebViewContentView",
                        "String url = " + url + " String message = " + message + " JsResult result = " + result);
            }
            if (null != message) {
                if (message.indexOf("exampleapp://aroweb?action=no-session") >= 0) {
                    result.confirm();
                    // The mode changes to "", so unless the intro is already showing,
                    // removeAllWebViews destroys the very WebView that raised this alert. The
                    // alert result is confirmed before that happens.
                    showIntroPage();
                    return true;

                } else if (message.indexOf("exampleapp://aroweb?action=main") >= 0) {
                    result.confirm();
                    if (null != chatListener) {
                        String actionCode = "exampleapp://aroweb?action=main";
                        chatListener.onNativeAction(actionCode);
                    }
                    return true;

                }
            }

            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
            if (debugEnabled) {
                Logger.logDebugTagged("ChatbotWebViewContentView",
                        "String url = " + url + " String message = " + message + " JsResult result = " + result);
            }
            return super.onJsBeforeUnload(view, url, message, result);
        }

        /**
         * Confirm and prompt dialogs are left entirely to the base implementation.
         */
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            if (debugEnabled) {
                Logger.logDebugTagged("ChatbotWebViewContentView",
                        "String url = " + url + " String message = " + message + " JsResult result = " + result);
            }

            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            if (debugEnabled) {
                Logger.logDebugTagged("ChatbotWebViewContentView",
                        "String url = " + url + " String message = " + message
                                + " String defaultValue = " + defaultValue + " JsPromptResult result = " + result);
            }

            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public boolean onJsTimeout() {
            if (debugEnabled) {
                Logger.logDebugTagged("ChatbotWebViewContentView", "");
            }
            return super.onJsTimeout();
        }

        /**
         * Progress is reported for whichever WebView loads, popups included, because every
         * configured WebView shares this client type.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            if (debugEnabled) {
                Logger.logDebugTagged("ChatbotWebViewContentView", "int newProgress = " + newProgress);
            }

            if (progressListener != null) {
                progressListener.onProgress(newProgress);
            }
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            if (debugEnabled) {
                Logger.logDebugTagged("ChatbotWebViewContentView", "Bitmap icon = " + icon);
            }
            super.onReceivedIcon(view, icon);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (debugEnabled) {
                Logger.logDebugTagged("ChatbotWebViewContentView", "String title = " + title);
            }
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
            if (debugEnabled) {
                Logger.logDebugTagged("ChatbotWebViewContentView", "String url = " + url + " boolean precomposed = " + precomposed);
            }
            super.onReceivedTouchIconUrl(view, url, precomposed);
        }

        @Override
        public void onRequestFocus(WebView view) {
            if (debugEnabled) {
                Logger.logDebugTagged("ChatbotWebViewContentView", "");
            }
            super.onRequestFocus(view);
        }

        /**
         * The page's view is wrapped in a FullscreenContainer on the decor view so it covers all
         * app content. The orientation saved on entry is applied again, so this variant leaves
         * orientation unchanged.
         */
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            if (debugEnabled) {
                Logger.logDebugTagged("ChatbotWebViewContentView", "CustomViewCallback callback = " + callback);
            }

            savedOrientation = activity.getRequestedOrientation();

            // The cast assumes the window's decor view is a FrameLayout.
            FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();

            customViewContainer = new FullscreenContainer(activity);
            customViewContainer.addView(view, fullScreenParams);

            decor.addView(customViewContainer, fullScreenParams);

            customView = view;

            AppUtils.configureWebView(webView, true);

            setFullscreen(true);
            customViewCallback = callback;
            activity.setRequestedOrientation(savedOrientation);

            super.onShowCustomView(view, callback);

        }

        /**
         * The chooser parameters are ignored; every request opens the image picker and uses the
         * array callback slot. Returning true means this class now owns the callback and must
         * answer it.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback filePathCallback, FileChooserParams fileChooserParams) {
            if (debugEnabled) {
                Logger.logDebugObjects("ChatbotWebViewContentView", "5.0+ onShowFileChooser webView = ", webView, " filePathCallback = ", filePathCallback, " fileChooserParams = ", fileChooserParams);
            }

            startFileChooser(null, filePathCallback);
            return true;
        }

        /**
         * Only logs the level, line, text and source; the return value comes from the base
         * implementation.
         */
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            if (debugEnabled) {
                Logger.logDebugTagged("ChatbotWebViewContentView", "ConsoleMessage consoleMessage = " + consoleMessage);
            }

            if (consoleMessage != null) {
                ConsoleMessage.MessageLevel messageLevel = consoleMessage.messageLevel();
                if (messageLevel != null) {
                    int levelOrdinal = messageLevel.ordinal();
                    String levelName = messageLevel.name();
                    if (debugEnabled) {
                        Logger.logDebugTagged("ChatbotWebViewContentView", "int levelOrdinal = " + levelOrdinal + " String levelName = " + levelName);
                    }
                }
                int lineNumber = consoleMessage.lineNumber();
                String message = consoleMessage.message();
                String sourceId = consoleMessage.sourceId();
                if (debugEnabled) {
                    Logger.logDebugTagged("ChatbotWebViewContentView", "int lineNumber = " + lineNumber + " String message = " + message + " sourceId = " + sourceId);
                }
            }

            return super.onConsoleMessage(consoleMessage);
        }

        /**
         * Callback to notify that the current page has entered full screen mode.
         * The host application should enter its own full screen mode, and hide
         * any views used to display the page content. The callback passed into
         * this method should be retained, and invoked to inform the page when
         * full screen mode is exited.
         *
         * @param view             The View which needs to be displayed.
         * @param requestedOrientation One of the possible orientation values defined in {@link ActivityInfo}
         * @param callback A callback interface that the client can use to notify when
         *                 done leaving fullscreen.
         */
        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            if (debugEnabled) {
                Logger.logDebugTagged("ChatbotWebViewContentView", "int requestedOrientation = " + requestedOrientation + " CustomViewCallback callback = " + callback);
            }

            // Saved before anything changes, so onHideCustomView restores the orientation the app
            // had before the page requested its own.
            savedOrientation = activity.getRequestedOrientation();

            FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();

            customViewContainer = new FullscreenContainer(activity);
            customViewContainer.addView(view, fullScreenParams);

            decor.addView(customViewContainer, fullScreenParams);

            customView = view;

            AppUtils.configureWebView(webView, true);

            setFullscreen(true);
            customViewCallback = callback;
            // Unlike the two-argument variant, this one applies the orientation the page asked for
            // while the video is fullscreen.
            activity.setRequestedOrientation(requestedOrientation);

            super.onShowCustomView(view, requestedOrientation, callback);
        }
    }
}
