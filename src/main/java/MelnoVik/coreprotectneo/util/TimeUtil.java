/*
 * Turns an epoch-millisecond timestamp into a localized "ago" string, using the largest unit that
 * fits.
 */
package MelnoVik.coreprotectneo.util;

import MelnoVik.coreprotectneo.lang.ModLang;

/**
 * Human-readable relative time for inspect results.
 */
public final class TimeUtil {

    private TimeUtil() {
    }

    public static String formatTimeAgo(long eventTimeMs) {
        long nowMs = System.currentTimeMillis();
        // Timestamps in the future clamp to 0 seconds. Each unit is truncated by integer division:
        // 7199 s gives 119 min and then 1 hour, and 90000 s gives 25 hours and then 1 day.
        long seconds = Math.max(0L, (nowMs - eventTimeMs) / 1000L);

        if (seconds < 60L) {
            return ModLang.translate("message.coreprotectneo.time.ago_seconds", seconds);
        }

        long minutes = seconds / 60L;
        if (minutes < 60L) {
            return ModLang.translate("message.coreprotectneo.time.ago_minutes", minutes);
        }

        long hours = minutes / 60L;
        if (hours < 24L) {
            return ModLang.translate("message.coreprotectneo.time.ago_hours", hours);
        }

        long days = hours / 24L;
        return ModLang.translate("message.coreprotectneo.time.ago_days", days);
    }
}
