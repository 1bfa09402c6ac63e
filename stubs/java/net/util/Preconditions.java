/*
 * Stand-in for Apache HttpCore's org.apache.http.util.Args checks under the name the project
 * imports; the null check is util.Args'.
 */
package net.util;

public final class Preconditions {

    private Preconditions() {
    }

    public static <T> T checkNotNull(final T argument, final String name) {
        return util.Args.notNull(argument, name);
    }

    public static void checkArgument(final boolean expression, final String message) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }
}
