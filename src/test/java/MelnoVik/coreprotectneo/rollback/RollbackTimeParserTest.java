/*
 * Checks that rollback times are sums of number-and-unit tokens, with units in any case and
 * surrounding spaces allowed. Null, blank, unit-less or zero-total input yields null.
 */
package MelnoVik.coreprotectneo.rollback;

import static MelnoVik.coreprotectneo.rollback.RollbackTimeParser.parseToMillis;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class RollbackTimeParserTest {

    @Test
    void tokensAddUpInAnyCase() {
        assertEquals(30_000L, parseToMillis("30s"));
        // 1h is 3,600,000 ms and 30m is 1,800,000 ms, for 5,400,000 ms in all.
        assertEquals(5_400_000L, parseToMillis("1h30m"));
        assertEquals(2 * 86_400_000L + 5_000L, parseToMillis(" 2D 5S "));
        assertEquals(7_200_000L, parseToMillis("2H"));
    }

    @Test
    void noTokenOrAZeroTotalIsRejected() {
        assertNull(parseToMillis(null));
        assertNull(parseToMillis(" "));
        assertNull(parseToMillis("abc"));
        // A number with no unit is not a token, so "5" is rejected.
        assertNull(parseToMillis("5"));
        assertNull(parseToMillis("0s"));
        // Tokens that parse but add up to zero are still rejected.
        assertNull(parseToMillis("0h0m"));
    }
}
