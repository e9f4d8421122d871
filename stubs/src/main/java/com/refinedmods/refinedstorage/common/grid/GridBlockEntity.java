// Stand-in for Refined Storage's grid block entity (the Refined Storage mod is not available here).
package com.refinedmods.refinedstorage.common.grid;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class GridBlockEntity extends BlockEntity implements MenuProvider {

    public GridBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    @Override
    public Component getDisplayName() {
        return Component.literal("Grid");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        // In this stub, every grid on a server shares one storage. In Refined Storage, a grid
        // shows the storage of the network it is connected to.
        return new GridContainerMenu(containerId, inventory, this, GridStorage.of(level.getServer()));
    }
}
