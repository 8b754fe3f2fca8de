package lannolin;

import org.jetbrains.annotations.NotNull;

// A person to mail: equal when the address is equal, so a set holds one per mailbox.
final class Recipient {

    private final String name;
    private final String address;

    public Recipient(@NotNull String name, @NotNull String address) {
        this.name = name;
        this.address = address;
    }

    @NotNull
    public String getName() {
        return this.name;
    }

    @NotNull
    public String getAddress() {
        return this.address;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Recipient && this.address.equals(((Recipient) o).address);
    }

    @Override
    public int hashCode() {
        return this.address.hashCode();
    }

    @Override
    public String toString() {
        return this.name + " <" + this.address + ">";
    }
}
