package flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;

import core.Unit;
import coroutines.Continuation;
import functions.Sequence;
import functions.Transformer;
import intrinsics.Intrinsics;

import org.junit.Test;

public class FlowUtilsTest {

    @Test
    public void flowsFromABlockAnIteratorAndIterateTransformAndCollect() {
        final Sequence<FlowCollector<Object>, Continuation<Unit>, Object> block = (collector, k) -> {
            collector.emit(1, k);
            assertSame(Unit.INSTANCE, collector.collectAll(FlowUtils.fromIterator(Arrays.asList(2, 3).iterator()), k));
            collector.emit(4, k);
            return Unit.INSTANCE;
        };
        final Flow flow = FlowUtils.fromSequence(block);
        assertEquals(Arrays.asList(1, 2, 3, 4), FlowUtils.toList(flow));
        assertEquals(Arrays.asList(1, 2, 3, 4), FlowUtils.toList(flow));

        final Transformer<Integer, Integer> tenTimes = x -> x * 10;
        assertEquals(10, FlowUtils.first(FlowUtils.transform(flow, tenTimes)));
        assertEquals(Arrays.asList(10, 20, 30, 40), FlowUtils.toList(FlowUtils.transform(flow, tenTimes)));

        final Transformer<Integer, Integer> doubleUpTo16 = x -> x < 16 ? x * 2 : null;
        assertEquals(Arrays.asList(1, 2, 4, 8, 16), FlowUtils.toList(FlowUtils.iterate(1, doubleUpTo16)));
    }

    @Test
    public void emptyFlowsHaveNoFirstElement() {
        final Flow empty = FlowUtils.iterate(null, x -> x);
        assertTrue(FlowUtils.toList(empty).isEmpty());
        for (Flow flow : new Flow[] {empty, FlowUtils.fromSequence((c, k) -> Unit.INSTANCE)}) {
            try {
                FlowUtils.first(flow);
                fail();
            } catch (NoSuchElementException expected) {
            }
        }
    }

    @Test
    public void collectAllPassesOnlyTheSuspendedMarkerThrough() {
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
        answer[0] = Intrinsics.getCoroutineSuspended();
        assertSame(Intrinsics.getCoroutineSuspended(), collector.collectAll(EmptyFlow.INSTANCE, null));
    }
}
