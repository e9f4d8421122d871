// Stand-in for NeoForge's IConfigSpec (the real mod loader is not available here).
package net.neoforged.fml.config;

import java.nio.file.Path;

public interface IConfigSpec {
    /** Host: reads the file into this spec, first writing it with the defaults when it is missing. */
    void load(Path file);
}
