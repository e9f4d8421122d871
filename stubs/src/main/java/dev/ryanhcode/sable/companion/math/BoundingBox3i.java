// Stand-in for Sable's BoundingBox3i (the real Sable mod is not available here).
package dev.ryanhcode.sable.companion.math;

/** An inclusive box of block positions; {@link #EMPTY} holds none. */
public record BoundingBox3i(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
    public static final BoundingBox3i EMPTY = new BoundingBox3i(0, 0, 0, -1, -1, -1);
}
