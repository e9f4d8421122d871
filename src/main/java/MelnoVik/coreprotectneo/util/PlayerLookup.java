/*
 * Resolves a player name either to an online player or to a UUID stored in the database.
 */
package MelnoVik.coreprotectneo.util;

import MelnoVik.coreprotectneo.database.DatabaseManager;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Resolves player names to online players or database records.
 */
public final class PlayerLookup {

    private PlayerLookup() {
    }

    /**
     * Tries the exact name lookup first, then a case-insensitive scan. The first match in
     * player-list order is returned.
     */
    public static Optional<ServerPlayer> findOnline(MinecraftServer server, String name) {
        ServerPlayer exact = server.getPlayerList().getPlayerByName(name);
        if (exact != null) {
            return Optional.of(exact);
        }
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.getGameProfile().getName().equalsIgnoreCase(name)) {
                return Optional.of(player);
            }
        }
        return Optional.empty();
    }

    /**
     * Returns empty when the database is not ready or the lookup throws, so an empty result can
     * mean either an unknown name or a failure.
     */
    public static Optional<UUID> findUuid(String name) {
        if (!DatabaseManager.getInstance().isReady()) {
            return Optional.empty();
        }
        try {
            return DatabaseManager.getInstance().repository().findUserUuidByName(name);
        } catch (Exception e) {
            return Optional.empty();
        }
    }
}
