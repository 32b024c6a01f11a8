// Stand-in for DragonMineZ's StatsProvider: looks up the stats attached to a player.
package com.dragonminez.common.stats;

import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.world.entity.player.Player;

public final class StatsProvider {
    private static final Map<Player, StatsData> ATTACHED = new WeakHashMap<>();

    private StatsProvider() {
    }

    /** The player's stats under this capability: every player has them, as DragonMineZ attaches them to each. */
    public static synchronized Optional<StatsData> get(StatsCapability capability, Player player) {
        return Optional.of(ATTACHED.computeIfAbsent(player, p -> new StatsData()));
    }
}
