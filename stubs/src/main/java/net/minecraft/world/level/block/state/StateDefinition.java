// Stand-in for Minecraft's StateDefinition (the real game is not available here).
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import org.jetbrains.annotations.Nullable;

/** Every combination of a block's property values, made once, so states are canonical. */
public final class StateDefinition {
    private final List<Property<?>> properties;
    private final List<BlockState> states = new ArrayList<>();
    private final Map<List<Comparable<?>>, BlockState> byValues = new HashMap<>();

    private StateDefinition(Block owner, List<Property<?>> properties) {
        this.properties = properties.stream().sorted(Comparator.comparing(Property::getName)).toList();
        List<List<Comparable<?>>> combinations = List.of(List.of());
        for (Property<?> property : this.properties) {
            List<List<Comparable<?>>> next = new ArrayList<>();
            for (List<Comparable<?>> combination : combinations) {
                for (Comparable<?> value : property.getPossibleValues()) {
                    List<Comparable<?>> extended = new ArrayList<>(combination);
                    extended.add(value);
                    next.add(List.copyOf(extended));
                }
            }
            combinations = next;
        }
        for (List<Comparable<?>> values : combinations) {
            BlockState state = new BlockState(owner, this, values);
            states.add(state);
            byValues.put(values, state);
        }
    }

    public List<Property<?>> getProperties() {
        return properties;
    }

    public @Nullable Property<?> getProperty(String name) {
        return properties.stream().filter(property -> property.getName().equals(name)).findFirst().orElse(null);
    }

    public List<BlockState> getPossibleStates() {
        // Returns the mutable internal list, where the game gives an immutable one.
        return states;
    }

    public BlockState any() {
        return states.getFirst();
    }

    int indexOf(Property<?> property) {
        return properties.indexOf(property);
    }

    BlockState with(List<Comparable<?>> values) {
        return byValues.get(values);
    }

    public static final class Builder {
        private final Block owner;
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder(Block owner) {
            this.owner = owner;
        }

        public Builder add(Property<?>... added) {
            // No checks here; the game's builder throws on a duplicate or badly formed property
            // name or a property with fewer than two values.
            properties.addAll(List.of(added));
            return this;
        }

        public StateDefinition create() {
            return new StateDefinition(owner, properties);
        }
    }
}
