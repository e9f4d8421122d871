// Stand-in for Minecraft's BarrelBlockEntity (the real game is not available here).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.state.BlockState;

public class BarrelBlockEntity extends BaseContainerBlockEntity {

    public BarrelBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state, 27, Component.literal("Barrel"));
    }
}
