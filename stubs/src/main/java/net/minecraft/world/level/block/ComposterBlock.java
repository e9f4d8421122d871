// Stand-in for Minecraft's ComposterBlock (the real game is not available here).
package net.minecraft.world.level.block;

public class ComposterBlock extends Block {
}
