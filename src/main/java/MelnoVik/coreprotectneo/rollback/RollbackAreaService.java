/*
 * Rolls back every logged block and container inside a cube around a player, plus any Sable
 * physics objects that reach into the cube. run validates the input and computes the cube on the
 * calling thread, then queries block and container history in the background through the database
 * manager. It then returns to the server thread to turn the logged positions into rollback plans
 * and apply them. The plans come from RollbackOperations, and an anchor already covered by an
 * earlier plan is skipped. The command result only says the job started; success, partial and
 * error outcomes arrive later as chat messages.
 */
package MelnoVik.coreprotectneo.rollback;

import MelnoVik.coreprotectneo.database.DatabaseManager;
import MelnoVik.coreprotectneo.integration.SableBridge;
import MelnoVik.coreprotectneo.lang.ModLang;
import MelnoVik.coreprotectneo.model.history.BlockLogEntry;
import MelnoVik.coreprotectneo.model.history.ContainerLogEntry;
import MelnoVik.coreprotectneo.util.BlockInspectPositions;
import MelnoVik.coreprotectneo.util.ModSounds;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Radius rollback: restores all tracked blocks and inventories in a cube around the player.
 */
public final class RollbackAreaService {
    private RollbackAreaService() {
    }

    /**
     * Returns 0 when the request is rejected up front and 1 once the background work is queued.
     */
    public static int run(ServerPlayer player, int radius, String timeArg) {
        // A null duration means the time text could not be parsed.
        Long durationMs = RollbackTimeParser.parseToMillis(timeArg);
        if (durationMs == null) {
            player.sendSystemMessage(ModLang.msg("message.coreprotectneo.rollback.time_invalid"));
            return 0;
        }

        if (!DatabaseManager.getInstance().isReady()) {
            player.sendSystemMessage(ModLang.msg("message.coreprotectneo.database_unavailable"));
            return 0;
        }

        if (radius < 1) {
            player.sendSystemMessage(ModLang.msg("message.coreprotectneo.near.radius_invalid"));
            return 0;
        }

        ServerLevel level = player.serverLevel();
        String levelName = level.dimension().location().toString();
        // The target is measured back from now, so a duration of one hour means the world state as
        // of one hour before the command.
        long targetTimeMs = System.currentTimeMillis() - durationMs;
        BlockPos center = player.blockPosition();

        // Cube bounds are inclusive on each axis. Radius 5 at (10, 64, -3) gives x 5..15, y 59..69
        // and z -8..2, a side of 11 blocks.
        int minX = center.getX() - radius;
        int maxX = center.getX() + radius;
        int minY = center.getY() - radius;
        int maxY = center.getY() + radius;
        int minZ = center.getZ() - radius;
        int maxZ = center.getZ() + radius;

        // Gathered on the calling thread, before the background step, from the objects the bridge
        // lists for this level. Each entry is an extra box queried in addition to the cube.
        List<SableBridge.PlotBounds> sableBounds = collectIntersectingSableBounds(
                level,
                minX,
                minY,
                minZ,
                maxX,
                maxY,
                maxZ
        );

        player.sendSystemMessage(ModLang.msg("message.coreprotectneo.rollback.area_started", radius, timeArg.trim()));

        DatabaseManager.getInstance().runAsync(() -> {
            try {
                // Integer.MAX_VALUE as the limit asks for every matching row, and the results are
                // copied into ArrayLists so the Sable rows can be appended.
                List<BlockLogEntry> blockLogs = new ArrayList<>(
                        DatabaseManager.getInstance().repository().getBlockHistoryInRadius(
                                levelName,
                                minX,
                                minY,
                                minZ,
                                maxX,
                                maxY,
                                maxZ,
                                Integer.MAX_VALUE
                        )
                );
                List<ContainerLogEntry> containerLogs = new ArrayList<>(
                        DatabaseManager.getInstance().repository().getContainerHistoryInRadius(
                                levelName,
                                minX,
                                minY,
                                minZ,
                                maxX,
                                maxY,
                                maxZ,
                                Integer.MAX_VALUE
                        )
                );

                // Each Sable plot is queried with its own bounds and its rows are added to the
                // same lists; anchors from repeated positions collapse in collectAnchors.
                for (SableBridge.PlotBounds bounds : sableBounds) {
                    blockLogs.addAll(DatabaseManager.getInstance().repository().getBlockHistoryInRadius(
                            levelName,
                            bounds.minX(),
                            bounds.minY(),
                            bounds.minZ(),
                            bounds.maxX(),
                            bounds.maxY(),
                            bounds.maxZ(),
                            Integer.MAX_VALUE
                    ));
                    containerLogs.addAll(DatabaseManager.getInstance().repository().getContainerHistoryInRadius(
                            levelName,
                            bounds.minX(),
                            bounds.minY(),
                            bounds.minZ(),
                            bounds.maxX(),
                            bounds.maxY(),
                            bounds.maxZ(),
                            Integer.MAX_VALUE
                    ));
                }

                // World reads and changes happen in a task handed back to the server's executor.
                DatabaseManager.getInstance().getServer().execute(() -> {
                    try {
                        Set<BlockPos> anchors = collectAnchors(
                                level,
                                blockLogs,
                                containerLogs
                        );

                        List<RollbackOperations.Plan> plans = new ArrayList<>();
                        Set<BlockPos> processed = new HashSet<>();
                        for (BlockPos anchor : anchors) {
                            // An anchor is skipped when an earlier plan already covered it, for
                            // example the second half of a double chest whose plan took in both
                            // halves.
                            if (!processed.add(anchor)) {
                                continue;
                            }
                            RollbackOperations.Plan plan = RollbackOperations.compute(level, levelName, anchor, targetTimeMs);
                            for (BlockPos pos : plan.blockPositions()) {
                                processed.add(pos);
                            }
                            for (BlockPos pos : plan.containerUnit()) {
                                // Container positions are recorded by their inspect anchor, the
                                // same mapping collectAnchors uses, so later anchors for the same
                                // container match and are skipped.
                                processed.add(BlockInspectPositions.inspectAnchor(level, pos));
                            }
                            plans.add(plan);
                        }

                        // The Sable count reported is the number of plot boxes found, not the
                        // number of plans.
                        applyArea(player, level, plans, radius, timeArg, sableBounds.size());
                    } catch (Exception e) {
                        // Any failure while planning or applying is reported to the player as one
                        // generic error.
                        player.sendSystemMessage(ModLang.msg("message.coreprotectneo.rollback.area_error"));
                    }
                });
            } catch (Exception e) {
                // A failure during the queries is also reported from the server thread.
                DatabaseManager.getInstance().getServer().execute(() ->
                        player.sendSystemMessage(ModLang.msg("message.coreprotectneo.rollback.area_error"))
                );
            }
        });

        return 1;
    }

    private static List<SableBridge.PlotBounds> collectIntersectingSableBounds(
            ServerLevel level,
            int minX,
            int minY,
            int minZ,
            int maxX,
            int maxY,
            int maxZ
    ) {
        List<SableBridge.PlotBounds> bounds = new ArrayList<>();
        // Without the Sable integration no extra boxes are added.
        if (!SableBridge.isAvailable()) {
            return bounds;
        }
        for (SableBridge.PhysicsObject object : SableBridge.listPhysicsObjects(level)) {
            // An object counts when at least one of its sampled blocks lies inside the inclusive
            // cube; its plot bounds are added only if the bridge returns them.
            boolean intersects = object.blocks().stream().anyMatch(sample ->
                    sample.globalPos().x >= minX && sample.globalPos().x <= maxX
                            && sample.globalPos().y >= minY && sample.globalPos().y <= maxY
                            && sample.globalPos().z >= minZ && sample.globalPos().z <= maxZ
            );
            if (!intersects) {
                continue;
            }
            SableBridge.getPlotBounds(level, object.uuid()).ifPresent(bounds::add);
        }
        return bounds;
    }

    private static Set<BlockPos> collectAnchors(
            ServerLevel level,
            List<BlockLogEntry> blockLogs,
            List<ContainerLogEntry> containerLogs
    ) {
        // Insertion order keeps block-log anchors ahead of container-log anchors, and repeated
        // positions collapse to one anchor.
        Set<BlockPos> anchors = new LinkedHashSet<>();
        for (BlockLogEntry entry : blockLogs) {
            BlockPos pos = new BlockPos(entry.x(), entry.y(), entry.z());
            anchors.add(BlockInspectPositions.inspectAnchor(level, pos));
        }
        for (ContainerLogEntry entry : containerLogs) {
            BlockPos pos = new BlockPos(entry.x(), entry.y(), entry.z());
            anchors.add(BlockInspectPositions.inspectAnchor(level, pos));
        }
        return anchors;
    }

    private static void applyArea(
            ServerPlayer player,
            ServerLevel level,
            List<RollbackOperations.Plan> plans,
            int radius,
            String timeArg,
            int sableObjectCount
    ) {
        // The context is switched on for the whole apply loop and switched off in the finally
        // block, so it does not stay on after an exception.
        RollbackContext.enable();
        try {
            int applied = 0;
            int skippedChunks = 0;
            for (RollbackOperations.Plan plan : plans) {
                // A plan whose chunks cannot be loaded is skipped as a whole and counted, leaving
                // its blocks and container untouched.
                if (!RollbackOperations.ensureChunksLoaded(level, plan)) {
                    skippedChunks++;
                    continue;
                }
                RollbackOperations.apply(level, plan);
                applied++;
            }

            // When some plans were skipped, both the partial and the success message are sent;
            // applied counts plans, not blocks.
            if (skippedChunks > 0) {
                player.sendSystemMessage(ModLang.msg(
                        "message.coreprotectneo.rollback.area_partial",
                        applied,
                        skippedChunks
                ));
            }

            player.sendSystemMessage(ModLang.msg(
                    "message.coreprotectneo.rollback.area_success",
                    applied,
                    radius,
                    timeArg.trim()
            ));
            if (sableObjectCount > 0) {
                player.sendSystemMessage(ModLang.msg(
                        "message.coreprotectneo.rollback.area_sable_included",
                        sableObjectCount
                ));
            }
            // The sound plays only when at least one plan was applied.
            if (applied > 0) {
                ModSounds.playRollbackSuccess(player);
            }
        } finally {
            RollbackContext.disable();
        }
    }
}
