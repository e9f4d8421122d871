// Stand-in for Minecraft's SoundSource (the real game is not available here).
package net.minecraft.sounds;

public enum SoundSource {
    MASTER, BLOCKS, PLAYERS
}
