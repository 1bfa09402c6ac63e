/*
 * Stand-in for Apache HttpCore's org.apache.http.util.Args under another package name the project
 * imports; one implementation with util.Args.
 */
package i0;

public class Args extends util.Args {
}
