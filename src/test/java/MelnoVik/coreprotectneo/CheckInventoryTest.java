/*
 * Checks that /checkinventory opens a menu showing another player's inventory, and that it updates
 * live when that player gains an item. Clicks in the view do nothing to either player's items, and
 * a curios view is shown as a separate page.
 */
package MelnoVik.coreprotectneo;

import static MelnoVik.coreprotectneo.StorageRollbackTest.as;
import static MelnoVik.coreprotectneo.StorageRollbackTest.storage;
import static MelnoVik.coreprotectneo.TestHost.SERVER;
import static MelnoVik.coreprotectneo.lang.ModLang.translate;
import static org.junit.jupiter.api.Assertions.assertEquals;

import host.ModVerbs;

import java.util.List;

import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class CheckInventoryTest {

    @Test
    void checkInventoryShowsALiveViewWhoseSlotsRefuseClicks() {
        TestHost.run(() -> {
            SERVER.join("Watched", false);
            SERVER.give("minecraft:diamond", 5);
            SERVER.give("minecraft:paper", 1);
            // Gives the watched player a paper in the necklace curio, which the curios view at the
            // end reads back.
            as(p -> ModVerbs.equipCurio(p, "necklace", 0, Items.PAPER, 1));
            SERVER.join("Checker", true);
            SERVER.teleport(2700.5, 64, 0.5);
        });
        String menu = "Checker menu: " + translate("message.coreprotectneo.checkinventory.title_inventory", "Watched");
        // The command answers with one menu line and one line per filled slot, each prefixed with
        // the viewer's name.
        assertEquals(List.of(menu, "Checker   slot 0: minecraft:diamond x5"),
                TestHost.run(() -> SERVER.command("/checkinventory Watched")));

        TestHost.run(() -> {
            SERVER.actAs("Watched");
            SERVER.give("minecraft:book", 1);
            SERVER.actAs("Checker");
        });
        List<String> view = List.of(menu, "Checker   slot 0: minecraft:diamond x5", "Checker   slot 1: minecraft:book x1");
        // Both a normal click and a click with the flag set return the same view, so no item
        // moved. The check below confirms that the watched player's own stored inventory is
        // unchanged.
        assertEquals(view, TestHost.run(() -> SERVER.click(0, false)));
        assertEquals(view, TestHost.run(() -> SERVER.click(1, true)));
        assertEquals(List.of("  slot 0: minecraft:diamond x5", "  slot 1: minecraft:book x1"), storage("Watched", "inventory"));

        // Opening the curios page closes the open view. Lines ending in "closed" are filtered out,
        // so only the new menu and the paper, with its slot lore, are compared.
        assertEquals(List.of("Checker menu: " + translate("message.coreprotectneo.checkinventory.title_curios", "Watched"),
                        "Checker   slot 0: minecraft:paper x1 lore=[necklace, #1]"),
                TestHost.run(() -> SERVER.command("/checkinventory curios Watched")).stream().filter(l -> !l.endsWith("closed")).toList());
    }
}
