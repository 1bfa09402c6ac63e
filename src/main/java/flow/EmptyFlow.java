package flow;

import kotlin.collections.EmptyIterator;

import java.util.Iterator;

/**
 * An empty flow that contains no elements.
 */
final class EmptyFlow implements Flow {
    /**
     * The single shared instance. Every iterator is the shared empty one.
     */
    public static final EmptyFlow INSTANCE = new EmptyFlow();

    private EmptyFlow() {}

    @Override
    public Iterator iterator() { return EmptyIterator.INSTANCE; }
}
