package lannolin;

import org.jetbrains.annotations.Nullable;

public class PasswordCredentials extends Credentials {

    private String password;

    @Nullable
    public String getPassword() {
        return password;
    }
}
