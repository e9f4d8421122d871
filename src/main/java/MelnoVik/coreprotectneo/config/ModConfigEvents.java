/*
 * Re-applies the chat language whenever the mod's config is loaded or reloaded.
 */
package MelnoVik.coreprotectneo.config;

import net.neoforged.fml.event.config.ModConfigEvent;

public final class ModConfigEvents {
    private ModConfigEvents() {
    }

    public static void onLoad(ModConfigEvent.Loading event) {
        // Events from other configs are ignored by comparing against this mod's spec instance.
        if (event.getConfig().getSpec() == ModConfig.SPEC) {
            ModConfig.applyLanguage();
        }
    }

    public static void onReload(ModConfigEvent.Reloading event) {
        if (event.getConfig().getSpec() == ModConfig.SPEC) {
            ModConfig.applyLanguage();
        }
    }
}
