/*
 * Base for requesters that hold another HttpRequester in delegate for subclasses to wrap.
 */
package com.lorreno.user.paypoplibrary.network.network;

public abstract class DelegatingRequester implements HttpRequester {
    HttpRequester delegate;
}
