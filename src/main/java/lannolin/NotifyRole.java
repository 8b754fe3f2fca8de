/*
 * Fixed set of four roles, each with a string value, looked up by that value through fromValue.
 */
package lannolin;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class NotifyRole {

    public static final NotifyRole CREATOR = new NotifyRole("creator");
    public static final NotifyRole UPDATER = new NotifyRole("updater");
    public static final NotifyRole ASSIGNEES = new NotifyRole("assignees");
    public static final NotifyRole CURATORS = new NotifyRole("curators");

    /**
     * This order is the search order of fromValue; all four values differ, so the order never
     * changes the result.
     */
    public static final List ALL = Collections.unmodifiableList(Arrays.asList(
            CREATOR, UPDATER, ASSIGNEES, CURATORS
    ));

    private final String value;

    /**
     * Linear search with an exact, case-sensitive match; an unknown value such as "Creator" gives
     * null.
     */
    @Nullable
    public static NotifyRole fromValue(@NotNull String value) {
        for (NotifyRole role : (List<NotifyRole>) ALL) {
            if (value.equals(role.getValue())) {
                return role;
            }
        }

        return null;
    }

    private NotifyRole(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return this.value;
    }

    public String getValue() {
        return this.value;
    }
}
