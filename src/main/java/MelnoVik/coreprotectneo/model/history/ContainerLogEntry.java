/*
 * One logged container item change at a block position, with optional serialized component data
 * and a slot index. toSimpleItemStack turns it back into a stack through LogRepository.
 */
package MelnoVik.coreprotectneo.model.history;

import MelnoVik.coreprotectneo.database.LogRepository;
import MelnoVik.coreprotectneo.model.ContainerItemAction;
import MelnoVik.coreprotectneo.model.SimpleItemStack;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;

public record ContainerLogEntry(long time, String playerName, String itemId, int amount, int x, int y, int z,
        ContainerItemAction action, @Nullable byte[] itemData, int slot) {

    /**
     * Marks an entry with no slot; the two shorter constructors use it.
     */
    public static final int NO_SLOT = -1;

    public ContainerLogEntry(long time, String playerName, String itemId, int amount, int x, int y, int z,
            ContainerItemAction action) {
        this(time, playerName, itemId, amount, x, y, z, action, null, NO_SLOT);
    }

    public ContainerLogEntry(long time, String playerName, String itemId, int amount, int x, int y, int z,
            ContainerItemAction action, @Nullable byte[] itemData) {
        this(time, playerName, itemId, amount, x, y, z, action, itemData, NO_SLOT);
    }

    /**
     * An unknown item id gives an AIR stack with count 0, which isEmpty reports as empty. A null
     * itemData gives a stack with no components.
     */
    public SimpleItemStack toSimpleItemStack(MinecraftServer server) {
        Item item = LogRepository.resolveItem(itemId);
        if (item == null) {
            return new SimpleItemStack(Items.AIR, 0, DataComponentPatch.EMPTY);
        }
        DataComponentPatch components = itemData != null
                ? LogRepository.deserializeComponents(server, itemData)
                : DataComponentPatch.EMPTY;
        return new SimpleItemStack(item, amount, components);
    }

    /**
     * Returns the stored array itself, the same as the implicit record accessor.
     */
    @Nullable
    public byte[] itemData() {
        return itemData;
    }
}
