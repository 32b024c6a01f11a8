// Stand-in for Minecraft's EntityRenderDispatcher: the camera entities are seen from; draws nothing.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.world.entity.Entity;

public class EntityRenderDispatcher {
    /** The camera, once a frame has set it. */
    public Camera f_114358_;

    /** Whether the entity is to be drawn: nothing is culled where nothing renders. */
    public <E extends Entity> boolean shouldRender(E entity, Frustum frustum, double camX, double camY, double camZ) {
        // Always true, where the game asks the entity's renderer, which checks distance and the
        // frustum.
        return true;
    }

    /** Draws the entity at the offset from the camera: nothing is drawn here. */
    public <E extends Entity> void render(E entity, double x, double y, double z, float yaw, float partialTick,
                                          PoseStack pose, MultiBufferSource buffers, int light) {
    }
}
