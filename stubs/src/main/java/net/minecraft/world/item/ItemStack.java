// Stand-in for Minecraft's ItemStack (the real game is not available here).
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.ItemLike;
import org.jetbrains.annotations.Nullable;

/** An item, a count and the components set on it; empty when air or count <= 0. */
public final class ItemStack {
    /**
     * Holds an item, a count and only the components set on this stack; Minecraft's stacks also
     * carry their item's default components, which this stub does not have.
     */
    public static final ItemStack EMPTY = new ItemStack(null, 0);
    private final @Nullable Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(@Nullable ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        count += amount;
    }

    public void shrink(int amount) {
        count -= amount;
    }

    /**
     * Reads the item's fixed default size, so a MAX_STACK_SIZE component set on the stack changes
     * nothing here, unlike Minecraft, where that component decides the size.
     */
    public int getMaxStackSize() {
        return getItem().getDefaultMaxStackSize();
    }

    /** Removes up to amount from this stack and returns them as a new stack. */
    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack result = copyWithCount(taken);
        shrink(taken);
        return result;
    }

    public ItemStack copy() {
        return copyWithCount(getCount());
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        return copy;
    }

    @SuppressWarnings("unchecked")
    public <T> @Nullable T set(DataComponentType<? super T> type, @Nullable T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    @SuppressWarnings("unchecked")
    public <T> @Nullable T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public DataComponentPatch getComponentsPatch() {
        return DataComponentPatch.of(components);
    }

    public void applyComponents(DataComponentPatch patch) {
        patch.entrySet().forEach(entry -> components.put(entry.getKey(), entry.getValue()));
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return isSameItem(a, b) && (a.isEmpty() && b.isEmpty() || a.components.equals(b.components));
    }

    /** Host form: {@code <item id> x<count>[ name=<custom name>][ lore=[<line>, ...]]}. */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(BuiltInRegistries.ITEM.getKey(getItem()) + " x" + getCount());
        Component name = get(DataComponents.CUSTOM_NAME);
        if (name != null) {
            text.append(" name=").append(name.getString());
        }
        ItemLore lore = get(DataComponents.LORE);
        if (lore != null) {
            text.append(" lore=").append(lore.lines().stream().map(Component::getString).toList());
        }
        return text.toString();
    }
}
