// Stand-in for DragonMineZ's AuraTrailRenderer: the aura trails kept per entity id.
package com.dragonminez.client.render.effects;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.phys.Vec3;

public class AuraTrailRenderer {
    private static final Map<Integer, Trail> TRAILS = new HashMap<>();

    /** One entity's trail: its recent points, newest first. */
    private static class Trail {
        private final Deque<Vec3> points = new ArrayDeque<>();
    }
}
