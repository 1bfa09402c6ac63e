/*
 * Creates Flow instances. One wraps an existing iterator; the other generates values lazily from a
 * seed and a function until the function returns null.
 */
package flow;

import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.jvm.functions.Function1;

/**
 * Flows made from an iterator or from a seed and a function.
 */
public class FlowFactory {

    /**
     * A flow over the given iterator; it hands on that one iterator, so it can be read once.
     */
    public static Flow fromIterator(final Iterator iterator) {
        return new Flow() {
            @Override
            public Iterator iterator() {
                // Returns the same iterator object on every call, so a second iteration continues
                // where the first one stopped.
                return iterator;
            }
        };
    }

    /**
     * The initial value, then the transform of each value in turn, up to the first null. A null
     * initial value gives the empty flow.
     */
    public static Flow iterate(final Object initial, final Function1 transform) {
        if (initial == null) {
            return EmptyFlow.INSTANCE;
        }
        return new Flow() {
            @Override
            public Iterator iterator() {
                return new Iterator() {
                    // Each iterator() call starts over from initial.
                    private Object nextValue = initial;
                    // While ready is true, nextValue has not been handed out yet. The transform
                    // runs in hasNext only after next has consumed the current value.
                    private boolean ready = true;

                    @Override
                    public boolean hasNext() {
                        if (!ready) {
                            // With initial 1 and x -> x < 3 ? x + 1 : null, the flow yields 1, 2
                            // and 3, and then stops.
                            nextValue = transform.invoke(nextValue);
                            ready = true;
                        }
                        // Once the transform gives null, ready stays true, so later hasNext calls
                        // keep returning false without calling the transform again.
                        return nextValue != null;
                    }

                    @Override
                    public Object next() {
                        if (!hasNext()) {
                            throw new NoSuchElementException();
                        }
                        ready = false;
                        return nextValue;
                    }
                };
            }
        };
    }
}
