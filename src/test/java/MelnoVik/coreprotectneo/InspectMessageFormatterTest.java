/*
 * Checks how InspectMessageFormatter groups container entries. Entries in the same second with the
 * same player, item and action merge into one line with their amounts added, and block and
 * container lines come out newest first.
 */
package MelnoVik.coreprotectneo;

import static MelnoVik.coreprotectneo.lang.ModLang.translate;
import static org.junit.jupiter.api.Assertions.assertEquals;

import MelnoVik.coreprotectneo.inspect.InspectMessageFormatter;
import MelnoVik.coreprotectneo.model.BlockAction;
import MelnoVik.coreprotectneo.model.ContainerItemAction;
import MelnoVik.coreprotectneo.model.history.BlockLogEntry;
import MelnoVik.coreprotectneo.model.history.ContainerLogEntry;
import MelnoVik.coreprotectneo.util.TimeUtil;

import java.util.List;

import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;

class InspectMessageFormatterTest {

    /**
     * All entries are diamonds by player "Fmt" at y 64, z 0; only the time, amount, x and action
     * vary.
     */
    private static ContainerLogEntry diamonds(long time, int amount, int x, ContainerItemAction action) {
        return new ContainerLogEntry(time, "Fmt", "minecraft:diamond", amount, x, 64, 0, action);
    }

    @Test
    void containerEntriesOfOneSecondPlayerItemAndActionMergeIntoOneNewestFirstLine() {
        // The two additions at 10,000 and 10,999 share a second and merge into 3 + 2 = 5, shown at
        // x 1 although one was at x 2. The addition at 11,000 falls in the next second and stays
        // separate, and the removal at 10,500 stays separate because its action differs. Sorted
        // newest first, that gives placed, put 4, took 1, put 5.
        List<String> lines = InspectMessageFormatter.formatInspectLines(
                List.of(new BlockLogEntry(12_000, "Fmt", "minecraft:chest", 0, 1, 64, 0, BlockAction.PLACE)),
                List.of(diamonds(10_000, 3, 1, ContainerItemAction.ADDED), diamonds(10_999, 2, 2, ContainerItemAction.ADDED),
                        diamonds(10_500, 1, 1, ContainerItemAction.REMOVED), diamonds(11_000, 4, 1, ContainerItemAction.ADDED)))
                .stream().map(Component::getString).toList();
        // All of these stamps lie within two seconds of each other, near the epoch, so every line
        // gets the same time-ago text.
        String who = TimeUtil.formatTimeAgo(10_000) + " Fmt ";
        String put = who + translate("message.coreprotectneo.history.put") + " ";
        assertEquals(List.of(
                who + translate("message.coreprotectneo.history.placed") + "  minecraft:chest @ 1, 64, 0",
                put + translate("message.coreprotectneo.history.amount_items", 4) + "  minecraft:diamond @ 1, 64, 0",
                who + translate("message.coreprotectneo.history.took") + " " + translate("message.coreprotectneo.history.amount_items", 1)
                        + "  minecraft:diamond @ 1, 64, 0",
                put + translate("message.coreprotectneo.history.amount_items", 5) + "  minecraft:diamond @ 1, 64, 0"), lines);
    }
}
