/*
 * Abstract base that holds the user name shared by key and password credentials.
 */
package lannolin;

import org.jetbrains.annotations.NotNull;

public abstract class Credentials {

    private String userName;

    protected Credentials(@NotNull String userName) {
        this.userName = userName;
    }

    @NotNull
    public String getUserName() {
        return userName;
    }
}
