/*
 * Tracks Create item vault block entities while their chunks are loaded and, on each server tick,
 * compares every controller vault's inventory with the copy taken on the previous tick, logging
 * each slot difference as an automation addition or removal. Chunk load and unload events add and
 * drop entries in a shared set, the tick walks that set, and a map keyed by controller position
 * keeps the last inventory copy between ticks. The vault methods are looked up by reflection on
 * the first availability check, and nothing is tracked unless Create is loaded and those lookups
 * succeed.
 */
package MelnoVik.coreprotectneo.integration;

import MelnoVik.coreprotectneo.logging.ModStorageLogger;
import MelnoVik.coreprotectneo.model.ContainerItemAction;
import MelnoVik.coreprotectneo.model.SimpleItemStack;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.fml.ModList;

import org.slf4j.Logger;

/**
 * Optional diffing of Create item vault contents via reflection.
 */
public final class CreateStorageBridge {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String MOD_ID = "create";
    /**
     * Null until the first isAvailable call, then the cached result; the Method fields below are
     * filled by initReflection during that first check.
     */
    private static Boolean available;
    private static Method isController;
    private static Method getInventoryOfBlock;
    private static Method getController;
    private static Method getControllerBE;

    /**
     * Last seen contents per controller position, keyed by slot index with empty slots absent; no
     * entry for a position means no baseline has been taken yet.
     */
    private static final Map<BlockPos, Map<Integer, SimpleItemStack>> snapshots = new HashMap<>();
    /**
     * Built on ConcurrentHashMap, whose weakly consistent iterator does not throw
     * ConcurrentModificationException when the set changes during iteration.
     */
    private static final Set<BlockEntity> trackedVaults = ConcurrentHashMap.newKeySet();

    private CreateStorageBridge() {
    }

    /**
     * Scans the block entities present when the chunk loads; only those whose class name ends in
     * ItemVaultBlockEntity are kept.
     */
    public static void onChunkLoad(ServerLevel level, LevelChunk chunk) {
        if (!isAvailable()) {
            return;
        }
        for (BlockEntity blockEntity : chunk.getBlockEntities().values()) {
            if (isVaultBlockEntity(blockEntity)) {
                trackedVaults.add(blockEntity);
            }
        }
    }

    public static void onChunkUnload(ServerLevel level, LevelChunk chunk) {
        ChunkPos pos = chunk.getPos();
        // Matches on both level identity and chunk coordinates, so a vault in the same chunk
        // position of another dimension stays tracked.
        trackedVaults.removeIf(blockEntity -> {
            if (blockEntity.getLevel() != level) {
                return false;
            }
            return new ChunkPos(blockEntity.getBlockPos()).equals(pos);
        });
    }

    public static void onServerTick() {
        if (!isAvailable() || trackedVaults.isEmpty()) {
            return;
        }
        Iterator<BlockEntity> iterator = trackedVaults.iterator();
        while (iterator.hasNext()) {
            BlockEntity blockEntity = iterator.next();
            // Removed or detached block entities are dropped here instead of ticked;
            // non-controller vault parts stay in the set, and tickVault returns early for them.
            if (blockEntity.isRemoved() || blockEntity.getLevel() == null) {
                iterator.remove();
                continue;
            }
            tickVault(blockEntity);
        }
    }

    public static boolean isAvailable() {
        if (available == null) {
            // The && short-circuits, so reflection is only tried when Create is loaded; a false
            // result is cached too, so a failed lookup is never retried.
            available = ModList.get().isLoaded(MOD_ID) && initReflection();
        }
        return available;
    }

    private static boolean initReflection() {
        try {
            // Any missing class or method makes the whole bridge unavailable.
            Class<?> vaultClass = Class.forName("com.simibubi.create.content.logistics.vault.ItemVaultBlockEntity");
            isController = vaultClass.getMethod("isController");
            getInventoryOfBlock = vaultClass.getMethod("getInventoryOfBlock");
            getController = vaultClass.getMethod("getController");
            getControllerBE = vaultClass.getMethod("getControllerBE");
            return true;
        } catch (Exception exception) {
            LOGGER.debug("Create storage API not found", exception);
            return false;
        }
    }

    public static void tickVault(BlockEntity blockEntity) {
        if (!isAvailable() || blockEntity.getLevel() == null || blockEntity.getLevel().isClientSide()) {
            return;
        }
        try {
            // Only the controller of a multi-block vault is diffed, so each vault is logged once,
            // under the controller's position.
            if (!(boolean) isController.invoke(blockEntity)) {
                return;
            }
            BlockPos anchor = blockEntity.getBlockPos();
            Object handler = getInventoryOfBlock.invoke(blockEntity);
            // With no inventory handler the stored snapshot is left as it was.
            if (handler == null) {
                return;
            }
            Map<Integer, SimpleItemStack> current = snapshotHandler(handler);
            Map<Integer, SimpleItemStack> previous = snapshots.get(anchor);
            // While no snapshot exists, the current contents become the baseline without logging,
            // so contents found at chunk load are not reported as additions. An empty snapshot is
            // a baseline too, so the first items put into an empty vault are logged.
            if (previous != null) {
                diffAndLog(blockEntity.getLevel(), anchor, previous, current);
            }
            // An immutable copy is stored so a mutable BlockPos cannot change the map key later.
            snapshots.put(anchor.immutable(), current);
        } catch (Exception exception) {
            // Errors are only logged at debug level, so one failing vault does not stop the tick
            // loop over the others.
            LOGGER.debug("Failed to track Create vault {}", blockEntity.getBlockPos(), exception);
        }
    }

    public static boolean isVaultBlockEntity(BlockEntity blockEntity) {
        if (!isAvailable() || blockEntity == null) {
            return false;
        }
        // Matches by class name suffix rather than by the reflected class.
        return blockEntity.getClass().getName().endsWith("ItemVaultBlockEntity");
    }

    private static void diffAndLog(Level level, BlockPos anchor,
                                   Map<Integer, SimpleItemStack> before,
                                   Map<Integer, SimpleItemStack> after) {
        // Highest slot index present in either snapshot, or -1 when both are empty so the loop
        // does not run; for example before {0, 3} and after {5} give 5, and slots 0 to 5 are
        // checked with absent slots treated as empty.
        int max = Math.max(
            before.keySet().stream().mapToInt(Integer::intValue).max().orElse(-1),
            after.keySet().stream().mapToInt(Integer::intValue).max().orElse(-1)
        );
        for (int slot = 0; slot <= max; slot++) {
            SimpleItemStack a = before.get(slot);
            SimpleItemStack b = after.get(slot);
            if (stacksEqual(a, b)) {
                continue;
            }
            int beforeCount = countOf(a);
            int afterCount = countOf(b);
            // A slot whose item was replaced by another logs all of the old item removed and all
            // of the new one added.
            boolean replaced = beforeCount > 0 && afterCount > 0 && !a.equals(b);
            // Otherwise only the count difference is logged, taken from the side that holds more;
            // for example, 10 → 64 in a slot logs 54 added.
            if (afterCount > beforeCount || replaced) {
                // When replaced, for example 5 stone swapped for 3 dirt, this logs 3 dirt added
                // and the block below logs 5 stone removed; components are copied so the logged
                // stack keeps data such as enchantments.
                ItemStack added = new ItemStack(b.getItem(), replaced ? afterCount : afterCount - beforeCount);
                if (!b.getComponents().isEmpty()) {
                    added.applyComponents(b.getComponents());
                }
                ModStorageLogger.logAutomationChange(level, anchor, added, ContainerItemAction.ADDED);
            }
            if (beforeCount > afterCount || replaced) {
                ItemStack removed = new ItemStack(a.getItem(), replaced ? beforeCount : beforeCount - afterCount);
                if (!a.getComponents().isEmpty()) {
                    removed.applyComponents(a.getComponents());
                }
                ModStorageLogger.logAutomationChange(level, anchor, removed, ContainerItemAction.REMOVED);
            }
        }
    }

    /**
     * Reads the handler through its runtime class's getSlots and getStackInSlot methods; empty
     * stacks are left out, so a missing key means an empty slot.
     */
    private static Map<Integer, SimpleItemStack> snapshotHandler(Object handler) throws Exception {
        Map<Integer, SimpleItemStack> slots = new HashMap<>();
        int size = (Integer) handler.getClass().getMethod("getSlots").invoke(handler);
        for (int slot = 0; slot < size; slot++) {
            Object stack = handler.getClass().getMethod("getStackInSlot", int.class).invoke(handler, slot);
            if (stack instanceof ItemStack itemStack && !itemStack.isEmpty()) {
                slots.put(slot, new SimpleItemStack(itemStack));
            }
        }
        return slots;
    }

    /**
     * Null and empty stacks count as the same, and two stacks match only when equals holds and
     * their counts are equal.
     */
    private static boolean stacksEqual(SimpleItemStack a, SimpleItemStack b) {
        if (a == null || a.isEmpty()) {
            return b == null || b.isEmpty();
        }
        if (b == null || b.isEmpty()) {
            return false;
        }
        return a.equals(b) && a.getCount() == b.getCount();
    }

    /**
     * Null or empty stacks count as 0, so an absent slot compares as zero items.
     */
    private static int countOf(SimpleItemStack stack) {
        return stack == null || stack.isEmpty() ? 0 : stack.getCount();
    }
}
