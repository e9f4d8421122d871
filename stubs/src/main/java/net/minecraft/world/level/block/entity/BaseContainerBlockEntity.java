// Stand-in for Minecraft's BaseContainerBlockEntity (the real game is not available here).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/** A block entity holding items; its menu is a 3-row chest menu unless a subclass says otherwise. */
public abstract class BaseContainerBlockEntity extends BlockEntity implements Container, MenuProvider {
    private final NonNullList<ItemStack> items;
    private final Component name;

    protected BaseContainerBlockEntity(BlockPos pos, BlockState state, int size, Component name) {
        super(pos, state);
        this.items = NonNullList.withSize(size, ItemStack.EMPTY);
        this.name = name;
    }

    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    public ItemStack getItem(int slot) {
        // Out-of-range slots give an empty stack here; the game's list lookup throws.
        return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.EMPTY;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        setChanged();
    }

    @Override
    public boolean stillValid(Player player) {
        // The player is ignored here; the game also rejects a player too far away.
        return !isRemoved() && level != null && level.getBlockEntity(worldPosition) == this;
    }

    @Override
    public Component getDisplayName() {
        return name;
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return ChestMenu.threeRows(containerId, inventory, this);
    }
}
