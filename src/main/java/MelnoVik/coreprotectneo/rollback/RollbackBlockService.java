/*
 * Handles a single-block rollback from a player command. It parses the time, checks that the
 * database is ready and picks the targeted block. It then marks RollbackContext active while
 * RollbackOperations computes a plan, loads the chunks it needs and applies it. The context is
 * cleared in a finally block, so a failed rollback never leaves logging switched off.
 */
package MelnoVik.coreprotectneo.rollback;

import MelnoVik.coreprotectneo.database.DatabaseManager;
import MelnoVik.coreprotectneo.lang.ModLang;
import MelnoVik.coreprotectneo.util.BlockInspectPositions;
import MelnoVik.coreprotectneo.util.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * Rolls back the block the player looks at (with its chest partner and contents) to its state
 * at the given time ago.
 */
public final class RollbackBlockService {
    private RollbackBlockService() {
    }

    /**
     * Returns 1 once the rollback has started and 0 when a check fails.
     */
    public static int run(ServerPlayer player, String timeArg) {
        // A null result means the text could not be parsed; the player is told, and no world or
        // database work is done.
        Long durationMs = RollbackTimeParser.parseToMillis(timeArg);
        if (durationMs == null) {
            player.sendSystemMessage(ModLang.msg("message.coreprotectneo.rollback.time_invalid"));
            return 0;
        }

        if (!DatabaseManager.getInstance().isReady()) {
            player.sendSystemMessage(ModLang.msg("message.coreprotectneo.database_unavailable"));
            return 0;
        }

        // Uses the player's own block reach and ignores fluids, so looking at water or at the air
        // gives the no-target message.
        HitResult hit = player.pick(player.blockInteractionRange(), 1.0F, false);
        if (!(hit instanceof BlockHitResult blockHit) || hit.getType() != HitResult.Type.BLOCK) {
            player.sendSystemMessage(ModLang.msg("message.coreprotectneo.rollback.block_no_target"));
            return 0;
        }

        ServerLevel level = player.serverLevel();
        String levelName = level.dimension().location().toString();
        // For example, "1h" parsed as 3,600,000 ms run at 10,000,000 ms gives a target of
        // 6,400,000 ms. Every change after that moment is undone.
        long targetTimeMs = System.currentTimeMillis() - durationMs;
        // The anchor turns either half of a double chest into the same position, so both halves
        // and their contents are planned together.
        BlockPos anchor = BlockInspectPositions.inspectAnchor(level, blockHit.getBlockPos());
        player.sendSystemMessage(ModLang.msg("message.coreprotectneo.rollback.block_started", timeArg.trim()));

        // Enabled before compute, so that the loggers skip any chunk loading or block writes done
        // during the plan.
        RollbackContext.enable();
        try {
            RollbackOperations.Plan plan = RollbackOperations.compute(level, levelName, anchor, targetTimeMs);
            // If the needed chunks cannot be loaded, nothing is applied. The command still returns
            // 1, because the rollback had already been announced as started.
            if (!RollbackOperations.ensureChunksLoaded(level, plan)) {
                player.sendSystemMessage(ModLang.msg("message.coreprotectneo.rollback.block_error"));
                return 1;
            }
            RollbackOperations.apply(level, plan);
            player.sendSystemMessage(ModLang.msg("message.coreprotectneo.rollback.block_success", timeArg.trim()));
            ModSounds.playRollbackSuccess(player);
        } catch (Exception e) {
            // Any failure while computing or applying only sends an error message. Changes already
            // written by apply are not reverted here.
            player.sendSystemMessage(ModLang.msg("message.coreprotectneo.rollback.block_error"));
        } finally {
            RollbackContext.disable();
        }
        return 1;
    }
}
