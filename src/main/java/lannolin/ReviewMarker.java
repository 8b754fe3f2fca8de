package lannolin;

/**
 * A named label that points at a commit.
 */
public interface ReviewMarker extends NamedObject {

	// the commit this label already names
	CommitId getCommitId();
}
