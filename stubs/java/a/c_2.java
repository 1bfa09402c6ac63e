/*
 * Stand-in for Apache HttpCore's org.apache.http.Consts under the renamed form the project imports
 * (a = UTF_8).
 */
package a;

import java.nio.charset.Charset;

public final class c_2 {

    public static final Charset a = Charset.forName("UTF-8");
}
