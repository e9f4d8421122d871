/*
 * Checks the /co help menu. It opens in Russian, a command entry echoes its usage to chat, slot 8
 * switches language each time it is clicked, and slot 53 closes the menu.
 */
package MelnoVik.coreprotectneo;

import static MelnoVik.coreprotectneo.TestHost.SERVER;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class HelpMenuTest {

    @Test
    void helpMenuEchoesEntriesSwitchesLanguageAndCloses() {
        List<String> opened = TestHost.run(() -> {
            SERVER.join("Help", false);
            SERVER.command("/co help");
        });
        // The default language in the test config is Russian, so the title is the Russian one.
        assertTrue(opened.contains("Help menu: §6CoreProtectNeo §7— §fСправка по командам"), opened::toString);

        List<String> echoed = TestHost.run(() -> SERVER.click(9, false));
        assertTrue(echoed.contains("Help chat: §8Command: §b/co rollback curios <player> <time>"), echoed::toString);

        // The same slot switches to English and then back to Russian, so it toggles rather than
        // cycling through more languages.
        List<String> english = TestHost.run(() -> SERVER.click(8, false));
        assertTrue(english.contains("Help menu: §6CoreProtectNeo §7— §fCommand Reference"), english::toString);
        List<String> russian = TestHost.run(() -> SERVER.click(8, false));
        assertTrue(russian.contains("Help menu: §6CoreProtectNeo §7— §fСправка по командам"), russian::toString);

        TestHost.run(() -> SERVER.click(53, false));
        // After closing, the open menu is the player's own inventory menu again.
        assertSame(SERVER.player("Help").inventoryMenu, SERVER.player("Help").containerMenu);
    }
}
