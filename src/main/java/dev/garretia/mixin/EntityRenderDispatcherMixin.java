/*
 * Redraws entities in GarreTia.SPACE that ClientFrames places in another frame, moving and turning
 * them into the viewer's frame. The head handler of render pushes a pose and records that it did
 * so on a stack, and the return handler pops the pose only when its own entry says it was pushed.
 * shouldRender is forced true for these entities.
 */
package dev.garretia.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.garretia.GarreTia;
import dev.garretia.body.Frame;
import dev.garretia.client.ClientFrames;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.joml.Quaternionf;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(EntityRenderDispatcher.class)
public abstract class EntityRenderDispatcherMixin {

    @Shadow public Camera f_114358_;

    /**
     * This is a stack rather than a single flag, so each render call, including one begun inside
     * another, pops its own entry.
     */
    @Unique
    private final Deque<Boolean> garretia$moved = new ArrayDeque<>();

    @Inject(method = "render", at = @At("HEAD"))
    private void garretia$toItsPlace(Entity entity, double x, double y, double z, float yaw, float partialTick,
                                    PoseStack pose, MultiBufferSource buffers, int light, CallbackInfo ci) {
        Frame other = null;
        Vec3 cam = null;
        // Outside GarreTia.SPACE, or while the shadowed camera is null, other stays null and the
        // entity is drawn unmoved.
        if (f_114358_ != null && entity.m_9236_().m_46472_() == GarreTia.SPACE) {
            cam = f_114358_.m_90583_();
            other = ClientFrames.other(entity, partialTick, cam.m_82520_(x, y, z));
        }
        // An entry is pushed for every call, moved or not, so the return handler has one to pop.
        garretia$moved.push(other != null);
        if (other == null) {
            return;
        }

        Frame mine = ClientFrames.mine(partialTick, cam);
        // The point passes through other's toPlanet and then mine's toReal, so it leaves the
        // entity's frame and enters the viewer's.
        Vec3 to = mine.toReal(other.toPlanet(cam.m_82520_(x, y, z))).m_82546_(cam);
        // The conjugate of mine's turn multiplied by other's turn gives the rotation left once the
        // viewer's own turn is undone.
        Quaterniond turn = new Quaterniond(mine.turn()).conjugate().mul(other.turn());

        // This push is undone by the pop in garretia$done.
        pose.m_85836_();
        pose.m_85837_(to.f_82479_, to.f_82480_, to.f_82481_);
        // The rotation is narrowed to float because the pose takes a Quaternionf.
        pose.m_252781_(new Quaternionf((float) turn.x, (float) turn.y, (float) turn.z, (float) turn.w));
        // Cancel the offset the renderer applies next, so the entity lands at the moved place.
        pose.m_85837_(-x, -y, -z);
    }

    @Inject(method = "render", at = @At("RETURN"))
    private void garretia$done(Entity entity, double x, double y, double z, float yaw, float partialTick,
                              PoseStack pose, MultiBufferSource buffers, int light, CallbackInfo ci) {
        if (!garretia$moved.isEmpty() && garretia$moved.pop()) {
            pose.m_85849_();
        }
    }

    @Inject(method = "shouldRender", at = @At("HEAD"), cancellable = true)
    private void garretia$inView(Entity entity, Frustum frustum,
                                double x, double y, double z, CallbackInfoReturnable<Boolean> cir) {
        if (entity.m_9236_().m_46472_() != GarreTia.SPACE) {
            return;
        }
        // An entity shown from another frame is always rendered, whatever the frustum says.
        if (ClientFrames.other(entity, Minecraft.m_91087_().m_91296_(), entity.m_20182_()) != null) {
            cir.setReturnValue(true);
        }
    }
}
