package MelnoVik.coreprotectneo.integration;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;

/**
 * Asks bloomismod's DonateManager whether a player may use /co near, when that mod is loaded.
 */
public final class BloomisDonateBridge {
    private BloomisDonateBridge() {
    }

    public static boolean canUseCoNear(ServerPlayer player) {
        // Without the mod nobody is granted /co near here, and the DonateManager class is never
        // looked up.
        if (!ModList.get().isLoaded("bloomismod")) {
            return false;
        }
        try {
            Class<?> manager = Class.forName("MelnoVik.bloomismod.donate.DonateManager");
            // Any reflection failure, such as a missing class or method, falls through to false
            // below.
            return (Boolean) manager.getMethod("canUseCoNear", ServerPlayer.class).invoke(null, player);
        } catch (ReflectiveOperationException ignored) {
            return false;
        }
    }
}
