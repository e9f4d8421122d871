/*
 * Drives the inspect mode on players whose object implements InspectPlayer: toggling it,
 * intercepting block clicks while it is on and showing the history for the clicked block. For page
 * 1 the database repository is queried on the DatabaseManager async runner. The results are
 * formatted through InspectMessageFormatter and handed back to the server thread to open a paged
 * lookup session, and later pages are read from that stored session. Database readiness is checked
 * before any lookup or page display, and failures are reported to the player as chat messages.
 */
package MelnoVik.coreprotectneo.inspect;

import MelnoVik.coreprotectneo.command.page.LookupPage;
import MelnoVik.coreprotectneo.command.page.LookupSessionService;
import MelnoVik.coreprotectneo.database.DatabaseManager;
import MelnoVik.coreprotectneo.lang.ModLang;
import MelnoVik.coreprotectneo.model.history.BlockLogEntry;
import MelnoVik.coreprotectneo.model.history.ContainerLogEntry;
import MelnoVik.coreprotectneo.player.InspectPlayer;
import MelnoVik.coreprotectneo.util.BlockInspectPositions;
import MelnoVik.coreprotectneo.util.ContainerBlockUtil;
import MelnoVik.coreprotectneo.util.ModSounds;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public final class InspectService {

    public static final int PAGE_SIZE = 8;

    private InspectService() {}

    public static void toggleInspect(ServerPlayer player) {
        // Players that do not implement InspectPlayer are ignored silently and the mode is never
        // toggled for them.
        if (!(player instanceof InspectPlayer ip)) {
            return;
        }
        boolean enabled = !ip.coreprotectneo$isInspecting();
        ip.coreprotectneo$setInspecting(enabled);
        ModSounds.playInspectToggle(player, enabled);

        if (enabled) {
            // Inspect mode is still switched on when the database is not ready; the player only
            // gets a warning before the enabled message.
            if (!DatabaseManager.getInstance().isReady()) {
                player.sendSystemMessage(ModLang.msg("message.coreprotectneo.database_unavailable"));
            }
            player.sendSystemMessage(ModLang.msg("message.coreprotectneo.inspect.enabled"));
            // The true flag puts the text on the action bar; disabling overwrites it with an empty
            // component.
            player.displayClientMessage(
                    ModLang.msg("message.coreprotectneo.inspect.active").withStyle(ChatFormatting.GOLD),
                    true);
        } else {
            player.sendSystemMessage(ModLang.msg("message.coreprotectneo.inspect.disabled"));
            player.displayClientMessage(Component.empty(), true);
        }
    }

    public static boolean handleInspectClick(ServerPlayer player, Level level, BlockPos pos) {
        // Returning false tells the caller that inspect mode did not handle this click.
        if (!(player instanceof InspectPlayer ip) || !ip.coreprotectneo$isInspecting()) {
            return false;
        }
        BlockPos anchor = BlockInspectPositions.inspectAnchor(level, pos);
        // The skip check uses the anchor and the game time; a click it rejects still returns true,
        // so the click is consumed without a new query.
        if (ip.coreprotectneo$shouldSkipInspect(anchor, level.getGameTime())) {
            return true;
        }
        // The raw clicked position is passed on, because showFullHistory works out the query
        // positions and the anchor itself.
        showFullHistory(player, level, pos, 1);
        return true;
    }

    public static void showFullHistory(ServerPlayer player, Level level, BlockPos pos) {
        showFullHistory(player, level, pos, 1);
    }

    public static void showFullHistory(
            ServerPlayer player, Level level, BlockPos pos, int page) {
        // This check runs before page routing, so stored pages are also refused while the database
        // is not ready.
        if (!DatabaseManager.getInstance().isReady()) {
            sendDatabaseError(player);
            return;
        }

        String levelName = level.dimension().location().toString();
        List<BlockPos> queryPositions = BlockInspectPositions.forInspect(level, pos);
        // Container history is queried only if at least one query position holds an inventory
        // block; the block states are read here on the calling thread, not inside the async task.
        boolean queryContainers =
                queryPositions.stream()
                        .anyMatch(p -> ContainerBlockUtil.isInventoryBlock(level.getBlockState(p)));
        BlockPos anchor = BlockInspectPositions.inspectAnchor(level, pos);

        // Pages after the first come from the stored lookup session and trigger no database query.
        if (page > 1) {
            showStoredPage(player, page);
            return;
        }

        // Repository calls run on the async runner, while the results are passed through the
        // server's execute so the session is opened and messages are sent on the server thread.
        DatabaseManager.getInstance()
                .runAsync(
                        () -> {
                            try {
                                List<BlockLogEntry> blocks =
                                        DatabaseManager.getInstance()
                                                .repository()
                                                .getBlockHistoryForPositions(levelName, queryPositions);
                                List<ContainerLogEntry> containers =
                                        queryContainers
                                                ? DatabaseManager.getInstance()
                                                .repository()
                                                .getContainerHistoryForPositions(levelName,
                                                        queryPositions)
                                                : List.of();
                                List<Component> formatted =
                                        InspectMessageFormatter.formatInspectLines(blocks, containers);
                                // An empty history is replaced by one gray "no history" line, so
                                // the opened session always has something to show.
                                List<Component> lines =
                                        formatted.isEmpty()
                                                ? List.of(
                                                ModLang.msg("message.coreprotectneo.inspect.no_history")
                                                        .withStyle(ChatFormatting.GRAY))
                                                : formatted;
                                // The header is built from the anchor, not the clicked position.
                                Component header = LookupPage.inspectHeader(anchor);
                                DatabaseManager.getInstance()
                                        .getServer()
                                        .execute(() -> LookupSessionService.open(player, lines, header));

                            } catch (Exception e) {
                                // Any exception from the queries or formatting produces the
                                // generic lookup error message without details.
                                DatabaseManager.getInstance()
                                        .getServer()
                                        .execute(() -> player.sendSystemMessage(
                                                ModLang.msg("message.coreprotectneo.lookup_error")));
                            }
                        });
    }

    public static int showPage(ServerPlayer player, int page) {
        return LookupSessionService.showPage(player, page);
    }

    private static void showStoredPage(ServerPlayer player, int page) {
        LookupSessionService.showPage(player, page);
    }

    private static void sendDatabaseError(ServerPlayer player) {
        // When the manager has a non-empty last error, it is passed into the detailed message;
        // otherwise the plain unavailable message is sent.
        String detail = DatabaseManager.getInstance().getLastError();
        if (detail.isEmpty()) {
            player.sendSystemMessage(ModLang.msg("message.coreprotectneo.database_unavailable"));
        } else {
            player.sendSystemMessage(
                    ModLang.msg("message.coreprotectneo.database_unavailable_detail", detail));
        }
    }
}
