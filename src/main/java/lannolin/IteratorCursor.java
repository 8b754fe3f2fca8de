/*
 * Adapts a java.util.Iterator to Cursor, forwarding hasNext and next directly.
 */
package lannolin;

import java.util.Iterator;

public class IteratorCursor implements Cursor {
	private final Iterator iterator;

	/**
	 * Keeps the iterator itself, so advancing it elsewhere also moves this cursor.
	 */
	public IteratorCursor(Iterator sourceIterator) {
		this.iterator = sourceIterator;
	}

	@Override
	public boolean hasNext() {
		return this.iterator.hasNext();
	}

	@Override
	public Object next() {
		return this.iterator.next();
	}
}
