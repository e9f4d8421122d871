/*
 * Plays short feedback sounds that only the given player hears, for toggling inspect mode and for
 * a finished rollback.
 */
package MelnoVik.coreprotectneo.util;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * Short UI sound feedback for player-facing actions.
 */
public final class ModSounds {

    private ModSounds() {
    }

    public static void playInspectToggle(ServerPlayer player, boolean enabled) {
        // Both toggle states use the same volume but different pitch: 1.35 when enabling and 0.85
        // when disabling, so on and off sound distinct.
        player.playNotifySound(
                SoundEvents.UI_BUTTON_CLICK.value(),
                SoundSource.PLAYERS,
                0.55F,
                enabled ? 1.35F : 0.85F);
    }

    public static void playRollbackSuccess(ServerPlayer player) {
        player.playNotifySound(
                SoundEvents.NOTE_BLOCK_PLING.value(),
                SoundSource.PLAYERS,
                0.65F,
                1.15F);
    }
}
