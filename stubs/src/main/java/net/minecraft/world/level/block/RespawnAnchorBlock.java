// Stand-in for Minecraft's RespawnAnchorBlock (the real game is not available here).
package net.minecraft.world.level.block;

public class RespawnAnchorBlock extends Block {
}
