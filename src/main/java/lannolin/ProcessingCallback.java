/*
 * Callback given a commit id and time; DUMMY ignores every call.
 */
package lannolin;

public interface ProcessingCallback {

  ProcessingCallback DUMMY = (commitId, commitTime) -> {};

  void processing(AnyObjectRef commitId, long commitTime);
}
