/*
 * Checks that items moved through a Refined Storage grid are logged as container history at the
 * grid block. Diamonds are put in the network first, then 4 are taken and 2 papers are put through
 * the open grid menu, and the container rows at the grid's position are compared.
 */
package MelnoVik.coreprotectneo;

import static MelnoVik.coreprotectneo.StorageRollbackTest.as;
import static MelnoVik.coreprotectneo.TestHost.SERVER;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.refinedmods.refinedstorage.common.grid.GridContainerMenu;
import com.refinedmods.refinedstorage.common.grid.GridStorage;

import java.util.List;

import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class RefinedStorageGridTest {

    @Test
    void itemsMovedThroughAGridAreContainerHistoryAtTheGrid() {
        TestHost.run(() -> {
            SERVER.join("Grid", true);
            SERVER.teleport(2400.5, 64, 0.5);
            SERVER.give("minecraft:paper", 5);
            SERVER.place(2400, 64, 0, "refinedstorage:grid");
            // The network gets 10 diamonds before the menu opens, so there is stock to take 4
            // from.
            GridStorage.of(SERVER).insert(Items.DIAMOND, 10);
            SERVER.use(2400, 64, 0);
            // as hands the player to the lambda, whose open menu is the grid opened by the use
            // call above.
            as(p -> {
                GridContainerMenu grid = (GridContainerMenu) p.containerMenu;
                grid.take(Items.DIAMOND, 4);
                grid.put(Items.PAPER, 2);
            });
            SERVER.close();
        });
        assertEquals(List.of("Grid minecraft:diamond 4 took", "Grid minecraft:paper 2 put"),
                VaultLoggingTest.containerRows(2400, 64, 0).stream().map(String::valueOf).sorted().toList());
    }
}
