/*
 * Holds the mod's message strings for one language, read from a bundled JSON resource, and formats
 * them into chat text. load picks ru_ru.json or en_us.json and swaps the shared static map, which
 * translate and msg then read. Before any load the map is empty, so each key comes back as itself.
 * A missing key falls back to the key text, and a template that fails to format falls back to the
 * raw template.
 */
package MelnoVik.coreprotectneo.lang;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.slf4j.Logger;

public final class ModLang {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String ASSET_PREFIX = "/assets/coreprotectneo/lang/";

    private static Map<String, String> strings = Map.of();
    /**
     * Russian is the default until load is called.
     */
    private static String activeLanguage = "ru";

    private ModLang() {}

    public static void load(String languageCode) {
        activeLanguage = normalize(languageCode);
        // Any code that did not normalize to "ru" uses the English file.
        String file = "ru".equals(activeLanguage) ? "ru_ru.json" : "en_us.json";
        strings = readLangFile(file);
        LOGGER.info("CoreProtectNeo language set to {} ({})", activeLanguage, file);
    }

    public static String getActiveLanguage() {
        return activeLanguage;
    }

    /**
     * With template "Owner: %s" and arg "x" the result is "Owner: x". With no args the template is
     * returned as is, so a literal % in a no-argument message is never parsed. A template that
     * does not fit its arguments, such as %d given text, logs a warning and returns the template
     * unformatted.
     */
    public static String translate(String key, Object... args) {
        String template = strings.getOrDefault(key, key);
        if (args.length == 0) {
            return template;
        }
        try {
            return String.format(Locale.ROOT, template, args);
        } catch (Exception e) {
            LOGGER.warn("Failed to format lang key {} with args {}", key, args, e);
            return template;
        }
    }

    public static MutableComponent msg(String key, Object... args) {
        return Component.literal(translate(key, args));
    }

    /**
     * null and unrecognised codes give "ru"; " RU_RU " gives "ru" after trimming and lower-casing;
     * "en", "eu" and "en_us" give "en".
     */
    private static String normalize(String languageCode) {
        if (languageCode == null) {
            return "ru";
        }
        String code = languageCode.trim().toLowerCase(Locale.ROOT);
        if (code.equals("ru") || code.startsWith("ru_")) {
            return "ru";
        }
        if (code.equals("en") || code.equals("eu") || code.startsWith("en_")) {
            return "en";
        }
        LOGGER.warn("Unknown language '{}', falling back to ru", languageCode);
        return "ru";
    }

    private static Map<String, String> readLangFile(String fileName) {
        Map<String, String> loaded = new HashMap<>();
        String path = ASSET_PREFIX + fileName;
        // The leading slash makes the path absolute from the classpath root rather than relative
        // to this class's package.
        try (InputStream stream = ModLang.class.getResourceAsStream(path)) {
            if (stream == null) {
                LOGGER.error("Language file not found: {}", path);
                return loaded;
            }
            JsonObject root = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                // getAsString requires each value to be a JSON primitive; a nested object throws,
                // the catch below logs it, and only the entries read before it are kept.
                loaded.put(entry.getKey(), entry.getValue().getAsString());
            }
        } catch (Exception e) {
            LOGGER.error("Failed to load language file {}", fileName, e);
        }
        // An immutable copy, so the map load swaps in can't be changed afterwards.
        return Map.copyOf(loaded);
    }
}
