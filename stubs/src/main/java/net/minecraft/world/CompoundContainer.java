// Stand-in for Minecraft's CompoundContainer (the real game is not available here).
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Two containers seen as one: the first one's slots, then the second one's. */
public class CompoundContainer implements Container {
    private final Container container1;
    private final Container container2;

    public CompoundContainer(Container container1, Container container2) {
        this.container1 = container1;
        this.container2 = container2;
    }

    public boolean contains(Container container) {
        return container1 == container || container2 == container;
    }

    @Override
    public int getContainerSize() {
        return container1.getContainerSize() + container2.getContainerSize();
    }

    @Override
    public ItemStack getItem(int slot) {
        int split = container1.getContainerSize();
        return slot >= split ? container2.getItem(slot - split) : container1.getItem(slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        int split = container1.getContainerSize();
        if (slot >= split) {
            container2.setItem(slot - split, stack);
        } else {
            container1.setItem(slot, stack);
        }
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        int split = container1.getContainerSize();
        return slot >= split ? container2.removeItem(slot - split, amount) : container1.removeItem(slot, amount);
    }

    @Override
    public void setChanged() {
        container1.setChanged();
        container2.setChanged();
    }

    @Override
    public boolean stillValid(Player player) {
        return container1.stillValid(player) && container2.stillValid(player);
    }
}
