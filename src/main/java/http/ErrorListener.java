/*
 * Single-method callback that receives the HttpException describing a failed download.
 */
package http;

/**
 * Told when a download fails: no connection, an error status or a broken read.
 */
public interface ErrorListener {

    void onError(HttpException e);
}
