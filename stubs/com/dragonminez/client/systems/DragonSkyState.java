// Stand-in for DragonMineZ's DragonSkyState: how dark the dragon's summoning has made the sky.
package com.dragonminez.client.systems;

public final class DragonSkyState {
    /** 0 for a normal sky, 1 for fully darkened. */
    public static volatile float darkness;

    private DragonSkyState() {
    }

    public static float darkness(float partialTick) {
        return darkness;
    }
}
