/*
 * Turns a NeoForge block place event into PLACE records through BlockLogger. Only uncancelled
 * events from a server player in a server level go on, and the database readiness and rollback
 * checks run before any position is read. A multi-place event logs every position in its replaced
 * snapshots, and a single event logs its one snapshot position.
 */
package MelnoVik.coreprotectneo.logging;

import MelnoVik.coreprotectneo.database.DatabaseManager;
import MelnoVik.coreprotectneo.model.BlockAction;
import MelnoVik.coreprotectneo.rollback.RollbackContext;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.event.level.BlockEvent;

public final class BlockPlacementLogger {
    private BlockPlacementLogger() {}

    public static void logPlacement(BlockEvent.EntityPlaceEvent event) {
        if (event.isCanceled()) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (!DatabaseManager.getInstance().isReady()) {
            return;
        }
        if (RollbackContext.isActive()) {
            return;
        }

        // Checked before the single-block path because a multi-place event is also an
        // EntityPlaceEvent; otherwise only one of its positions would be logged.
        if (event instanceof BlockEvent.EntityMultiPlaceEvent multi) {
            for (BlockSnapshot snapshot : multi.getReplacedBlockSnapshots()) {
                logPlacedBlock(player, level, snapshot.getPos());
            }
            return;
        }

        logPlacedBlock(player, level, event.getBlockSnapshot().getPos());
    }

    private static void logPlacedBlock(ServerPlayer player, ServerLevel level, BlockPos pos) {
        // The snapshot holds the block that was replaced, so the placed block is read from the
        // level at that position.
        BlockState state = level.getBlockState(pos);
        // A position that reads as air gets no record.
        if (state.isAir()) {
            return;
        }
        BlockLogger.log(player, level, pos, state, BlockAction.PLACE);
    }
}
