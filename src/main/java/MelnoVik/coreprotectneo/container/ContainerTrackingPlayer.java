/*
 * Extra per-player state used by container tracking: the last opened container position and the
 * current menu session's initial slots, slot count and log positions. ContainerChangeTracker reads
 * it by casting a ServerPlayer to this type.
 */
package MelnoVik.coreprotectneo.container;

import MelnoVik.coreprotectneo.model.SimpleItemStack;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.Nullable;

public interface ContainerTrackingPlayer {
    /**
     * Null when no container position has been recorded.
     */
    @Nullable
    BlockPos coreprotectneo$getLastOpenedContainerPos();

    void coreprotectneo$setLastOpenedContainerPos(@Nullable BlockPos pos);

    void coreprotectneo$clearLastOpenedContainerPos();

    Map<Integer, SimpleItemStack> coreprotectneo$getTrackedMenuInitialSlots();

    int coreprotectneo$getTrackedBlockSlotCount();

    @Nullable
    BlockPos coreprotectneo$getTrackedMenuLogPos();

    @Nullable
    List<BlockPos> coreprotectneo$getTrackedLogPositions();

    /**
     * Stores all fields of a menu session in one call; clearMenuContainerTracking resets them.
     */
    void coreprotectneo$setMenuSessionTracking(
            Map<Integer, SimpleItemStack> initialSlots,
            int blockSlotCount,
            BlockPos logPos,
            List<BlockPos> logPositions);

    void coreprotectneo$clearMenuContainerTracking();
}
