/*
 * Hosts a stack of web views inside a caller-supplied container and routes their page, window,
 * media and file events back to the activity and two listener interfaces. Pages open through
 * showUrl or showUrlWithData, which create the first CustomWebView when the container is empty and
 * configure it in applyWebSettings. Script-opened windows are pushed on top by onCreateWindow and
 * popped by onCloseWindow or back navigation, with the webView field pointing at the topmost one.
 * PageWebViewClient decides which navigations leave the view for other apps, and
 * ContentChromeClient handles fullscreen views and file choosing. The activity must forward its
 * results to onActivityResult for chosen files to reach the page.
 */
package com.dalmelio.mobile;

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

import static android.app.Activity.RESULT_OK;

import preferences.AppPreferences;

import app.helper.AppUtils;
import app.helper.Logger;
import app.helper.StringUtils;
import app.helper.ViewUtils;

import com.dalmelio.mobile.app.BaseApplication;
import com.dalmelio.mobile.view.CustomWebView;
import com.dalmelio.mobile.web.AndroidBridge;

import java.net.URISyntaxException;

import org.json.JSONObject;

public class WebContentView {
    /**
     * Evaluated once at class load, so changing verbose logging later does not change which debug
     * branches run.
     */
    private static final boolean DEBUG = Logger.isVerbose();
    private static final String TAG = "VRWebViewContentView";

    /**
     * One shared match-parent params object, used both for the fullscreen view inside its black
     * frame and for that frame inside the window decor.
     */
    private final static FrameLayout.LayoutParams FULL_SCREEN_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    protected MainActivity activity;
    /**
     * Holds the web views as a stack: the child at the highest index is the visible page, and
     * lower ones are the pages that opened it as a new window.
     */
    protected ViewGroup container;
    private FrameLayout rootFrame;
    /**
     * Non-null only while a page's fullscreen view is shown; onHideCustomView treats null here as
     * nothing to hide, so repeated hide calls do nothing.
     */
    private View customView;
    private FrameLayout customViewContainer;
    private ContentChromeClient chromeClient;
    private PageWebViewClient webViewClient;

    /**
     * Saved in onShowCustomView and told in onHideCustomView that the fullscreen view is gone.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    private AppPreferences preferences = AppPreferences.getInstance();
    /**
     * Mode of the current stack; showUrl compares the requested mode with it and discards every
     * web view when they differ. It starts as VR, so the first showStartUrl, whose mode is empty,
     * starts from a cleared stack.
     */
    private String webViewMode = "VR";

    /**
     * Pending file-chooser callbacks: the first receives a single Uri, the second an array of Uri.
     * At most one is answered per picker result, and each is nulled once answered.
     */
    protected ValueCallback uploadCallbackFirst;
    protected ValueCallback uploadCallbackSecond;
    /**
     * Last delivered picker results, kept for the debug log.
     */
    private Uri resultUri;
    private Uri[] resultUris;

    /**
     * Topmost web view in container, or null after removeAllWebViews until loadUrlInMode creates a
     * new one.
     */
    protected CustomWebView webView;

    /**
     * Requested orientation from before a fullscreen view appeared, restored in onHideCustomView.
     */
    private int originalOrientation;

    private JSONObject extraData;
    private boolean initialized = false;


    private boolean opening;
    protected ProgressListener progressListener;

    /**
     * Load callbacks: onProgress comes from onProgressChanged, onPageLoaded from onPageFinished
     * and onReset from hide.
     */
    public interface ProgressListener {
        void onReset();

        void onProgress(int progress);

        void onPageLoaded();

    }

    protected ModeListener modeListener;

    /**
     * Visibility and scheme callbacks: onShowing fires when a URL starts loading, onHidden from
     * hide, and onSchemeUrl when a page alert carries the main action URL.
     */
    public interface ModeListener {
        void onShowing();

        void onHidden();

        void onSchemeUrl(String scheme);
    }

    /**
     * Only stores references; no web view exists until a URL is shown.
     */
    public WebContentView(MainActivity context, ViewGroup rootContainer) {
        activity = context;
        container = rootContainer;
    }

    /** Told just before the page is opened. */
    public void setOpening(boolean opening) {
        this.opening = opening;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setModeListener(ModeListener modeListener) {
        this.modeListener = modeListener;
    }

    /**
     * Only toggles container visibility; unlike hide it keeps the web views and their pages alive.
     */
    public void setContainerVisible(boolean visible) {
        if (visible) {
            ViewUtils.showView(container);
        } else {
            ViewUtils.hideView(container);
        }
    }

    /**
     * Navigation hooks installed on every web view configured in applyWebSettings; most overrides
     * only log when DEBUG is set and keep the default behaviour.
     */
    private class PageWebViewClient extends WebViewClient {

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            if (DEBUG) Logger.logDebugTagged(TAG, "String url = " + url + " boolean isReload = " + isReload);
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            if (DEBUG)
                Logger.logDebugTagged(TAG, "Message dontResend = " + dontResend + " resend = " + resend);
            super.onFormResubmission(view, dontResend, resend);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            if (DEBUG) Logger.logDebugTagged(TAG, "String url = " + url);
            super.onLoadResource(view, url);
        }

        /**
         * The listener is told after the default handling, then cookies are flushed to persistent
         * storage so those set during the load are kept.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            if (DEBUG) Logger.logDebugTagged(TAG, "String url = " + url);
            super.onPageFinished(view, url);
            if (progressListener != null) {
                progressListener.onPageLoaded();
            }
            CookieSyncManager.getInstance().sync();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (DEBUG)
                Logger.logDebugTagged(TAG, "String url = " + url + " Bitmap favicon = " + favicon);

            WebSettings settings = view.getSettings();

            // setUserAgentString runs only when appendAppTag returned a different string;
            // otherwise the settings are left untouched.
            String userAgentString = settings.getUserAgentString();
            String modifiedAgentString = AppUtils.appendAppTag(userAgentString);
            if (!modifiedAgentString.equals(userAgentString)) {
                settings.setUserAgentString(modifiedAgentString);
            }

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (DEBUG)
                Logger.logDebugTagged(TAG, "int errorCode = " + errorCode + " String description = " + description + " String failingUrl = " + failingUrl);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            if (DEBUG)
                Logger.logDebugTagged(TAG, "HttpAuthHandler handler = " + handler + " String host = " + host + " String realm = " + realm);
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        @Override
        public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
            super.onReceivedLoginRequest(view, realm, account, args);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if (DEBUG)
                Logger.logDebugTagged(TAG, "SslErrorHandler handler = " + handler + " SslError error = " + error);
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            if (DEBUG) Logger.logDebugTagged(TAG, "float oldScale = " + oldScale + " newScale = " + newScale);
            super.onScaleChanged(view, oldScale, newScale);
        }

        @Override
        public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
            if (DEBUG)
                Logger.logDebugTagged(TAG, "Message cancelMsg = " + cancelMsg + " continueMsg = " + continueMsg);
            super.onTooManyRedirects(view, cancelMsg, continueMsg);
        }

        @Override
        public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
            if (DEBUG) Logger.logDebugTagged(TAG, "KeyEvent event = " + event);
            super.onUnhandledKeyEvent(view, event);
        }

        /**
         * Returning super's result, null by default, lets the web view fetch the resource
         * normally.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (DEBUG) Logger.logDebugTagged(TAG, "String url = " + url);

            WebResourceResponse resourceResponse = super.shouldInterceptRequest(view, url);

            return resourceResponse;
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            if (DEBUG) Logger.logDebugTagged(TAG, "KeyEvent event = " + event);
            return super.shouldOverrideKeyEvent(view, event);
        }

        /**
         * Decides whether a navigation leaves the web view. Branches are tried in order and the
         * first match wins; returning true stops the web view from loading the URL, while the
         * final super call lets it load in place.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if( DEBUG ) Logger.logDebugTagged(TAG, "String url = " + url);

            // Intent URLs carrying the event-page marker come first: everything after the
            // Intent;scheme= marker, whose length is 14, is opened as a plain ACTION_VIEW URI, and
            // the navigation is consumed even if launching fails.
            if( url != null && url.startsWith( "intent://" ) && url.contains( "scene?page=eventAnyPage" ) ) {
                try {
                    String packageId = "";
                    int mPackageIndex = url.indexOf( "Intent;scheme=" );
                    packageId = url.substring( mPackageIndex + 14 );
                    Intent pIntent = new Intent( Intent.ACTION_VIEW, Uri.parse( packageId ) );
                    activity.startActivity( pIntent );
                }
                catch ( Exception e ) {
                    e.printStackTrace();
                }
                return true;
            }

            // This payment-app scheme goes to the activity's external launcher instead of being
            // parsed here.
            if( url != null && url.startsWith( "nuskinsmartpay" ) ) {
                activity.externalLauncher.openIntentUrl( url );
                return true;
            }

            // Any other non-web URL is parsed as an intent URI and relaunched as a bare
            // ACTION_VIEW on its data string, dropping the package, extras and flags of the parsed
            // intent. Because this branch also catches market, intent and tel URLs, the later
            // branches for those schemes only run when this one falls through after an
            // ActivityNotFoundException.
            if ( url != null && !url.startsWith( "http://" ) && !url.startsWith( "https://" ) && !url.startsWith( "javascript:" ) ) {
                Intent intent = null;

                try {
                    Logger.logDebugTagged( "<INIPAYMOBILE>", "intent url : " + url );

                    intent = Intent.parseUri( url, Intent.URI_INTENT_SCHEME );
                    Logger.logDebugTagged( "<INIPAYMOBILE>", "intent getDataString : " + intent.getDataString() );
                    Logger.logDebugTagged( "<INIPAYMOBILE>", "intent getPackage : " + intent.getPackage() );

                } catch ( URISyntaxException ex ) {
                    Logger.logError( "<INIPAYMOBILE>", "URI syntax error : " + url + ":" + ex.getMessage() );
                    // A malformed URI is reported as not overridden, so the web view tries to load
                    // it itself.
                    return false;
                }

                Uri uri = Uri.parse( StringUtils.orEmpty( intent.getDataString() ) );
                intent = new Intent( Intent.ACTION_VIEW, uri );

                try {
                    activity.startActivity( intent );
                    return true;
                } catch ( ActivityNotFoundException e ) {
                    Logger.logError( "INIPAYMOBILE", "INIPAYMOBILE, ActivityNotFoundException INPUT >> " + url );
                    Logger.logError( "INIPAYMOBILE", "INIPAYMOBILE, uri.getScheme()" + intent.getDataString() );
                    if ( url.startsWith( "ispmobile://" ) ) {
                        // Delegates to the activity's dialog with id 2 and consumes the URL.
                        activity.showDialog( 2 );
                        return true;
                    } else if ( intent.getDataString().startsWith( "hdcardappcardansimclick://" ) ) {      // 현대앱카드 설치하기
                        Logger.logError( "INIPAYMOBILE", "INIPAYMOBILE, 현대앱카드설치 " );
                        return true;
                    } else if ( intent.getDataString().startsWith( "shinhan-sr-ansimclick://" ) ) {                   // 신한카드 설치하기
                        Logger.logError( "INIPAYMOBILE", "INIPAYMOBILE, 신한카드앱설치 " );
                        return true;
                    } else if ( intent.getDataString().startsWith( "mpocket.online.ansimclick://" ) ) {              // 삼성카드 설치하기
                        Logger.logError( "INIPAYMOBILE", "INIPAYMOBILE, 삼성카드앱설치 " );
                        return true;
                    } else if ( intent.getDataString().startsWith( "lottesmartpay://" ) ) {                           // 롯데모바일
                        Logger.logError( "INIPAYMOBILE", "INIPAYMOBILE, 롯데모바일결제 설치 " );
                        return true;
                    } else if ( intent.getDataString().startsWith( "lotteappcard://" ) ) {                            // 롯데카드 설치하기
                        Logger.logError( "INIPAYMOBILE", "INIPAYMOBILE, 롯데앱카드 설치 " );
                        return true;
                    } else if ( intent.getDataString().startsWith( "kb-acp://" ) ) {                                  // KB카드 설치하기
                        Logger.logError( "INIPAYMOBILE", "INIPAYMOBILE, KB카드앱설치 " );
                        return true;
                    } else if ( intent.getDataString().startsWith( "hanaansim://" ) ) {                // 하나카드 설치하기
                        Logger.logError( "INIPAYMOBILE", "INIPAYMOBILE, 하나카드앱설치 " );
                        return true;
                    } else if ( intent.getDataString().startsWith( "droidxantivirusweb" ) ) {
                        Logger.logDebugTagged( "<INIPAYMOBILE>", "ActivityNotFoundException, droidxantivirusweb 문자열로 인입될시 마켓으로 이동되는 예외 처리: " );
                        Intent intentAntivirus = new Intent( Intent.ACTION_VIEW );
                        intentAntivirus.setData( Uri.parse( "market://search?q=net.nshc.droidxantivirus" ) );
                        activity.startActivity( intentAntivirus );
                        return true;
                    } else if ( url.startsWith( "intent://" ) ) {                                    // 처리할 앱이 없으면 마켓 검색으로 이동
                        Logger.logDebugTagged( "<INIPAYMOBILE>", "Custom URL (intent://) 로 인입될시 마켓으로 이동되는 예외 처리: " );
                        try {
                            Intent excepIntent = Intent.parseUri( url, Intent.URI_INTENT_SCHEME );
                            String packageNM = excepIntent.getPackage();
                            Logger.logDebugTagged( "<INIPAYMOBILE>", "excepIntent getPackage : " + packageNM );
                            Intent marketIntent = new Intent( Intent.ACTION_VIEW );
                            marketIntent.setData( Uri.parse( "market://search?q=" + packageNM ) );
                            activity.startActivity( marketIntent );
                            return true;
                        } catch ( URISyntaxException ex ) {
                            Logger.logError( "<INIPAYMOBILE>", "INTENT:// 인입될시 예외 처리  오류 : " + ex );
                        }
                    }
                }

            }

            // Store URLs open in whatever app handles them; launch errors are only printed and the
            // URL is still consumed.
            if( url != null && url.startsWith( "market" ) ) {
                try{
                    Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url));
                    activity.startActivity( intent );
                }
                catch ( Exception e ){
                    e.printStackTrace();
                }
                return true;
            }

            // Second chance for intent URLs: open the data URI, and if that throws (no handler, or
            // a null data string rejected by Uri.parse), open the store details page for the
            // intent's package instead. The URL is consumed either way.
            if( url != null && url.startsWith( "intent") ) {
                try{
                    Intent intentParsed = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    String urlInfo = intentParsed.getDataString();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(urlInfo));
                    activity.startActivity( intent );
                }
                catch ( Exception e ){
                    e.printStackTrace();
                    try{
                        // Fall back to the store page of the target package
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                        marketIntent.setData(Uri.parse("market://details?id=" + intent.getPackage()));
                        activity.startActivity(marketIntent);

                    }
                    catch ( Exception ee ) {
                        ee.printStackTrace();
                    }
                }
                return true;
            }

            // ACTION_DIAL opens the dialer with the number filled in, without placing the call.
            if( url != null && ( url.startsWith( "tel:") ) ) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                try {
                    activity.startActivity( intent );
                } catch ( ActivityNotFoundException e ) {
                    e.printStackTrace();
                }
                return true;
            }

            // URLs containing these host fragments are handed to activity.openBrowser instead of
            // loading in this view.
            if( url != null && ( url.contains( "instagram" ) || url.contains( "youtube.com" ) || url.contains( "youtu.be" ) ) ) {
                activity.openBrowser(url);
                return true;
            }

            if( url != null && ( url.contains( "magazine.example" ) ) ) {
                activity.openBrowser(url);
                return true;
            }

            // The default returns false, so the web view loads the URL in place.
            boolean result = super.shouldOverrideUrlLoading(view, url);
            if (DEBUG) Logger.logDebugTagged(TAG, "String result = " + result);
            return result;
        }
    }


    /**
     * Browser-chrome hooks: it opens and closes popup windows on the container stack, shows
     * fullscreen views over the window decor, feeds progress and alerts to the listeners, and
     * starts the file picker. It also listens for media completion and errors, so a finished or
     * failing video leaves fullscreen.
     */
    private class ContentChromeClient extends WebChromeClient implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

        public ContentChromeClient() {
            super();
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

        /**
         * Pops the topmost web view, but only when another lies below it, so the root page is
         * never removed here. Example with three children: index 2 is removed, index 1 becomes
         * webView, and the removed view is destroyed and recycled; destroyChildView finds it
         * already detached and skips removing it again.
         */
        @Override
        public void onCloseWindow(WebView window) {
            if (DEBUG) Logger.logDebugTagged(TAG, "");
            super.onCloseWindow(window);

            ViewGroup container = WebContentView.this.container;
            int count = container.getChildCount();
            if( count > 1 ) {
                int last = count - 1;
                View lastView = container.getChildAt( last );
                container.removeViewAt( last );

                count = container.getChildCount();
                View prevView = container.getChildAt( count - 1 );
                if( prevView instanceof CustomWebView ) {
                    webView = (CustomWebView)prevView;

                    if (lastView instanceof WebView) {
                        destroyChildView(lastView);
                    }
                    ViewUtils.recycleView(lastView);
                }
            }
        }

        /**
         * A finished video leaves fullscreen the same way as the page's own exit.
         */
        @Override
        public void onCompletion(MediaPlayer mp) {
            mp.stop();
            onHideCustomView();
        }

        @Override
        public void onConsoleMessage(String message, int lineNumber, String sourceID) {
            if (DEBUG)
                Logger.logDebugTagged(TAG, "String message = " + message + " int lineNumber = " + lineNumber + " String sourceID = " + sourceID);
            super.onConsoleMessage(message, lineNumber, sourceID);
        }

        /**
         * Creates the popup's CustomWebView, configures it like the first one, pushes it on top of
         * the stack and makes it webView. Sending resultMsg after setWebView is what lets the
         * engine load the new window's content into it; returning true reports that the window was
         * created.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            if (DEBUG)
                Logger.logDebugTagged(TAG, "boolean isDialog = " + isDialog + " boolean isUserGesture = " + isUserGesture + " Message resultMsg = " + resultMsg);

            // The hit-test result is read only for the debug log.
            WebView.HitTestResult clkResult = view.getHitTestResult();
            if (clkResult != null) {
                int type = clkResult.getType();
                String data = clkResult.getExtra();
                if (DEBUG) Logger.logDebugObjects(TAG, "int type = ", "" + type + " data = ", data);
            }

            CustomWebView newWebView = new CustomWebView(activity );
            newWebView.setFromTag(TAG).setFromMethodTag("onCreateWindow" );

            // applyWebSettings installs fresh client instances, so chromeClient and webViewClient
            // now hold the popup's.
            applyWebSettings(newWebView);
            webView = newWebView;

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            container.addView( webView, params );
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView( newWebView );
            resultMsg.sendToTarget();

            if( DEBUG )
                Logger.logDebugTagged( TAG, "onCreateWindow" );

            return true;
        }

        /**
         * Leaves fullscreen on a playback error; returning false makes the player also call
         * onCompletion, whose second onHideCustomView then returns early because customView is
         * already null.
         */
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            mp.stop();
            onHideCustomView();
            return false;
        }

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
            if (DEBUG)
                Logger.logDebugTagged(TAG, "String url = " + url + " String databaseIdentifier = " + databaseIdentifier + " long quota = " + quota + " long estimatedDatabaseSize = " + estimatedDatabaseSize + " long totalQuota = " + totalQuota + " String QuotaUpdater = " + quotaUpdater);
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

        /**
         * Undoes onShowCustomView. The fullscreen flag is cleared while customView is still set,
         * so setFullScreenFlag resets system UI on the fullscreen view; customView is nulled
         * before the callback so a second call returns early.
         */
        @Override
        public void onHideCustomView() {
            if (DEBUG) Logger.logDebugTagged(TAG, "");

            if (customView == null) {
                return;
            }

            setFullScreenFlag(false);

            // The decor view is cast to FrameLayout, as in onShowCustomView, where the black
            // container was added to it.
            FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
            decor.removeView(customViewContainer);
            customViewContainer = null;

            activity.setRequestedOrientation( originalOrientation );

            AppUtils.configureWebView( webView, false );
            customView = null;
            customViewCallback.onCustomViewHidden();
        }

        /**
         * Alerts serve as a command channel: a message containing the no-session action URL
         * anywhere reloads the start page, and one containing the main action URL is passed to
         * modeListener.onSchemeUrl. Both confirm the result first, since a handled alert keeps the
         * page's script waiting until it is answered; other alerts get the default dialog.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            if (DEBUG)
                Logger.logDebugTagged(TAG, "String url = " + url + " String message = " + message + " JsResult result = " + result);

            if (message != null) {
                int nPos = message.indexOf("nuskinapp://aroweb?action=no-session");
                if (nPos >= 0) {
                    result.confirm();
                    showStartUrl();
                    return true;
                }
                nPos = message.indexOf("nuskinapp://aroweb?action=main");
                if (nPos >= 0) {
                    result.confirm();
                    if (modeListener != null) {
                        modeListener.onSchemeUrl(
                                "nuskinapp://aroweb?action=main"
                        );
                    }
                    return true;
                }
            }


            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
            if (DEBUG)
                Logger.logDebugTagged(TAG, "String url = " + url + " String message = " + message + " JsResult result = " + result);
            return super.onJsBeforeUnload(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            if (DEBUG)
                Logger.logDebugTagged(TAG, "String url = " + url + " String message = " + message + " JsResult result = " + result);
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            if (DEBUG)
                Logger.logDebugTagged(TAG, "String url = " + url + " String message = " + message + " String defaultValue = " + defaultValue + " JsPromptResult result = " + result);
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public boolean onJsTimeout() {
            if (DEBUG) Logger.logDebugTagged(TAG, "");
            return super.onJsTimeout();
        }

        /**
         * newProgress runs from 0 to 100 and is forwarded to the listener unchanged.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            if (DEBUG) Logger.logDebugTagged(TAG, "int newProgress = " + newProgress);
            if (progressListener != null) {
                progressListener.onProgress( newProgress);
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
            if (DEBUG)
                Logger.logDebugTagged(TAG, "String url = " + url + " boolean precomposed = " + precomposed);
            super.onReceivedTouchIconUrl(view, url, precomposed);
        }

        @Override
        public void onRequestFocus(WebView view) {
            if (DEBUG) Logger.logDebugTagged(TAG, "");
            super.onRequestFocus(view);
        }

        /**
         * Shows a page's fullscreen view in a black frame laid over the whole window decor, after
         * saving the current orientation. This variant then sets that same orientation again, so
         * the screen does not rotate; the three-argument variant applies the page's requested
         * orientation instead.
         */
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            if (DEBUG) Logger.logDebugTagged(TAG, "CustomViewCallback callback = " + callback);

            originalOrientation = activity.getRequestedOrientation();

            FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();

            customViewContainer = new BlackFrameLayout( activity );
            customViewContainer.addView(view, FULL_SCREEN_PARAMS);
            decor.addView(customViewContainer, FULL_SCREEN_PARAMS);

            customView = view;

            AppUtils.configureWebView( webView, true );

            setFullScreenFlag( true );
            // Stored so onHideCustomView can report the view as hidden.
            customViewCallback = callback;

            activity.setRequestedOrientation( originalOrientation );

            super.onShowCustomView(view, callback);
        }

        /**
         * Hands the file callback to setFileCallbacks, which cancels any earlier request and
         * launches the picker. Returning true means the callback will be answered later, which
         * onActivityResult does.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback filePathCallback, FileChooserParams fileChooserParams) {
            if (DEBUG)
                Logger.logDebugObjects(TAG,
                        "5.0+ onShowFileChooser webView = ", webView,
                        " filePathCallback = ", filePathCallback,
                        " fileChooserParams = ", fileChooserParams
                );
            WebContentView.this.setFileCallbacks(null, filePathCallback);

            return true;
        }

        /**
         * Level, line, message and source are read only for the debug log; the return value is
         * still the default.
         */
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            if (DEBUG)
                Logger.logDebugTagged(TAG, "ConsoleMessage consoleMessage = " + consoleMessage);

            if (consoleMessage != null) {

                ConsoleMessage.MessageLevel mLevel = consoleMessage.messageLevel();
                if (mLevel != null) {
                    int levelOrdinal = mLevel.ordinal();
                    String levelName = mLevel.name();
                    if (DEBUG) Logger.logDebugTagged(TAG, "int levelOrdinal = " + levelOrdinal + " String levelName = " + levelName);
                }

                int lineNumber = consoleMessage.lineNumber();
                String message = consoleMessage.message();
                String sourceId = consoleMessage.sourceId();
                if (DEBUG) Logger.logDebugTagged(TAG, "int lineNumber = " + lineNumber + " String message = " + message + " sourceId = " + sourceId);
            }

            return super.onConsoleMessage(consoleMessage);
        }

        /**
         * Same as the two-argument variant, except that the page's requested orientation is
         * applied.
         */
        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            if (DEBUG)
                Logger.logDebugTagged(TAG, "int requestedOrientation = " + requestedOrientation + " CustomViewCallback callback = " + callback);
            originalOrientation = activity.getRequestedOrientation();

            FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();

            customViewContainer = new BlackFrameLayout(activity);
            customViewContainer.addView(view, FULL_SCREEN_PARAMS);
            decor.addView(customViewContainer, FULL_SCREEN_PARAMS);

            customView = view;

            AppUtils.configureWebView( webView, true );

            setFullScreenFlag( true );
            customViewCallback = callback;

            activity.setRequestedOrientation( requestedOrientation );

            super.onShowCustomView(view, requestedOrientation, callback);
        }
    }

    /**
     * Black backdrop for fullscreen views, so parts of the window the view does not cover show
     * black instead of the page.
     */
    private static class BlackFrameLayout extends FrameLayout {

        public BlackFrameLayout(Context context) {
            super(context);
            setBackgroundColor(context.getResources().getColor(android.R.color.black));
        }

        // Consumes all touches so they do not reach the views below
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return true;
        }
    }

    /**
     * Configures a web view for this component: JavaScript with multiple windows so onCreateWindow
     * receives popups, DOM storage and databases, cookies including third-party ones, an
     * AndroidBridge exposed to scripts as Android, and this class's download listener and clients.
     * It returns before touching the view when the application context is not a BaseApplication,
     * leaving that view unconfigured.
     */
    private void applyWebSettings( WebView initWebView ) {
        if( initWebView == null ) {
            return;
        }

        if( DEBUG ) {
            // This is a static switch: remote debugging then applies to every web view in the
            // process, not only this one.
            WebView.setWebContentsDebuggingEnabled(true);
        }

        Context context = null;
        Context appContext = activity.getApplicationContext();
        if( appContext instanceof BaseApplication ) {
            context = appContext;
        }

        if( context == null ) {
            return;
        }

        // getDir creates the private databases directory if it does not exist; the returned path
        // is discarded.
        context.getDir("databases", Context.MODE_PRIVATE).getPath();

        initWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        WebSettings settings = initWebView.getSettings();
        settings.setUserAgentString( AppUtils.appendAppTag( settings.getUserAgentString() ) );
        settings.setJavaScriptEnabled( true );
        settings.setSupportZoom( false );
        settings.setBuiltInZoomControls( false );
        settings.setPluginState( WebSettings.PluginState.ON);
        settings.setLightTouchEnabled( false );
        // Together with the next setting, this lets scripts open windows that arrive in
        // ContentChromeClient.onCreateWindow.
        settings.setSupportMultipleWindows( true );

        settings.setJavaScriptCanOpenWindowsAutomatically( true );

        settings.setLoadsImagesAutomatically( true );

        settings.setUseWideViewPort(true);

        // Pages loaded from file URLs get no script access to other files or origins, while file
        // access as such stays enabled below.
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccessFromFileURLs(false);

        settings.setCacheMode(WebSettings.LOAD_DEFAULT );
        settings.setDatabaseEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled( true );

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie( true );

        // Compatibility mode lets some insecure subresources, such as images, load on secure pages
        // while still blocking others, such as scripts.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        cookieManager.setAcceptThirdPartyCookies( initWebView, true );

        // Every configured view, popups included, exposes an AndroidBridge bound to the activity
        // to page scripts.
        initWebView.addJavascriptInterface( new AndroidBridge(activity), "Android" );

        initWebView.setDownloadListener( downloadListener );

        // Each view gets new client instances; the fields keep only the most recently configured
        // one.
        webViewClient = new PageWebViewClient();
        initWebView.setWebViewClient( webViewClient );

        chromeClient = new ContentChromeClient();
        initWebView.setWebChromeClient( chromeClient );

        initWebView.setBackgroundResource( R.drawable.bg_web );
        initWebView.setMotionEventSplittingEnabled(false);

        AppUtils.configureWebView( initWebView, false );
    }

    /**
     * Shared tail of showUrl and showUrlWithData: it shows the progress indicator and the
     * container, notifies onShowing, creates and configures a first web view if the container is
     * empty, then loads the URL into webView, which is the top of the stack and may be a popup.
     */
    private void loadUrlInMode(String url) {
        if( DEBUG ) {
            Logger.logDebugObjects( TAG, "showUrl ", " mWebViewMode = ", webViewMode, " url = ", url );
        }

        activity.setProgressVisible(true);

        ViewUtils.showView(container);
        if (modeListener != null) {
            modeListener.onShowing();
        }

        // hasWebView counts container children, so a non-empty stack is reused as it is.
        if (!hasWebView()) {
            addWebView();
            applyWebSettings(webView);
        }

        webView.loadUrl(url);
    }

    /**
     * Loads a URL under a mode, which must not be null since equals is called on it. A mode
     * different from the current one tears down the whole stack first; the same mode keeps it.
     * Example: after showUrl("VR", a), showUrl("VR", b) loads into the existing top view, while
     * showUrl("", c) destroys it and starts fresh.
     */
    public void showUrl(String mode, String url) {
        if( DEBUG ) {
            Logger.logDebugObjects( TAG, "showStartUrl ", " prev Mode = ", webViewMode, " current Mode = ", mode );
        }

        if( !mode.equals( webViewMode ) ) {
            removeAllWebViews();
        }
        webViewMode = mode;
        extraData = null;
        loadUrlInMode( url );
    }

    /**
     * Same as showUrl, but stores extraData instead of clearing it.
     */
    public void showUrlWithData(String mode, String url, JSONObject extraData) {
        if( DEBUG ) {
            Logger.logDebugObjects( TAG, "showStartUrl ", " prev Mode = ", webViewMode, " current Mode = ", mode );
        }

        if( !mode.equals( webViewMode ) ) {
            removeAllWebViews();
        }
        webViewMode = mode;
        this.extraData = extraData;
        loadUrlInMode( url );
    }


    /**
     * Uses the empty mode, so coming from any other mode clears the stack first.
     */
    public void showStartUrl() {
        showUrl("", buildStartUrl());
    }

    /**
     * The memberId preference, passed through StringUtils.orEmpty, is appended as the k query
     * value.
     */
    private String buildStartUrl() {
        return "https://portal.example:10002/madr/intro.nse?k=" + StringUtils.orEmpty(preferences.getString("memberId"));
    }

    /**
     * True when the container has any child at all, not only web views.
     */
    public boolean hasWebView() {
        return container.getChildCount() > 0;
    }


    /**
     * Downloads are not saved here: the URL goes to ACTION_VIEW for another app to handle, with
     * the activity's transition animation turned off, and any launch failure is only printed.
     */
    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadStart( String url, String userAgent, String contentDisposition, String mimetype, long contentLength ) {
            if ( DEBUG) Logger.logError( "VRWebViewContentView", "String url = " + url + " userAgent = " + userAgent + " contentDisposition = " + contentDisposition + " mimetype = " + mimetype + " long " +
                    "contentLength = " + contentLength );
            try{
                Intent i = new Intent( Intent.ACTION_VIEW );
                Uri u = Uri.parse( url );
                i.setData( u );
                activity.startActivity( i );
                activity.overridePendingTransition( 0, 0 );
            }
            catch ( Exception e ) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Pushes a new CustomWebView on top of the stack and makes it webView; it is left
     * unconfigured, and loadUrlInMode runs applyWebSettings on it right after.
     */
    private void addWebView() {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView = new CustomWebView(activity );
        webView.setFromTag( TAG).setFromMethodTag( "addWebBrowser" );
        container.addView( webView, params );
    }


    /**
     * Clears child views, history, cache and form data, then destroys the view; destroy comes last
     * because the view cannot be used afterwards. It does not detach the view, so callers remove
     * it from its parent first.
     */
    protected void destroyWebView( WebView view ) {
        ViewParent viewParent = view.getParent();
        if( DEBUG ) Logger.logDebugTagged( TAG, "viewParent = " + viewParent );

        view.removeAllViews();
        view.clearHistory();
        view.clearCache( true );
        view.clearFormData();
        view.destroy();
    }



    /**
     * Anything that is not a WebView is ignored. An attached view is removed from container,
     * whatever its actual parent; an already detached one is only destroyed.
     */
    protected void destroyChildView( View childView ) {
        if ( childView instanceof WebView ) {
            WebView pageView = (WebView)childView;

            ViewParent viewParent = pageView.getParent();
            if( DEBUG ) Logger.logDebugTagged( TAG, "viewParent = " + viewParent );

            if( viewParent != null ) {
                container.removeView( pageView );
            }

            destroyWebView( pageView );
        }
    }


    /**
     * Empties the stack from the top down, detaching, destroying and recycling each child, then
     * nulls webView so the next loadUrlInMode creates a new one. Example: with two children, index
     * 1 goes first, then index 0.
     */
    private void removeAllWebViews() {
        ViewGroup container = this.container;
        if( container == null ) {
            return;
        }

        final int count = container.getChildCount();
        if( DEBUG ) Logger.logInfo( TAG, " count = " + count );

        int countNow;
        View pageView;
        int last;

        if( count > 0 ) {
            countNow = container.getChildCount();
            while ( countNow > 0 ) {
                last = container.getChildCount();
                pageView = container.getChildAt( last - 1 );
                container.removeView( pageView );
                destroyChildView( pageView );
                ViewUtils.recycleView( pageView );
                countNow = container.getChildCount();
            }
        }

        webView = null;
    }


    /**
     * Back navigation across popups: destroys the top view and makes the one below it webView.
     * Example: with three children, index 2 is destroyed and index 1 becomes webView, returning
     * true. With one child, getChildAt(-1) yields null, so the sole view is destroyed and false is
     * returned; with none, nothing changes.
     */
    protected boolean restorePreviousWebView() {
        ViewGroup container = this.container;

        final int count = container.getChildCount();

        int last;
        int prev;
        View pageView;

        if( count > 0 ) {
            last = count - 1;
            prev = count - 2;

            pageView = container.getChildAt( last );
            View prevView = container.getChildAt( prev );

            destroyChildView( pageView );
            if( prevView instanceof CustomWebView ) {
                webView = (CustomWebView) prevView;
            } else {
                return false;
            }
            return true;
        }

        return false;
    }


    /**
     * Hides the keyboard, then goes back within the top view's history first and pops a popup only
     * once that history is exhausted.
     */
    private boolean handleBack() {
        if( activity != null ) {
            ViewUtils.hideKeyboard( activity );
        }

        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else if( restorePreviousWebView() ) {
            return true;
        }

        return false;
    }

    /**
     * Accepts any openable document type; request code 1111 is the one onActivityResult matches.
     */
    private void launchFilePicker() {
        Intent intent = new Intent( Intent.ACTION_GET_CONTENT );
        intent.addCategory( Intent.CATEGORY_OPENABLE );
        intent.setType( "*/*" );

        activity.startActivityForResult( Intent.createChooser( intent, "파일 선택" ), 1111 );
    }



    /**
     * The activity must call this with its own results for picker replies to reach the page. For
     * code 1111, a confirmed result goes to whichever callback is pending, the single-Uri one
     * taking precedence; a cancelled result answers the pending one with null.
     */
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        if( 1111 == requestCode ) {
            if (RESULT_OK == resultCode) {     // 확인 버튼
                if ( data != null ) {
                    if (uploadCallbackFirst != null) {
                        Uri dataUri = data.getData();
                        if( DEBUG ) {
                            Logger.logDebugObjects(TAG, "onActivityResult dataUri = ", dataUri );
                        }

                        resultUri = dataUri;
                        if( DEBUG ) {
                            Logger.logDebugObjects(TAG, "onActivityResult mFileUploadCallbackFirst mResultPhotoPath = ", resultUri );
                        }

                        uploadCallbackFirst.onReceiveValue( resultUri );
                        uploadCallbackFirst = null;
                    } else if (uploadCallbackSecond != null) {
                        // If the data string cannot be parsed, the callback receives null instead
                        // of an array.
                        Uri[] dataUris = null;
                        try {
                            // A single chosen item becomes an array of one.
                            Uri target = Uri.parse( data.getDataString() );
                            if( DEBUG ) {
                                Logger.logDebugObjects(TAG, "onActivityResult mFileUploadCallbackSecond target = ", target );
                            }
                            dataUris = new Uri[] { target };
                        }
                        catch ( Exception e ){
                            e.printStackTrace();
                        }

                        if( DEBUG ) {
                            Logger.logDebugObjects(TAG, "onActivityResult dataUris = ", dataUris );
                        }

                        resultUris = dataUris;
                        if( DEBUG ) {
                            Logger.logDebugObjects(TAG, "onActivityResult mFileUploadCallbackSecond mResultPhotoPaths = ", resultUris );
                        }

                        uploadCallbackSecond.onReceiveValue( dataUris );
                        uploadCallbackSecond = null;
                    }
                }
            } else {
                if (uploadCallbackFirst != null) {
                    uploadCallbackFirst.onReceiveValue( null );
                    uploadCallbackFirst = null;
                } else if (uploadCallbackSecond != null) {
                    uploadCallbackSecond.onReceiveValue( null );
                    uploadCallbackSecond = null;
                }
            }
        }
    }


    /**
     * Consumes back presses only while the container is visible: history or popup first, otherwise
     * the whole view is hidden and torn down. Returns false while hidden, so the activity handles
     * the key itself.
     */
    public boolean onBackPressed() {
        if ( isVisible() ) {
            if (handleBack()) {
                return true;
            } else {
                hide();
                return true;
            }
        }

        return false;
    }


    /**
     * Answers any still-pending callbacks with null before storing the new ones, so no earlier
     * request is left unanswered, then starts the picker. Passing null for a slot leaves that slot
     * empty.
     */
    protected void setFileCallbacks( ValueCallback valueCallback, ValueCallback filePathCallback ) {
        if (uploadCallbackFirst != null) {
            uploadCallbackFirst.onReceiveValue( null );
            uploadCallbackFirst = null;
        }

        if ( valueCallback != null ) {
            uploadCallbackFirst = valueCallback;
        }

        if (uploadCallbackSecond != null) {
            uploadCallbackSecond.onReceiveValue( null );
            uploadCallbackSecond = null;
        }

        if( filePathCallback != null) {
            uploadCallbackSecond = filePathCallback;
        }

        launchFilePicker();
    }



    /**
     * Sets or clears the FLAG_FULLSCREEN bit in the window attributes; setAttributes at the end is
     * what applies the change. Clearing also resets system UI visibility on the fullscreen view if
     * one is showing, otherwise on rootFrame.
     */
    private void setFullScreenFlag(boolean enable) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        if (enable) {
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            if( customView != null) {
                customView.setSystemUiVisibility( View.SYSTEM_UI_FLAG_VISIBLE);
            } else {
                rootFrame.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }

        window.setAttributes(layoutParams);
    }

    /**
     * Container visibility is the state that onBackPressed checks.
     */
    public boolean isVisible() {
        return container.getVisibility() == View.VISIBLE;
    }

    /**
     * Full teardown: every web view is destroyed, not only hidden, so a later showUrl starts from
     * a fresh view; listeners are told after the stack is gone.
     */
    public void hide() {
        ViewUtils.hideView(container);
        removeAllWebViews();
        activity.setProgressVisible( false );
        if (modeListener != null) {
            modeListener.onHidden();
        }

        if (progressListener != null) {
            progressListener.onReset();
        }

        if( DEBUG ) {
            Logger.logDebugObjects( TAG, "showUrl ", " mWebViewMode = ", webViewMode  );
        }

        extraData = null;
    }
}
