// Stand-in for Create's item vault block entity (the Create mod is not available here).
package com.simibubi.create.content.logistics.vault;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Every vault block is its own controller (no multi-block vaults here). */
public class ItemVaultBlockEntity extends BlockEntity {
    private final ItemVaultHandler inventory = new ItemVaultHandler(20);

    public ItemVaultBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    public boolean isController() {
        return true;
    }

    public BlockPos getController() {
        return worldPosition;
    }

    public ItemVaultBlockEntity getControllerBE() {
        return this;
    }

    public ItemVaultHandler getInventoryOfBlock() {
        return inventory;
    }
}
