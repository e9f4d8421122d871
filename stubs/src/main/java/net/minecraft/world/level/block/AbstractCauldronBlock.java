// Stand-in for Minecraft's AbstractCauldronBlock (the real game is not available here).
package net.minecraft.world.level.block;

public abstract class AbstractCauldronBlock extends Block {
}
