// Stand-in for Minecraft's Direction (the real game is not available here).
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import org.jetbrains.annotations.Nullable;

public enum Direction {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    private final int stepX;
    private final int stepY;
    private final int stepZ;

    Direction(int stepX, int stepY, int stepZ) {
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
    }

    public int getStepX() {
        return stepX;
    }

    public int getStepY() {
        return stepY;
    }

    public int getStepZ() {
        return stepZ;
    }

    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }

    public Direction getOpposite() {
        return fromDelta(-stepX, -stepY, -stepZ);
    }

    /** Clockwise seen from above: north, east, south, west. */
    public Direction getClockWise() {
        return switch (this) {
            case NORTH -> EAST;
            case EAST -> SOUTH;
            case SOUTH -> WEST;
            case WEST -> NORTH;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }

    public Direction getCounterClockWise() {
        return getClockWise().getOpposite();
    }

    public static @Nullable Direction fromDelta(int x, int y, int z) {
        for (Direction direction : values()) {
            if (direction.stepX == x && direction.stepY == y && direction.stepZ == z) {
                return direction;
            }
        }
        return null;
    }

    /** The direction closest to the given vector. */
    public static Direction getNearest(double x, double y, double z) {
        // A zero vector gives DOWN here, because the first constant's dot product of 0 beats
        // negative infinity, whereas Minecraft starts from the smallest positive float and so
        // answers NORTH.
        Direction best = NORTH;
        double max = Double.NEGATIVE_INFINITY;
        for (Direction direction : values()) {
            double dot = x * direction.stepX + y * direction.stepY + z * direction.stepZ;
            if (dot > max) {
                max = dot;
                best = direction;
            }
        }
        return best;
    }

    @Override
    public String toString() {
        return getName();
    }

    public enum Plane implements Iterable<Direction> {
        HORIZONTAL, VERTICAL;

        @Override
        public Iterator<Direction> iterator() {
            return (this == HORIZONTAL ? List.of(NORTH, EAST, SOUTH, WEST) : List.of(UP, DOWN)).iterator();
        }
    }
}
