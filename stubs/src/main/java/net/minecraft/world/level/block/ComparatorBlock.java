// Stand-in for Minecraft's ComparatorBlock (the real game is not available here).
package net.minecraft.world.level.block;

public class ComparatorBlock extends DiodeBlock {
}
