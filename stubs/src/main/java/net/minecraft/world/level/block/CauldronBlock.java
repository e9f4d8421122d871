// Stand-in for Minecraft's CauldronBlock (the real game is not available here).
package net.minecraft.world.level.block;

public class CauldronBlock extends AbstractCauldronBlock {
}
