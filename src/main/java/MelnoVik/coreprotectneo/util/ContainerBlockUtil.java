/*
 * Decides from a block state alone whether a block holds an inventory, without reading the level
 * or any block entity. It tries the mod storage name test first, then a fixed set of vanilla block
 * classes and the shulker box tag.
 */
package MelnoVik.coreprotectneo.util;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.AbstractChestBlock;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.BrewingStandBlock;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.HopperBlock;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Utility class for container block operations.
 */
public final class ContainerBlockUtil {

    private ContainerBlockUtil() {
    }

    public static boolean isInventoryBlock(BlockState state) {
        // The || chain stops at the first true test, so the registry-id string match runs before
        // any class check. Shulker boxes are caught either by the tag or by being a
        // ShulkerBoxBlock, so a block that has only one of the two still counts.
        return ModContainerBlockUtil.isModStorageBlock(state)
                || state.getBlock() instanceof AbstractChestBlock
                || state.is(BlockTags.SHULKER_BOXES)
                || state.getBlock() instanceof BarrelBlock
                || state.getBlock() instanceof AbstractFurnaceBlock
                || state.getBlock() instanceof BrewingStandBlock
                || state.getBlock() instanceof DispenserBlock
                || state.getBlock() instanceof HopperBlock
                || state.getBlock() instanceof ShulkerBoxBlock;
    }
}
