/*
 * Checks LogRepository and WriteQueue against the test server's database. Snapshot lookups return
 * the newest snapshot at or before a time and treat empty snapshots as empty. A failing queued
 * write is dropped while the rest of its batch is retried. The remaining tests cover merged
 * history over several positions, purging up to a cutoff, and renumbering of Sable objects.
 */
package MelnoVik.coreprotectneo;

import static MelnoVik.coreprotectneo.TestHost.SERVER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import MelnoVik.coreprotectneo.database.DatabaseManager;
import MelnoVik.coreprotectneo.database.LogRepository;
import MelnoVik.coreprotectneo.database.WriteQueue;
import MelnoVik.coreprotectneo.integration.CuriosSlotCodec;
import MelnoVik.coreprotectneo.integration.SableBridge;
import MelnoVik.coreprotectneo.model.BlockAction;
import MelnoVik.coreprotectneo.model.PlayerStorageType;
import MelnoVik.coreprotectneo.model.SimpleItemStack;
import MelnoVik.coreprotectneo.model.history.BlockLogEntry;
import MelnoVik.coreprotectneo.model.history.PlayerStorageSnapshotData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class LogRepositoryTest {
    private static final String LEVEL = "minecraft:overworld";

    /**
     * The repository is fetched on the server thread, then used directly from the test thread.
     */
    private static LogRepository repository() {
        return SERVER.onServerThread(() -> DatabaseManager.getInstance().repository());
    }

    /**
     * Gives the snapshot time and its slots in slot order as item and count, or "none" when
     * nothing was found.
     */
    private static String text(Optional<PlayerStorageSnapshotData> data) {
        return data.map(d -> {
            Map<Integer, String> slots = new TreeMap<>();
            d.slots().forEach((slot, stack) -> slots.put(slot, new ItemStack(stack.getItem(), stack.getCount()).toString()));
            return d.time() + " " + slots;
        }).orElse("none");
    }

    @Test
    void snapshotLookupTakesTheNewestAtOrBeforeAndReadsTheEmptySentinelAsEmpty() throws Exception {
        UUID id = UUID.randomUUID();
        // Curios slots encode to negative numbers below -1, so they cannot clash with ordinary
        // slot numbers or with -1.
        int necklace = CuriosSlotCodec.encode("necklace", 0);
        assertTrue(necklace < -1);
        repository().savePlayerStorageSnapshot(id, "Repo", PlayerStorageType.CURIOS, 10_000,
                Map.of(necklace, new SimpleItemStack(Items.DIAMOND, 1, DataComponentPatch.EMPTY)));
        // An empty map and a stack with count 0 are both stored. The lookups below read each of
        // them back as an empty snapshot.
        repository().savePlayerStorageSnapshot(id, "Repo", PlayerStorageType.CURIOS, 20_000, Map.of());
        repository().savePlayerStorageSnapshot(id, "Repo", PlayerStorageType.CURIOS, 25_000,
                Map.of(4, new SimpleItemStack(Items.DIAMOND, 0, DataComponentPatch.EMPTY)));
        repository().savePlayerStorageSnapshot(id, "Repo", PlayerStorageType.CURIOS, 30_000,
                Map.of(3, new SimpleItemStack(Items.PAPER, 2, DataComponentPatch.EMPTY)));

        // Before the first snapshot there is nothing to return.
        assertEquals("none", text(repository().getPlayerStorageSnapshotDataAtOrBefore(id, PlayerStorageType.CURIOS, 9_999)));
        assertEquals("10000 {" + necklace + "=minecraft:diamond x1}",
                text(repository().getPlayerStorageSnapshotDataAtOrBefore(id, PlayerStorageType.CURIOS, 19_999)));
        assertEquals("20000 {}", text(repository().getPlayerStorageSnapshotDataAtOrBefore(id, PlayerStorageType.CURIOS, 24_999)));
        assertEquals("25000 {}", text(repository().getPlayerStorageSnapshotDataAtOrBefore(id, PlayerStorageType.CURIOS, 29_999)));
        // The bound is inclusive: a lookup at exactly 30,000 returns the snapshot saved at 30,000.
        assertEquals("30000 {3=minecraft:paper x2}", text(repository().getPlayerStorageSnapshotDataAtOrBefore(id, PlayerStorageType.CURIOS, 30_000)));
        // Snapshots are kept per storage type, so the curios rows are never returned for a
        // backpack lookup.
        assertEquals("none", text(repository().getPlayerStorageSnapshotDataAtOrBefore(id, PlayerStorageType.BACKPACK, 30_000)));
    }

    @Test
    void aFailingQueuedWriteIsDroppedAndTheRestOfItsRolledBackBatchIsQueuedAgain() {
        WriteQueue queue = new WriteQueue();
        List<String> ran = new ArrayList<>();
        queue.add(c -> ran.add("first"));
        queue.add(c -> {
            throw new SQLException("refused");
        });
        queue.add(c -> ran.add("third"));
        // The first flush runs "first", then the second write throws. The batch is rolled back,
        // the failing write is dropped and the other two are queued again. Null is passed as the
        // connection because none of these writes use it.
        assertThrows(RuntimeException.class, () -> queue.flush(null));
        // The retry runs "first" a second time and then "third", which leaves the queue empty.
        queue.flush(null);
        assertEquals(List.of("first", "first", "third"), ran);
        assertTrue(queue.isEmpty());
    }

    @Test
    void historyOfSeveralPositionsMergesOneEventAtEachPositionAndPurgeKeepsRowsAtTheCutoff() throws Exception {
        UUID id = UUID.randomUUID();
        repository().logBlock(id, "Repo", LEVEL, 2600, 64, 0, "minecraft:stone", 1, BlockAction.BREAK);
        repository().logBlock(id, "Repo", LEVEL, 2601, 64, 0, "minecraft:stone", 1, BlockAction.BREAK);
        repository().logBlock(id, "Repo", LEVEL, 2601, 64, 0, "minecraft:stone", 1, BlockAction.PLACE);
        // Gives all three rows the same time, so their order comes only from rowid.
        DatabaseManager.getInstance().runExclusive(c -> c.execute("UPDATE blocks SET time = 40000 WHERE x IN (2600, 2601)"));
        BlockPos first = new BlockPos(2600, 64, 0);
        BlockPos second = new BlockPos(2601, 64, 0);
        List<BlockLogEntry> both = repository().getBlockHistoryForPositions(LEVEL, List.of(first, second));
        // With two positions asked for, one row per position comes back. At 2601 it is the later
        // PLACE; the BREAK at the same time is dropped.
        assertEquals(List.of("BREAK 2600", "PLACE 2601"), both.stream().map(e -> e.action() + " " + e.x()).toList());
        // Asking for 2601 alone returns both of its rows.
        assertEquals(2, repository().getBlockHistoryForPositions(LEVEL, List.of(second)).size());

        DatabaseManager.getInstance().runExclusive(c -> {
            // Copies the 2600 row to x 2610 three times, at times 4999, 5000 and 5001.
            c.execute("INSERT INTO blocks SELECT t.v, user, level, 2610, y, z, type, block_state_id, action "
                    + "FROM blocks, (SELECT 4999 AS v UNION SELECT 5000 UNION SELECT 5001) t WHERE x = 2600");
            // A purge with cutoff 5000 deletes only 4999, so a row exactly at the cutoff is kept.
            repository().purgeOlderThan(c, 5000);
        });
        assertEquals(List.of(5000, 5001), TestHost.query("SELECT time FROM blocks WHERE x = 2610 ORDER BY time"));
    }

    @Test
    void pruningSableObjectsRenumbersEachOwnersObjectsByLastSeenIgnoringCase() {
        // Four objects whose owner names differ only in case. They start with indices 1 to 4, and
        // last-seen values of 400, 300, 200 and 100.
        List<String> ids = List.of(UUID.randomUUID().toString(), UUID.randomUUID().toString(),
                UUID.randomUUID().toString(), UUID.randomUUID().toString());
        List<String> owners = List.of("Reindex", "reindex", "REINDEX", "Reindex");
        List<Integer> indices = SERVER.onServerThread(() -> {
            // Starts from the sub-levels the bridge reports as live, then adds every test id
            // except the second. Only that object is not live, so only it is pruned.
            Set<UUID> live = SableBridge.collectLiveSubLevelUuids(SERVER);
            List<Integer> result = new ArrayList<>();
            DatabaseManager.getInstance().runExclusive(c -> {
                for (int i = 0; i < 4; i++) {
                    try (PreparedStatement insert = c.prepare("INSERT INTO sable_objects VALUES(?, ?, 'x', ?, 1, 1, 0, 0, 0, ?, ?)")) {
                        insert.setString(1, ids.get(i));
                        insert.setString(2, LEVEL);
                        insert.setString(3, owners.get(i));
                        insert.setInt(4, i + 1);
                        insert.setLong(5, 100L * (4 - i));
                        insert.executeUpdate();
                    }
                    if (i != 1) {
                        live.add(UUID.fromString(ids.get(i)));
                    }
                }
                repository().pruneInactiveSableObjects(c, live);
                try (PreparedStatement select = c.prepare("SELECT player_index FROM sable_objects WHERE sublevel_uuid = ?")) {
                    for (String id : ids) {
                        select.setString(1, id);
                        try (ResultSet rs = select.executeQuery()) {
                            // A pruned object has no row and is recorded as 0.
                            result.add(rs.next() ? rs.getInt(1) : 0);
                        }
                    }
                }
            });
            return result;
        });
        // The survivors form one owner group regardless of case. They are renumbered by last seen,
        // oldest first: 100 becomes 1, 200 becomes 2 and 400 becomes 3.
        assertEquals(List.of(3, 0, 2, 1), indices);
    }
}
