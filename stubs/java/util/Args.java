/*
 * Stand-in for Apache HttpCore's org.apache.http.util.Args under the package name the project
 * imports: only the members this project calls.
 */
package util;

public class Args {

    public static <T> T notNull(final T argument, final String name) {
        if (argument == null) {
            throw new IllegalArgumentException(name + " may not be null");
        }
        return argument;
    }
}
