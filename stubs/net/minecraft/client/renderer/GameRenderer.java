// Stand-in for Minecraft's GameRenderer: the main camera and the core shaders, as the game sets them.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer {
    /** The core shaders; null until the game loads them, and nothing renders here. */
    public static ShaderInstance positionShader;
    public static ShaderInstance positionColorShader;
    public static ShaderInstance positionTexShader;
    public static ShaderInstance positionTexColorShader;

    /** The camera the world is seen through. */
    public final Camera mainCamera = new Camera();

    /** getMainCamera. */
    public Camera m_109153_() {
        return mainCamera;
    }

    /** getPositionShader. */
    public static ShaderInstance m_172808_() {
        return positionShader;
    }

    /** getPositionColorShader. */
    public static ShaderInstance m_172811_() {
        return positionColorShader;
    }

    /** getPositionTexShader. */
    public static ShaderInstance m_172817_() {
        return positionTexShader;
    }

    /** getPositionTexColorShader. */
    public static ShaderInstance m_172820_() {
        return positionTexColorShader;
    }
}
