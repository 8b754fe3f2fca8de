/*
 * Credentials made of a user name and a password that may be null.
 */
package lannolin;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PasswordCredentials extends Credentials {

    private String password;

    public PasswordCredentials(@NotNull String userName, @Nullable String password) {
        super(userName);
        this.password = password;
    }

    @Nullable
    public String getPassword() {
        return password;
    }
}
