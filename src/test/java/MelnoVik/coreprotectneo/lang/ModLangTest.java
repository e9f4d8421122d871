/*
 * Checks how language codes are resolved and how lookups behave. Codes are trimmed, lowercased and
 * cut to the language. Unknown or null codes resolve to a fixed language. A missing key comes back
 * as itself, and a template given the wrong arguments comes back unformatted.
 */
package MelnoVik.coreprotectneo.lang;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ModLangTest {
    private static final String DISABLED = "message.coreprotectneo.inspect.disabled";

    @Test
    void languageCodesAreNormalised() {
        try {
            // " EN_us " is trimmed, lowercased and cut at the underscore, which gives "en".
            ModLang.load(" EN_us ");
            assertEquals("en", ModLang.getActiveLanguage());
            assertEquals("Inspector disabled.", ModLang.translate(DISABLED));
            ModLang.load("eu");
            assertEquals("en", ModLang.getActiveLanguage());
            ModLang.load("RU_ru");
            assertEquals("ru", ModLang.getActiveLanguage());
            assertEquals("Инспектор выключен.", ModLang.translate(DISABLED));
            ModLang.load("en");
            // "de" and null end on ru even though en was just active, while "eu" above ended on
            // en, so the result does not come from the previous language.
            ModLang.load("de");
            assertEquals("ru", ModLang.getActiveLanguage());
            ModLang.load("en");
            ModLang.load(null);
            assertEquals("ru", ModLang.getActiveLanguage());
        } finally {
            // ru is loaded again so that later tests in the same JVM see the ru strings.
            ModLang.load("ru");
        }
    }

    @Test
    void aMissingKeyIsItselfAndABadTemplateIsLeftUnformatted() {
        ModLang.load("ru");
        assertEquals("message.coreprotectneo.no_such_key", ModLang.translate("message.coreprotectneo.no_such_key"));
        String template = ModLang.translate("message.coreprotectneo.page.count");
        // Strings where the template expects numbers leave it unformatted, while 1 and 2 format as
        // "1/2".
        assertEquals(template, ModLang.translate("message.coreprotectneo.page.count", "one", "two"));
        assertEquals("1/2", ModLang.translate("message.coreprotectneo.page.count", 1, 2));
    }
}
