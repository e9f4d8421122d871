// Stand-in for bloomismod's DonateManager (the bloomismod mod is not available here).
package MelnoVik.bloomismod.donate;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.server.level.ServerPlayer;

/** A donation (purchase) check; nobody here has paid, and only a test may add one by reflection. */
public final class DonateManager {
    private static final Set<UUID> PAID = ConcurrentHashMap.newKeySet();

    private DonateManager() {
    }

    public static boolean canUseCoNear(ServerPlayer player) {
        return PAID.contains(player.getUUID());
    }
}
