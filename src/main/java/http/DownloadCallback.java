/*
 * Called by FileDownloadTask with the saved file once a download completes.
 */
package http;

import java.io.File;

public interface DownloadCallback {

    void onComplete(File file);
}
