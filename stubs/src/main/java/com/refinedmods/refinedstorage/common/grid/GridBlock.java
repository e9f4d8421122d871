// Stand-in for Refined Storage's grid block (the Refined Storage mod is not available here).
package com.refinedmods.refinedstorage.common.grid;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Using it opens a grid menu on the server's storage. */
public class GridBlock extends Block {
    /**
     * Registers the block and its item as soon as the class loads; Refined Storage registers its
     * blocks through its mod loader's registration instead.
     */
    public static final GridBlock GRID = register();

    private static GridBlock register() {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("refinedstorage", "grid");
        GridBlock block = BuiltInRegistries.BLOCK.register(id, new GridBlock());
        BuiltInRegistries.ITEM.register(id, new BlockItem(block, 64));
        return block;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new GridBlockEntity(pos, state);
    }

    @Override
    public boolean useWithoutItem(BlockState state, Level level, BlockPos pos, Player player) {
        return openMenu(level, pos, player);
    }
}
