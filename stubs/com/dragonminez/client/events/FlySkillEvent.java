// Stand-in for DragonMineZ's FlySkillEvent: holds the flight vector garretia reads and turns.
package com.dragonminez.client.events;

import net.minecraft.world.phys.Vec3;

public class FlySkillEvent {
    /** The direction and speed of flight, kept apart from the player's motion. */
    private static Vec3 flightVector = Vec3.f_82478_;
}
