/*
 * Holder for an SSH key file and its passphrase; either may be null.
 */
package lannolin;

import java.io.File;

import org.jetbrains.annotations.Nullable;

public class SshKeyFile {

    private File keyFile;
    private String passphrase;

    @Nullable
    public File getKeyFile() {
        return keyFile;
    }

    @Nullable
    public String getPassphrase() {
        return passphrase;
    }
}
