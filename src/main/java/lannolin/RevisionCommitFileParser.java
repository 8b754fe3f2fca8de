package lannolin;

import java.io.File;
import java.io.RandomAccessFile;

import lombok.SneakyThrows;
import org.eclipse.jgit.lib.Constants;
import org.jetbrains.annotations.NotNull;

/* Reads a git-svn rev_map file: records of a 4-byte big-endian revision and a 20-byte commit SHA-1. */
public class RevisionCommitFileParser
{
	/**
	 * 4 + 20 = 24 bytes per record.
	 */
	private static final int RECORD_SIZE = Integer.BYTES + Constants.OBJECT_ID_LENGTH;

	private final RandomAccessFile file;

	@NotNull
	@SneakyThrows
	public static RevisionCommitFileParser open(@NotNull File revisionFile)
	{
		return new RevisionCommitFileParser(new RandomAccessFile(revisionFile, "r"));
	}

	private RevisionCommitFileParser(@NotNull RandomAccessFile file)
	{
		this.file = file;
	}

	// number of records
	@SneakyThrows
	public long size()
	{
		// A trailing partial record is not counted; a 50-byte file gives 2 records.
		return file.length() / RECORD_SIZE;
	}

	// moves to the record with the given index
	@SneakyThrows
	public void seek(long index)
	{
		// Index 3 starts at byte 72; the index is not checked against size().
		file.seek(index * RECORD_SIZE);
	}

	@SneakyThrows
	public long readRevision()
	{
		// Masked so the int reads as unsigned and revisions above 2^31-1 stay positive.
		return file.readInt() & 0xFFFFFFFFL;
	}

	@NotNull
	@SneakyThrows
	public GitObjectId readCommit()
	{
		byte[] raw = new byte[Constants.OBJECT_ID_LENGTH];
		file.readFully(raw);
		return GitObjectId.fromRaw(raw);
	}

	@SneakyThrows
	public void close()
	{
		file.close();
	}
}
