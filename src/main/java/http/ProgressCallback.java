/*
 * Receives the bytes read so far and the Content-Length total.
 */
package http;

public interface ProgressCallback {

    void onProgress(long len,long total);
}
