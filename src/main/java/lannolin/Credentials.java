package lannolin;

import org.jetbrains.annotations.NotNull;

public abstract class Credentials {

    private String userName;

    @NotNull
    public String getUserName() {
        return userName;
    }
}
