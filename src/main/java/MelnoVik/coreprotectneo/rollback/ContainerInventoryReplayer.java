/*
 * Rebuilds container contents at a target time from container logs, reads contents from the world
 * as slot maps, and writes slot maps back into block entities. Slot maps key items by a global
 * index: snapshotFromWorld numbers the slots of several containers one after another, and
 * applySlotMapToChestUnit splits that index back across the same position list. rollbackToTime
 * works on copies of the maps it gets. It undoes slot-based entries newer than the target, or
 * replays older ones forward into an empty map. When no entry carries a slot, it merges item
 * counts into a list and lays them out in sequential slots.
 */
package MelnoVik.coreprotectneo.rollback;

import MelnoVik.coreprotectneo.model.ContainerItemAction;
import MelnoVik.coreprotectneo.model.SimpleItemStack;
import MelnoVik.coreprotectneo.model.history.ContainerLogEntry;
import MelnoVik.coreprotectneo.util.BlockInspectPositions;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class ContainerInventoryReplayer {

    private ContainerInventoryReplayer() {
    }

    /**
     * Returns a new map whose stacks are new objects, so the caller's map and its stacks are not
     * changed; empty or null stacks are left out.
     */
    public static Map<Integer, SimpleItemStack> rollbackToTime(
            Map<Integer, SimpleItemStack> current,
            List<ContainerLogEntry> entries,
            long targetTimeMs,
            MinecraftServer server) {
        if (entries.isEmpty()) {
            return copyMap(current);
        }
        // Entries without slot information are replayed as a merged item list
        boolean slotBased = entries.stream().anyMatch(e -> e.slot() >= 0);
        if (!slotBased) {
            // Legacy entries carry no slots, so their merged stacks get slots 0, 1, 2 and onwards
            // in list order.
            return listToSequentialMap(replayLegacyList(server, entries, targetTimeMs));
        }
        // The entries come oldest first, so reversing them before the stable sort keeps entries of
        // the same millisecond in reverse log order: a changed stack logs its removal, then its
        // addition, and the addition must be undone first.
        List<ContainerLogEntry> toUndo = entries.reversed().stream()
                .filter(e -> e.time() > targetTimeMs && e.slot() >= 0)
                .sorted(Comparator.comparingLong(ContainerLogEntry::time).reversed())
                .toList();
        if (!toUndo.isEmpty()) {
            Map<Integer, SimpleItemStack> slots = copyMap(current);
            for (ContainerLogEntry entry : toUndo) {
                undoSlotEntry(slots, entry, server);
            }
            return slots;
        }
        // Nothing was logged after the target, so current contents, unlogged items included, are
        // kept; the forward replay only refills an empty container.
        if (!current.isEmpty()) {
            return copyMap(current);
        }
        return replayForwardSlots(entries, targetTimeMs, server);
    }

    /**
     * Positions are numbered in list order: with two 27-slot halves, slot 3 of the second becomes
     * 30. Positions without a container block entity add no offset, and empty slots are left out.
     */
    public static Map<Integer, SimpleItemStack> snapshotFromWorld(ServerLevel level, List<BlockPos> positions) {
        Map<Integer, SimpleItemStack> slots = new HashMap<>();
        int offset = 0;
        for (BlockPos pos : positions) {
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity instanceof BaseContainerBlockEntity container) {
                for (int i = 0; i < container.getContainerSize(); i++) {
                    ItemStack stack = container.getItem(i);
                    if (!stack.isEmpty()) {
                        slots.put(offset + i, new SimpleItemStack(stack));
                    }
                }
                offset += container.getContainerSize();
            }
        }
        return slots;
    }

    /**
     * Clears every slot first, so slots missing from the map end up empty; keys outside the
     * container's size are dropped, and setChanged marks the block entity as modified.
     */
    public static void applySlotMap(ServerLevel level, BlockPos pos, Map<Integer, SimpleItemStack> slots) {
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (!(blockEntity instanceof BaseContainerBlockEntity container)) {
            return;
        }
        clearContainer(container);
        for (Map.Entry<Integer, SimpleItemStack> entry : slots.entrySet()) {
            int slot = entry.getKey();
            if (slot >= 0 && slot < container.getContainerSize()) {
                container.setItem(slot, toItemStack(entry.getValue()));
            }
        }
        container.setChanged();
    }

    /**
     * Inverse of snapshotFromWorld: the size of the first container is used as the size of every
     * container, so with 27 slots global slot 30 goes to slot 3 of the second container. Negative
     * keys and keys past the last container are skipped.
     */
    public static void applySlotMapToChestUnit(ServerLevel level, List<BlockPos> positions,
                                                Map<Integer, SimpleItemStack> slots) {
        List<BaseContainerBlockEntity> containers = new ArrayList<>();
        for (BlockPos pos : positions) {
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity instanceof BaseContainerBlockEntity container) {
                containers.add(container);
            }
        }
        if (containers.isEmpty()) {
            return;
        }
        // All containers are emptied before any slot is written, so contents not in the map are
        // removed from each part of the unit.
        for (BaseContainerBlockEntity container : containers) {
            clearContainer(container);
        }
        int slotsPerChest = containers.getFirst().getContainerSize();
        for (Map.Entry<Integer, SimpleItemStack> entry : slots.entrySet()) {
            int globalSlot = entry.getKey();
            if (globalSlot < 0) {
                continue;
            }
            int chestIndex = globalSlot / slotsPerChest;
            if (chestIndex >= containers.size()) {
                continue;
            }
            int localSlot = globalSlot % slotsPerChest;
            containers.get(chestIndex).setItem(localSlot, toItemStack(entry.getValue()));
        }
        for (BaseContainerBlockEntity container : containers) {
            container.setChanged();
        }
    }

    public static List<BlockPos> chestApplyPositions(ServerLevel level, BlockPos lookedAt) {
        return BlockInspectPositions.forInspect(level, lookedAt);
    }

    /**
     * Entries whose time, player, item, amount, action and slot all match collapse to the first
     * one seen; LinkedHashMap keeps the input order.
     */
    public static List<ContainerLogEntry> dedupeChestLogs(List<ContainerLogEntry> entries) {
        Map<String, ContainerLogEntry> unique = new LinkedHashMap<>();
        for (ContainerLogEntry entry : entries) {
            String key = entry.time() + "|" + entry.playerName() + "|" + entry.itemId()
                    + "|" + entry.amount() + "|" + entry.action() + "|" + entry.slot();
            unique.putIfAbsent(key, entry);
        }
        return new ArrayList<>(unique.values());
    }

    /**
     * Sums items by stack equality: ADDED merges into a matching stack, and any other action
     * subtracts from it. Empty stacks are skipped, and only entries at or before the target are
     * used, oldest first.
     */
    private static List<SimpleItemStack> replayLegacyList(MinecraftServer server,
                                                          List<ContainerLogEntry> entries,
                                                          long targetTimeMs) {
        List<ContainerLogEntry> ordered = entries.stream()
                .filter(e -> e.time() <= targetTimeMs)
                .sorted(Comparator.comparingLong(ContainerLogEntry::time))
                .toList();
        List<SimpleItemStack> inventory = new ArrayList<>();
        for (ContainerLogEntry entry : ordered) {
            SimpleItemStack stack = entry.toSimpleItemStack(server);
            if (stack.isEmpty()) {
                continue;
            }
            if (entry.action() == ContainerItemAction.ADDED) {
                mergeAdd(inventory, stack);
            } else {
                mergeRemove(inventory, stack);
            }
        }
        return inventory;
    }

    /**
     * Each ADDED entry overwrites its slot with the logged stack; any other action empties the
     * slot whatever its amount.
     */
    private static Map<Integer, SimpleItemStack> replayForwardSlots(List<ContainerLogEntry> entries,
                                                                    long targetTimeMs,
                                                                    MinecraftServer server) {
        Map<Integer, SimpleItemStack> slots = new HashMap<>();
        List<ContainerLogEntry> ordered = entries.stream()
                .filter(e -> e.time() <= targetTimeMs && e.slot() >= 0)
                .sorted(Comparator.comparingLong(ContainerLogEntry::time))
                .toList();
        for (ContainerLogEntry entry : ordered) {
            SimpleItemStack stack = entry.toSimpleItemStack(server);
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

    /**
     * Reverse of replayForwardSlots: an addition is undone by emptying the slot, and a removal by
     * putting the logged stack back.
     */
    private static void undoSlotEntry(Map<Integer, SimpleItemStack> slots,
                                      ContainerLogEntry entry,
                                      MinecraftServer server) {
        if (entry.action() == ContainerItemAction.ADDED) {
            slots.remove(entry.slot());
        } else {
            SimpleItemStack stack = entry.toSimpleItemStack(server);
            if (!stack.isEmpty()) {
                slots.put(entry.slot(), stack);
            }
        }
    }

    /**
     * The index only advances for non-empty stacks, so the keys have no gaps.
     */
    private static Map<Integer, SimpleItemStack> listToSequentialMap(List<SimpleItemStack> items) {
        Map<Integer, SimpleItemStack> slots = new HashMap<>();
        int index = 0;
        for (SimpleItemStack stack : items) {
            if (!stack.isEmpty()) {
                slots.put(index++, stack);
            }
        }
        return slots;
    }

    private static Map<Integer, SimpleItemStack> copyMap(Map<Integer, SimpleItemStack> source) {
        Map<Integer, SimpleItemStack> copy = new HashMap<>();
        for (Map.Entry<Integer, SimpleItemStack> entry : source.entrySet()) {
            SimpleItemStack stack = entry.getValue();
            if (stack != null && !stack.isEmpty()) {
                copy.put(entry.getKey(), new SimpleItemStack(
                        stack.getItem(), stack.getCount(), stack.getComponents()));
            }
        }
        return copy;
    }

    private static void clearContainer(BaseContainerBlockEntity container) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            container.setItem(i, ItemStack.EMPTY);
        }
    }

    private static ItemStack toItemStack(SimpleItemStack stack) {
        ItemStack itemStack = new ItemStack(stack.getItem(), stack.getCount());
        // Components are applied only when the stored set is non-empty; otherwise the item keeps
        // its defaults.
        if (!stack.getComponents().isEmpty()) {
            itemStack.applyComponents(stack.getComponents());
        }
        return itemStack;
    }

    /**
     * A stack that is not yet present is stored as a new object, so later addCount calls change
     * the list's stack rather than the one built from the log entry.
     */
    private static void mergeAdd(List<SimpleItemStack> inventory, SimpleItemStack stack) {
        for (SimpleItemStack existing : inventory) {
            if (existing.equals(stack)) {
                existing.addCount(stack.getCount());
                return;
            }
        }
        inventory.add(new SimpleItemStack(stack.getItem(), stack.getCount(), stack.getComponents()));
    }

    /**
     * The matched stack is replaced by one holding the remainder, appended at the end: 10 stone
     * minus 4 leaves 6 stone last in the list. Zero or less drops the stack, and removing an item
     * not in the list changes nothing.
     */
    private static void mergeRemove(List<SimpleItemStack> inventory, SimpleItemStack stack) {
        for (SimpleItemStack existing : inventory) {
            if (existing.equals(stack)) {
                int left = existing.getCount() - stack.getCount();
                inventory.remove(existing);
                if (left > 0) {
                    inventory.add(new SimpleItemStack(existing.getItem(), left, existing.getComponents()));
                }
                return;
            }
        }
    }
}
