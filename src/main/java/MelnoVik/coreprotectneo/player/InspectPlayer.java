/*
 * Contract that NearService checks with instanceof before any lookup: an inspect toggle, stored
 * lookup pages, and a per-position, per-tick skip check.
 */
package MelnoVik.coreprotectneo.player;

import MelnoVik.coreprotectneo.command.page.LookupPage;

import java.util.List;

import net.minecraft.core.BlockPos;

public interface InspectPlayer {
    boolean coreprotectneo$isInspecting();

    void coreprotectneo$setInspecting(boolean inspecting);

    List<LookupPage> coreprotectneo$getLookupPages();

    void coreprotectneo$setLookupPages(List<LookupPage> lookupPages);

    boolean coreprotectneo$shouldSkipInspect(BlockPos pos, long gameTime);
}
