// Stand-in for NeoForge's ModContainer (the real mod loader is not available here).
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;

public class ModContainer {
    private final String modId;
    private final List<ModConfig> configs = new ArrayList<>();

    public ModContainer(String modId) {
        this.modId = modId;
    }

    public String getModId() {
        return modId;
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec spec) {
        String fileName = modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml";
        configs.add(new ModConfig(type, spec, modId, fileName));
    }

    /** Host: the configs registered so far, in order. */
    public List<ModConfig> getConfigs() {
        return List.copyOf(configs);
    }
}
