/*
 * Loads one subject and body template per review event type, then fills them from an event's
 * values. load reads one file for each type in ReviewEventType.ALL, so a single missing file fails
 * the whole load with an IOException. formatSubject and formatBody choose the template by event
 * type and pass it through the recursive format.
 */
package lannolin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

// templates/email/<eventType>: first line is the subject, the rest (after one blank line) the body.
// ${key} is replaced by the event's value (empty if missing); ${#key}...${/key} repeats its text for each
// map in the list under key (e.g. ${#comments}${comment.path}: ${comment.text}${/comments}).
class TemplateStore {

    /**
     * The first alternative matches a repeat block: group 1 is the key and group 2 the lazy inner
     * text up to the closing tag with the same key. The second alternative is a plain placeholder
     * in group 3. DOTALL lets a block span lines, and the optional newlines drop the line break
     * after each tag.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{#([\\w.]+)\\}\\n?(.*?)\\$\\{/\\1\\}\\n?|\\$\\{([\\w.]+)\\}", Pattern.DOTALL);

    private final Map subjects;
    private final Map bodies;

    public static TemplateStore load(File dir) throws IOException {
        Map subjects = new HashMap<>();
        Map bodies = new HashMap<>();
        for (ReviewEventType type : (List<ReviewEventType>) ReviewEventType.ALL) {
            // Joining readAllLines turns every line ending into \n and drops a trailing newline.
            String text = String.join("\n", Files.readAllLines(new File(dir, type.getValue()).toPath(), StandardCharsets.UTF_8));
            int index = text.indexOf('\n');
            // A one-line file gets an empty body; for example "Hi\n\nText" gives subject "Hi" and
            // body "\nText", which the next step trims to "Text".
            String body = index < 0 ? "" : text.substring(index + 1);
            subjects.put(type, index < 0 ? text : text.substring(0, index));
            bodies.put(type, body.startsWith("\n") ? body.substring(1) : body);
        }
        return new TemplateStore(subjects, bodies);
    }

    private TemplateStore(Map subjects, Map bodies) {
        this.subjects = subjects;
        this.bodies = bodies;
    }

    @NotNull
    public String formatSubject(@NotNull EventRecord event) {
        return format((String) this.subjects.get(event.getType()), event.getValues());
    }

    @NotNull
    public String formatBody(@NotNull EventRecord event) {
        return format((String) this.bodies.get(event.getType()), event.getValues());
    }

    private static String format(String template, Map values) {
        StringBuffer sb = new StringBuffer();
        Matcher m = PLACEHOLDER.matcher(template);
        while (m.find()) {
            String text;
            if (m.group(1) != null) {
                StringBuilder block = new StringBuilder();
                Object items = values.get(m.group(1));
                if (items instanceof List) {
                    // Each item sees the outer values overlaid with its own, so item keys shadow
                    // outer keys and outer keys stay usable inside the block.
                    for (Map item : (List<Map>) items) {
                        Map itemValues = new HashMap<>(values);
                        itemValues.putAll(item);
                        block.append(format(m.group(2), itemValues));
                    }
                }
                text = block.toString();
            } else {
                Object value = values.get(m.group(3));
                // A missing key or a non-string value, such as a list, renders as empty text.
                text = value instanceof String ? (String) value : "";
            }
            // quoteReplacement keeps $ and \ in values literal, so they are not read as group
            // references.
            m.appendReplacement(sb, Matcher.quoteReplacement(text));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
