/*
 * SVNKit canceller whose empty checkCancelled never signals a cancellation.
 */
package lannolin;

import org.tmatesoft.svn.core.ISVNCanceller;

final class NoOpCanceller implements ISVNCanceller {
	@Override
	public void checkCancelled() {
	}
}
