/*
 * Credentials for key-based login: a user name plus a key file and a passphrase, either of which
 * may be null.
 */
package lannolin;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class KeyCredentials extends Credentials {

    private File keyFile;
    private String passphrase;

    public KeyCredentials(@NotNull String userName, @Nullable File keyFile, @Nullable String passphrase) {
        super(userName);
        this.keyFile = keyFile;
        this.passphrase = passphrase;
    }

    @Nullable
    public File getKeyFile() {
        return keyFile;
    }

    @Nullable
    public String getPassphrase() {
        return passphrase;
    }
}
