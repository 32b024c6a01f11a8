// Stand-in for Minecraft's LevelResource: a named place inside a world's save folder.
package net.minecraft.world.level.storage;

public class LevelResource {
    /** The save folder itself. */
    public static final LevelResource ROOT = new LevelResource(".");

    private final String id;

    public LevelResource(String id) {
        this.id = id;
    }

    /** getId: the path inside the save folder. */
    public String m_78187_() {
        return id;
    }

    @Override
    public String toString() {
        return "/" + id;
    }
}
