/*
 * Declares one method whose returned value is annotated as never null.
 */
package lannolin;

import org.jetbrains.annotations.NotNull;

public interface ValueSource {
    @NotNull
    Object getValue();
}
