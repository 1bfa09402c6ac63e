/*
 * Stand-in for Apache HttpCore's org.apache.http.util.LangUtils hash helpers under the name the
 * project imports: only the members this project calls.
 */
package net.util;

public final class HashUtils {

    private HashUtils() {
    }

    public static int hash(final int seed, final int hashcode) {
        return seed * 37 + hashcode;
    }

    public static int hash(final int seed, final boolean b) {
        return hash(seed, b ? 1 : 0);
    }

    public static int hash(final int seed, final Object obj) {
        return hash(seed, obj != null ? obj.hashCode() : 0);
    }
}
