// Stand-in host: the table of console verbs.
package host;

import java.util.Map;
import java.util.TreeMap;

public final class Verbs {
    public record Entry(String usage, Verb verb) {
    }

    private static final Map<String, Entry> VERBS = new TreeMap<>();

    private Verbs() {
    }

    public static void register(String name, String usage, Verb verb) {
        VERBS.put(name, new Entry(usage, verb));
    }

    public static Entry get(String name) {
        return VERBS.get(name);
    }

    public static Map<String, Entry> all() {
        return VERBS;
    }
}
