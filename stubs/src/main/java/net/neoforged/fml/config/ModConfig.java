// Stand-in for NeoForge's ModConfig (the real mod loader is not available here).
package net.neoforged.fml.config;

import java.nio.file.Path;

import net.neoforged.fml.loading.FMLPaths;

public final class ModConfig {
    public enum Type { COMMON, SERVER, CLIENT, STARTUP }

    private final Type type;
    private final IConfigSpec spec;
    private final String modId;
    private final String fileName;

    public ModConfig(Type type, IConfigSpec spec, String modId, String fileName) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
        this.fileName = fileName;
    }

    public Type getType() {
        return type;
    }

    public IConfigSpec getSpec() {
        return spec;
    }

    public String getModId() {
        return modId;
    }

    public String getFileName() {
        return fileName;
    }

    /** Host: the config file, under {@link FMLPaths#CONFIGDIR}. */
    public Path getFullPath() {
        return FMLPaths.CONFIGDIR.get().resolve(fileName);
    }

    /** Host: loads or reloads the file into the spec. */
    public void load() {
        spec.load(getFullPath());
    }
}
