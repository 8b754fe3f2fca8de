package lannolin;

public class IndexManager {
	
	private static final AppLogger log = AppLoggerFactory.getLogger("smartgit.index");

	private IndexState indexState;

	public synchronized void clearIndex() {
		indexState = null;
	}

}
