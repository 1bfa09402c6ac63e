package flow;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import java.util.Iterator;

/**
 * Receives the values of a {@link Flow}.
 */
public abstract class FlowCollector<T> {
    /**
     * Hands all values of the given flow to {@link #collectIterator}.
     */
    public final Object collectAll(Flow flow, Continuation<? super Unit> continuation) {
        Object result = collectIterator(flow.iterator(), continuation);
        // a suspended call is passed back as is
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        // Any other value from collectIterator is discarded, so a finished collection always
        // yields Unit.
        return Unit.INSTANCE;
    }

    /**
     * Receives a single value.
     */
    public abstract Object emit(T value, Continuation<? super Unit> continuation);

    /**
     * Must return the suspended marker when it suspends, because collectAll passes only that value
     * through.
     */
    public abstract Object collectIterator(Iterator<T> iterator, Continuation<? super Unit> continuation);
}
