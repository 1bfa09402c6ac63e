/*
 * Stand-in for Kotlin's kotlin.collections.EmptyIterator under the package name the project
 * imports: an iterator with no elements.
 */
package collections;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class EmptyIterator implements Iterator<Object> {

    public static final EmptyIterator INSTANCE = new EmptyIterator();

    private EmptyIterator() {
    }

    @Override
    public boolean hasNext() {
        return false;
    }

    @Override
    public Object next() {
        throw new NoSuchElementException();
    }
}
