/*
 * Tests lookup paging from two sides. Through commands, /co near stores its result for the player
 * and /co page shows later pages, reports a page number past the end, and reports when there is no
 * earlier lookup. Directly, it checks LookupPage.paginate and LookupSessionService on a chosen
 * list of lines. The assertions need PAGE_SIZE to be 8: 10 records split into pages of 8 and 2,
 * and 17 lines into 8, 8 and 1.
 */
package MelnoVik.coreprotectneo;

import static MelnoVik.coreprotectneo.TestHost.SERVER;
import static MelnoVik.coreprotectneo.lang.ModLang.translate;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import MelnoVik.coreprotectneo.command.page.LookupPage;
import MelnoVik.coreprotectneo.command.page.LookupSessionService;

import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class PagesTest {

    @Test
    void pageCommandShowsPagesOfTheLastLookupAndAnswersWrongOnes() {
        List<String> first = TestHost.run(() -> {
            SERVER.join("Pages", true);
            SERVER.teleport(1400.5, 64, 0.5);
            // Five columns of two stones give 10 placement records, which is one full page plus 2.
            for (int x = 1401; x <= 1405; x++) {
                SERVER.place(x, 64, 0, "stone");
                SERVER.place(x, 65, 0, "stone");
            }
            // This lookup opens the session that the /co page calls below read.
            SERVER.command("/co near 5");
        });
        assertEquals(LookupSessionService.PAGE_SIZE, first.stream().filter(l -> l.contains("minecraft:stone")).count(), first::toString);
        assertTrue(first.getLast().contains(translate("message.coreprotectneo.page.count", 1, 2)), first::toString);

        List<String> second = TestHost.run(() -> SERVER.command("/co page 2"));
        // A later page repeats the original near header, not a header for the page command.
        assertEquals("Pages chat: " + translate("message.coreprotectneo.header.near", 5), second.getFirst());
        assertEquals(2, second.stream().filter(l -> l.contains("minecraft:stone")).count(), second::toString);
        assertTrue(second.getLast().contains(translate("message.coreprotectneo.page.count", 2, 2)), second::toString);

        // Page 3 is refused and the message names 2, the number of pages this session has.
        assertEquals(List.of("Pages chat: " + translate("message.coreprotectneo.page.invalid", 2)),
                TestHost.run(() -> SERVER.command("/co page 3")));
        // PagesNone has run no lookup, so no session exists for it.
        assertEquals(List.of("PagesNone chat: " + translate("message.coreprotectneo.page.no_session")),
                TestHost.run(() -> {
                    SERVER.join("PagesNone", false);
                    SERVER.command("/co page 1");
                }));
    }

    @Test
    void paginateSplitsIntoFullPagesWithAFooterOnlyWhenThereAreSeveral() {
        TestHost.run(() -> SERVER.join("Paginate", false));
        ServerPlayer player = SERVER.player("Paginate");
        Component header = Component.literal("H");
        // With 17 lines, page 3 holds only L17, which shows that pages fill up in order.
        List<Component> lines = IntStream.rangeClosed(1, 17).mapToObj(i -> (Component) Component.literal("L" + i)).toList();
        List<LookupPage> pages = LookupPage.paginate(lines, header, LookupSessionService.PAGE_SIZE);
        assertEquals(3, pages.size());
        String footer = "◀ " + translate("message.coreprotectneo.page.label") + " "
                + translate("message.coreprotectneo.page.count", 3, 3) + " ▶";
        assertEquals(List.of("Paginate chat: H", "Paginate chat: L17", "Paginate chat: " + footer),
                TestHost.run(() -> SERVER.onServerThread(() -> {
                    pages.get(2).sendTo(player);
                    return null;
                })));

        // An empty list still yields one page, showing the header and the near.empty line.
        List<LookupPage> empty = LookupPage.paginate(List.of(), header, LookupSessionService.PAGE_SIZE);
        assertEquals(List.of("Paginate chat: H", "Paginate chat: " + translate("message.coreprotectneo.near.empty")),
                TestHost.run(() -> SERVER.onServerThread(() -> {
                    empty.getFirst().sendTo(player);
                    return null;
                })));

        // A single line makes one page, so open sends H and L1 with no footer. Index 0 is then
        // refused, and the message names 1 page.
        assertEquals(List.of("Paginate chat: H", "Paginate chat: L1",
                        "Paginate chat: " + translate("message.coreprotectneo.page.invalid", 1)),
                TestHost.run(() -> SERVER.onServerThread(() -> {
                    LookupSessionService.open(player, lines.subList(0, 1), header);
                    return LookupSessionService.showPage(player, 0);
                })));
    }
}
