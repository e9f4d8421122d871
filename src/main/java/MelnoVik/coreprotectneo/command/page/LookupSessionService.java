/*
 * Keeps a player's paged lookup results on the player object so later page requests can redisplay
 * them. open paginates a new result list, replaces whatever pages were stored before and shows one
 * page; showPage reads the stored pages back and sends one. Both need the player to implement
 * InspectPlayer and do nothing for any other player.
 */
package MelnoVik.coreprotectneo.command.page;

import MelnoVik.coreprotectneo.lang.ModLang;
import MelnoVik.coreprotectneo.player.InspectPlayer;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Stores paged lookup output on the player for {@code /co page}.
 */
public final class LookupSessionService {
    /**
     * Number of result lines on each page.
     */
    public static final int PAGE_SIZE = 8;

    private LookupSessionService() {
    }

    public static void open(ServerPlayer player, List<Component> lines, Component header) {
        // New lookups start on the first page.
        open(player, lines, header, 1);
    }

    public static void open(ServerPlayer player, List<Component> lines, Component header, int page) {
        if (!(player instanceof InspectPlayer inspect)) {
            return;
        }
        List<LookupPage> pages = LookupPage.paginate(lines, header, PAGE_SIZE);
        // Replaces the previous session, so page requests afterwards always refer to this latest
        // lookup.
        inspect.coreprotectneo$setLookupPages(pages);
        showPage(player, page);
    }

    /**
     * @return 1 if page was sent, 0 otherwise
     */
    public static int showPage(ServerPlayer player, int page) {
        if (!(player instanceof InspectPlayer inspect)) {
            return 0;
        }
        List<LookupPage> pages = inspect.coreprotectneo$getLookupPages();
        // An empty stored list is treated as no lookup having been run.
        if (pages.isEmpty()) {
            player.sendSystemMessage(ModLang.msg("message.coreprotectneo.page.no_session"));
            return 0;
        }
        // Pages are numbered from 1; with 3 stored pages, a request for 0 or 4 sends the "invalid"
        // message carrying the count 3.
        if (page < 1 || page > pages.size()) {
            player.sendSystemMessage(ModLang.msg("message.coreprotectneo.page.invalid", pages.size()));
            return 0;
        }
        // Converts the 1-based page number to a list index.
        pages.get(page - 1).sendTo(player);
        return 1;
    }
}
