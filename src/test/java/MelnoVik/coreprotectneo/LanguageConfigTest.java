/*
 * Checks that the language set in the common config file takes effect, both when the server starts
 * and when the config is reloaded. Expected English text is read from the bundled en_us.json.
 */
package MelnoVik.coreprotectneo;

import static MelnoVik.coreprotectneo.TestHost.SERVER;
import static MelnoVik.coreprotectneo.lang.ModLang.translate;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LanguageConfigTest {
    private static final String ENABLED = "message.coreprotectneo.inspect.enabled";

    /**
     * Reads the text straight from the mod's English language file on the classpath, so the check
     * does not depend on which language is active.
     */
    static String english(String key) throws Exception {
        try (var reader = new InputStreamReader(
                LanguageConfigTest.class.getResourceAsStream("/assets/coreprotectneo/lang/en_us.json"), StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            return root.get(key).getAsString();
        }
    }

    @Test
    void configLanguageIsAppliedAtLoad(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("config"));
        // With language set to "eu", the test expects the English text.
        Files.writeString(dir.resolve("config/coreprotectneo-common.toml"), "language = \"eu\"\n");
        // Starts a separate server in the temporary directory with this config and feeds it
        // console lines, so the shared test server is not affected.
        List<String> out = TestHost.runConsole(dir, List.of("join Lang", "/co i"));
        assertTrue(out.contains("Lang chat: " + english(ENABLED)), out::toString);
    }

    @Test
    void configLanguageIsAppliedAgainOnReload() throws Exception {
        Path config = SERVER.getServerDirectory().resolve("config/coreprotectneo-common.toml");
        String original = Files.readString(config);
        try {
            // Replaces whatever value the language line has with "en", keeping the rest of the
            // file.
            Files.writeString(config, original.replaceAll("language\\s*=\\s*\"\\w*\"", "language = \"en\""));
            List<String> out = TestHost.run(() -> {
                SERVER.reloadConfig();
                SERVER.join("LangReload", false);
                SERVER.command("/co i");
            });
            assertTrue(out.contains("LangReload chat: " + english(ENABLED)), out::toString);
        } finally {
            // Puts the file back and reloads it even if the check fails, so later tests see the
            // original language.
            Files.writeString(config, original);
            SERVER.reloadConfig();
        }
        // The same player toggles inspect again, so the answer is "disabled", now in Russian once
        // the config is restored.
        List<String> russian = TestHost.run(() -> SERVER.command("/co i"));
        assertTrue(russian.contains("LangReload chat: " + translate("message.coreprotectneo.inspect.disabled")), russian::toString);
        assertTrue(translate(ENABLED).contains("Инспектор"));
    }
}
