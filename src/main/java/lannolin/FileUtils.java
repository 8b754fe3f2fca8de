/*
 * Static helpers for deleting, creating, copying, renaming, downloading and reading files.
 * copyFile chooses stream or channel copying from a system property read once at class load, and
 * renameFile falls back to copyFile plus deleteFile. The retry loops sleep between tries with a
 * delay that doubles from 2 ms up to 128 ms. Close failures during copies are logged to the "q.io"
 * logger rather than thrown.
 */
package lannolin;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.channels.FileChannel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * File related utilities.
 */
public class FileUtils {

	/**
	 * Only the value "true", in any case, selects stream copying; an absent property or any other
	 * value selects channels.
	 */
	private static final boolean useStreams = Boolean.TRUE.toString().equalsIgnoreCase(System.getProperty("q.io.stream", "false"));

	/**
	 * A failed delete of a file that no longer exists counts as success; otherwise the IOException
	 * escapes unchecked through rethrow, so callers need no throws clause.
	 */
	public static void deleteFile(File target) {
		try {
			if (!target.delete()) {
				if (target.exists()) {
					throw new IOException("Could not delete '" + target.getAbsolutePath() + "'.");
				}
			}
		} catch (final Throwable t) {
			// rethrows the IOException without declaring it
			throw rethrow(t);
		}
	}

	public static void deleteWithRetry(File target) throws IOException {
		if (!target.exists()) {
			return;
		}

		int timeout = 2;
		// The delay runs 2, 4 ... 128 ms and then stays at 128, so 100 failed tries sleep about
		// 12.2 seconds in total before the exception is thrown.
		for (int i = 0; i < 100; ++i) {
			if (target.delete()) {
				return;
			}

			qioLogger().warn("Deleting of " + target + "failed, going to retry.");
			try {
				Thread.sleep(timeout);
			} catch (InterruptedException ignored) {
			}

			if (timeout < 128) {
				timeout *= 2;
			}
		}

		throw new IOException("Could not delete '" + target.getAbsolutePath() + "'.");
	}

	public static void ensureDirectory(File dir) throws IOException {
		if (!dir.isDirectory()) {
			if (!dir.mkdirs()) {
				throw new IOException("Could not create directory '" + dir + "'.");
			}
		}
	}

	/**
	 * Reads 64 KiB at a time until a read returns a count below one; the output is flushed even on
	 * failure, but neither stream is closed here.
	 */
	public static void copyStream(InputStream input, OutputStream output) throws IOException {
		try {
			byte[] buffer = new byte[65536];

			for (int count = input.read(buffer); count > 0; count = input.read(buffer)) {
				output.write(buffer, 0, count);
			}
		} finally {
			output.flush();
		}
	}

	public static void copyFile(File src, File dst) throws IOException {
		if (useStreams) {
			copyFileStreams(src, dst);
		} else {
			copyFileChannels(src, dst);
		}
	}

	public static void copyFileStreams(File src, File dst) throws IOException {
		File dstFile = dst;
		// If dst is an existing directory, the copy goes to a file with the source's name inside
		// it; otherwise dst itself is written.
		if (dst.isDirectory()) {
			dstFile = new File(dst, src.getName());
		}

		InputStream input = new FileInputStream(src);
		try {
			OutputStream output = new FileOutputStream(dstFile);
			try {
				copyStream(input, output);
			} finally {
				try {
					output.close();
				} catch (IOException e) {
					qioLogger().warn("Could not close output stream for " + dstFile, e);
				}
			}
		} finally {
			try {
				input.close();
			} catch (IOException e) {
				qioLogger().warn("Could not close input stream for " + src, e);
			}
		}
	}

	public static void copyFileChannels(@NotNull final File src, @NotNull final File dst) throws IOException {
		File dstFile = dst;
		if (dst.isDirectory()) {
			dstFile = new File(dst, src.getName());
		}

		FileChannel inChannel = null;
		FileChannel outChannel = null;
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			in = new FileInputStream(src);
			inChannel = in.getChannel();
			out = new FileOutputStream(dstFile);
			outChannel = out.getChannel();
			long size = inChannel.size();

			long position;
			// transferTo may move fewer bytes than asked, so position advances by each returned
			// count until it reaches the size taken before copying.
			for (position = 0L; position < size; position += inChannel.transferTo(position, size - position, outChannel)) {
			}
		} finally {
			// Each close is tried separately and only logged, so a copy error is not masked by a
			// close error; nulls left by a failed open are skipped.
			closeQuietly(inChannel, "Could not close input channel for %s", src);
			closeQuietly(outChannel, "Could not close output channel for %s", dstFile);
			closeQuietly(in, "Could not close input stream for %s", src);
			closeQuietly(out, "Could not close output stream for %s", dstFile);
		}
	}

	public static void downloadFile(URL src, File dstFile) throws IOException {
		InputStream is = src.openStream();
		try {
			FileOutputStream os = new FileOutputStream(dstFile);
			try {
				copyStream(is, os);
			} finally {
				try {
					os.close();
				} catch (IOException e) {
					qioLogger().warn("Could not close output stream for " + dstFile, e);
				}

			}
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				qioLogger().warn("Could not close input stream for URL " + src, e);
			}
		}
	}

	public static void renameFile(File src, File dst) throws IOException {
		int timeout = 2;

		for (int attempt = 0; attempt < 100; ++attempt) {
			if (src.renameTo(dst)) {
				return;
			}

			// From the 11th try on, or on every try when the property is set, a copy plus delete
			// follows the failed rename.
			if (attempt >= 10 || SystemProperties.getBoolean("core.file.alwaysUseRenameFallback", false)) {
				qioLogger().info("Rename fallback: copying " + src + " to " + dst + ".");

				try {
					copyFile(src, dst);
					// deleteFile's unchecked IOException is still caught below, so a copied source
					// that cannot be deleted leads to another try rather than an exception.
					deleteFile(src);
					return;
				} catch (IOException e) {
					qioLogger().warn("Rename fallback failed: " + e.getMessage());
				}
			}

			qioLogger().warn("Renaming of " + src + " to " + dst + " failed, going to retry.");
			try {
				Thread.sleep(timeout);
			} catch (InterruptedException ignored) {}

			if (timeout < 128) {
				timeout *= 2;
			}
		}

		throw new IOException("Could not rename '" + src + "' to '" + dst + "';src.exists=" + src.exists() + ";dst.exists="
				+ dst.exists() + ";src.canWrite=" + src.canWrite() + ";dst.canWrite=" + dst.canWrite());
	}

	public static byte[] readFileBytes(File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		Throwable failure = null;
		try {
			return readBytes(in);
		} catch (Throwable t) {
			failure = t;
			throw t;
		} finally {
			if (in != null) {
				// After a failed read, a close error is only added as suppressed, so the original
				// exception propagates; after a successful read, a close error is thrown itself.
				if (failure != null) {
					try {
						in.close();
					} catch (Throwable t) {
						failure.addSuppressed(t);
					}
				} else {
					in.close();
				}
			}
		}
	}

	public static byte[] readBytes(InputStream in) throws IOException {
		return readBytes(in, 1024);
	}

	/**
	 * The size only presizes the output buffer; reading goes in 4096-byte chunks to end of stream,
	 * and an empty stream gives an empty array.
	 */
	public static byte[] readBytes(InputStream in, int initialBufferSize) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream(initialBufferSize);
		byte[] b = new byte[4096];

		for (int n = in.read(b, 0, b.length); n != -1; n = in.read(b, 0, b.length)) {
			buffer.write(b, 0, n);
		}

		return buffer.toByteArray();
	}

	private static void closeQuietly(@Nullable final Closeable closeable, final String message, final Object... params) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException e) {
			String msg = String.format(message, params);
			LoggerFactory.getLogger("q.io").warn(msg, e);
		}
	}

	private static Logger qioLogger() {
		return LoggerFactory.getLogger("q.io");
	}

	/**
	 * The cast to the inferred T lets a checked Throwable be thrown without being declared; the
	 * RuntimeException return type only lets callers write throw rethrow(t).
	 */
	private static <T extends Throwable> RuntimeException rethrow(final Throwable x) throws T {
		throw (T)x;
	}
}
