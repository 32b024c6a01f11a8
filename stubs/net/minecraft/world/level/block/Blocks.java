// Stand-in for Minecraft's Blocks: the block constants garretia names, each its own Block.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    /** AIR */
    public static final Block f_50016_ = new Block(BlockBehaviour.Properties.m_284310_().air());
    /** LIGHT: fills space without blocking movement. */
    public static final Block f_152480_ = new Block(BlockBehaviour.Properties.m_284310_().noCollission());
    /** BEDROCK */
    public static final Block f_50752_ = solid();
    /** DIRT */
    public static final Block f_50493_ = solid();
    /** GRASS_BLOCK */
    public static final Block f_50440_ = solid();
    public static final Block f_50128_ = solid();
    public static final Block f_50180_ = solid();
    public static final Block f_50181_ = solid();
    public static final Block f_50182_ = solid();
    public static final Block f_50283_ = solid();
    public static final Block f_50454_ = solid();
    public static final Block f_50571_ = solid();
    public static final Block f_50677_ = solid();
    public static final Block f_50678_ = solid();

    private Blocks() {
    }

    /**
     * Every block here has default settings and differs only by identity; Minecraft's carry their
     * own strength, sound and colour.
     */
    private static Block solid() {
        return new Block(BlockBehaviour.Properties.m_284310_());
    }
}
