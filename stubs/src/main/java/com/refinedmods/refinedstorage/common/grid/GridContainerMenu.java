// Stand-in for Refined Storage's grid menu (the Refined Storage mod is not available here).
package com.refinedmods.refinedstorage.common.grid;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** The player's 27 main and 9 hotbar slots over the storage; items move by take, put and shift-click. */
public class GridContainerMenu extends AbstractContainerMenu {
    private final Inventory inventory;
    private final GridBlockEntity grid;
    private final GridStorage storage;

    public GridContainerMenu(int containerId, Inventory inventory, GridBlockEntity grid, GridStorage storage) {
        super(null, containerId);
        this.inventory = inventory;
        this.grid = grid;
        this.storage = storage;
        for (int i = 0; i < 36; i++) {
            addSlot(new Slot(inventory, (i + 9) % 36, 0, 0));
        }
    }

    public GridStorage getStorage() {
        return storage;
    }

    /** Moves up to count from the storage into the inventory; returns how many moved. */
    public int take(Item item, int count) {
        int taken = storage.extract(item, count);
        ItemStack stack = new ItemStack(item, taken);
        inventory.add(stack);
        storage.insert(item, stack.getCount());
        return taken - stack.getCount();
    }

    /** Moves up to count from the inventory's main and hotbar slots into the storage; returns how many moved. */
    public int put(Item item, int count) {
        int moved = 0;
        for (int i = 0; i < inventory.items.size() && moved < count; i++) {
            ItemStack stack = inventory.items.get(i);
            if (!stack.isEmpty() && stack.getItem() == item) {
                moved += stack.split(count - moved).getCount();
            }
        }
        storage.insert(item, moved);
        return moved;
    }

    @Override
    public boolean stillValid(Player player) {
        return !grid.isRemoved();
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        ItemStack stack = slot.getItem();
        if (!stack.isEmpty()) {
            storage.insert(stack.getItem(), stack.getCount());
            slot.set(ItemStack.EMPTY);
        }
        return ItemStack.EMPTY;
    }
}
