// Stand-in for Minecraft's LecternBlock (the real game is not available here).
package net.minecraft.world.level.block;

public class LecternBlock extends Block {
}
