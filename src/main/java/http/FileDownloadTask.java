/*
 * Runs one HTTP request through HttpTask and either streams the response body into a file or, when
 * no file is given, reads it into memory. HttpTask.run calls onResponse on its worker thread.
 * onResponse turns exceptions and non-200 statuses into HttpException reports, then picks
 * saveToFile or readBody. Both readers pass any failure to the error listener as NET_ERROR,
 * including a missing or non-numeric Content-Length header. Listeners are plain fields, and each
 * one is skipped when null.
 */
package http;

import android.content.Context;

import app.helper.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.ByteArrayBuffer;

// HTTP 请求封装
public class FileDownloadTask extends HttpTask {

    private final static boolean DEBUG2 = Logger.isVerbose();

    /**
     * A null file makes onResponse keep the body in memory instead of writing it.
     */
    public FileDownloadTask(Context context,String url, File file) {
        this.context = context;
        this.url = url;
        this.file = file;
    }

    File file=null;

    @Override
    protected void onResponse(HttpResponse response, Exception exception) {

        // An exception from run() may come with a null response, so it is handled before the
        // status is looked at. Network failures carry status 0.
        if(exception!=null) {
            //由于这是成员变量，在主线程里可能会被暂停请求这个类设成null，这里要防止报空指针异常。
            if(cancelled==true) {
                return;
            }
            HttpException error = new HttpException(exception.getMessage(),ErrorType.NET_ERROR.getMessage(),0);
            error.setException(exception);
            if (errorListener != null) {
                errorListener.onError(error);
            }
            return;
        } else if(statusCode!=200) {
            HttpException error = new HttpException("HTTP statusCode: "+statusCode,
                    ErrorType.HTTP_ERROR.getMessage(),statusCode);
            // exception is always null on this branch, so the HttpException gets no cause.
            error.setException(exception);
            if (errorListener != null) {
                errorListener.onError(error);
            }
            return;
        }

        if(file==null) {
            readBody(response);
        } else {
            saveToFile(response);
        }

    }

    DownloadCallback completeListener=null;
    ProgressCallback progressListener=null;
    ErrorListener errorListener=null;

    /**
     * Collects the body in 256 KiB reads and reports the running byte count against Content-Length
     * after each one. It calls no completion listener.
     */
    protected void readBody(HttpResponse response) {
        InputStream is=null;
        try {
            HttpEntity responseEntity = response.getEntity();
            // Without a Content-Length header, index 0 throws, and a non-numeric value makes
            // parseInt throw. Both reach the generic catch and are reported as NET_ERROR.
            String contentLength = response.getHeaders("Content-Length")[0].getValue();
            int totalLength = Integer.parseInt(contentLength);

            if(responseEntity!=null) {
                is = responseEntity.getContent();
                byte[] buffer = new byte[1024*256];
                int len=0;
                int sum=0;
                ByteArrayBuffer outputBuffer = new ByteArrayBuffer(1024);
                // read returns -1 at end of stream, and the loop stops on the first read that
                // yields no bytes.
                while (true) {
                    len  = is.read(buffer);
                    if(len > 0) {
                        outputBuffer.append(buffer, 0, len);
                        sum += len;

                        if (progressListener != null) {
                            progressListener.onProgress(sum, totalLength);
                        }
                    }
                    if(len <= 0) {
                        break;
                    }
                }
            }
        } catch(IOException ex){
            HttpException error = new HttpException(ex.getMessage(),ErrorType.NET_ERROR.getMessage(),0);
            error.setException(ex);
            if (errorListener != null) {
                errorListener.onError(error);
            }
            ex.printStackTrace();
        } catch(Exception ex){
            HttpException error = new HttpException(ex.getMessage(),ErrorType.NET_ERROR.getMessage(),0);
            error.setException(ex);
            if (errorListener != null) {
                errorListener.onError(error);
            }
            ex.printStackTrace();
        } finally {
            closeStream(is);
        }
    }

    /**
     * Overwrites file with the body and calls completeListener only when the bytes written equal
     * Content-Length.
     */
    protected void saveToFile(HttpResponse response) {
        InputStream is=null;
        BufferedOutputStream o=null;
        try {
            HttpEntity responseEntity = response.getEntity();
            String contentLength = response.getHeaders("Content-Length")[0].getValue();
            int totalLength = Integer.parseInt(contentLength);

            if(responseEntity!=null) {
                is = responseEntity.getContent();
                byte[] buffer = new byte[1024*256];

                int len=0;
                int sum=0;

                // The file is opened only once the entity is known to be non-null, so a missing
                // entity leaves the file untouched and no listener is called.
                o = new BufferedOutputStream(
                        new FileOutputStream(file));
                while (true) {
                    len  = is.read(buffer);

                    if(len > 0) {
                        o.write(buffer, 0, len);
                        sum += len;

                        if (progressListener != null) {
                            progressListener.onProgress(sum, totalLength);
                        }
                    }
                    if(len <= 0) {
                        break;
                    }
                }

                // Flushed before the completion call so the buffered tail is written when the
                // listener reads the file.
                o.flush();
                // Example: with Content-Length 1000 and a stream that ends at 800 bytes, 800 bytes
                // are written and onComplete is skipped.
                if (completeListener != null && totalLength==sum) {
                    completeListener.onComplete(file);
                }
            }
        } catch(IOException ex){
            HttpException error = new HttpException(ex.getMessage(),ErrorType.NET_ERROR.getMessage(),0);
            error.setException(ex);
            if (errorListener != null) {
                errorListener.onError(error);
            }
            ex.printStackTrace();
        } catch(Exception ex){
            HttpException error = new HttpException(ex.getMessage(),ErrorType.NET_ERROR.getMessage(),0);
            error.setException(ex);
            if (errorListener != null) {
                errorListener.onError(error);
            }
            ex.printStackTrace();
        } finally {
            // closeStream ignores null, so a failure before either stream opened still reaches
            // these calls.
            closeStream(is);
            closeStream(o);
        }
    }

    /**
     * Set before start(), because the worker thread reads these fields when the response arrives.
     */
    public void setCompleteListener(DownloadCallback listener) {
        this.completeListener = listener;
    }

    public void setProgressListener(ProgressCallback listener){
        this.progressListener = listener;
    }

    public void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }
}
