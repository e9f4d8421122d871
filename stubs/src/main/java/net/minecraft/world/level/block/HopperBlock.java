// Stand-in for Minecraft's HopperBlock (the real game is not available here).
package net.minecraft.world.level.block;

public class HopperBlock extends Block {
}
