/*
 * Turns a duration such as "30m" or "1d12h" into milliseconds by summing every number-unit token
 * found in the trimmed input.
 */
package MelnoVik.coreprotectneo.rollback;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;

public final class RollbackTimeParser {
   /**
    * Case-insensitive, so "2H" is accepted. Tokens add up: "1h30m" gives 5,400,000 ms.
    */
   private static final Pattern TOKEN = Pattern.compile("(\\d+)([smhd])", Pattern.CASE_INSENSITIVE);

   private RollbackTimeParser() {
   }

   @Nullable
   public static Long parseToMillis(String input) {
      if (input != null && !input.isBlank()) {
         Matcher matcher = TOKEN.matcher(input.trim());
         long totalMs = 0L;
         boolean found = false;

         // find scans for tokens anywhere in the input, so characters between tokens are passed
         // over: "3h, 5m" sums to 11,100,000 ms.
         while (matcher.find()) {
            found = true;
            long value = Long.parseLong(matcher.group(1));
            totalMs += switch (matcher.group(2).toLowerCase()) {
               case "s" -> value * 1000L;
               case "m" -> value * 60000L;
               case "h" -> value * 3600000L;
               case "d" -> value * 86400000L;
               default -> 0L;
            };
         }

         // Null signals failure: blank input, no token found, or a total of zero such as "0s".
         return !found || totalMs <= 0L ? null : totalMs;
      } else {
         return null;
      }
   }
}
