/*
 * Checks how commands are gated by permission. An operator's completion offers the admin commands.
 * A non-operator's rollback block and rollback area are refused, and its completion shows only
 * help, i and page. /co near is refused to a non-operator until the donate check passes, which the
 * test forces by editing the static set DonateManager reads.
 */
package MelnoVik.coreprotectneo;

import static MelnoVik.coreprotectneo.TestHost.SERVER;
import static MelnoVik.coreprotectneo.lang.ModLang.translate;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import MelnoVik.bloomismod.donate.DonateManager;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class PermissionTest {

    @Test
    void adminCommandsRefusePlayersWithoutPermissionLevelTwo() {
        TestHost.run(() -> SERVER.join("PermOp", true));
        // As an operator, PermOp sees near, rollback and sable under /co, and checkinventory under
        // /c.
        assertTrue(SERVER.complete("/co ").containsAll(List.of("near", "rollback", "sable")));
        assertTrue(SERVER.complete("/c").contains("checkinventory"));

        List<String> out = TestHost.run(() -> {
            SERVER.join("Perm", false);
            SERVER.teleport(1900.5, 65, 0.5);
            // Pitch 90 looks straight down from y 65, so rollback block would target the stone at
            // y 64.
            SERVER.look(0, 90);
            SERVER.place(1900, 64, 0, "stone");
            SERVER.command("/co rollback block 1s");
            SERVER.command("/co rollback area 5 1s");
        });
        // Neither "started" message may appear, because both rollbacks must be refused before any
        // work starts.
        assertFalse(out.stream().anyMatch(l -> l.contains(translate("message.coreprotectneo.rollback.block_started", "1s"))
                || l.contains(translate("message.coreprotectneo.rollback.area_started", 5, "1s"))), out::toString);
        assertEquals(List.of("help", "i", "page"), SERVER.complete("/co ").stream().sorted().toList());
        // The checkinventory root is hidden as well, so /c completes only to co.
        assertEquals(List.of("co"), SERVER.complete("/c"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void nearIsOpenToANonAdminOnlyWhenTheDonateCheckSaysYes() throws Exception {
        TestHost.run(() -> {
            SERVER.join("PermNear", false);
            SERVER.teleport(1950.5, 64, 0.5);
        });
        List<String> refused = TestHost.run(() -> SERVER.command("/co near 5"));
        assertFalse(refused.stream().anyMatch(l -> l.contains(translate("message.coreprotectneo.header.near", 5))), refused::toString);

        // The donate check is driven by the static set named PAID in DonateManager, reached
        // through reflection because it is not public.
        Field field = DonateManager.class.getDeclaredField("PAID");
        field.setAccessible(true);
        Set<UUID> paid = (Set<UUID>) field.get(null);
        UUID id = SERVER.player("PermNear").getUUID();
        paid.add(id);
        try {
            List<String> allowed = TestHost.run(() -> SERVER.command("/co near 5"));
            assertTrue(allowed.contains("PermNear chat: " + translate("message.coreprotectneo.header.near", 5)), allowed::toString);
        } finally {
            // The id is removed in finally so PermNear does not keep near access in later tests if
            // an assertion fails.
            paid.remove(id);
        }
    }
}
