/*
 * A CancelCheck that always answers false; it backs CancelCheck.NEVER.
 */
package lannolin;

final class NeverCancelled implements CancelCheck {
	@Override
	public boolean isCancelled() {
		return false;
	}
}
