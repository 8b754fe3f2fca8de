/*
 * IOException with an extra detail string that SmartGitException copies from a cause.
 */
package lannolin;

import java.io.IOException;

public class DetailedIOException extends IOException {

    private String detail;

    public String getDetail() {
        return detail;
    }
}
