/*
 * Answers a player's "near" lookup: it checks that the player supports inspection, that the
 * database is ready and that the radius is at least 1, then queries logged history inside a cube
 * around the player. Queries run through DatabaseManager.runAsync, and their formatted lines come
 * back to the server thread, where LookupSessionService opens a paged session. Page 1 always runs
 * a fresh query, while later pages only re-read the stored session. Each entry point returns 1
 * when it has shown or queued a result, and 0 when it has refused the request.
 */
package MelnoVik.coreprotectneo.near;

import MelnoVik.coreprotectneo.command.page.LookupPage;
import MelnoVik.coreprotectneo.command.page.LookupSessionService;
import MelnoVik.coreprotectneo.database.DatabaseManager;
import MelnoVik.coreprotectneo.inspect.InspectMessageFormatter;
import MelnoVik.coreprotectneo.lang.ModLang;
import MelnoVik.coreprotectneo.model.history.BlockLogEntry;
import MelnoVik.coreprotectneo.model.history.ContainerLogEntry;
import MelnoVik.coreprotectneo.model.history.EntityLogEntry;
import MelnoVik.coreprotectneo.player.InspectPlayer;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class NearService {

    public static final int PAGE_SIZE = 8;
    /**
     * Upper bound passed to each repository query and to the formatter, so a block lookup can load
     * up to 500 block entries plus 500 container entries.
     */
    public static final int MAX_RESULTS = 500;

    private NearService() {
    }

    /**
     * Entry without a page number, which always starts a fresh query at page 1.
     */
    public static int runNear(ServerPlayer player, int radius) {
        return runNear(player, radius, 1);
    }

    /**
     * Mob variant with no page argument, so it always queries anew and opens page 1 of a session
     * built from entity history.
     */
    public static int runNearMobs(ServerPlayer player, int radius) {
        // Players that do not implement InspectPlayer are refused without any message.
        if (!(player instanceof InspectPlayer)) {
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
        loadAndShowMobs(player, radius, 1);
        return 1;
    }

    public static int runNear(ServerPlayer player, int radius, int page) {
        if (!(player instanceof InspectPlayer)) {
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
        // Only page 1 queries the database; any other page number reuses the session stored by an
        // earlier lookup, so the radius is validated but not used for it.
        if (page == 1) {
            loadAndShow(player, radius, 1);
        } else {
            showStoredPage(player, page);
        }
        return 1;
    }

    public static int showPage(ServerPlayer player, int page) {
        return LookupSessionService.showPage(player, page);
    }

    /**
     * The box is a cube of side 2 * radius + 1 centred on the player's block, so radius 5 at x =
     * 100 covers x = 95 to 105, and the same holds for y and z.
     */
    private static void loadAndShow(ServerPlayer player, int radius, int page) {
        ServerLevel level = player.serverLevel();
        BlockPos center = player.blockPosition();
        // The level name and bounds are read here, before the async hop, so the background task
        // only uses plain captured values.
        String levelName = level.dimension().location().toString();
        int minX = center.getX() - radius;
        int maxX = center.getX() + radius;
        int minY = center.getY() - radius;
        int maxY = center.getY() + radius;
        int minZ = center.getZ() - radius;
        int maxZ = center.getZ() + radius;

        DatabaseManager.getInstance().runAsync(() -> {
            try {
                List<BlockLogEntry> blocks = DatabaseManager.getInstance().repository()
                        .getBlockHistoryInRadius(levelName, minX, minY, minZ, maxX, maxY, maxZ, MAX_RESULTS);
                List<ContainerLogEntry> containers = DatabaseManager.getInstance().repository()
                        .getContainerHistoryInRadius(levelName, minX, minY, minZ, maxX, maxY, maxZ, MAX_RESULTS);
                List<Component> lines = InspectMessageFormatter.formatNearLines(blocks, containers, MAX_RESULTS);
                Component header = LookupPage.nearHeader(radius);
                // Opening the session sends messages to the player, so it is handed back to the
                // server thread through execute.
                DatabaseManager.getInstance().getServer().execute(() ->
                        LookupSessionService.open(player, lines, header, page));
            } catch (Exception e) {
                DatabaseManager.getInstance().getServer().execute(() ->
                        player.sendSystemMessage(ModLang.msg(
                                "message.coreprotectneo.lookup_error")));
            }
        });
    }

    private static void showStoredPage(ServerPlayer player, int page) {
        LookupSessionService.showPage(player, page);
    }

    private static void loadAndShowMobs(ServerPlayer player, int radius, int page) {
        ServerLevel level = player.serverLevel();
        BlockPos center = player.blockPosition();
        String levelName = level.dimension().location().toString();
        int minX = center.getX() - radius;
        int maxX = center.getX() + radius;
        int minY = center.getY() - radius;
        int maxY = center.getY() + radius;
        int minZ = center.getZ() - radius;
        int maxZ = center.getZ() + radius;

        DatabaseManager.getInstance().runAsync(() -> {
            try {
                List<EntityLogEntry> entities = DatabaseManager.getInstance().repository()
                        .getEntityHistoryInRadius(levelName, minX, minY, minZ, maxX, maxY, maxZ, MAX_RESULTS);
                List<Component> lines = InspectMessageFormatter.formatEntityNearLines(entities, MAX_RESULTS);
                // Copies the shared near header and appends a " [mobs]" tag so the player can tell
                // entity results from block results.
                Component header = LookupPage.nearHeader(radius).copy()
                        .append(Component.literal(" [mobs]"));
                DatabaseManager.getInstance().getServer().execute(() ->
                        LookupSessionService.open(player, lines, header, page));
            } catch (Exception e) {
                DatabaseManager.getInstance().getServer().execute(() ->
                        player.sendSystemMessage(ModLang.msg(
                                "message.coreprotectneo.lookup_error")));
            }
        });
    }
}
