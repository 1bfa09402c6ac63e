package app.converter;

import a.HttpResponse;

/**
 * Turns a response's body into an object of the requested type.
 */
public interface ResponseConverter {

    Object convert(Class type, HttpResponse response) throws Exception;
}
