/*
 * Makes Distant Horizons' GL state save read the polygon mode into a buffer of two ints, because
 * that query writes a front value and a back value. Every other integer query goes through to the
 * service unchanged.
 */
package dev.garretia.mixin;

import com.seibel.distanthorizons.common.render.openGl.glObject.GLState;
import com.seibel.distanthorizons.lwjgl.ILWJGLService;

import dev.garretia.GarreTia;

import java.nio.IntBuffer;

import org.lwjgl.opengl.GL11C;
import org.lwjgl.system.MemoryStack;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = GLState.class, remap = false)
public abstract class DhPolygonModeMixin {

    /**
     * Static, so the notice is logged once per run across all GLState instances.
     */
    private static boolean garretia$logged;

    @Redirect(method = "saveState",
            at = @At(value = "INVOKE", target = "Lcom/seibel/distanthorizons/lwjgl/ILWJGLService;glGetInteger(I)I"),
            remap = false)
    private int garretia$polygonModeWithRoomForTwo(ILWJGLService service, int pname) {
        if (pname != GL11C.GL_POLYGON_MODE) {
            return service.glGetInteger(pname);
        }
        if (!garretia$logged) {
            garretia$logged = true;
            GarreTia.LOG.info("[garretia] Distant Horizons' polygon-mode read given room for two values (macOS writes two)");
        }
        // The stack frame is freed when the try block closes, and only the first of the two
        // written values is returned.
        try (MemoryStack stack = MemoryStack.stackPush()) {
            IntBuffer modes = stack.mallocInt(2);
            GL11C.glGetIntegerv(GL11C.GL_POLYGON_MODE, modes);
            return modes.get(0);
        }
    }
}
