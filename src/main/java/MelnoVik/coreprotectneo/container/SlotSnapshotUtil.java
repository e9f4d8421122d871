/*
 * Turns live containers into maps from slot number to item copy and compares those maps. Empty
 * slots are left out of the maps, and a missing key and an empty stack count as the same.
 * diffSlots reports changed slots as a removed stack and an added stack. mapsEqual answers only
 * whether any slot differs.
 */
package MelnoVik.coreprotectneo.container;

import MelnoVik.coreprotectneo.model.SimpleItemStack;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public final class SlotSnapshotUtil {
    private SlotSnapshotUtil() {
    }

    /**
     * A null menu gives an empty map. Keys are positions among the block slots only, not menu slot
     * numbers: for menu slots [block slot, empty; player slot; block slot, stone], the stone is
     * stored under index 1.
     */
    public static Map<Integer, SimpleItemStack> snapshotBlockSlots(AbstractContainerMenu menu, ServerPlayer player) {
        Map<Integer, SimpleItemStack> slots = new HashMap<>();
        if (menu == null) {
            return slots;
        }

        Inventory playerInventory = player.getInventory();
        int index = 0;
        for (Slot slot : menu.slots) {
            if (!MenuContainerFinder.isBlockInventorySlot(slot, playerInventory)) {
                continue;
            }

            ItemStack stack = slot.getItem();
            if (!stack.isEmpty()) {
                slots.put(index, new SimpleItemStack(stack));
            }
            // The index also advances past empty block slots, so a slot keeps the same key whether
            // or not it holds items.
            index++;
        }
        return slots;
    }

    /**
     * Keys are the inventory's own slot numbers, and empty slots are left out.
     */
    public static Map<Integer, SimpleItemStack> snapshotPlayerInventory(ServerPlayer player) {
        Map<Integer, SimpleItemStack> slots = new HashMap<>();
        Inventory inventory = player.getInventory();

        // Covers the full vanilla player inventory: main + armor + offhand.
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (!stack.isEmpty()) {
                slots.put(i, new SimpleItemStack(stack));
            }
        }
        return slots;
    }

    public static Map<Integer, SimpleItemStack> snapshotEnderChest(ServerPlayer player) {
        Map<Integer, SimpleItemStack> slots = new HashMap<>();
        PlayerEnderChestContainer ender = player.getEnderChestInventory();
        for (int i = 0; i < ender.getContainerSize(); i++) {
            ItemStack stack = ender.getItem(i);
            if (!stack.isEmpty()) {
                slots.put(i, new SimpleItemStack(stack));
            }
        }
        return slots;
    }

    /**
     * Walks slot numbers from 0 up to the largest key in either map, so two empty maps do no work.
     * A changed slot is reported twice: before {3: 5 dirt}, after {3: 7 dirt} gives accept(3, 5
     * dirt, false) and then accept(3, 7 dirt, true).
     */
    public static void diffSlots(Map<Integer, SimpleItemStack> before, Map<Integer, SimpleItemStack> after,
                                 SlotDiffConsumer consumer) {
        int max = Math.max(
                before.keySet().stream().mapToInt(Integer::intValue).max().orElse(-1),
                after.keySet().stream().mapToInt(Integer::intValue).max().orElse(-1)
        );

        for (int slot = 0; slot <= max; slot++) {
            SimpleItemStack a = before.get(slot);
            SimpleItemStack b = after.get(slot);
            boolean emptyA = a == null || a.isEmpty();
            boolean emptyB = b == null || b.isEmpty();
            if (emptyA && emptyB) {
                continue;
            }

            // Reports the old stack when it is gone, differs by equals, or differs in count.
            if (!emptyA && (emptyB || !a.equals(b) || a.getCount() != b.getCount())) {
                consumer.accept(slot, a, false);
            }
            if (!emptyB && (emptyA || !a.equals(b) || a.getCount() != b.getCount())) {
                consumer.accept(slot, b, true);
            }
        }
    }

    /**
     * A missing key and an empty stack are treated the same. Two empty maps are equal. Only the
     * keys present in either map are compared, since Curios slot codes are large or negative.
     */
    public static boolean mapsEqual(Map<Integer, SimpleItemStack> a, Map<Integer, SimpleItemStack> b) {
        // The union of both key sets means a key held by only one map is still checked against
        // nothing on the other side.
        Set<Integer> slots = new HashSet<>(a.keySet());
        slots.addAll(b.keySet());
        for (int slot : slots) {
            SimpleItemStack left = a.get(slot);
            SimpleItemStack right = b.get(slot);
            if (!stacksEqual(left, right)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Both empty counts as equal and exactly one empty as unequal; otherwise the stacks need both
     * equals and the same count.
     */
    private static boolean stacksEqual(@Nullable SimpleItemStack a, @Nullable SimpleItemStack b) {
        if (a == null || a.isEmpty()) {
            return b == null || b.isEmpty();
        }
        if (b == null || b.isEmpty()) {
            return false;
        }
        return a.equals(b) && a.getCount() == b.getCount();
    }

    @FunctionalInterface
    public interface SlotDiffConsumer {
        /**
         * after is false for the stack that was in the slot and true for the stack that is now
         * there.
         */
        void accept(int slot, SimpleItemStack stack, boolean after);
    }
}
