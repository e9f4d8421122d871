/*
 * Checks that changes made to Create item vaults by automation are logged as "[auto]" container
 * rows. Only vaults tracked since their chunk loaded are covered: the first insert, made before
 * the chunk reload, is left out, and later inserts and extractions on both vaults are logged.
 */
package MelnoVik.coreprotectneo;

import static MelnoVik.coreprotectneo.TestHost.SERVER;
import static org.junit.jupiter.api.Assertions.assertEquals;

import host.ModVerbs;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class VaultLoggingTest {

    /** The container rows at the position, oldest first, as "player item amount put|took". */
    static List<Object> containerRows(int x, int y, int z) {
        // Action code 1 reads as put and any other code as took. rowid order is insertion order,
        // which gives oldest first.
        return TestHost.query("SELECT u.name || ' ' || m.name || ' ' || c.amount || ' ' || CASE c.action WHEN 1 THEN 'put' ELSE 'took' END "
                + "FROM containers c JOIN users u ON c.user = u.id JOIN materials m ON c.type = m.id "
                + "WHERE c.x = ? AND c.y = ? AND c.z = ? ORDER BY c.rowid", x, y, z);
    }

    /**
     * Every vault sits at y 64, z 0, and only its x changes.
     */
    private static void vault(int x, boolean insert, Item item, int count) {
        SERVER.onServerThread(() -> insert
                ? ModVerbs.vaultInsert(SERVER.level(), new BlockPos(x, 64, 0), item, count)
                : ModVerbs.vaultExtract(SERVER.level(), new BlockPos(x, 64, 0), item, count));
    }

    @Test
    void automationChangesToVaultsTrackedSinceChunkLoadAreLoggedAsAuto() {
        TestHost.run(() -> {
            SERVER.join("Vault", true);
            SERVER.teleport(2500.5, 64, 0.5);
            SERVER.place(2500, 64, 0, "create:item_vault");
            SERVER.place(2502, 64, 0, "create:item_vault");
            vault(2500, true, Items.DIAMOND, 5);
        });
        // 2500 >> 4 is chunk 156. 2502 >> 4 is also 156, so both vaults are reloaded and tracked
        // from here.
        TestHost.run(() -> SERVER.reloadChunk(2500 >> 4, 0));
        TestHost.run(() -> {
            vault(2500, true, Items.DIAMOND, 3);
            vault(2502, true, Items.PAPER, 2);
        });
        TestHost.run(() -> vault(2500, false, Items.DIAMOND, 6));
        // The 5 diamonds inserted before the reload have no row. Only the 3 put after it and the 6
        // taken out of the 8 then stored are logged.
        assertEquals(List.of("[auto] minecraft:diamond 3 put", "[auto] minecraft:diamond 6 took"), containerRows(2500, 64, 0));
        assertEquals(List.of("[auto] minecraft:paper 2 put"), containerRows(2502, 64, 0));
    }
}
