/*
 * The single contract that every flow in this package implements and that FlowOperators consumes.
 */
package flow;

import java.util.Iterator;

/**
 * A sequence of values, read through a new iterator each time (unless a flow says otherwise).
 */
public interface Flow {

    Iterator iterator();
}
