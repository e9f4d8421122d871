/*
 * Opens the help menu for the player and always reports success with result 1.
 */
package MelnoVik.coreprotectneo.command;

import MelnoVik.coreprotectneo.inventory.HelpMenu;

import net.minecraft.server.level.ServerPlayer;

public final class HelpService {

    private HelpService() {
    }

    public static int run(ServerPlayer player) {
        HelpMenu.open(player);
        return 1;
    }
}
