/*
 * Stand-in for Google Analytics v4's Tracker: instead of dispatching to the device's analytics
 * service, it keeps every hit it is sent, with its tracking id and current screen name, in order.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

	private final String trackingId;
	private String screenName;
	private boolean exceptionReporting;
	private boolean advertisingIdCollection;
	private final List<Map<String, String>> sentHits = new ArrayList<>();

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	/** Applies to this hit and every later one. */
	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void enableExceptionReporting(boolean enable) {
		// Only stores the flag here, unlike the library, which installs an uncaught-exception
		// handler that reports crashes.
		exceptionReporting = enable;
	}

	public void enableAdvertisingIdCollection(boolean enable) {
		advertisingIdCollection = enable;
	}

	public synchronized void send(Map<String, String> hit) {
		Map<String, String> sent = new LinkedHashMap<>();
		sent.put("trackingId", trackingId);
		if (screenName != null) sent.put("screenName", screenName);
		sent.putAll(hit);
		sentHits.add(Collections.unmodifiableMap(sent));
	}

	/** The hits as the analytics service would receive them, oldest first. */
	public synchronized List<Map<String, String>> getSentHits() {
		return new ArrayList<>(sentHits);
	}
}
