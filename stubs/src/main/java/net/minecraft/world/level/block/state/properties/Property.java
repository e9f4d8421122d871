// Stand-in for Minecraft's block-state Property (the real game is not available here).
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

/** A named block-state property with a fixed list of values; value names are lower case. */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;

    protected Property(String name, List<T> values) {
        this.name = name;
        this.values = List.copyOf(values);
    }

    public String getName() {
        return name;
    }

    public List<T> getPossibleValues() {
        return values;
    }

    public String getName(T value) {
        return value instanceof Enum<?> constant ? constant.name().toLowerCase(Locale.ROOT) : value.toString();
    }

    public Optional<T> getValue(String valueName) {
        return values.stream().filter(value -> getName(value).equals(valueName)).findFirst();
    }

    @Override
    public String toString() {
        return name;
    }
}
