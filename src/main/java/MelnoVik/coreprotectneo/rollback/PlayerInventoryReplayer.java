/*
 * Rebuilds a player's inventory slot map as it stood at a target time from per-slot ADDED and
 * removal log entries, and can write such a map back into a live player. rollbackToTime starts
 * from a copy of the current snapshot and undoes every entry newer than the target, newest first.
 * Only when no entry is newer and the snapshot is empty does it replay the older entries forward
 * from nothing. The maps passed in are not modified: the work happens on copies built by copyMap,
 * which also drops null and empty stacks.
 */
package MelnoVik.coreprotectneo.rollback;

import MelnoVik.coreprotectneo.container.SlotSnapshotUtil;
import MelnoVik.coreprotectneo.model.ContainerItemAction;
import MelnoVik.coreprotectneo.model.SimpleItemStack;
import MelnoVik.coreprotectneo.model.history.PlayerInventoryLogEntry;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * Reconstructs player inventory state from PLAYER_INVENTORY logs.
 */
public final class PlayerInventoryReplayer {
    private PlayerInventoryReplayer() {}

    /**
     * @param current live inventory snapshot at query time (slot order for fallback)
     * @param entries player inventory logs for this UUID
     * @param targetTimeMs rollback target
     */
    public static Map<Integer, SimpleItemStack> rollbackToTime(
            Map<Integer, SimpleItemStack> current,
            List<PlayerInventoryLogEntry> entries,
            long targetTimeMs,
            MinecraftServer server
    ) {
        // With no logs there is nothing to undo or replay, so the result is just a copy of the
        // current contents.
        if (entries.isEmpty()) {
            return copyMap(current);
        }

        // Entries strictly after the target are the changes to reverse, and an entry at exactly
        // the target time counts as already in effect. They are sorted newest first so each undo
        // sees the slot as it stood right after that entry.
        List<PlayerInventoryLogEntry> toUndo = entries.stream()
                .filter(entry -> entry.time() > targetTimeMs)
                .sorted(Comparator.comparingLong(PlayerInventoryLogEntry::time).reversed())
                .toList();

        if (!toUndo.isEmpty()) {
            Map<Integer, SimpleItemStack> slots = copyMap(current);
            // Example with target 150: a removal of stone from slot 5 at time 200 and an ADDED
            // dirt in slot 3 at time 180 are undone in that order, so stone returns to slot 5 and
            // slot 3 is cleared; an entry at 100 is left alone.
            for (PlayerInventoryLogEntry entry : toUndo) {
                undoSlotEntry(slots, entry, server);
            }
            return slots;
        }

        // Every log is at or before the target here, so nothing changed since. The live contents,
        // unlogged items included, are kept; only an empty inventory is rebuilt from the logs
        // alone, starting from an empty map.
        if (!current.isEmpty()) {
            return copyMap(current);
        }
        return replayForward(entries, targetTimeMs, server);
    }

    public static void applyToPlayer(ServerPlayer player, Map<Integer, SimpleItemStack> slots) {
        Inventory inventory = player.getInventory();
        // Every slot is emptied first so the result matches the map exactly, including slots the
        // map has no key for.
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            inventory.setItem(i, ItemStack.EMPTY);
        }

        for (Map.Entry<Integer, SimpleItemStack> entry : slots.entrySet()) {
            int slot = entry.getKey();
            // Keys outside the inventory's size are skipped instead of being passed to setItem.
            if (slot < 0 || slot >= inventory.getContainerSize()) {
                continue;
            }
            inventory.setItem(slot, toItemStack(entry.getValue()));
        }

        // Pushes the changed slots through the player's inventory menu so the client sees the new
        // contents.
        player.inventoryMenu.broadcastChanges();
    }

    public static Map<Integer, SimpleItemStack> snapshotPlayer(ServerPlayer player) {
        return SlotSnapshotUtil.snapshotPlayerInventory(player);
    }

    private static Map<Integer, SimpleItemStack> replayForward(
            List<PlayerInventoryLogEntry> entries,
            long targetTimeMs,
            MinecraftServer server
    ) {
        Map<Integer, SimpleItemStack> slots = new HashMap<>();
        // Only entries at or before the target are applied, oldest first, so the last entry for a
        // slot decides what it holds.
        List<PlayerInventoryLogEntry> ordered = entries.stream()
                .filter(entry -> entry.time() <= targetTimeMs)
                .sorted(Comparator.comparingLong(PlayerInventoryLogEntry::time))
                .toList();

        for (PlayerInventoryLogEntry entry : ordered) {
            SimpleItemStack stack = entry.toSimpleItemStack(server);
            // An ADDED entry with an empty stack leaves the slot as it was, and any other action
            // clears the slot.
            if (entry.action() == ContainerItemAction.ADDED) {
                if (!stack.isEmpty()) {
                    slots.put(entry.slot(), stack);
                }
            } else {
                slots.remove(entry.slot());
            }
        }
        return slots;
    }

    private static void undoSlotEntry(
            Map<Integer, SimpleItemStack> slots,
            PlayerInventoryLogEntry entry,
            MinecraftServer server
    ) {
        // Reversing an ADDED clears the whole slot, while reversing any other action puts the
        // logged stack back, skipping empty stacks.
        if (entry.action() == ContainerItemAction.ADDED) {
            slots.remove(entry.slot());
        } else {
            SimpleItemStack stack = entry.toSimpleItemStack(server);
            if (!stack.isEmpty()) {
                slots.put(entry.slot(), stack);
            }
        }
    }

    private static Map<Integer, SimpleItemStack> copyMap(Map<Integer, SimpleItemStack> source) {
        Map<Integer, SimpleItemStack> copy = new HashMap<>();
        for (Map.Entry<Integer, SimpleItemStack> entry : source.entrySet()) {
            SimpleItemStack stack = entry.getValue();
            // Null and empty stacks are dropped, so the results hold only occupied slots, each as
            // a fresh stack object.
            if (stack == null || stack.isEmpty()) {
                continue;
            }
            copy.put(entry.getKey(), new SimpleItemStack(
                    stack.getItem(),
                    stack.getCount(),
                    stack.getComponents()
            ));
        }
        return copy;
    }

    /**
     * Builds a game stack from item and count, and applies the stored components only when there
     * are any.
     */
    private static ItemStack toItemStack(SimpleItemStack stack) {
        ItemStack itemStack = new ItemStack(stack.getItem(), stack.getCount());
        if (!stack.getComponents().isEmpty()) {
            itemStack.applyComponents(stack.getComponents());
        }
        return itemStack;
    }
}
