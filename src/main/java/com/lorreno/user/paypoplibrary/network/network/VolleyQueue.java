/*
 * Keeps one Volley RequestQueue for the whole app, created from the application context on the
 * first init call. add gives every request a 30000 ms timeout, zero retries and a backoff
 * multiplier of 0, so each request gets exactly one attempt. add dereferences sQueue directly, so
 * init must come first.
 */
package com.lorreno.user.paypoplibrary.network.network;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public final class VolleyQueue {
    private static RequestQueue sQueue;

    public static void init(Context context) {
        if (sQueue == null) {
            sQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
    }

    public static <T> void add(Request<T> req) {
        req.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                0
        ));
        sQueue.add(req);
    }
}
