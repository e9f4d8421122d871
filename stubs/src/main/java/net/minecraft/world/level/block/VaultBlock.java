// Stand-in for Minecraft's VaultBlock (the real game is not available here).
package net.minecraft.world.level.block;

public class VaultBlock extends Block {
}
