/*
 * Parses a text mapping, one "type: role, role" line per entry, into a table from each review
 * event type to its notification roles, and answers role lookups from that table. A load reads to
 * end of input and fails with an IOException on the first malformed line, unknown type or unknown
 * role, and again if any event type never appears.
 */
package lannolin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class RoleMapping {

    private final MultiMap roleSets;

    public static RoleMapping load(File file) throws IOException {
        // The stream is closed whether parsing succeeds or throws.
        try (InputStream in = new FileInputStream(file)) {
            return load(in);
        }
    }

    public static RoleMapping load(InputStream in) throws IOException {
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in))) {
            MultiMap roleSets = MultiMap.newDefaultMultiMap();
            Set types = new HashSet<>();

            String l;
            while ((l = r.readLine()) != null) {
                // Only the first colon splits the line, so "prClosed:a,b" gives type "prClosed"
                // and role list "a,b"; a line lacking a colon, blank lines included, aborts the
                // load.
                int index = l.indexOf(":");
                if (index < 0) {
                    throw new IOException("Invalid line '" + l + "'");
                }

                String line = l.substring(0, index).trim();
                ReviewEventType type = ReviewEventType.fromValue(line);
                if (type == null) {
                    throw new IOException("Invalid type '" + line + "'");
                }

                types.add(type);

                for (String token : (List<String>) Strings.split(l.substring(index + 1), ",", false)) {
                    line = token.trim();
                    NotifyRole role = NotifyRole.fromValue(line);
                    if (role == null) {
                        throw new IOException("Invalid role '" + line + "'");
                    }

                    // Each role is stored under this line's type, while types records the type for
                    // the completeness check below.
                    roleSets.put(type, role);
                }
            }

            if (!types.containsAll(ReviewEventType.ALL)) {
                throw new IOException("Missing role mapping for: " + CollectionUtils.difference(ReviewEventType.ALL, types));
            }

            if (!ReviewEventType.ALL.containsAll(types)) {
                throw new IOException("Unknown roles mapped: " + CollectionUtils.difference(types, ReviewEventType.ALL));
            }

            return new RoleMapping(roleSets);
        }
    }

    RoleMapping(@NotNull MultiMap roleSets) {
        this.roleSets = roleSets;
    }

    public Set getRoles(@NotNull ReviewEventType type) {
        // Callers get a read-only view, so the stored mapping cannot be changed through it.
        return Collections.unmodifiableSet(this.roleSets.get(type));
    }
}
