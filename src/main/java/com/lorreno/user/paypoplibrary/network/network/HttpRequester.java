/*
 * Single request operation: send to domain plus url with parameters, reporting results through a
 * ResponseListener.
 */
package com.lorreno.user.paypoplibrary.network.network;

import java.util.LinkedHashMap;

public interface HttpRequester {
    void send(String domain, String url, ResponseListener listener, LinkedHashMap<String, String> param);
}
