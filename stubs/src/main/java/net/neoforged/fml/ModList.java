// Stand-in for NeoForge's ModList (the real mod loader is not available here).
package net.neoforged.fml;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Which mods count as loaded. All stand-in mods by default; the system property
 * {@code host.mods.unloaded} (comma-separated ids), read at first use, removes some.
 */
public final class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Set<String> loaded = ConcurrentHashMap.newKeySet();

    private ModList() {
        loaded.addAll(List.of("minecraft", "neoforge", "coreprotectneo", "sable", "curios",
                "travelersbackpack", "refinedstorage", "create", "bloomismod"));
        for (String id : System.getProperty("host.mods.unloaded", "").split(",")) {
            loaded.remove(id.trim());
        }
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }

    /** Host: marks a mod as loaded or not. */
    public void setLoaded(String modId, boolean isLoaded) {
        if (isLoaded) {
            loaded.add(modId);
        } else {
            loaded.remove(modId);
        }
    }
}
