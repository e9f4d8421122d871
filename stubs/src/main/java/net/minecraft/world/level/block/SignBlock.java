// Stand-in for Minecraft's SignBlock (the real game is not available here).
package net.minecraft.world.level.block;

public abstract class SignBlock extends Block {
}
