package dev.garretia.client;

import net.minecraft.client.Minecraft;

/**
 * The shadow's permission, asked in one place: the option on, a level loaded, and our clouds
 * active.
 */
public final class CloudShadows {

    private CloudShadows() {}

    public static boolean on(Minecraft mc) {
        // All three must hold, so clouds off or a shader pack in use also removes the shadow.
        return ClientOptions.cloudShadows()
                && mc.f_91073_ != null
                && ClimbClouds.active();
    }
}
