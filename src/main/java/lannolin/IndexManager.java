/*
 * Holds one index state, which clearIndex drops under the instance's lock.
 */
package lannolin;

public class IndexManager {
	
	private static final Logger log = LoggerFactory.getLogger("smartgit.index");

	private IndexState indexState;

	public synchronized void clearIndex() {
		indexState = null;
	}

}
