/*
 * Records items put into or taken out of storage, credited either to a player or to one fixed
 * automation identity. Both entry points drop null or empty stacks, client-side levels, a database
 * that is not ready and calls made during an active rollback. logChange then moves the position to
 * its inspect anchor, writes one slot-change record and flushes pending writes.
 */
package MelnoVik.coreprotectneo.logging;

import MelnoVik.coreprotectneo.database.DatabaseManager;
import MelnoVik.coreprotectneo.model.ContainerItemAction;
import MelnoVik.coreprotectneo.model.SimpleItemStack;
import MelnoVik.coreprotectneo.rollback.RollbackContext;
import MelnoVik.coreprotectneo.util.BlockInspectPositions;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class ModStorageLogger {
    /**
     * A fixed id and name recorded as the actor for changes that have no player, so these records
     * stay apart from every player's records.
     */
    public static final UUID AUTOMATION_UUID = UUID.fromString("00000000-0000-0000-0000-000000000001");
    public static final String AUTOMATION_NAME = "[auto]";

    private ModStorageLogger() {}

    public static void logPlayerChange(ServerPlayer player, Level level, BlockPos pos, ItemStack stack, ContainerItemAction action) {
        if (stack == null || stack.isEmpty() || level.isClientSide()) {
            return;
        }
        if (!DatabaseManager.getInstance().isReady() || RollbackContext.isActive()) {
            return;
        }
        logChange(player.getUUID(), player.getGameProfile().getName(), level, pos, stack, action);
    }

    public static void logAutomationChange(Level level, BlockPos pos, ItemStack stack, ContainerItemAction action) {
        if (stack == null || stack.isEmpty() || level.isClientSide()) {
            return;
        }
        if (!DatabaseManager.getInstance().isReady() || RollbackContext.isActive()) {
            return;
        }
        logChange(AUTOMATION_UUID, AUTOMATION_NAME, level, pos, stack, action);
    }

    private static void logChange(UUID playerUuid, String playerName, Level level, BlockPos pos, ItemStack stack, ContainerItemAction action) {
        // The record is stored under the position inspectAnchor returns, not the raw pos.
        BlockPos anchor = BlockInspectPositions.inspectAnchor(level, pos);
        DatabaseManager.getInstance().repository().logContainerSlotChange(
                playerUuid,
                playerName,
                level.dimension().location().toString(),
                anchor.getX(),
                anchor.getY(),
                anchor.getZ(),
                0,
                new SimpleItemStack(stack),
                action
        );
        // Pending writes are flushed after every change, not left to wait for a later write.
        DatabaseManager.getInstance().flushWrites();
    }
}
