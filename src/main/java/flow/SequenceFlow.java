/*
 * Turns a coroutine-style block into a Flow by running it synchronously. Each iterator is a
 * Builder that serves as the block's collector and continuation. The Builder records every emitted
 * value in a list and then hands the values out in order.
 */
package flow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;

/**
 * A flow built from a block: the block is given a {@link FlowCollector} (and a continuation) and
 * the flow yields what it emits, in order. Each iterator runs the block anew.
 */
public final class SequenceFlow implements Flow {

    /**
     * The flow keeps this block unchanged, so every iterator gets the same block and runs it
     * again.
     */
    private final Function2 block;

    private SequenceFlow(Function2 block) {
        this.block = block;
    }

    public static Flow create(Function2 block) {
        return new SequenceFlow(block);
    }

    @Override
    public Iterator iterator() {
        // Creates a new Builder each time, so two iterators run the block twice and never share
        // values.
        return new Builder(block);
    }

    /**
     * A Java block cannot be resumed, so emit never suspends: the block runs through on the first
     * hasNext() and the values it emitted are then handed out.
     */
    private static final class Builder extends FlowCollector<Object>
            implements Iterator<Object>, Continuation<Unit> {

        /**
         * Set to null once the block has run; this is how hasNext knows the block has already
         * executed.
         */
        private Function2 block;
        private final List<Object> values = new ArrayList<>();
        private int index;

        Builder(Function2 block) {
            this.block = block;
        }

        @Override
        public boolean hasNext() {
            if (block != null) {
                final Function2 run = block;
                // Cleared before the block is invoked, so a hasNext call made during the block, or
                // after it has thrown, never starts it again. After a throw, only the values
                // emitted so far are handed out.
                block = null;
                // Passes this Builder as both collector and continuation. The block's return value
                // is ignored because emit never suspends.
                run.invoke(this, this);
            }
            // A block that emits 1 and then 2 leaves values [1, 2], so hasNext is true at index 0
            // and 1 and false at 2.
            return index < values.size();
        }

        @Override
        public Object next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            return values.get(index++);
        }

        @Override
        public Object emit(Object value, Continuation<? super Unit> continuation) {
            values.add(value);
            return Unit.INSTANCE;
        }

        @Override
        public Object collectIterator(Iterator<Object> iterator, Continuation<? super Unit> continuation) {
            // Drains the whole iterator into the list at once, so an endless iterator never
            // returns.
            while (iterator.hasNext()) {
                values.add(iterator.next());
            }
            return Unit.INSTANCE;
        }

        @Override
        public CoroutineContext getContext() {
            return EmptyCoroutineContext.INSTANCE;
        }

        @Override
        public void resumeWith(Object result) {
            // emit never suspends, so the block is never resumed
        }
    }
}
