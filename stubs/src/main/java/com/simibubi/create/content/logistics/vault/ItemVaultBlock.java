// Stand-in for Create's item vault block (the Create mod is not available here).
package com.simibubi.create.content.logistics.vault;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A one-block vault: no menu, filled and emptied by automation only. */
public class ItemVaultBlock extends Block {
    public static final ItemVaultBlock ITEM_VAULT = register();

    private static ItemVaultBlock register() {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("create", "item_vault");
        ItemVaultBlock block = BuiltInRegistries.BLOCK.register(id, new ItemVaultBlock());
        BuiltInRegistries.ITEM.register(id, new BlockItem(block, 64));
        return block;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ItemVaultBlockEntity(pos, state);
    }
}
