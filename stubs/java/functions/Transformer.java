/*
 * Stand-in for Kotlin's kotlin.jvm.functions.Function1 under the name the project imports.
 */
package functions;

public interface Transformer<P1, R> {

    R invoke(P1 p1);
}
