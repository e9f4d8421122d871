// Stand-in for Sable's server sub-level, a physics object (the real Sable mod is not available here).
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import java.util.UUID;
import net.minecraft.server.level.ServerLevel;

/** Blocks kept in a plot of its level, shown in the world where its pose puts them. */
public final class ServerSubLevel {
    private final UUID id = UUID.randomUUID();
    private final String name;
    private final ServerLevel level;
    private final LevelPlot plot;
    private final Pose3d pose;
    private volatile boolean removed;

    public ServerSubLevel(String name, ServerLevel level, LevelPlot plot, Pose3d pose) {
        this.name = name;
        this.level = level;
        this.plot = plot;
        this.pose = pose;
    }

    public UUID getUniqueId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Pose3d logicalPose() {
        return pose;
    }

    public LevelPlot getPlot() {
        return plot;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public boolean isRemoved() {
        return removed;
    }

    /** Host: marks it removed (its container clears its blocks). */
    public void markRemoved() {
        removed = true;
    }
}
