/*
 * Declares the mod's config spec: chat language and automatic database purge settings, with
 * retention and interval each limited to 1 to 3650 days. Values are registered on one shared
 * builder in declaration order and SPEC is built last; applyLanguage pushes the current language
 * value into ModLang.
 */
package MelnoVik.coreprotectneo.config;

import MelnoVik.coreprotectneo.lang.ModLang;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class ModConfig {
    /**
     * Must be declared before the values below, since static fields initialise in textual order
     * and each value is defined on it.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.ConfigValue<String> LANGUAGE = BUILDER
            .comment("Mod chat language: en (English) or ru (Russian). Alias: eu -> en.")
            .define("language", "ru");

    public static final ModConfigSpec.BooleanValue PURGE_ENABLED = BUILDER
            .comment("Automatically purge old database logs.")
            .define("database.purge_enabled", true);

    public static final ModConfigSpec.IntValue PURGE_RETENTION_DAYS = BUILDER
            .comment("Delete log entries older than this many days when purge runs.")
            .defineInRange("database.purge_retention_days", 20, 1, 3650);

    public static final ModConfigSpec.IntValue PURGE_INTERVAL_DAYS = BUILDER
            .comment("How often (in days) the automatic purge job runs.")
            .defineInRange("database.purge_interval_days", 20, 1, 3650);

    /**
     * Built after every define call so the spec contains all four values.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    private ModConfig() {
    }

    /**
     * Reads the live config value, so it only gives a meaningful result once the config has been
     * loaded.
     */
    public static void applyLanguage() {
        ModLang.load(LANGUAGE.get());
    }
}
