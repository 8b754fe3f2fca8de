/*
 * Contract for objects that expose a non-null string label.
 */
package lannolin;

import org.jetbrains.annotations.NotNull;

public interface Labeled {
    @NotNull
    String getLabel();
}
