// Stand-in for Minecraft's MapColor: the map colours garretia gives its blocks, told apart by id.
package net.minecraft.world.level.material;

/**
 * Keeps only an id; Minecraft's MapColor also holds an RGB colour.
 */
public final class MapColor {
    public static final MapColor f_283779_ = new MapColor(1);
    public static final MapColor f_283811_ = new MapColor(2);
    public static final MapColor f_283818_ = new MapColor(3);
    public static final MapColor f_283828_ = new MapColor(4);
    public static final MapColor f_283875_ = new MapColor(5);
    public static final MapColor f_283927_ = new MapColor(6);
    public static final MapColor f_283942_ = new MapColor(7);
    public static final MapColor f_283947_ = new MapColor(8);

    private final int id;

    private MapColor(int id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "MapColor" + id;
    }
}
