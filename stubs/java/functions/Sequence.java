/*
 * Stand-in for Kotlin's kotlin.jvm.functions.Function2 (the block of a sequence builder) under the
 * name the project imports.
 */
package functions;

public interface Sequence<P1, P2, R> {

    R invoke(P1 p1, P2 p2);
}
