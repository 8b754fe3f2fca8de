package lannolin;

import java.io.File;

import org.jetbrains.annotations.Nullable;

public class KeyCredentials extends Credentials {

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
