/*
 * Stand-in for Apache HttpCore's org.apache.http.util.Args under the renamed form the project
 * imports (h = notNull); one implementation with util.Args.
 */
package i0;

public class a_2 {

    public static <T> T h(final T argument, final String name) {
        return util.Args.notNull(argument, name);
    }
}
