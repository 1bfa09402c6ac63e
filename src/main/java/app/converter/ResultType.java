/*
 * Holds one mutable Class, which stays null until setType is called.
 */
package app.converter;

/**
 * The type a response body is converted to.
 */
public class ResultType {

    private Class type;

    public void setType(Class type) {
        this.type = type;
    }

    public Class getType() {
        return type;
    }
}
