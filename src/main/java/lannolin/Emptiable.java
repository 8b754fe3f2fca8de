package lannolin;

/**
 * Interface for classes which may contain something to be "empty".
 */
public interface Emptiable {

	boolean isEmpty();

	Emptiable EMPTY = new NonEmpty();
}
