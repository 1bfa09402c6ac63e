/*
 * Declares the conversion hook that RequestParams carries as its converter.
 */
package app.converter;

import org.apache.http.HttpResponse;

/**
 * Turns a response's body into an object of the requested type.
 */
public interface ResponseConverter {

    Object convert(Class type, HttpResponse response) throws Exception;
}
