package lannolin;

public interface LogEntryHandler {
	LogEntryHandler NONE = new NoOpLogEntryHandler();

	void handleLogEntry(SvnRemoteName fileSystemKind, GitRef startRef, GitObjectId commitId, long variableIndex, boolean lastFixed, BranchBinding binding, long revNum, boolean rebase, boolean converted);
}
