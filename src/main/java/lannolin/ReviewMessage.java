/*
 * Reads and writes a line-based UTF-8 format for review notes: "key: value" header lines, a line
 * reading exactly "content", then the raw body. parse lifts the "id" and "replaces" headers into
 * fields and keeps the rest in a map. write emits id, then replaces, then the remaining headers in
 * sorted key order with escaped values, so its output is deterministic and computeDigest can hash
 * it. equals and hashCode ignore id.
 */
package lannolin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import lombok.SneakyThrows;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReviewMessage {

    private final PullRequestId id;
    private final List replaces;
    private final Map headers;
    private final String content;

    // Reads "key: value" header lines up to a line "content"; everything after it is the body.
    @SneakyThrows
    public static ReviewMessage parse(@NotNull final InputStream in) {
        Map headers = new HashMap();
        ByteArrayOutputStream bout = new ByteArrayOutputStream();

        for (; ; ) {
            // Bytes are collected until a newline and only then decoded, so a multi-byte UTF-8
            // character is never split.
            int ch = in.read();
            // If the stream ends before the "content" line, an unterminated last line is never
            // parsed and the body is empty.
            if (ch == -1) {
                break;
            }
            if (ch != '\n') {
                bout.write(ch);
                continue;
            }
            // A carriage return before the newline stays in the line, so "content" followed by CR
            // would not end the header.
            String line = new String(bout.toByteArray(), "UTF-8");
            if (line.equals("content")) {
                break;
            }
            // Only the first ": " splits the line, so "a: b: c" gives key "a" and value "b: c".
            int n = line.indexOf(": ");
            // Lines without the separator, including blank lines, are skipped.
            if (n == -1) {
                bout = new ByteArrayOutputStream();
                continue;
            }
            String key = line.substring(0, n);
            String value = unescape(line.substring(n + 2, line.length()));
            // A repeated key keeps its last value.
            headers.put(key, value);
            bout = new ByteArrayOutputStream();
        }

        // Removing id and replaces keeps them out of the generic map, which the constructor
        // requires for replaces.
        String idValue = (String) headers.remove("id");
        PullRequestId id = idValue != null ? PullRequestId.parse(idValue) : null;
        String replacesValue = (String) headers.remove("replaces");
        List replaces = replacesValue != null ? Strings.split(replacesValue, ",", false) : Collections.emptyList();
        // The guard also keeps set from being called on the immutable empty list.
        if (replaces.size() > 0) {
            for (int i = 0; i < replaces.size(); i++) {
                // Each item is trimmed, so " x" becomes "x"; that is what makes the
                // comma-and-space form read back the same way.
                replaces.set(i, ((String) replaces.get(i)).trim());
            }
        }
        // Everything after the "content" line is the body, read verbatim with no unescaping.
        byte[] buf = FileUtils.readBytes(in);
        return new ReviewMessage(id, replaces, new String(buf, "UTF-8"), headers);
    }

    public static void write(@NotNull final ReviewMessage data, @NotNull final OutputStream out) throws IOException {
        // The id line is optional and is written only when an id is set.
        if (data.id != null) {
            writeLine("id: " + data.id.getName() + "\n", out);
        }
        final List replaces = data.replaces;
        // Items are joined with "," and no spaces, and parse trims them again on read.
        if (replaces.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (Iterator iterator = replaces.iterator(); iterator.hasNext(); ) {
                sb.append((String) iterator.next());
                if (iterator.hasNext()) {
                    sb.append(",");
                }
            }
            writeLine("replaces: " + sb.toString() + "\n", out);
        }
        final Map headers = data.headers;
        if (headers != null) {
            // Sorted keys make the bytes, and so computeDigest, independent of HashMap iteration
            // order.
            for (String key : (List<String>) CollectionUtils.sortedNaturalCopy(headers.keySet())) {
                String value = (String) headers.get(key);
                if (value != null) {
                    // Escaping keeps backslashes, CR and LF inside one header line, and parse
                    // undoes it with unescape.
                    value = escape(value);
                    writeLine(key + ": " + value + "\n", out);
                }
            }
        }

        // The body follows the marker unescaped, because parse reads it raw up to the end of the
        // stream.
        writeLine("content\n", out);
        out.write(data.getContent().getBytes("UTF-8"));
    }

    /**
     * Hashes exactly the bytes write produces using JGit's message digest and returns the hex name
     * of the result. Unlike equals, the digest also covers id.
     */
    public static String computeDigest(@NotNull final ReviewMessage data) {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        try {
            write(data, bout);
        } catch (IOException e) {
            // The checked IOException is rethrown unchecked as ConfigException, so callers need no
            // throws clause.
            throw new ConfigException(e);
        }
        byte[] b = bout.toByteArray();
        MessageDigest dig = Constants.newMessageDigest();
        dig.update(b);
        return ObjectId.fromRaw(dig.digest()).getName();
    }

    private ReviewMessage(@Nullable final PullRequestId id,
                          @NotNull final List replaces, // never null
                          @NotNull final String content, // never null
                          @Nullable final Map headerMap) { // may be null
        // The map is copied so that later changes by the caller do not affect this message;
        // null-valued entries are then dropped, and an empty result becomes null, so "no headers"
        // has a single form.
        Map headers = headerMap != null ? new HashMap(headerMap) : null;

        if (headers != null) {
            for (Iterator it = headers.keySet().iterator(); it.hasNext(); ) {
                if (headers.get(it.next()) != null) {
                    continue;
                }
                it.remove();
            }
            if (headers.isEmpty()) {
                headers = null;
            }
            if (headers != null) {
                Set keys = headers.keySet();
                // These names must not appear as ordinary headers, since the format uses them
                // itself.
                Assertions.check(!keys.contains("replaces"));
                Assertions.check(!keys.contains("content"));
            }
        }
        this.id = id;
        this.replaces = replaces;
        this.headers = headers;
        this.content = content;
    }

    public String toString() {
        return content;
    }

    public int hashCode() {
        // id is left out of both hash and equality, so two messages that differ only in id are
        // equal.
        return replaces.hashCode()
            ^ (headers != null ? headers.hashCode() : 0)
            ^ content.hashCode();
    }

    public boolean equals(final Object obj) {
        if (obj != null && obj.getClass() == this.getClass()) {
            ReviewMessage rmObj = (ReviewMessage) obj;
            return Objects.equals(replaces, rmObj.replaces)
                && Objects.equals(headers, rmObj.headers)
                && Objects.equals(content, rmObj.content);
        }
        return false;
    }

    @NotNull
    public Set getHeaderNames() {
        // A read-only view of the keys, or an empty set when there are no headers.
        Set names = headers != null ? Collections.unmodifiableSet(headers.keySet()) : Collections.emptySet();
        if (names == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return names;
        }
    }

    @Nullable
    public static String getId(@NotNull final ReviewMessage message) {
        return message.id != null ? message.id.getName() : null;
    }

    @Nullable
    public String getHeader(@NotNull final String name) {
        return headers != null ? (String) headers.get(name) : null;
    }

    @NotNull
    public List getReplaces() {
        List list = Collections.unmodifiableList(replaces);
        if (list == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return list;
        }
    }

    @NotNull
    public String getContent() {
        String s = content;
        if (s == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return s;
        }
    }

    private static String escape(final String s) {
        String result = s;
        // The backslash is escaped first so that the backslashes added for CR and LF are not
        // doubled again; a literal backslash followed by "n" becomes two backslashes and "n",
        // which unescape reads back as one backslash and "n".
        result = result.replace("\\", "\\\\");
        result = result.replace("\r", "\\r");
        result = result.replace("\n", "\\n");
        return result;
    }

    private static String unescape(final String s) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Only backslash-n, backslash-r and a doubled backslash are treated as sequences; any
            // other backslash, including a trailing one, is kept as it is.
            if (c == '\\' && i + 1 < s.length() && "nr\\".indexOf(s.charAt(i + 1)) >= 0) {
                c = s.charAt(++i);
                // A doubled backslash maps to a single backslash, because c is then already that
                // backslash.
                c = c == 'n' ? '\n' : c == 'r' ? '\r' : c;
            }
            result.append(c);
        }
        return result.toString();
    }

    /**
     * Callers supply the trailing newline themselves.
     */
    private static void writeLine(final String s, final OutputStream out) throws IOException {
        out.write(s.getBytes("UTF-8"));
    }
}
