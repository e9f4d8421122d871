// Stand-in for Minecraft's ButtonBlock (the real game is not available here).
package net.minecraft.world.level.block;

public class ButtonBlock extends Block {
}
