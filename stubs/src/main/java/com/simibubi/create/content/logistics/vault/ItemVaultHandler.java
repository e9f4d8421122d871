// Stand-in for the item handler of Create's item vault (the Create mod is not available here).
package com.simibubi.create.content.logistics.vault;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Slots of at most a stack each; automation inserts and extracts through it. */
public class ItemVaultHandler {
    private final NonNullList<ItemStack> stacks;

    public ItemVaultHandler(int slots) {
        this.stacks = NonNullList.withSize(slots, ItemStack.EMPTY);
    }

    public int getSlots() {
        return stacks.size();
    }

    public ItemStack getStackInSlot(int slot) {
        return stacks.get(slot);
    }

    /** Fills equal stacks, then empty slots; returns the count that did not fit. */
    public int insert(Item item, int count) {
        int max = item.getDefaultMaxStackSize();
        for (int pass = 0; pass < 2 && count > 0; pass++) {
            for (int i = 0; i < stacks.size() && count > 0; i++) {
                ItemStack stack = stacks.get(i);
                if (pass == 0 && !stack.isEmpty() && stack.getItem() == item) {
                    int moved = Math.min(count, max - stack.getCount());
                    stack.grow(moved);
                    count -= moved;
                } else if (pass == 1 && stack.isEmpty()) {
                    int moved = Math.min(count, max);
                    stacks.set(i, new ItemStack(item, moved));
                    count -= moved;
                }
            }
        }
        return count;
    }

    /** Removes up to count, last slots first; returns how many were removed. */
    public int extract(Item item, int count) {
        int taken = 0;
        for (int i = stacks.size() - 1; i >= 0 && taken < count; i--) {
            ItemStack stack = stacks.get(i);
            if (!stack.isEmpty() && stack.getItem() == item) {
                taken += stack.split(count - taken).getCount();
                if (stack.isEmpty()) {
                    stacks.set(i, ItemStack.EMPTY);
                }
            }
        }
        return taken;
    }
}
