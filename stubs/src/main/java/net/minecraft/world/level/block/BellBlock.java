// Stand-in for Minecraft's BellBlock (the real game is not available here).
package net.minecraft.world.level.block;

public class BellBlock extends Block {
}
