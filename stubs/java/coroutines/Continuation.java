/*
 * Stand-in for Kotlin's kotlin.coroutines.Continuation under the package name the project imports.
 * No member is called.
 */
package coroutines;

public interface Continuation<T> {
}
