/*
 * Read-only view of a JGit StoredConfig in which each getter forwards to the StoredConfig method
 * of the same name. The string getter also serves as the ConfigReader implementation, so code that
 * needs only strings can take this class as a ConfigReader.
 */
package lannolin;

import java.io.IOException;
import java.util.Set;

import org.eclipse.jgit.lib.StoredConfig;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/* The git config of a repository as the git-svn side reads it. */
public class RepositoryConfig implements ConfigReader {
	private final StoredConfig config;

	/**
	 * The config is not loaded here; values come from whatever state the caller loaded into it.
	 */
	public RepositoryConfig(@NotNull StoredConfig config) throws IOException {
		this.config = config;
	}

	// git-svn's svn.pathnameencoding
	@Nullable
	public String getEncodingName() {
		// Gives null when svn.pathnameencoding is not set, leaving the default to the caller.
		return config.getString("svn", null, "pathnameencoding");
	}

	public boolean getBoolean(@NotNull String section, @Nullable String subsection, @NotNull String key, boolean defaultValue) {
		// defaultValue applies only when the key is absent.
		return config.getBoolean(section, subsection, key, defaultValue);
	}

	public int getInt(@NotNull String section, @Nullable String subsection, @NotNull String key, int defaultValue) {
		return config.getInt(section, subsection, key, defaultValue);
	}

	@Override
	@Nullable
	public String getString(@NotNull String section, @Nullable String subsection, @NotNull String key) {
		return config.getString(section, subsection, key);
	}

	@NotNull
	public String[] getStringList(@NotNull String section, @Nullable String subsection, @NotNull String key) {
		// Every value of a multi-valued key, in file order; empty when the key is absent.
		return config.getStringList(section, subsection, key);
	}

	@NotNull
	public Set<String> getSubsections(@NotNull String section) {
		return config.getSubsections(section);
	}
}
