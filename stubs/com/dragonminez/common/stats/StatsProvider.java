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

    /** Attaches stats to a player, as DragonMineZ does when the player is created. */
    public static synchronized void attach(Player player, StatsData data) {
        ATTACHED.put(player, data);
    }

    /** The player's stats under this capability, or empty when none are attached. */
    public static synchronized Optional<StatsData> get(StatsCapability capability, Player player) {
        return Optional.ofNullable(ATTACHED.get(player));
    }
}
