// Stand-in for Minecraft's BeaconBlock (the real game is not available here).
package net.minecraft.world.level.block;

public class BeaconBlock extends Block {
}
