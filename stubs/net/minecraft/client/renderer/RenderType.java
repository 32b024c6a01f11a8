// Stand-in for Minecraft's RenderType: the block layers, told apart by identity; setting one up draws nothing.
package net.minecraft.client.renderer;

public class RenderType {
    private static final RenderType SOLID = new RenderType("solid");
    private static final RenderType CUTOUT_MIPPED = new RenderType("cutout_mipped");
    private static final RenderType CUTOUT = new RenderType("cutout");
    private static final RenderType TRANSLUCENT = new RenderType("translucent");

    private final String name;

    protected RenderType(String name) {
        this.name = name;
    }

    /** solid. */
    public static RenderType m_110451_() {
        return SOLID;
    }

    /** cutoutMipped. */
    public static RenderType m_110457_() {
        return CUTOUT_MIPPED;
    }

    /** cutout. */
    public static RenderType m_110463_() {
        return CUTOUT;
    }

    /** translucent. */
    public static RenderType m_110466_() {
        return TRANSLUCENT;
    }

    /** setupRenderState: nothing to set up where nothing renders. */
    public void m_110185_() {
    }

    /** clearRenderState. */
    public void m_110188_() {
    }

    /**
     * Only the layer's name, where the game's render type prints its full state as well.
     */
    @Override
    public String toString() {
        return name;
    }
}
