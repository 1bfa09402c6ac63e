/*
 * Throwable carrying an error code string (an ErrorType message here), an HTTP status (0 when none
 * was received) and the underlying exception.
 */
package http;

public class HttpException extends Throwable {

    public Exception exception = null;

    protected int statusCode = 0;

    protected String errorCode;

    public HttpException(String errorMessage, String errorCode, int statusCode) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.statusCode = statusCode;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }
}
