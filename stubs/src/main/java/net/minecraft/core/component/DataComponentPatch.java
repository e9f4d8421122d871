// Stand-in for Minecraft's DataComponentPatch (the real game is not available here).
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** The components an item stack sets; value equality. Encodes as a map from component id to value. */
public final class DataComponentPatch {
    public static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());
    public static final Codec<DataComponentPatch> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, DataComponentPatch patch) {
            try {
                Map<String, T> out = new LinkedHashMap<>();
                patch.map.forEach((type, value) ->
                        out.put(String.valueOf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type)), encode(type, ops, value)));
                return DataResult.success(ops.createMap(out));
            } catch (RuntimeException e) {
                return DataResult.error(e::toString);
            }
        }

        @Override
        public <T> DataResult<DataComponentPatch> parse(DynamicOps<T> ops, T input) {
            try {
                Map<DataComponentType<?>, Object> map = new LinkedHashMap<>();
                // A "!"-prefixed key, which the game's codec reads as a removed component, fails
                // here because ResourceLocation rejects '!'.
                ops.getMap(input).getOrThrow().forEach((key, value) -> {
                    DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.parse(key));
                    if (type == null) {
                        throw new IllegalStateException("Unknown component type " + key);
                    }
                    map.put(type, type.codec().parse(ops, value).getOrThrow());
                });
                return DataResult.success(new DataComponentPatch(map));
            } catch (RuntimeException e) {
                return DataResult.error(e::toString);
            }
        }
    };

    /**
     * Holds only set components, unlike the game's patch, which also records removed components.
     */
    private final Map<DataComponentType<?>, Object> map;

    private DataComponentPatch(Map<DataComponentType<?>, Object> map) {
        this.map = Collections.unmodifiableMap(new LinkedHashMap<>(map));
    }

    /** Host: a patch holding a copy of the given components. */
    public static DataComponentPatch of(Map<DataComponentType<?>, Object> components) {
        return components.isEmpty() ? EMPTY : new DataComponentPatch(components);
    }

    @SuppressWarnings("unchecked")
    private static <T, V> T encode(DataComponentType<V> type, DynamicOps<T> ops, Object value) {
        return type.codec().encodeStart(ops, (V) value).getOrThrow();
    }

    /**
     * Entry values are the component values themselves, whereas the game's entries wrap each value
     * in an Optional, empty for a removal.
     */
    public Set<Map.Entry<DataComponentType<?>, Object>> entrySet() {
        return map.entrySet();
    }

    public int size() {
        return map.size();
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DataComponentPatch other && map.equals(other.map);
    }

    @Override
    public int hashCode() {
        return map.hashCode();
    }

    @Override
    public String toString() {
        return map.toString();
    }
}
