/*
 * Extends ResponseConverter with a setter for the request's ResultType holder.
 */
package app.converter;

/**
 * A converter that is told the whole result type before convert() runs.
 */
public interface TypedResponseConverter extends ResponseConverter {

    void setResultType(ResultType resultType);
}
