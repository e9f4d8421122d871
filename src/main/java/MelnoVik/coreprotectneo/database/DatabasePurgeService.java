/*
 * Deletes log rows older than a retention period and then compacts the database file. An hourly
 * tick check hands the work to the async pool. The stored last-purge time decides whether a full
 * purge interval has passed. The purge and the new timestamp commit together, and VACUUM runs
 * afterward as a second exclusive task.
 */
package MelnoVik.coreprotectneo.database;

import MelnoVik.coreprotectneo.config.ModConfig;

import com.mojang.logging.LogUtils;

import org.slf4j.Logger;

/**
 * Periodically deletes old rows and vacuums SQLite.
 */
public final class DatabasePurgeService {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String META_LAST_PURGE = "last_purge_ms";
    private static final long CHECK_INTERVAL_MS = 60L * 60L * 1000L; // once per hour
    private static final long DAY_MS = 24L * 60L * 60L * 1000L;

    /**
     * Starts at 0, so the first tick with the database ready and purging enabled runs a check.
     */
    private static long lastCheckMs;

    private DatabasePurgeService() {
    }

    public static void onServerTick() {
        if (!DatabaseManager.getInstance().isReady() || !ModConfig.PURGE_ENABLED.get()) {
            return;
        }

        long now = System.currentTimeMillis();
        if (now - lastCheckMs < CHECK_INTERVAL_MS) {
            return;
        }
        // Set before the async task starts, so a failed check is not retried until the next hour.
        lastCheckMs = now;

        DatabaseManager.getInstance().runAsync(() -> {
            try {
                maybePurge(now);
            } catch (Exception e) {
                LOGGER.error("CoreProtectNeo scheduled database purge failed", e);
            }
        });
    }

    private static void maybePurge(long now) throws Exception {
        var repository = DatabaseManager.getInstance().repository();
        long lastPurge = repository.getMetadataLong(META_LAST_PURGE, 0L);
        // With no stored time, this records now and returns, so the first purge comes one full
        // interval later.
        if (lastPurge <= 0L) {
            repository.setMetadataLong(META_LAST_PURGE, now);
            return;
        }

        // For example, an interval of 7 days gives 7 * 86,400,000 = 604,800,000 ms.
        long intervalMs = ModConfig.PURGE_INTERVAL_DAYS.get() * DAY_MS;
        if (now - lastPurge < intervalMs) {
            return;
        }

        long retentionMs = ModConfig.PURGE_RETENTION_DAYS.get() * DAY_MS;
        // For example, 30 days of retention puts the cutoff 2,592,000,000 ms before now.
        long cutoff = now - retentionMs;

        // A one-element array lets the lambda hand the purge counts back to this method.
        LogRepository.PurgeResult[] result = new LogRepository.PurgeResult[1];
        // Deleting rows and storing the new purge time share one transaction, so a failed purge
        // leaves the old time and is tried again on a later check.
        DatabaseManager.getInstance().runExclusive(connection -> {
            result[0] = repository.purgeOlderThan(connection, cutoff);
            repository.setMetadataLong(connection, META_LAST_PURGE, now);
        });

        // VACUUM runs as a separate exclusive task after the purge commits. SQLite refuses it
        // inside a transaction, so auto-commit is on while it runs.
        DatabaseManager.getInstance().runExclusive(connection -> {
            connection.raw().setAutoCommit(true);
            try {
                connection.execute("VACUUM");
            } finally {
                // Auto-commit is turned off again before runExclusive commits, because the rest of
                // DatabaseManager relies on manual commits.
                connection.raw().setAutoCommit(false);
            }
        });

        LOGGER.info(
                "CoreProtectNeo: purge complete (retention {} days). Removed: {} blocks, {} containers, {} inventory, {} snapshots, {} sable controls, {} sable objects (cutoff {})",
                ModConfig.PURGE_RETENTION_DAYS.get(),
                result[0].blocks(),
                result[0].containers(),
                result[0].playerInventory(),
                result[0].storageSnapshots(),
                result[0].sableControls(),
                result[0].sableObjects(),
                cutoff
        );
    }
}
