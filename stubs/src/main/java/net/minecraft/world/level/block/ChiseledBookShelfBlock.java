// Stand-in for Minecraft's ChiseledBookShelfBlock (the real game is not available here).
package net.minecraft.world.level.block;

public class ChiseledBookShelfBlock extends Block {
}
