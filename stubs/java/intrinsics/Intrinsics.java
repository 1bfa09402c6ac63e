/*
 * Stand-in for Kotlin's kotlin.coroutines.intrinsics COROUTINE_SUSPENDED marker under the name the
 * project imports.
 */
package intrinsics;

public final class Intrinsics {

    private static final Object COROUTINE_SUSPENDED = new Object();

    private Intrinsics() {
    }

    public static Object getCoroutineSuspended() {
        return COROUTINE_SUSPENDED;
    }
}
