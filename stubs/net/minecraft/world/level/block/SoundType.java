// Stand-in for Minecraft's SoundType: the block sounds garretia's blocks use, told apart by name.
package net.minecraft.world.level.block;

public final class SoundType {
    public static final SoundType f_56718_ = new SoundType("f_56718_");
    public static final SoundType f_56742_ = new SoundType("f_56742_");
    public static final SoundType f_56744_ = new SoundType("f_56744_");
    public static final SoundType f_56746_ = new SoundType("f_56746_");

    /**
     * Only a name; Minecraft's has volume, pitch and sounds.
     */
    private final String name;

    private SoundType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
