// Stand-in for Minecraft's GrindstoneBlock (the real game is not available here).
package net.minecraft.world.level.block;

public class GrindstoneBlock extends Block {
}
