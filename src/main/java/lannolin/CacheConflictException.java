/*
 * An IOException subtype that carries only a caller-supplied message.
 */
package lannolin;

import java.io.IOException;

public class CacheConflictException extends IOException {
    public CacheConflictException(String message) {
        super(message);
    }
}
