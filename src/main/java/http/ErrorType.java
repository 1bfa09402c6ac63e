/*
 * Error categories whose message, equal to the constant's name, becomes an HttpException error
 * code.
 */
package http;

public enum ErrorType {
    REQ_ERROR("REQ_ERROR"),
	HTTP_ERROR("HTTP_ERROR"),
	NET_ERROR("NET_ERROR"),
	UNKNOWN_ERROR("UNKNOWN_ERROR");

    private String message = "";

    private ErrorType(String message){
		this.message = message;
	}

    public String getMessage(){
		return this.message;
	}
}
