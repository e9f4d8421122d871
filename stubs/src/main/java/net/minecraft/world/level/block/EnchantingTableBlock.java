// Stand-in for Minecraft's EnchantingTableBlock (the real game is not available here).
package net.minecraft.world.level.block;

public class EnchantingTableBlock extends Block {
}
