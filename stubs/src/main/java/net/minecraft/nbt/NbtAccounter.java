// Stand-in for Minecraft's NbtAccounter (the real game is not available here).
package net.minecraft.nbt;

/** Size limit for NBT reads; the stand-in only offers the unlimited one. */
public final class NbtAccounter {

    private NbtAccounter() {
    }

    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter();
    }
}
