/*
 * Lets script running in a WebView drive the hosting MainActivity through page-callable methods.
 * The WebView calls each method on its own bridge thread rather than the UI thread. Nearly every
 * method therefore posts a Runnable with runOnUiThread that first returns early when
 * activity.isFinishingAndDestroy() is true, then forwards its arguments to one activity method.
 * Calls the page makes one after another share the UI thread's queue, so they run in that same
 * order. getPreference is the only method that returns a value, and it blocks its caller until the
 * UI queue has drained past a marker it posts.
 */
package com.dalmelio.mobile.web;

import app.dialog.NoticeDialogs;
import app.helper.Base64Codec;
import prefs.AppPreferences;

import android.webkit.JavascriptInterface;

import app.helper.Logger;
import app.helper.StringUtils;

import com.dalmelio.mobile.MainActivity;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * JavaScript interface class for handling Android native functions
 */
public class AndroidBridge {
    /**
     * Read once when the class loads, so changing the logger's verbosity later does not change
     * whether this class logs; every log call below is guarded by it.
     */
    private static final boolean debugEnabled = Logger.isVerbose();
    /**
     * Every method dereferences this without a null check, so the constructor must be given a
     * non-null activity.
     */
    private MainActivity activity;
    private AppPreferences settings = AppPreferences.getInstance();

    /**
     * Constructor
     * @param activity MainActivity reference
     */
    public AndroidBridge(MainActivity activity) {
        // The bridge keeps this reference for its whole life; it is never replaced.
        this.activity = activity;
    }

    @JavascriptInterface
    public void closeWkWebView(final String message) {
        // Parameters are declared final because the anonymous Runnable captures them; the message
        // reaches goMain unchanged.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Pages can call in while the activity is closing, so this guard turns any late
                // call into a no-op instead of touching a finishing activity; the same check opens
                // every posted Runnable below.
                if (activity.isFinishingAndDestroy()) return;
                activity.goMain(message);
            }
        });
    }

    /**
     * Return environment value with name
     * @param name Name
     * @return Value
     */
    @JavascriptInterface
    public String getPreference(final String name){
        // Wait until the UI thread has processed its pending work
        final UiFlag flag = new UiFlag();
        // The marker Runnable does no work of its own. Because runOnUiThread appends it behind
        // whatever is already queued, a setPreference posted earlier by the page runs before the
        // flag flips.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                flag.done.set(true);
            }
        });
        // Polls every millisecond until the marker has run; the calling bridge thread stays
        // blocked meanwhile, so the page's script waits for the answer.
        while(!flag.done.get()) {
            try {
                Thread.sleep(1);
            } catch(Exception e) {
                // An interrupted sleep is only printed, and the loop keeps polling until the flag
                // is set.
                e.printStackTrace();
            }
        }
        // The read happens on the bridge thread after the wait. So a page that calls
        // setPreference("k", "v") and then getPreference("k") gets "v" back, not the older value.
        return activity.getSavedValue(name);
    }

    @JavascriptInterface
    public void goMainWithRemoveWk(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishingAndDestroy()) return;
                // No arguments cross here; the page only triggers traceCall on the activity.
                activity.traceCall();
            }
        });
    }

    @JavascriptInterface
    public void launchChatbot(final String url) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishingAndDestroy()) return;
                // The URL is passed through as given; it is not checked or rewritten here.
                activity.onChatbotButton(url);
            }
        });
    }

    @JavascriptInterface
    public void moveAppMarket(final String url) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishingAndDestroy()) return;
                // The URL is logged before it is handed to openStore, so the log shows exactly
                // what the page sent.
                if (debugEnabled) Logger.logError("AndroidBridge", "final String url = " + url);
                activity.openStore(url);
            }
        });
    }

    @JavascriptInterface
    public void moveAppUpdate(final String url) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishingAndDestroy()) return;
                if (debugEnabled) Logger.logError("AndroidBridge", "final String url = " + url);
                // Same shape as moveAppMarket but ends in exitForUpdate rather than openStore.
                activity.exitForUpdate(url);
            }
        });
    }

    @JavascriptInterface
    public void moveFinish(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishingAndDestroy()) return;
                if (debugEnabled) Logger.logError("AndroidBridge", "");
                // No arguments; the empty log line only records that the page asked to close.
                activity.closeApp();
            }
        });
    }

    @JavascriptInterface
    public void moveTel(final String tel) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishingAndDestroy()) return;
                if (debugEnabled) Logger.logError("AndroidBridge", "final String tel = " + tel);
                // The number string is forwarded as the page sent it, without parsing or
                // formatting.
                activity.makeCall(tel);
            }
        });
    }

    @JavascriptInterface
    public void moveWebBrowser(final String url) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishingAndDestroy()) return;
                if (debugEnabled) Logger.logError("AndroidBridge", "final String url = " + url);
                // openBrowser and openExternal below both take the raw URL; which one runs depends
                // only on which bridge method the page called.
                activity.openBrowser(url);
            }
        });
    }

    @JavascriptInterface
    public void moveWebViewBrowser(final String url) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishingAndDestroy()) return;
                if (debugEnabled) Logger.logError("AndroidBridge", "final String url = " + url);
                activity.openExternal(url);
            }
        });
    }

    @JavascriptInterface
    public void onNuPayEvent(final String event, final String data){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unlike the other methods, both values are logged before the finishing guard, so
                // they appear in the log even when the call is then dropped.
                if (debugEnabled) Logger.logError("AndroidBridge", "JDOE :: final String param = " + data);
                if (debugEnabled) Logger.logError("AndroidBridge", "JDOE :: final String eventType = " + event);
                if (activity.isFinishingAndDestroy()) return;
                activity.onNuPayEvent(event, data);
            }
        });
    }

    /**
     * Redraw the WebView
     */
    @JavascriptInterface
    public void onReDraw(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishingAndDestroy()) return;
                if (debugEnabled) Logger.logError("AndroidBridge", "");
                activity.invalidateWebView();
            }
        });
    }

    /**
     * Pass data received from the web page to the activity
     * @param json Data
     */
    @JavascriptInterface
    public void onReceiveNuskinData(final String json){
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishingAndDestroy()) return;
                // The JSON text is not parsed here; updateMemberInfo receives the raw string.
                activity.updateMemberInfo(json);
            }
        });
    }

    @JavascriptInterface
    public void sendJavascriptInit(final String startEnd) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishingAndDestroy()) return;
                if (debugEnabled) Logger.logError("AndroidBridge", "final String startEnd = " + startEnd);
                // The start-or-end marker stays a string and is interpreted by
                // setNativeDoubleClick.
                activity.setNativeDoubleClick(startEnd);
            }
        });
    }

    /**
     * Pass a native notification message to the activity
     * @param notifyId Notification id
     * @param message Message
     */
    @JavascriptInterface
    public void sendMessage(final String notifyId, final String message){
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishingAndDestroy()) return;
                if (debugEnabled) {
                    Logger.logInfo("AndroidBridge", "notifyId = " + notifyId);
                    Logger.logInfo("AndroidBridge", "message = " + message);
                }
                // Id and message go through together, so the activity can tell notifications
                // apart.
                activity.onNativeMessage(notifyId, message);
            }
        });
    }

    @JavascriptInterface
    public void sendReqNativeHttpPost(final String id, final String base64ReqUrl, final String base64Json) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishingAndDestroy()) return;
                if (debugEnabled) {
                    Logger.logInfo("AndroidBridge", "id = " + id);
                    Logger.logInfo("AndroidBridge", "base64ReqUrl = " + base64ReqUrl);
                    // These log the still-encoded forms, so the logged text differs from what the
                    // request uses.
                    Logger.logInfo("AndroidBridge", "base64Json = " + base64Json);
                }
                // Only the URL and body are Base64 encoded by the page and decoded here on the UI
                // thread; the id passes through unchanged alongside them.
                activity.requestHttpPost(id, Base64Codec.decodeBase64(base64ReqUrl), Base64Codec.decodeBase64(base64Json));
            }
        });
    }

    /**
     * Event Tracking
     * @param what Classification
     * @param json Data
     */
    @JavascriptInterface
    public void sendTracking(final String what, final String json){
        // Checked on the calling thread before anything is posted, so a call with an empty
        // classification or empty data never reaches the UI queue.
        if( StringUtils.orEmpty(what).length() > 0 && StringUtils.orEmpty(json).length() > 0 ) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity.isFinishingAndDestroy()) return;
                    if (debugEnabled) {
                        Logger.logInfo("AndroidBridge", "what = " + what);
                        Logger.logInfo("AndroidBridge", "json = " + json);
                    }
                    activity.sendTracking(what, json);
                }
            });
        }
    }

    /**
     * Update shopping cart total
     * @param message Total
     */
    @JavascriptInterface
    public void setCarterTotal(final String message){

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishingAndDestroy()) return;
                if (debugEnabled) Logger.logError("AndroidBridge", "final String total = " + message);
                activity.setCartCount(message);
            }
        });
    }

    /**
     * Event Tracking
     * @see MainActivity#sendTracking(String,String) Event Tracking
     * @param what Classification
     * @param json Data
     */
    @JavascriptInterface
    public void setGoogleAnalytics(final String what, final String json) {
        // Identical filter and target to sendTracking, so both page calls end in the same
        // activity.sendTracking.
        if( StringUtils.orEmpty(what).length() > 0 && StringUtils.orEmpty(json).length() > 0 ) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity.isFinishingAndDestroy()) return;
                    if (debugEnabled) {
                        Logger.logInfo("AndroidBridge", "what = " + what);
                        Logger.logInfo("AndroidBridge", "json = " + json);
                    }
                    activity.sendTracking(what, json);
                }
            });
        }
    }

    @JavascriptInterface
    public void setPickupCarterTotal(final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishingAndDestroy()) return;
                if (debugEnabled) Logger.logError("AndroidBridge", "final String total = " + message);
                // Despite the cart-like name, this total goes to updateInfoText, not to
                // setCartCount as setCarterTotal's does.
                activity.updateInfoText(message);
            }
        });
    }

    /**
     * Set environment value
     * @param key Key
     * @param value Value
     */
    @JavascriptInterface
    public void setPreference(final String key, final String value){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishingAndDestroy()) return;
                if (debugEnabled) {
                    Logger.logError("AndroidBridge", "final String name = " + key);
                    Logger.logError("AndroidBridge", "final String value = " + value);
                }
                // Queued on the UI thread, so the write happens later; getPreference's wait is
                // what lets an immediate read see it.
                activity.savePreference(key, value);
            }
        });
    }

    @JavascriptInterface
    public void showDialog(final String msg, final String dialogId, final String title) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishingAndDestroy()) return;
                if (debugEnabled) {
                    Logger.logError("AndroidBridge", "final String message = " + msg);
                    Logger.logError("AndroidBridge", "final String id = " + dialogId);
                }
                // Single-button notices go straight to NoticeDialogs; the title is passed but not
                // logged.
                NoticeDialogs.showNoticeWithId(activity, msg, dialogId, title);
            }
        });
    }

    @JavascriptInterface
    public void showDialogConfirm(final String msg, final String dialogId, final String yes, final String cancel, final String title) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishingAndDestroy()) return;
                if (debugEnabled) {
                    Logger.logError("AndroidBridge", "final String message = " + msg);
                    Logger.logError("AndroidBridge", "final String id = " + dialogId);
                }
                // Two-choice dialogs are delegated to the activity with both button labels, unlike
                // showDialog.
                activity.showChoice(msg,dialogId, yes, cancel, title);
            }
        });
    }

    /**
     * Request focus for the WebView
     */
    @JavascriptInterface
    public void showFocusTouch(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishingAndDestroy()) return;
                if (debugEnabled) Logger.logError("AndroidBridge", "");
                activity.requestWebViewFocus();
            }
        });
    }

    /**
     * true : show keyboard
     * false : hide keyboard
     * @param show true/false to hide or show Soft Keyboard
     */
    @JavascriptInterface
    public void showKeyboard(final String show){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishingAndDestroy()) return;
                if (debugEnabled) Logger.logError("AndroidBridge", "final String show = " + show);
                // The flag stays a string here; setKeyboardShown decides how to read it.
                activity.setKeyboardShown(show);
            }
        });
    }

    /**
     * Set Navigation drawer menu state
     * @param show Menu type
     */
    @JavascriptInterface
    public void showMenu(final int show){

        // The WebView converts the page's number argument to this int, which changeDrawerState
        // receives as the menu type.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishingAndDestroy()) return;
                if (debugEnabled) Logger.logError("AndroidBridge", "final String type = " + show);
                activity.changeDrawerState(show);
            }
        });
    }

    /**
     * @param show "false" to hide, anything else to show
     */
    @JavascriptInterface
    public void showMenuBottomAndroid(final String show){

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishingAndDestroy()) return;
                if (debugEnabled) Logger.logError("AndroidBridge", "final String show = " + show);
                // Only the exact lowercase string "false" hides the bar; "False", "0", "true" or a
                // null argument all show it.
                if("false".equals(show)) {
                    activity.setBottomVisible(false);
                } else {
                    activity.setBottomVisible(true);
                }
            }
        });
    }

    /**
     * Display Progress indicator
     * @param show true | false
     */
    @JavascriptInterface
    public void showProgressBarAndroid(final boolean show){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishingAndDestroy()) return;
                if (debugEnabled) Logger.logError("AndroidBridge", "final boolean show = " + show);
                // A real boolean arrives here, so no string comparison is needed, unlike
                // showMenuBottomAndroid.
                activity.setActionProgress(show);
            }
        });
    }

    /**
     * Close the ChatBot screen
     */
    @JavascriptInterface
    public void webViewClose(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishingAndDestroy()) return;
                // Closing needs no arguments; onChatbotClose works out what to close.
                activity.onChatbotClose();
            }
        });
    }

    /**
     * Holds the marker state getPreference shares between the UI thread, which sets it, and the
     * bridge thread, which polls it.
     */
    class UiFlag{
        /**
         * An AtomicBoolean makes the UI thread's write visible to the polling thread without a
         * lock; it only ever goes from false to true, once.
         */
        public final AtomicBoolean done = new AtomicBoolean(false);
    }

}
