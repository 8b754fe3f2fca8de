/*
 * Forward-only sequence of untyped objects; callers check hasNext before each next call.
 */
package lannolin;

public interface Cursor {
	boolean hasNext();

	Object next();
}
