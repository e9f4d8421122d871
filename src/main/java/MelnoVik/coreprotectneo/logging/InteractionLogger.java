/*
 * Records a player's use of a block, writing one record per call with the player, dimension,
 * coordinates, block ids and an action. logInteraction handles blocks that InteractableBlockUtil
 * accepts and picks OPEN or CLOSE from the block's open property, or INTERACT for blocks that
 * don't open. logContainerOpened always writes OPEN. Both skip client-side levels, a database that
 * is not ready, and calls made while a rollback is active.
 */
package MelnoVik.coreprotectneo.logging;

import MelnoVik.coreprotectneo.database.DatabaseManager;
import MelnoVik.coreprotectneo.model.BlockAction;
import MelnoVik.coreprotectneo.rollback.RollbackContext;
import MelnoVik.coreprotectneo.util.InteractableBlockUtil;
import MelnoVik.coreprotectneo.util.RegistryUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public final class InteractionLogger {
    private InteractionLogger() {}

    public static void logInteraction(ServerPlayer player, Level level, BlockPos pos, BlockState state) {
        if (level.isClientSide()) {
            return;
        }
        if (!DatabaseManager.getInstance().isReady()) {
            return;
        }
        if (RollbackContext.isActive()) {
            return;
        }
        // Blocks not judged interactable produce no record.
        if (!InteractableBlockUtil.isInteractable(state, level, pos)) {
            return;
        }

        // The action comes from the state passed in, so OPEN or CLOSE follows whatever open value
        // that state carries.
        BlockAction action = resolveAction(state);
        DatabaseManager.getInstance().repository().logBlock(
                player.getUUID(),
                player.getGameProfile().getName(),
                level.dimension().location().toString(),
                pos.getX(),
                pos.getY(),
                pos.getZ(),
                RegistryUtil.blockId(state),
                Block.getId(state),
                action
        );
    }

    /**
     * Makes no interactable check, so every call that gets past the readiness and rollback checks
     * writes an OPEN record.
     */
    public static void logContainerOpened(ServerPlayer player, Level level, BlockPos pos, BlockState state) {
        if (level.isClientSide()) {
            return;
        }
        if (!DatabaseManager.getInstance().isReady()) {
            return;
        }
        if (RollbackContext.isActive()) {
            return;
        }
        DatabaseManager.getInstance().repository().logBlock(
                player.getUUID(),
                player.getGameProfile().getName(),
                level.dimension().location().toString(),
                pos.getX(),
                pos.getY(),
                pos.getZ(),
                RegistryUtil.blockId(state),
                Block.getId(state),
                BlockAction.OPEN
        );
    }

    /**
     * Relies on isOpenable accepting only states that have the OPEN property, since getValue fails
     * on a state without it.
     */
    private static BlockAction resolveAction(BlockState state) {
        if (InteractableBlockUtil.isOpenable(state)) {
            boolean open = state.getValue(BlockStateProperties.OPEN);
            return open ? BlockAction.OPEN : BlockAction.CLOSE;
        }
        return BlockAction.INTERACT;
    }
}
