/*
 * Receives progress as a count and a total; NONE discards all updates.
 */
package lannolin;

public interface ProgressCallback {
	ProgressCallback NONE = new NoOpProgressCallback();

	void onProgress(long cnt, long total);
}
