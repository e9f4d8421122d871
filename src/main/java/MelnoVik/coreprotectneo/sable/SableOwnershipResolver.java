/*
 * Guesses which player built a Sable physics object by voting over the block log. Sampled blocks
 * are looked up at their world positions, and each one whose history holds a matching placement
 * adds a vote for that placer. The name with the most votes is returned. The result is "?" when
 * there are no votes, the database is not ready or the block list is empty.
 */
package MelnoVik.coreprotectneo.sable;

import MelnoVik.coreprotectneo.database.DatabaseManager;
import MelnoVik.coreprotectneo.integration.SableBridge;
import MelnoVik.coreprotectneo.model.BlockAction;
import MelnoVik.coreprotectneo.model.history.BlockLogEntry;
import MelnoVik.coreprotectneo.util.RegistryUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SableOwnershipResolver {
   private static final int MAX_SAMPLES = 400;

   private SableOwnershipResolver() {
   }

   /**
    * matchedBlocks is the winner's vote count, and sampledBlocks counts every block visited,
    * including those whose lookup threw.
    */
   public record OwnerResult(String playerName, int matchedBlocks, int sampledBlocks) {
   }

   public static OwnerResult resolvePrimaryOwner(String levelName, List<SableBridge.BlockSample> blocks) {
      if (DatabaseManager.getInstance().isReady() && !blocks.isEmpty()) {
         Map<String, Integer> votes = new HashMap<>();
         // Spreads at most 400 samples over the list. With 1000 blocks the step is 2, so indices
         // 0, 2, … up to 798 are visited before the cap stops the loop; with 300 blocks the step
         // is 1 and all of them are sampled.
         int step = Math.max(1, blocks.size() / MAX_SAMPLES);
         int sampled = 0;

         for (int i = 0; i < blocks.size() && sampled < MAX_SAMPLES; i += step) {
            SableBridge.BlockSample sample = blocks.get(i);
            sampled++;

            try {
               String materialId = RegistryUtil.blockId(sample.state());
               // Coordinates are floored rather than truncated, so a sample at x = -0.5 is read
               // from block -1.
               List<BlockLogEntry> history = DatabaseManager.getInstance()
                  .repository()
                  .getBlockHistory(levelName, (int)Math.floor(sample.globalPos().x), (int)Math.floor(sample.globalPos().y), (int)Math.floor(sample.globalPos().z));
               // the first matching placement of this block votes for its placer
               for (BlockLogEntry entry : history) {
                  if (entry.action() == BlockAction.PLACE && entry.materialId().equals(materialId)) {
                     votes.merge(entry.playerName(), 1, Integer::sum);
                     break;
                  }
               }
            } catch (Exception ignored) {
               // samples whose history cannot be read are skipped
            }
         }

         if (votes.isEmpty()) {
            return new OwnerResult("?", 0, sampled);
         } else {
            String best = "?";
            int bestCount = 0;

            for (Map.Entry<String, Integer> entry : votes.entrySet()) {
               // Strict greater-than keeps the first name reached on a tie, and HashMap iteration
               // order decides which name that is.
               if (entry.getValue() > bestCount) {
                  bestCount = entry.getValue();
                  best = entry.getKey();
               }
            }

            return new OwnerResult(best, bestCount, sampled);
         }
      } else {
         return new OwnerResult("?", 0, 0);
      }
   }
}
