/*
 * Checks that an assembled Sable object gets a row in sable_objects with its owner, block count
 * and centre, that moving it updates the stored centre, and that removing it deletes the row.
 * Before each query the test waits 1.3 seconds, longer than the one-second refresh the test name
 * describes, so at least one refresh has run.
 */
package MelnoVik.coreprotectneo;

import static MelnoVik.coreprotectneo.StorageRollbackTest.sleep;
import static MelnoVik.coreprotectneo.TestHost.SERVER;
import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.List;

import org.junit.jupiter.api.Test;

class SableTrackingTest {

    @Test
    void objectsAreStoredRefreshedEverySecondAndPrunedWhenGone() {
        TestHost.run(() -> {
            SERVER.join("SabTrack", true);
            SERVER.place(2200, 64, 0, "stone");
            SERVER.place(2201, 64, 0, "stone");
        });
        ServerSubLevel object = SableCommandsTest.assemble("track", 2200, 2201);
        // The columns are joined into one string so a whole row can be compared with a single
        // expected value.
        String row = "SELECT primary_owner || ' ' || total_blocks || ' ' || center_x || ' ' || center_y FROM sable_objects WHERE sublevel_uuid = ?";
        String id = object.getUniqueId().toString();
        sleep(1300);
        assertEquals(List.of("SabTrack 2 2200.5 64.5"), TestHost.query(row, id));

        // The pose is changed on the server thread, where the object lives, and the next refresh
        // must pick up the new centre.
        SERVER.onServerThread(() -> object.logicalPose().position().set(2250.5, 70.5, 0.5));
        sleep(1300);
        assertEquals(List.of("2250.5 70.5"), TestHost.query("SELECT center_x || ' ' || center_y FROM sable_objects WHERE sublevel_uuid = ?", id));

        SableCommandsTest.remove("track");
        sleep(1300);
        // An empty list means the row was deleted once the object was gone, not just left stale.
        assertEquals(List.of(), TestHost.query(row, id));
    }
}
