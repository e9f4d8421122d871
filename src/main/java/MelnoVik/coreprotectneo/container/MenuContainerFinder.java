/*
 * Picks out the slots of an open menu that belong to something other than a player inventory and
 * counts them or summarises their contents. Both public methods share isBlockInventorySlot, so
 * they always agree on which slots count, and a null menu gives 0 or an empty list.
 */
package MelnoVik.coreprotectneo.container;

import MelnoVik.coreprotectneo.model.SimpleItemStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Finds non-player inventory slots in the open {@link AbstractContainerMenu} (not vanilla-only).
 */
public final class MenuContainerFinder {
    private MenuContainerFinder() {
    }

    /**
     * ContainerChangeTracker uses this count to decide whether a session is worth tracking and
     * whether it is larger than a single chest.
     */
    public static int countBlockInventorySlots(AbstractContainerMenu menu, ServerPlayer player) {
        if (menu == null) {
            return 0;
        }
        Inventory playerInv = player.getInventory();
        int count = 0;
        for (Slot slot : menu.slots) {
            if (isBlockInventorySlot(slot, playerInv)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns merged per-item totals, not per-slot contents.
     */
    public static List<SimpleItemStack> snapshotBlockInventorySlots(AbstractContainerMenu menu, ServerPlayer player) {
        List<SimpleItemStack> stacks = new ArrayList<>();
        if (menu == null) {
            return stacks;
        }
        Inventory playerInv = player.getInventory();
        for (Slot slot : menu.slots) {
            if (!isBlockInventorySlot(slot, playerInv)) {
                continue;
            }
            addItem(slot.getItem(), stacks);
        }
        return stacks;
    }

    /**
     * Slots with no container, the player's own inventory or any other Inventory are excluded, so
     * only the block-side slots remain.
     */
    static boolean isBlockInventorySlot(Slot slot, Inventory playerInv) {
        if (slot.container == null || slot.container == playerInv) {
            return false;
        }
        return !(slot.container instanceof Inventory);
    }

    /**
     * Skips empty stacks and merges equal items by adding counts to the existing entry.
     */
    private static void addItem(ItemStack stack, List<SimpleItemStack> list) {
        if (stack.isEmpty() || stack.getItem() == Items.AIR) {
            return;
        }
        for (SimpleItemStack item : list) {
            if (item.equals(new SimpleItemStack(stack))) {
                item.addCount(stack.getCount());
                return;
            }
        }
        list.add(new SimpleItemStack(stack));
    }
}
