/*
 * Reads the snapshot times of a player's storage type 0 from player_storage_snapshots to check
 * when storage is recorded. A snapshot is taken on join, then periodically, then on logout. A
 * change between polls of the change tracker is also snapshotted, but not again within the
 * throttle window. Most steps run on the server thread so that a join or a change and the query
 * that follows it see the same moment.
 */
package MelnoVik.coreprotectneo;

import static MelnoVik.coreprotectneo.StorageRollbackTest.sleep;
import static MelnoVik.coreprotectneo.TestHost.SERVER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import MelnoVik.coreprotectneo.container.PlayerStorageChangeTracker;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

import top.theillusivec4.curios.api.CuriosApi;

class StorageSnapshotTest {
    /**
     * Distinct snapshot times in ascending order, so the size counts separate snapshot moments and
     * the last element is the newest.
     */
    private static final String TIMES = "SELECT DISTINCT s.snapshot_time FROM player_storage_snapshots s "
            + "JOIN users u ON s.user = u.id WHERE u.name = ? AND s.storage_type = 0 ORDER BY 1";

    /**
     * SQLite may hand back the integer as Integer or Long, so the value is widened through Number.
     */
    private static long last(List<Object> times) {
        return ((Number) times.getLast()).longValue();
    }

    @Test
    void storageIsSnapshottedOnJoinPeriodicallyAndOnLogout() {
        // Join and query run in one server-thread task, so only the join snapshot can exist yet.
        List<Object> atJoin = SERVER.onServerThread(() -> {
            SERVER.join("Snap", false);
            return TestHost.query(TIMES, "Snap");
        });
        assertEquals(1, atJoin.size());
        // After 1.2 seconds at least one periodic snapshot has joined the one taken on join.
        sleep(1200);
        assertTrue(TestHost.query(TIMES, "Snap").size() >= 2);
        // The clock is read just before leave. A newest snapshot time at or after it can only come
        // from the logout.
        long[] logout = SERVER.onServerThread(() -> {
            long before = System.currentTimeMillis();
            SERVER.leave("Snap");
            return new long[] {before, last(TestHost.query(TIMES, "Snap"))};
        });
        assertTrue(logout[1] >= logout[0]);
    }

    /** Changes the acting player's storage, runs one poll of the change tracker; returns the snapshots it took and its milliseconds. */
    private static long[] changeAndPoll(Consumer<ServerPlayer> change) {
        return SERVER.onServerThread(() -> {
            // Snapshots taken are counted as new distinct times after the change compared with
            // before it.
            int before = TestHost.query(TIMES, "Throttle").size();
            change.accept(SERVER.player());
            long start = System.nanoTime();
            // Five ticks give the tracker several chances to poll, and the count of new times
            // shows whether the throttle let more than one through.
            for (int i = 0; i < 5; i++) {
                PlayerStorageChangeTracker.onServerTick();
            }
            long millis = (System.nanoTime() - start) / 1_000_000;
            return new long[] {TestHost.query(TIMES, "Throttle").size() - before, millis};
        });
    }

    private static void curio(ServerPlayer player, String type) {
        CuriosApi.getCuriosInventory(player).orElseThrow().getStacksHandler(type).orElseThrow()
                .setStackInSlot(0, new ItemStack(Items.DIAMOND, 1));
    }

    @Test
    void changeTrackerSnapshotsChangesAtMostTwiceASecondAndSeesCurioSlots() {
        SERVER.join("Throttle", false);
        try {
            // Right after the join snapshot the throttle is still closed, so this change produces
            // no snapshot.
            assertEquals(0, changeAndPoll(p -> p.getInventory().add(new ItemStack(Items.DIAMOND, 2)))[0]);
            // 600 ms is longer than the 500 ms gap that at most two snapshots a second allows, so
            // the next change can be snapshotted.
            sleep(600);
            assertEquals(1, changeAndPoll(p -> p.getInventory().add(new ItemStack(Items.PAPER, 1)))[0]);
            sleep(600);
            assertEquals(1, changeAndPoll(p -> curio(p, "necklace"))[0], "a necklace (negative slot code) change is snapshotted");
            sleep(600);
            long[] ring = changeAndPoll(p -> curio(p, "ring"));
            assertEquals(1, ring[0]);
            // The bound is on all five ticks together, not on one of them.
            assertTrue(ring[1] < 200, "one poll with a ring worn took " + ring[1] + " ms");
        } finally {
            TestHost.run(() -> SERVER.leave("Throttle"));
        }
    }
}
