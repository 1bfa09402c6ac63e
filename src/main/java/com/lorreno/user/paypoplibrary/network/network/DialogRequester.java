/*
 * Wraps another requester so that an optional Android Dialog is visible while one request runs.
 * send shows the dialog, then hands the delegate a wrapper listener. The wrapper dismisses the
 * dialog and logs the url before passing the result on to the caller's listener unchanged.
 */
package com.lorreno.user.paypoplibrary.network.network;

import android.app.Dialog;

import com.lorreno.user.paypoplibrary.network.NetworkConfig;
import com.lorreno.user.paypoplibrary.network.utils.Log;

import java.util.LinkedHashMap;

public class DialogRequester extends DelegatingRequester {
    final Dialog dialog;

    NetworkConfig config;

    /**
     * With no dialog, send only adds logging around the delegate's callbacks.
     */
    public DialogRequester(HttpRequester delegate) {
        this.delegate = delegate;
        this.dialog = null;
        this.config = NetworkConfig.getInstance();
    }

    public DialogRequester(HttpRequester delegate, Dialog dialog) {
        this.delegate = delegate;
        this.dialog = dialog;
        this.config = NetworkConfig.getInstance();
    }

    @Override
    public void send(String domain, final String url, final ResponseListener mainListener, LinkedHashMap<String, String> param) {

        // The dialog is shown before the delegate is called, so it is up before any callback can
        // dismiss it.
        if (this.dialog != null) {
            this.dialog.show();
        }

        // Both callbacks dismiss the dialog, so it closes whether the request succeeds or fails.
        ResponseListener wrapper = new ResponseListener() {
            @Override
            public void onErrorResponse(int apiType, String res) {
                if (dialog != null)
                    dialog.dismiss();
                // A null error text becomes "" so the caller's error callback never gets null; the
                // success path passes res as it came.
                if(res == null)
                    res = "";

                Log.i("donetwork", "onErrorResponse: url = " + url);
                Log.i("donetwork", "onErrorResponse: error = " + res);
                mainListener.onErrorResponse(apiType, res);
            }

            @Override
            public void onResponse(int apiType, String res) {
                if (dialog != null)
                    dialog.dismiss();

                Log.i("donetwork", "onResponse: url = " + url);
                mainListener.onResponse(apiType, res);
            }


        };

        // The delegate gets the wrapper, not mainListener, so each result passes through the
        // dismiss-and-log step first.
        delegate.send(domain, url, wrapper, param);

    }
}
