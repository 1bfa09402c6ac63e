/*
 * Checks that FlowCollector.collectAll over EmptyFlow returns Unit when collectIterator gives an
 * ordinary value such as "done". When collectIterator gives the coroutine-suspended marker,
 * collectAll must return that same marker, so a caller can tell suspension from completion.
 */
package flow;

import static org.junit.Assert.assertSame;

import java.util.Iterator;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import org.junit.Test;

public class FlowUtilsTest {

    @Test
    public void collectAllPassesOnlyTheSuspendedMarkerThrough() {
        // A one-slot array lets the anonymous collector's return value be swapped between the two
        // calls.
        final Object[] answer = {"done"};
        final FlowCollector<Object> collector = new FlowCollector<Object>() {
            @Override
            public Object emit(Object value, Continuation<? super Unit> continuation) {
                return Unit.INSTANCE;
            }

            @Override
            public Object collectIterator(Iterator<Object> iterator, Continuation<? super Unit> continuation) {
                return answer[0];
            }
        };
        assertSame(Unit.INSTANCE, collector.collectAll(EmptyFlow.INSTANCE, null));
        answer[0] = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        assertSame(IntrinsicsKt.getCOROUTINE_SUSPENDED(), collector.collectAll(EmptyFlow.INSTANCE, null));
    }
}
