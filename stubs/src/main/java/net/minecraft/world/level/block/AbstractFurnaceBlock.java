// Stand-in for Minecraft's AbstractFurnaceBlock (the real game is not available here).
package net.minecraft.world.level.block;

public abstract class AbstractFurnaceBlock extends Block {
}
