// Stand-in for DragonMineZ's StatsCapability: the key its stats are attached to players under.
package com.dragonminez.common.stats;

public final class StatsCapability {
    public static final StatsCapability INSTANCE = new StatsCapability();

    private StatsCapability() {
    }
}
