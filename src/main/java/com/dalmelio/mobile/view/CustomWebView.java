/*
 * Wraps WebView so a listener sees each URL passed to the one-argument loadUrl before the load
 * starts. The two chainable tags only feed toString.
 */
package com.dalmelio.mobile.view;

import android.content.Context;
import android.webkit.WebView;

/**
 * WebView that tells its OnLoadListener of every URL given to loadUrl. The from-tags name the
 * class and method that made it, for the logs.
 */
public class CustomWebView extends WebView {

	public interface OnLoadListener {
		void onLoadUrl(String url);
	}

	private OnLoadListener onLoadListener;
	private String fromTag = "";
	private String fromMethodTag = "";

	public CustomWebView(Context context) {
		super(context);
	}

	public CustomWebView setFromTag(String tag) {
		fromTag = tag;
		return this;
	}

	public CustomWebView setFromMethodTag(String tag) {
		fromMethodTag = tag;
		return this;
	}

	public void setOnLoadListener(OnLoadListener listener) {
		onLoadListener = listener;
	}

	@Override
	public void loadUrl(String url) {
		OnLoadListener listener = onLoadListener;
		// A null listener only skips the callback; the load still happens.
		if (listener != null) listener.onLoadUrl(url);
		// The listener runs before super.loadUrl, so it always sees the URL before WebView acts on
		// it.
		super.loadUrl(url);
	}

	@Override
	public String toString() {
		// Tags "Main" and "init" give CustomWebView[Main.init], and unset tags give
		// CustomWebView[.].
		return "CustomWebView[" + fromTag + "." + fromMethodTag + "]";
	}
}
