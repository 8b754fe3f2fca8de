/*
 * Parses config.users into a multimap from repository name to curator recipients and answers
 * lookups by that name. Any malformed line or user entry aborts the whole load with an IOException
 * naming the offending text.
 */
package lannolin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

// config.users: one line per repository, "<repository directory name>: Name <email>, Name <email>" (the curators).
class UserConfig {

    private final MultiMap curators;

    public static UserConfig load(File file) throws IOException {
        try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            MultiMap curators = MultiMap.newDefaultMultiMap();

            String l;
            while ((l = r.readLine()) != null) {
                // Splits at the first colon, so a repository name cannot contain one while the
                // user list can.
                int index = l.indexOf(":");
                // A blank line also fails here, because it has no colon.
                if (index < 0) {
                    throw new IOException("Invalid line '" + l + "'");
                }

                String repoName = l.substring(0, index).trim();

                // Each comma starts a new entry, so a name must not contain a comma.
                for (String token : (List<String>) Strings.split(l.substring(index + 1), ",", false)) {
                    String user = token.trim();
                    int start = user.indexOf('<');
                    if (start < 0 || !user.endsWith(">")) {
                        throw new IOException("Invalid user '" + user + "', expected 'Name <email>'");
                    }

                    curators.put(repoName, new Recipient(user.substring(0, start).trim(), user.substring(start + 1, user.length() - 1).trim()));
                }
            }

            return new UserConfig(curators);
        }
    }

    private UserConfig(@NotNull MultiMap curators) {
        this.curators = curators;
    }

    @NotNull
    public Set getRecipients(@NotNull String repoName) {
        return this.curators.get(repoName);
    }
}
