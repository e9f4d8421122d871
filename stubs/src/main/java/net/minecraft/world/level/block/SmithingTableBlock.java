// Stand-in for Minecraft's SmithingTableBlock (the real game is not available here).
package net.minecraft.world.level.block;

public class SmithingTableBlock extends Block {
}
