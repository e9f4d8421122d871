// Stand-in for Minecraft's CrafterBlock (the real game is not available here).
package net.minecraft.world.level.block;

public class CrafterBlock extends Block {
}
