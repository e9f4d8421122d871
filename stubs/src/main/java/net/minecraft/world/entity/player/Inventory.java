// Stand-in for Minecraft's Inventory (the real game is not available here).
package net.minecraft.world.entity.player;

import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** 41 slots: 0-8 hotbar, 9-35 main, 36-39 armor, 40 offhand. */
public class Inventory implements Container {
    public final NonNullList<ItemStack> items = NonNullList.withSize(36, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    private final List<NonNullList<ItemStack>> compartments = List.of(items, armor, offhand);
    public final Player player;
    public int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    public ItemStack getSelected() {
        return selected >= 0 && selected < 9 ? items.get(selected) : ItemStack.EMPTY;
    }

    @Override
    public int getContainerSize() {
        return 41;
    }

    @Override
    public ItemStack getItem(int slot) {
        for (NonNullList<ItemStack> part : compartments) {
            if (slot < part.size()) {
                // A negative slot gives EMPTY here, where the real getItem throws an index
                // exception.
                return slot >= 0 ? part.get(slot) : ItemStack.EMPTY;
            }
            slot -= part.size();
        }
        return ItemStack.EMPTY;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        for (NonNullList<ItemStack> part : compartments) {
            if (slot < part.size()) {
                part.set(slot, stack);
                return;
            }
            slot -= part.size();
        }
    }

    /** Merges into equal stacks of slots 0-35, then fills empty ones; shrinks the stack, true if all fit. */
    public boolean add(ItemStack stack) {
        // Merges in slot order 0 to 35 and never into the offhand; the real add first tries the
        // selected hotbar slot, then the offhand.
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            ItemStack target = items.get(i);
            if (!target.isEmpty() && ItemStack.isSameItemSameComponents(target, stack)) {
                int count = Math.min(stack.getCount(), getMaxStackSize(target) - target.getCount());
                if (count > 0) {
                    target.grow(count);
                    stack.shrink(count);
                }
            }
        }
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) {
                items.set(i, stack.split(Math.min(stack.getCount(), getMaxStackSize(stack))));
            }
        }
        return stack.isEmpty();
    }
}
