/*
 * Immutable key that locates notes in one of four ways: by commit, by ref plus commit, by note id,
 * or by global prefix. Each factory sets only its own fields and leaves the rest null. equals and
 * hashCode cover all four fields, so locators can serve as map keys.
 */
package lannolin;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NoteLocator {

	private final CommitId commit;
	private final FullRefName ref;
	private final PullRequestId noteId;
	private final String globalPrefix;
	
	public static @NotNull NoteLocator ofCommit(@NotNull CommitId commit) {
		return new NoteLocator(commit, null, null, null);
	}
	
	public static @NotNull NoteLocator ofRefAndCommit(@NotNull FullRefName ref, @NotNull CommitId commit) {
		return new NoteLocator(commit, ref, null, null);
	}
	
	public static @NotNull NoteLocator ofNoteId(@NotNull PullRequestId noteId) {
		return new NoteLocator(null, null, noteId, null);
	}
	
	public static @NotNull NoteLocator ofGlobalPrefix(@NotNull String globalPrefix) {
		return new NoteLocator(null, null, null, globalPrefix);
	}
	
	private NoteLocator(@Nullable CommitId commit, @Nullable FullRefName ref, @Nullable PullRequestId noteId, @Nullable String globalPrefix) {
		this.commit = commit;
		this.ref = ref;
		this.noteId = noteId;
		this.globalPrefix = globalPrefix;
	}

	@Override
	public int hashCode() {
		// Absent fields contribute 0 to the XOR, so each factory's locator hashes only the fields
		// it set.
		return (commit != null ? commit.hashCode() : 0) ^ (ref != null ? ref.hashCode() : 0) ^ (noteId != null ? noteId.hashCode() : 0)
				^ (globalPrefix != null ? globalPrefix.hashCode() : 0);
	}

	@Override
	public boolean equals(Object o) {
		// Requires the exact same class, so a subclass instance never equals a NoteLocator.
		if (o != null && o.getClass() == getClass()) {
			NoteLocator other = (NoteLocator) o;
			return Objects.equals(commit, other.commit) && Objects.equals(ref, other.ref) && Objects.equals(noteId, other.noteId)
					&& Objects.equals(globalPrefix, other.globalPrefix);
		}
		return false;
	}

	@Override
	public String toString() {
		// Only present fields are printed, with commas between them, so ofRefAndCommit gives
		// "[commit=<id>,ref=<name>]" and an empty locator gives "[]".
		StringBuilder builder = new StringBuilder();
		if (commit != null) {
			builder.append("commit=");
			builder.append(commit);
		}
		if (ref != null) {
			if (builder.length() > 0) {
				builder.append(",");
			}
			builder.append("ref=");
			builder.append(ref.getName());
		}
		if (noteId != null) {
			if (builder.length() > 0) {
				builder.append(",");
			}
			builder.append("noteId=");
			builder.append(noteId);
		}
		if (globalPrefix != null) {
			if (builder.length() > 0) {
				builder.append(",");
			}
			builder.append("globalPrefix=");
			builder.append(globalPrefix);
		}
		return "[" + builder.toString() + "]";
	}
	
	public @Nullable CommitId getCommit() {
		return commit;
	}
	public @Nullable FullRefName getRef() {
		return ref;
	}
	public @Nullable PullRequestId getNoteId() {
		return noteId;
	}
	public @Nullable String getGlobalPrefix() {
		return globalPrefix;
	}
}
