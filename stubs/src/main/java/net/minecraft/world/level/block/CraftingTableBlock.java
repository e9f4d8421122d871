// Stand-in for Minecraft's CraftingTableBlock (the real game is not available here).
package net.minecraft.world.level.block;

public class CraftingTableBlock extends Block {
}
