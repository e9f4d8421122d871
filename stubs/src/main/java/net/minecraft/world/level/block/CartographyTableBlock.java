// Stand-in for Minecraft's CartographyTableBlock (the real game is not available here).
package net.minecraft.world.level.block;

public class CartographyTableBlock extends Block {
}
