/*
 * Static helpers that read or wrap a Flow. first and toList consume an iterator at once, while
 * transform returns a lazy flow that maps each element only when it is read.
 */
package flow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import kotlin.jvm.functions.Function1;

/**
 * Operators on a {@link Flow}.
 */
public abstract class FlowOperators {

    /**
     * Returns the first element; an empty flow throws NoSuchElementException.
     */
    public static Object first(Flow flow) {
        // Takes a fresh iterator. For an iterate flow this consumes nothing that later reads see,
        // but a fromIterator flow loses the element returned here.
        final Iterator iterator = flow.iterator();
        if (!iterator.hasNext()) {
            throw new NoSuchElementException("Flow is empty.");
        }
        return iterator.next();
    }

    /**
     * Returns a flow that applies the transform to each element as it is read.
     */
    public static Flow transform(final Flow flow, final Function1 transform) {
        return new Flow() {
            @Override
            public Iterator iterator() {
                // Takes a new source iterator per call, so each read of the result restarts the
                // source wherever the source allows that.
                final Iterator source = flow.iterator();
                return new Iterator() {
                    @Override
                    public boolean hasNext() {
                        return source.hasNext();
                    }

                    @Override
                    public Object next() {
                        // Nothing is cached: hasNext never calls the transform, and each next
                        // calls it once on its element.
                        return transform.invoke(source.next());
                    }
                };
            }
        };
    }

    /**
     * Returns a list of all elements in order.
     */
    public static List toList(Flow flow) {
        final List list = new ArrayList();
        // Reads to the end, so an endless flow, such as iterate with a transform that never
        // returns null, never returns from here.
        for (Iterator iterator = flow.iterator(); iterator.hasNext(); ) {
            list.add(iterator.next());
        }
        return list;
    }
}
