/*
 * Holds an item stack as its item, a mutable count and a component patch. Equality and hashing
 * ignore the count, so stacks of the same item and components compare equal and can be merged with
 * addCount.
 */
package MelnoVik.coreprotectneo.model;

import java.util.Objects;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class SimpleItemStack {
    private final Item item;
    private int count;
    private final DataComponentPatch components;

    public SimpleItemStack(ItemStack stack) {
        this(stack.getItem(), stack.getCount(), stack.getComponentsPatch());
    }

    public SimpleItemStack(Item item, int count, DataComponentPatch components) {
        this.item = item;
        this.count = count;
        // A null or empty patch becomes EMPTY, so equals treats a null patch and an empty one
        // alike.
        this.components = components != null && !components.isEmpty() ? components : DataComponentPatch.EMPTY;
    }

    public Item getItem() {
        return item;
    }

    public int getCount() {
        return count;
    }

    public DataComponentPatch getComponents() {
        return components;
    }

    /**
     * Also true for a real item whose count fell to 0 or below, e.g. 5 after addCount(-5).
     */
    public boolean isEmpty() {
        return item == Items.AIR || count <= 0;
    }

    public void addCount(int amount) {
        this.count += amount;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SimpleItemStack that)) {
            return false;
        }
        // Count is ignored: 3 and 7 diamonds with equal components are equal, and changing count
        // does not change the hash.
        return item == that.item && Objects.equals(components, that.components);
    }

    @Override
    public int hashCode() {
        return Objects.hash(item, components);
    }
}
