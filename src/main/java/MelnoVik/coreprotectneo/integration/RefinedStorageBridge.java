/*
 * Logs Refined Storage grid transactions from the player's side: it counts the player's inventory
 * items before and after a grid action and records each per-item change as the opposite change to
 * the storage. beforeGridAction stores the counts under the player's entity id, and
 * afterGridAction has to follow it, taking those counts out, diffing them against a fresh count
 * and logging every non-zero difference at the given position.
 */
package MelnoVik.coreprotectneo.integration;

import MelnoVik.coreprotectneo.logging.ModStorageLogger;
import MelnoVik.coreprotectneo.model.ContainerItemAction;
import MelnoVik.coreprotectneo.util.RegistryUtil;

import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

import org.slf4j.Logger;

/**
 * Logs storage changes from a Refined Storage grid as the player's inventory delta around a grid action.
 */
public final class RefinedStorageBridge {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String MOD_ID = "refinedstorage";

    private static Boolean available;
    /**
     * Player entity id to item id to total count, held only between a beforeGridAction call and
     * the matching afterGridAction.
     */
    private static final Map<Integer, Map<String, Integer>> playerItemCounts = new HashMap<>();

    private RefinedStorageBridge() {
    }

    public static boolean isAvailable() {
        if (available == null) {
            // Only checks that the mod is loaded; no reflection is needed here.
            available = ModList.get().isLoaded(MOD_ID);
        }
        return available;
    }

    public static void beforeGridAction(ServerPlayer player) {
        if (!isAvailable()) {
            return;
        }
        playerItemCounts.put(player.getId(), snapshotCounts(player));
    }

    public static boolean isGridMenu(AbstractContainerMenu menu) {
        String name = menu.getClass().getName();
        // Both substrings must appear in the menu's class name.
        return name.contains("refinedmods.refinedstorage") && name.contains("GridContainerMenu");
    }

    public static void afterGridAction(ServerPlayer player, BlockPos pos) {
        if (!isAvailable()) {
            return;
        }
        if (pos == null || player.level().isClientSide()) {
            // A null position or client side throws away the pending counts so they cannot feed a
            // later diff.
            playerItemCounts.remove(player.getId());
            return;
        }
        try {
            // Removing the entry means each snapshot is used once; without a prior
            // beforeGridAction nothing is logged.
            Map<String, Integer> before = playerItemCounts.remove(player.getId());
            if (before == null) {
                return;
            }
            Map<String, Integer> after = snapshotCounts(player);
            // The union of both key sets catches items that vanished as well as new ones; for
            // example 20 stone before and 84 after gives a delta of 64, logged as 64 stone removed
            // from storage.
            Set<String> itemIds = new HashSet<>();
            itemIds.addAll(before.keySet());
            itemIds.addAll(after.keySet());
            for (String itemId : itemIds) {
                int delta = after.getOrDefault(itemId, 0) - before.getOrDefault(itemId, 0);
                if (delta == 0) {
                    continue;
                }
                Item item = RegistryUtil.itemFromId(itemId);
                // Item ids that no longer resolve are skipped.
                if (item == null) {
                    continue;
                }
                ItemStack stack = new ItemStack(item, Math.abs(delta));
                // Items gained by the player left the storage, and the other way round
                ContainerItemAction action = delta > 0
                    ? ContainerItemAction.REMOVED
                    : ContainerItemAction.ADDED;
                ModStorageLogger.logPlayerChange(player, player.level(), pos, stack, action);
            }
        } catch (Exception exception) {
            LOGGER.debug("Failed to log Refined Storage grid action", exception);
        }
    }

    /**
     * Sums counts over every slot of the player's inventory container by registry id; components
     * are not compared, so stacks differing only in components merge into one count.
     */
    private static Map<String, Integer> snapshotCounts(ServerPlayer player) {
        Map<String, Integer> counts = new HashMap<>();
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.isEmpty()) {
                continue;
            }
            String id = RegistryUtil.itemId(stack.getItem());
            counts.merge(id, stack.getCount(), Integer::sum);
        }
        return counts;
    }
}
