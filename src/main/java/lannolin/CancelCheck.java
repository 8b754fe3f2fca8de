package lannolin;

/**
 * Tells a long walk whether it is to stop.
 */
public interface CancelCheck {

	boolean isCancelled();

	/**
	 * A shared check that never asks the walk to stop.
	 */
	CancelCheck NEVER = new NeverCancelled();
}
