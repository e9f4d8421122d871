/*
 * Builds item lists from a container's contents, merging equal items into one entry with a summed
 * count, and compares two such lists to find what was removed.
 */
package MelnoVik.coreprotectneo.container;

import MelnoVik.coreprotectneo.model.SimpleItemStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;

/**
 * Helpers for {@link BaseContainerBlockEntity} / {@link Container} snapshots.
 */
public final class ContainerSnapshotUtil {
    private ContainerSnapshotUtil() {
    }

    /**
     * Two slots of 32 equal items yield one entry of 64; empty slots are skipped.
     */
    public static List<SimpleItemStack> snapshot(BaseContainerBlockEntity container) {
        List<SimpleItemStack> stacks = new ArrayList<>();
        for (int i = 0; i < container.getContainerSize(); i++) {
            addItem(container.getItem(i), stacks);
        }
        return stacks;
    }

    public static List<SimpleItemStack> snapshot(Container container) {
        List<SimpleItemStack> stacks = new ArrayList<>();
        for (int i = 0; i < container.getContainerSize(); i++) {
            addItem(container.getItem(i), stacks);
        }
        return stacks;
    }

    /**
     * For each entry in from, looks up the first equal entry in to and records any shortfall: 64
     * in from and 40 in to gives 24 removed, absence from to records the whole entry. Items
     * present only in to are not reported.
     */
    public static List<SimpleItemStack> difference(List<SimpleItemStack> from, List<SimpleItemStack> to) {
        List<SimpleItemStack> removed = new ArrayList<>();
        for (SimpleItemStack item : from) {
            to.stream()
                    .filter(item::equals)
                    .findFirst()
                    .ifPresentOrElse(found -> {
                        if (found.getCount() < item.getCount()) {
                            removed.add(new SimpleItemStack(item.getItem(), item.getCount() - found.getCount(), item.getComponents()));
                        }
                    }, () -> removed.add(item));
        }
        return removed;
    }

    private static void addItem(ItemStack stack, List<SimpleItemStack> list) {
        // Empty and air stacks are never added.
        if (stack.isEmpty() || stack.getItem() == Items.AIR) {
            return;
        }
        for (SimpleItemStack existing : list) {
            // Merging mutates the existing entry's count, so the list holds at most one entry per
            // equal item.
            if (existing.equals(new SimpleItemStack(stack))) {
                existing.addCount(stack.getCount());
                return;
            }
        }
        list.add(new SimpleItemStack(stack));
    }
}
