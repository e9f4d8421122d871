// Stand-in for Minecraft's BlockState (the real game is not available here).
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.AirBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

/** One canonical combination of a block's property values; identity equality. */
public final class BlockState {
    private final Block block;
    private final StateDefinition definition;
    private final List<Comparable<?>> values;

    BlockState(Block block, StateDefinition definition, List<Comparable<?>> values) {
        this.block = block;
        this.definition = definition;
        this.values = values;
    }

    /** Host: parses {@code ns:block[prop=value,...]}; throws IllegalArgumentException on bad input. */
    public static BlockState parse(String text) {
        int open = text.indexOf('[');
        ResourceLocation id = ResourceLocation.parse(open < 0 ? text : text.substring(0, open));
        if (!BuiltInRegistries.BLOCK.containsKey(id)) {
            throw new IllegalArgumentException("Unknown block " + id);
        }
        BlockState state = BuiltInRegistries.BLOCK.get(id).defaultBlockState();
        if (open < 0) {
            return state;
        }
        if (!text.endsWith("]")) {
            throw new IllegalArgumentException("Missing ] in " + text);
        }
        for (String pair : text.substring(open + 1, text.length() - 1).split(",")) {
            if (pair.isBlank()) {
                continue;
            }
            String[] parts = pair.split("=", 2);
            Property<?> property = state.definition.getProperty(parts[0].trim());
            if (property == null || parts.length < 2) {
                throw new IllegalArgumentException("Unknown property " + pair.trim() + " of " + id);
            }
            state = withName(state, property, parts[1].trim());
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState withName(BlockState state, Property<T> property, String name) {
        return state.setValue(property, property.getValue(name)
                .orElseThrow(() -> new IllegalArgumentException("Bad value " + name + " for " + property)));
    }

    public Block getBlock() {
        return block;
    }

    public boolean hasProperty(Property<?> property) {
        return definition.indexOf(property) >= 0;
    }

    private int indexOf(Property<?> property) {
        int index = definition.indexOf(property);
        if (index < 0) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        }
        return index;
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        return (T) values.get(indexOf(property));
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        int index = indexOf(property);
        if (!property.getPossibleValues().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
        }
        List<Comparable<?>> changed = new ArrayList<>(values);
        changed.set(index, value);
        return definition.with(List.copyOf(changed));
    }

    public <T extends Comparable<T>> BlockState cycle(Property<T> property) {
        List<T> possible = property.getPossibleValues();
        return setValue(property, possible.get((possible.indexOf(getValue(property)) + 1) % possible.size()));
    }

    public boolean isAir() {
        return block instanceof AirBlock;
    }

    public boolean is(TagKey<Block> tag) {
        return block.hasTag(tag);
    }

    public boolean is(Block block) {
        return this.block == block;
    }

    @Override
    public String toString() {
        StringJoiner joiner = new StringJoiner(",", "[", "]").setEmptyValue("");
        for (Property<?> property : definition.getProperties()) {
            joiner.add(property.getName() + "=" + valueName(property));
        }
        // Prints the bare id, as minecraft:oak_door[...]; the game's state string wraps it as
        // Block{minecraft:oak_door}.
        return BuiltInRegistries.BLOCK.getKey(block) + joiner.toString();
    }

    private <T extends Comparable<T>> String valueName(Property<T> property) {
        return property.getName(getValue(property));
    }
}
