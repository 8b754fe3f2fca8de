package lannolin;

final class NoOpLogEntryHandler implements LogEntryHandler {
	NoOpLogEntryHandler() {
	}

	@Override
	public void handleLogEntry(SvnRemoteName fileSystemKind, GitRef startRef, GitObjectId commitId, long variableIndex, boolean lastFixed, BranchBinding binding, long revNum, boolean rebase, boolean converted) {
	}
}
