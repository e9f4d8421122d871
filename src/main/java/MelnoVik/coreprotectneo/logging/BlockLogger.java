/*
 * Writes one block record for each call, holding the player's id and name, the dimension id, the
 * coordinates, the block registry id, the numeric state id and the action. Client-side levels, a
 * database that is not ready and block changes made while a rollback is active are all skipped
 * before anything is written.
 */
package MelnoVik.coreprotectneo.logging;

import MelnoVik.coreprotectneo.database.DatabaseManager;
import MelnoVik.coreprotectneo.model.BlockAction;
import MelnoVik.coreprotectneo.rollback.RollbackContext;
import MelnoVik.coreprotectneo.util.RegistryUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockLogger {
    private BlockLogger() {}

    public static void log(ServerPlayer player, Level level, BlockPos pos, BlockState state, BlockAction action) {
        if (level.isClientSide()) {
            return;
        }
        if (!DatabaseManager.getInstance().isReady()) {
            return;
        }
        if (RollbackContext.isActive()) {
            return;
        }

        // The dimension key as text, e.g. "minecraft:overworld".
        String levelName = level.dimension().location().toString();
        DatabaseManager.getInstance().repository().logBlock(
                player.getUUID(),
                player.getGameProfile().getName(),
                levelName,
                pos.getX(),
                pos.getY(),
                pos.getZ(),
                RegistryUtil.blockId(state),
                Block.getId(state),
                action
        );
    }

    /**
     * The cast sends the call to the Level overload; without it the call would resolve to this
     * same method and recurse forever.
     */
    public static void log(ServerPlayer player, ServerLevel level, BlockPos pos, BlockState state, BlockAction action) {
        log(player, (Level) level, pos, state, action);
    }
}
