// Stand-in for Minecraft's Position (the real game is not available here).
package net.minecraft.core;

public interface Position {

    double x();

    double y();

    double z();
}
