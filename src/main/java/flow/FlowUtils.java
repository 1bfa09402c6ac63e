package flow;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Static entry points that delegate to the flow builders and operators.
 */
public abstract class FlowUtils extends FlowOperators {

    /**
     * Builds a flow from the given block.
     */
    public static Flow fromSequence(Function2 sequence) {
        // Each method here only forwards, so all behaviour lives in SequenceFlow, FlowFactory and
        // FlowOperators.
        return SequenceFlow.create(sequence);
    }

    /**
     * Converts an {@link Iterator} to a flow.
     */
    public static Flow fromIterator(Iterator iterator) {
        return FlowFactory.fromIterator(iterator);
    }

    /**
     * Returns a flow built from an initial value and a transform function.
     */
    public static Flow iterate(Object initial, Function1 transform) {
        return FlowFactory.iterate(initial, transform);
    }

    /**
     * Returns the first element of the flow.
     */
    public static Object first(Flow flow) {
        // Qualified on purpose. An unqualified call would resolve to this same static method and
        // recurse.
        return FlowOperators.first(flow);
    }

    /**
     * Returns a flow with the given transform function applied.
     */
    public static Flow transform(Flow flow, Function1 transform) {
        return FlowOperators.transform(flow, transform);
    }

    /**
     * Returns a list containing all elements.
     */
    public static List toList(Flow flow) {
        return FlowOperators.toList(flow);
    }

}
