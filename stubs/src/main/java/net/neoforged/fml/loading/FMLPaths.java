// Stand-in for NeoForge's FMLPaths (the real mod loader is not available here).
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR, CONFIGDIR;

    private static volatile Path gameDir = Path.of("run").toAbsolutePath();

    public Path get() {
        return this == GAMEDIR ? gameDir : gameDir.resolve("config");
    }

    /** Host: sets the game directory. */
    public static void setGameDir(Path dir) {
        gameDir = dir.toAbsolutePath().normalize();
    }
}
