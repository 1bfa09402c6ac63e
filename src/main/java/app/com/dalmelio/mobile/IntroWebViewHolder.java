/*
 * Shows one web page inside a container view that the caller supplies, building a new
 * CustomWebView on each showUrl call and setting it up with fixed settings and two inner callback
 * clients. The chrome client passes load progress, and the web view client passes page completion
 * and load errors, to optional listeners set through setPageListener and setErrorListener. Most
 * other callbacks only log when verbose logging is on and then fall through to the platform
 * default. destroy hides the container and removes every child, destroying each WebView, so it
 * must run before the holder is dropped.
 */
package com.dalmelio.mobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.ConsoleMessage;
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

import app.helper.AppUtils;
import app.helper.Logger;
import app.helper.ViewUtils;

import com.dalmelio.mobile.app.BaseApplication;
import com.dalmelio.mobile.view.CustomWebView;

/**
 * Holds the web views it creates inside a container it does not own; the activity supplies both
 * the context for new views and the application used during setup.
 */
public class IntroWebViewHolder {

    /**
     * Read once when the class initializes, so changing Logger verbosity later has no effect here;
     * it gates all logging and turning on web contents debugging.
     */
    private static final boolean debug = Logger.isVerbose();
    /**
     * Replaced each time configureWebView gets past its early returns, so it points at the client
     * of the most recent view.
     */
    private IntroWebViewClient webViewClient;
    private IntroChromeClient chromeClient;
    protected ViewGroup container;
    protected IntroActivity activity;
    /**
     * Only the most recently added view; earlier ones stay in the container until
     * removeAllWebViews clears them, and it is null after that.
     */
    protected CustomWebView webView;
    /**
     * Both listeners may be null and are read when each callback fires, so a listener set after
     * showUrl still gets later events.
     */
    protected PageListener pageListener;
    protected ErrorListener errorListener;

    /**
     * Stores references only; no view is created until showUrl.
     */
    public IntroWebViewHolder(IntroActivity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
    }


    /**
     * Makes the container visible and appends a new view that fills it; existing children are not
     * removed, so repeated calls stack views and the newest is drawn on top.
     */
    private void addWebView() {
        container.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams childLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView = new CustomWebView(activity);
        webView.setFromTag("IntroWebViewContentView").setFromMethodTag("addWebBrowser");
        container.addView(webView, childLayoutParams);
    }

    /**
     * Empties the container from the last index down, reading the child count again each pass;
     * with three children it removes indices 2, 1, then 0. Every child is detached and recycled,
     * but only WebView children are destroyed. If the container is null, the webView field is left
     * as it was.
     */
    private void removeAllWebViews() {
        if (container != null) {

            int count = container.getChildCount();
            if (debug) {
                Logger.logInfo("IntroWebViewContentView", "count = " + count);
            }

            if (count > 0) {
                while (container.getChildCount() > 0) {
                    int index = container.getChildCount() - 1;
                    View childView = container.getChildAt(index);
                    container.removeView(childView);
                    // Runs after the child is already detached, so removeWebView sees a null
                    // parent, skips a second removal and goes straight to destroying the view.
                    removeWebView(childView);
                    ViewUtils.recycleView(childView);
                }
            }
            webView = null;
        }
    }

    /**
     * Returns without changing anything when the view is null or the application context is not a
     * BaseApplication; in that case no clients are attached, so neither listener will ever be
     * called and the page loads with default settings.
     */
    private void configureWebView(WebView view) {
        if (view == null) {
            return;
        }

        if (debug) {
            // Static and process-wide, so it applies to every WebView in the app, not just this
            // one.
            WebView.setWebContentsDebuggingEnabled(true);
        }

        Context context = activity.getApplicationContext();
        BaseApplication application = null;
        if (context instanceof BaseApplication) {
            application = (BaseApplication) context;
        }
        if (application == null) {
            return;
        }

        // Creates the app's databases directory if it does not exist yet
        application.getDir("databases", Context.MODE_PRIVATE).getPath();
        // Every load goes to the network rather than using cached responses.
        int cacheMode = WebSettings.LOAD_NO_CACHE;

        view.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        WebSettings settings = view.getSettings();

        // The platform default user agent is passed through AppUtils.appendAppTag and written
        // back, so the result is built from whatever the device reports.
        String userAgent = settings.getUserAgentString();
        String appUserAgent = AppUtils.appendAppTag(userAgent);
        settings.setUserAgentString(appUserAgent);

        settings.setJavaScriptEnabled(true);

        // The assignment inside the call keeps each new client in its field while attaching it.
        view.setWebViewClient(webViewClient = (new IntroWebViewClient()));
        view.setWebChromeClient(chromeClient = (new IntroChromeClient()));

        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setLightTouchEnabled(false);
        // Together with the next setting this lets scripts ask for new windows, but onCreateWindow
        // defers to the default, which returns false, so no second window is opened.
        settings.setSupportMultipleWindows(true);

        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        settings.setLoadsImagesAutomatically(true);
        // Pages loaded from file URLs may not read other files or other origins, while plain file
        // access is allowed further down.
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccessFromFileURLs(false);

        settings.setCacheMode(cacheMode);
        settings.setDatabaseEnabled(true);

        view.setBackgroundResource(R.drawable.bg_web);
        settings.setDefaultTextEncodingName("UTF-8");

        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);

        view.setMotionEventSplittingEnabled(false);

        // Runs after all the settings above, so any setting it changes overrides the values set
        // here.
        AppUtils.configureWebView(view, false);

        // Focus is requested so key and text input go to the page without the user tapping it
        // first.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus(View.FOCUS_DOWN);

    }

    /**
     * Hides the container before tearing down its children; showUrl can be called again afterward
     * because addWebView makes the container visible again.
     */
    public void destroy() {
        ViewUtils.hideView(container);
        removeAllWebViews();
    }

    /**
     * Empty hooks for subclasses; nothing in this class calls them.
     */
    protected void onShown() {

    }

    protected void onHidden() {

    }

    /**
     * Parent and attachment state are only logged. Teardown clears child views, history, the cache
     * including disk files, and form data, and calls destroy last because the view must not be
     * used after that.
     */
    protected void destroyWebView(WebView view) {
        ViewParent viewParent = view.getParent();
        if (debug) {
            Logger.logDebugTagged("IntroWebViewContentView", "viewParent = " + viewParent);
        }

        boolean isAttachedToWindow = view.isAttachedToWindow();
        if (debug) {
            Logger.logDebugTagged("IntroWebViewContentView", "isAttachedToWindow = " + isAttachedToWindow);
        }

        view.removeAllViews();
        view.clearHistory();
        view.clearCache(true);
        view.clearFormData();
        view.destroy();
    }

    /**
     * Children that are not WebViews are ignored. The view is removed from the container only
     * while it still has a parent, then destroyed either way.
     */
    protected void removeWebView(View childView) {
        if (childView instanceof WebView) {
            WebView webView = (WebView) childView;
            ViewParent viewParent = webView.getParent();
            if (debug) {
                Logger.logDebugTagged("IntroWebViewContentView", "viewParent = " + viewParent);
            }
            if (viewParent != null) {
                container.removeView(webView);
            }
            destroyWebView(webView);
        }
    }

    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * Order matters: addWebView must run first so webView is not null, then setup, then the load.
     * If setup returns early the URL still loads with default settings, and any view from an
     * earlier call stays in the container under the new one.
     */
    public void showUrl(String url) {
        if (debug) {
            Logger.logDebugObjects("IntroWebViewContentView", "showUrl ", " url = ", url);
        }
        addWebView();
        configureWebView(webView);
        webView.loadUrl(url);
    }

    /**
     * Filled in by the two inner clients; progress values come straight from the chrome client,
     * usually 0 to 100.
     */
    public interface PageListener {
        void onProgress(int progress);

        /**
         * Called once for each onPageFinished callback, which can come before the listener's own
         * state expects it, so callers should tolerate repeats.
         */
        void onPageLoaded();
    }

    /**
     * Fired only from the four-argument onReceivedError callback; HTTP error responses and SSL
     * errors do not reach it.
     */
    public interface ErrorListener {
        void onLoadError();

    }

    /**
     * Mostly logs each callback and returns the default result; only onProgressChanged changes
     * anything, by forwarding progress. It also acts as a MediaPlayer completion and error
     * listener that stops the player and hides any custom view.
     */
    private class IntroChromeClient extends WebChromeClient implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

        public IntroChromeClient() {
            super();
        }


        public Bitmap getDefaultVideoPoster() {
            if (debug) {
                Logger.logDebugTagged("IntroWebViewContentView", "");
            }
            return super.getDefaultVideoPoster();
        }

        public View getVideoLoadingProgressView() {
            if (debug) {
                Logger.logDebugTagged("IntroWebViewContentView", "");
            }
            return super.getVideoLoadingProgressView();
        }

        public void getVisitedHistory(ValueCallback<String[]> callback) {
            if (debug) {
                Logger.logDebugTagged("IntroWebViewContentView", "ValueCallback<String[]> callback = " + callback);
            }
            super.getVisitedHistory(callback);
        }

        /**
         * Level, line, message and source are read only to be logged, each null check guarding the
         * read, and the default return value is passed on unchanged.
         */
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            if (debug) {
                Logger.logDebugTagged("IntroWebViewContentView", "ConsoleMessage consoleMessage = " + consoleMessage);
            }
            if (consoleMessage != null) {

                ConsoleMessage.MessageLevel messageLevel = consoleMessage.messageLevel();
                if (messageLevel != null) {
                    int levelOrdinal = messageLevel.ordinal();
                    String levelName = messageLevel.name();
                    if (debug) {
                        Logger.logDebugTagged("IntroWebViewContentView", "int levelOrdinal = " + levelOrdinal + " " + "String levelName = " + levelName);
                    }


                }

                int lineNumber = consoleMessage.lineNumber();
                String message = consoleMessage.message();
                String sourceId = consoleMessage.sourceId();
                if (debug) {
                    Logger.logDebugTagged("IntroWebViewContentView", "int lineNumber = " + lineNumber + " String message = " + message + " sourceId = " + sourceId);
                }
            }

            return super.onConsoleMessage(consoleMessage);
        }

        /**
         * Only logs; the window is not removed, so a page's request to close itself leaves the
         * view in place.
         */
        public void onCloseWindow(WebView window) {
            if (debug) {
                Logger.logDebugTagged("IntroWebViewContentView", "");
            }

        }

        /**
         * Stops the finished player before hiding the custom view; onHideCustomView here only logs
         * and calls the default.
         */
        @Override
        public void onCompletion(MediaPlayer mp) {
            mp.stop();
            onHideCustomView();
        }

        @Override
        public void onConsoleMessage(String message, int lineNumber, String sourceID) {
            if (debug) {
                Logger.logDebugTagged("IntroWebViewContentView", "String message = " + message + " int lineNumber = " + lineNumber + " String sourceID = " + sourceID);
            }
            super.onConsoleMessage(message, lineNumber, sourceID);
        }

        /**
         * The default returns false, so window.open requests get no new window even though
         * multiple windows are enabled in settings.
         */
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            if (debug) {
                Logger.logDebugTagged("IntroWebViewContentView", "boolean isDialog = " + isDialog + " boolean isUserGesture = " + isUserGesture + " Message resultMsg = " + resultMsg);
            }
            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }

        /**
         * Returning false tells MediaPlayer the error was not handled, so it then calls
         * onCompletion as well, which stops the player and hides the custom view a second time.
         */
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            mp.stop();
            onHideCustomView();
            return false;
        }

        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
            if (debug) {
                Logger.logDebugTagged("IntroWebViewContentView", "String url = " + url + " String databaseIdentifier = " + databaseIdentifier + " long quota = " + quota + " long estimatedDatabaseSize = " + estimatedDatabaseSize + " long totalQuota = " + totalQuota + " String QuotaUpdater = " + quotaUpdater);
            }
            super.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
        }

        public void onGeolocationPermissionsHidePrompt() {
            if (debug) {
                Logger.logDebugTagged("IntroWebViewContentView", "");
            }
            super.onGeolocationPermissionsHidePrompt();
        }

        public void onGeolocationPermissionsShowPrompt(String url, GeolocationPermissions.Callback callback) {
            if (debug) {
                Logger.logDebugTagged("IntroWebViewContentView", "String origin = " + url + " Callback callback = " + callback);
            }
            super.onGeolocationPermissionsShowPrompt(url, callback);
        }

        public void onHideCustomView() {
            if (debug) {
                Logger.logDebugTagged("IntroWebViewContentView", "");
            }
            super.onHideCustomView();
        }

        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            if (debug) {
                Logger.logDebugTagged("IntroWebViewContentView", "String url = " + url + " String message = " + message + " JsResult result = " + result);
            }
            return super.onJsAlert(view, url, message, result);
        }

        public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
            if (debug) {
                Logger.logDebugTagged("IntroWebViewContentView", "String url = " + url + " String message = " + message + " JsResult result = " + result);
            }
            return super.onJsBeforeUnload(view, url, message, result);
        }

        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            if (debug) {
                Logger.logDebugTagged("IntroWebViewContentView", "String url = " + url + " String message = " + message + " JsResult result = " + result);
            }
            return super.onJsConfirm(view, url, message, result);
        }

        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            if (debug) {
                Logger.logDebugTagged("IntroWebViewContentView", "String url = " + url + " String message = " + message + " String defaultValue = " + defaultValue + " JsPromptResult result = " + result);
            }
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        public boolean onJsTimeout() {
            if (debug) {
                Logger.logDebugTagged("IntroWebViewContentView", "");
            }
            return super.onJsTimeout();
        }

        /**
         * The default runs first, then progress is forwarded; a value such as 100 is passed
         * through unchanged and no listener means nothing is reported.
         */
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (debug) {
                Logger.logDebugTagged("IntroWebViewContentView", "int newProgress = " + newProgress);
            }
            if (pageListener != null) {
                pageListener.onProgress(newProgress);
            }
        }


        public void onReceivedIcon(WebView view, Bitmap icon) {
            if (debug) {
                Logger.logDebugTagged("IntroWebViewContentView", "Bitmap icon = " + icon);
            }
            super.onReceivedIcon(view, icon);
        }

        public void onReceivedTitle(WebView view, String title) {
            if (debug) {
                Logger.logDebugTagged("IntroWebViewContentView", "String title = " + title);
            }
            super.onReceivedTitle(view, title);
        }

        public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
            if (debug) {
                Logger.logDebugTagged("IntroWebViewContentView", "String url = " + url + " boolean precomposed = " + precomposed);
            }
            super.onReceivedTouchIconUrl(view, url, precomposed);
        }

        public void onRequestFocus(WebView view) {
            if (debug) {
                Logger.logDebugTagged("IntroWebViewContentView", "");
            }
            super.onRequestFocus(view);
        }

        /**
         * Uses the default handling, so full-screen video requests are not given a custom view by
         * this class.
         */
        public void onShowCustomView(View view, CustomViewCallback callback) {
            if (debug) {
                Logger.logDebugTagged("IntroWebViewContentView", "CustomViewCallback callback = " + callback);
            }
            super.onShowCustomView(view, callback);
        }

        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            if (debug) {
                Logger.logDebugTagged("IntroWebViewContentView", "int requestedOrientation = " + requestedOrientation + " CustomViewCallback callback = " + callback);
            }
            super.onShowCustomView(view, requestedOrientation, callback);
        }
    }


    /**
     * Logs each callback and defers to the default; only onPageFinished and onReceivedError reach
     * the listeners.
     */
    private class IntroWebViewClient extends WebViewClient {

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            if (debug) {
                Logger.logDebugTagged("IntroWebViewContentView", "String url = " + url + " boolean isReload = " + isReload);
            }

            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            if (debug) {
                Logger.logDebugTagged("IntroWebViewContentView", "Message dontResend = " + dontResend + " resend = " + resend);
            }
            super.onFormResubmission(view, dontResend, resend);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            if (debug) {
                Logger.logDebugTagged("IntroWebViewContentView", "String url = " + url);
            }
            super.onLoadResource(view, url);
        }

        /**
         * The listener hears about completion after the default handling, and with no listener set
         * the event is only logged.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            if (debug) {
                Logger.logDebugTagged("IntroWebViewContentView", "String url = " + url);
            }
            super.onPageFinished(view, url);
            if (pageListener != null) {
                pageListener.onPageLoaded();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (debug) {
                Logger.logDebugTagged("IntroWebViewContentView", "String url = " + url + " Bitmap favicon = " + favicon);
            }
            super.onPageStarted(view, url, favicon);
        }

        /**
         * The error listener is told before the default handling runs; the error code, description
         * and URL are logged but not passed on.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (debug) {
                Logger.logDebugTagged("IntroWebViewContentView", "int errorCode = " + errorCode + " String description = " + description + " String failingUrl = " + failingUrl);
            }
            if (errorListener != null) {
                errorListener.onLoadError();
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            if (debug) {
                Logger.logDebugTagged("IntroWebViewContentView", "HttpAuthHandler handler = " + handler + " String host = " + host + " String realm = " + realm);
            }
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        /**
         * Unlike the other callbacks this one does not log; it only calls the default.
         */
        @Override
        public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
            super.onReceivedLoginRequest(view, realm, account, args);
        }

        /**
         * The default handling cancels the load on any certificate error; it is the four-argument
         * onReceivedError, not this method, that calls the error listener.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if (debug) {
                Logger.logDebugTagged("IntroWebViewContentView", "SslErrorHandler handler = " + handler + " SslError error = " + error);
            }
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            if (debug) {
                Logger.logDebugTagged("IntroWebViewContentView", "float oldScale = " + oldScale + " newScale = " + newScale);
            }
            super.onScaleChanged(view, oldScale, newScale);
        }

        @Override
        public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
            if (debug) {
                Logger.logDebugTagged("IntroWebViewContentView", "Message cancelMsg = " + cancelMsg + " continueMsg = " + continueMsg);
            }
            super.onTooManyRedirects(view, cancelMsg, continueMsg);
        }

        @Override
        public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
            if (debug) {
                Logger.logDebugTagged("IntroWebViewContentView", "KeyEvent event = " + event);
            }
            super.onUnhandledKeyEvent(view, event);
        }

        /**
         * The default returns null, so the WebView fetches every resource itself; the URL is only
         * logged.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

            if (debug) {
                Logger.logDebugTagged("IntroWebViewContentView", "String url = " + url);
            }

            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            if (debug) {
                Logger.logDebugTagged("IntroWebViewContentView", "KeyEvent event = " + event);
            }
            return super.shouldOverrideKeyEvent(view, event);
        }

        /**
         * The default returns false, so the WebView follows every link and redirect itself; the
         * result is logged before being returned.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (debug) {
                Logger.logDebugTagged("IntroWebViewContentView", "String url = " + url);
            }


            boolean result = super.shouldOverrideUrlLoading(view, url);
            if (debug) {
                Logger.logDebugObjects("IntroWebViewContentView", "String result = ", result);
            }
            return result;
        }
    }
}
