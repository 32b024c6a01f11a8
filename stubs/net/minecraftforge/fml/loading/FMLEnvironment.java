// Stand-in for Forge's FMLEnvironment: the side the game runs as, set by the stand-in game.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;
    /**
     * Fixed false here, while Forge sets it from the launch environment.
     */
    public static final boolean production = false;
}
