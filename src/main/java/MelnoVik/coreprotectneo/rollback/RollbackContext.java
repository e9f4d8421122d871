package MelnoVik.coreprotectneo.rollback;

/**
 * Set on the server thread while a rollback writes to the world, so that loggers and trackers
 * skip the rollback's own changes.
 */
public final class RollbackContext {
    private static boolean active;

    private RollbackContext() {
    }

    public static void enable() {
        active = true;
    }

    public static void disable() {
        active = false;
    }

    public static boolean isActive() {
        return active;
    }
}
