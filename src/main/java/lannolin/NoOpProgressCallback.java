/*
 * Progress callback that ignores every update; it backs ProgressCallback.NONE.
 */
package lannolin;

final class NoOpProgressCallback implements ProgressCallback {
	NoOpProgressCallback() {
	}

	@Override
	public void onProgress(long cnt, long total) {
	}
}
