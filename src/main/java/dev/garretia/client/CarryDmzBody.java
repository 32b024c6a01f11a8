/*
 * Copies the DMZ stats from one player object onto another, reviving the old player's capabilities
 * only long enough to read them; a missing capability on either side just logs which one lacked
 * it.
 */
package dev.garretia.client;

import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.stats.StatsProvider;

import dev.garretia.GarreTia;

import net.minecraft.world.entity.player.Player;

final class CarryDmzBody {

    private CarryDmzBody() {}

    /** Copies the DMZ stats from the old player object onto the new one. */
    static void carry(Player old, Player now) {
        // Lets the old player's capabilities be read even if they were invalidated; they are
        // invalidated again at the end.
        old.reviveCaps();
        StatsData from = StatsProvider.get(StatsCapability.INSTANCE, old).orElse(null);
        StatsData to = StatsProvider.get(StatsCapability.INSTANCE, now).orElse(null);
        if (from == null || to == null) {
            GarreTia.LOG.info("[garretia] DMZ body: no DMZ data on the {} player, nothing carried",
                from == null ? "old" : "new");
        } else {
            // Read before the copy, so the log reports the new player's own state and not the
            // copied one.
            boolean hadBody = to.getStatus().isHasCreatedCharacter();
            to.copyFrom(from);
            GarreTia.LOG.info("[garretia] DMZ body: the new player {}; carried from the old one",
                    hadBody ? "already had one" : "had none (vanilla skin until the server's full resync)");
        }
        old.invalidateCaps();
    }
}
