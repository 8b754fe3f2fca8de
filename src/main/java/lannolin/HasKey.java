/*
 * Contract for objects that expose a non-null commit identifier as their key.
 */
package lannolin;

import org.jetbrains.annotations.NotNull;

public interface HasKey {

    @NotNull
    CommitId getCommitId();
}
