// Stand-in for Minecraft's AnvilBlock (the real game is not available here).
package net.minecraft.world.level.block;

public class AnvilBlock extends Block {
}
