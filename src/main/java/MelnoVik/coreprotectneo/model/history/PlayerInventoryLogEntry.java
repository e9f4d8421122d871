/*
 * One logged change to a player's inventory slot, with optional serialized component data.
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

public record PlayerInventoryLogEntry(long time, String playerName, int slot, String itemId, int amount,
        ContainerItemAction action, @Nullable byte[] itemData) {

    /**
     * An item id that does not resolve gives an empty AIR stack of count 0. Components are read
     * only when itemData is present, else EMPTY.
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

    @Nullable
    public byte[] itemData() {
        return itemData;
    }
}
