/*
 * Entry point of the mod: it registers the common config and its load and reload handlers on the
 * mod bus, loads the "ru" language, and hooks three server lifecycle events on the game bus before
 * calling ModEventListeners.register(). The database is initialized while the server starts, tried
 * again once it has started if still not ready, and shut down when the server stops.
 */
package MelnoVik.coreprotectneo;

import MelnoVik.coreprotectneo.config.ModConfigEvents;
import MelnoVik.coreprotectneo.database.DatabaseManager;
import MelnoVik.coreprotectneo.lang.ModLang;
import MelnoVik.coreprotectneo.sable.SableObjectTracker;

import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

import org.slf4j.Logger;

@Mod(Coreprotectneo.MODID)
public class Coreprotectneo {

    public static final String MODID = "coreprotectneo";
    private static final Logger LOGGER = LogUtils.getLogger();

    public Coreprotectneo(IEventBus modEventBus, ModContainer modContainer) {
        LOGGER.info("CoreProtectNeo loaded");

        modContainer.registerConfig(ModConfig.Type.COMMON, MelnoVik.coreprotectneo.config.ModConfig.SPEC);
        modEventBus.addListener(ModConfigEvents::onLoad);
        modEventBus.addListener(ModConfigEvents::onReload);
        // Language is loaded at construction so messages exist early; onServerStarting later
        // reapplies the language chosen in config.
        ModLang.load("ru");
        NeoForge.EVENT_BUS.addListener(Coreprotectneo::onServerStarting);
        NeoForge.EVENT_BUS.addListener(Coreprotectneo::onServerStarted);
        NeoForge.EVENT_BUS.addListener(Coreprotectneo::onServerStopping);
        ModEventListeners.register();
    }

    private static void onServerStarting(ServerStartingEvent event) {
        // Config language is applied before database init, so any init messages use the configured
        // language.
        MelnoVik.coreprotectneo.config.ModConfig.applyLanguage();
        if (!DatabaseManager.getInstance().initialize(event.getServer())) {
            LOGGER.error("CoreProtectNeo: database init failed on ServerStarting");
        }
    }

    private static void onServerStarted(ServerStartedEvent event) {
        // Second chance for the database when the starting-phase init failed or did not leave it
        // ready.
        if (!DatabaseManager.getInstance().isReady()) {
            DatabaseManager.getInstance().initialize(event.getServer());
        }
        // The tracker is started whether or not the database became ready.
        SableObjectTracker.onServerStarted(event.getServer());
    }

    private static void onServerStopping(ServerStoppingEvent event) {
        DatabaseManager.getInstance().shutdown();
    }
}
