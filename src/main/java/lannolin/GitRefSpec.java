package lannolin;

import lombok.SneakyThrows;
import org.eclipse.jgit.transport.RefSpec;

public class GitRefSpec {
	private static final Logger LOG = LoggerFactory.getLogger("smartgit.core.refspec");
	private final RefSpec refSpec;

	@SneakyThrows
	public static GitRefSpec parse(String text) {
		final RefSpec refSpec;
		try {
			refSpec = new RefSpec(text);
		} catch (Exception e) {
			throw new SmartGitException(e);
		}
		return new GitRefSpec(
				refSpec.getSource(),
				refSpec.getDestination(),
				refSpec.isForceUpdate());
	}

	@SneakyThrows
	private GitRefSpec(
			String source,
			String destination,
			boolean force) {
		final StringBuilder sb = new StringBuilder();
		// The force marker must come first, ahead of the source.
		if (force) {
			sb.append('+');
		}
		if (source != null) {
			// A source that already carries '+' or ':' would change the meaning of the rebuilt
			// text, so it is rejected.
			if (source.startsWith("+") || source.contains(":")) {
				throw new SmartGitException("Invalid source.");
			}
			sb.append(source);
		}
		// A null destination leaves a source-only spec with no colon.
		if (destination != null) {
			sb.append(':');
			sb.append(destination);
		}
		try {
			refSpec = new RefSpec(sb.toString());
		} catch (IllegalArgumentException e) {
			throw new SmartGitException(e.getMessage());
		}
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("GitRefSpec");
		sb.append('[');
		sb.append(refSpec);
		sb.append(']');
		return sb.toString();
	}
}
