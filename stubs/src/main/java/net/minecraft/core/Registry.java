// Stand-in for Minecraft's Registry (the real game is not available here).
package net.minecraft.core;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

/**
 * Maps ids to values. With a default key it is a defaulted registry: unknown ids and values
 * resolve to the default entry (air for blocks and items).
 */
public class Registry<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    private final @Nullable ResourceLocation defaultKey;
    private final @Nullable Consumer<T> onRegister;

    public Registry(@Nullable ResourceLocation defaultKey, @Nullable Consumer<T> onRegister) {
        this.defaultKey = defaultKey;
        this.onRegister = onRegister;
    }

    /** Host: adds an entry; stand-in mods call this for their own ids. */
    public synchronized <V extends T> V register(ResourceLocation id, V value) {
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration of " + id);
        }
        byId.put(id, value);
        byValue.put(value, id);
        if (onRegister != null) {
            onRegister.accept(value);
        }
        return value;
    }

    public @Nullable T get(@Nullable ResourceLocation id) {
        T value = id == null ? null : byId.get(id);
        return value != null || defaultKey == null ? value : byId.get(defaultKey);
    }

    public @Nullable ResourceLocation getKey(T value) {
        ResourceLocation key = byValue.get(value);
        return key != null ? key : defaultKey;
    }

    public boolean containsKey(ResourceLocation id) {
        return byId.containsKey(id);
    }

    public Set<ResourceLocation> keySet() {
        return Collections.unmodifiableSet(byId.keySet());
    }
}
