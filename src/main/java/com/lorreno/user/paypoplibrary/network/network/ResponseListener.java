/*
 * Callback pair for API calls: a success and an error method, each given the call's apiType and
 * the raw response text.
 */
package com.lorreno.user.paypoplibrary.network.network;

/**
 * Receives the outcome of one payment API call, keyed by its apiType (see API).
 */
public interface ResponseListener {
    void onResponse(int apiType, String res);

    void onErrorResponse(int apiType, String res);
}
