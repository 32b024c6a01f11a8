// Stand-in for Minecraft's Camera: where the view stands and looks, as the game sets it.
package net.minecraft.client;

import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class Camera {
    /** The camera's position. */
    public Vec3 position = Vec3.f_82478_;
    /** The unit vector the camera looks along. */
    public final Vector3f forwards = new Vector3f(0.0F, 0.0F, 1.0F);
    /** The unit vector up on the screen. */
    public final Vector3f up = new Vector3f(0.0F, 1.0F, 0.0F);
    /** The unit vector to the screen's left. */
    public final Vector3f left = new Vector3f(1.0F, 0.0F, 0.0F);
    /** Whether the camera has been set up for a frame yet. */
    public boolean initialized;
    /** The fluid the camera is in. */
    public FogType fluid = FogType.NONE;

    /** getFluidInCamera. */
    public FogType m_167685_() {
        // Returns the stored field, where the game works the fog type out from the fluid or powder
        // snow at the camera's position.
        return fluid;
    }

    /** getPosition. */
    public Vec3 m_90583_() {
        return position;
    }

    /** getLookVector. */
    public Vector3f m_253058_() {
        return forwards;
    }

    /** getUpVector. */
    public Vector3f m_253028_() {
        return up;
    }

    /** getLeftVector. */
    public Vector3f m_252775_() {
        return left;
    }

    /** isInitialized. */
    public boolean m_90593_() {
        return initialized;
    }
}
