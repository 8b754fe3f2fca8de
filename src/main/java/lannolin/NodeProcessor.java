/*
 * A single-method callback run against a non-null lookup, which may throw the declared exception.
 */
package lannolin;

import org.jetbrains.annotations.NotNull;

public interface NodeProcessor {
  void run(@NotNull ObjectRefLookup cache) throws SmartGitException;
}
