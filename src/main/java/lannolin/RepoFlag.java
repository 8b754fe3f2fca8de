/*
 * Holds one boolean taken from the SvnInitOptions process-other-properties setting; instances come
 * only from of.
 */
package lannolin;

import org.jetbrains.annotations.NotNull;

public class RepoFlag {

    @NotNull
    public static RepoFlag of(@NotNull SvnInitOptions options) {
        return new RepoFlag(options.isProcessOtherProperties());
    }

    private final boolean flag;

    private RepoFlag(boolean flag) {
        this.flag = flag;
    }

}
