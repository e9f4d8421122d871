// Stand-in for Minecraft's RepeaterBlock (the real game is not available here).
package net.minecraft.world.level.block;

public class RepeaterBlock extends DiodeBlock {
}
