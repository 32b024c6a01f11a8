// Stand-in for Minecraft's ClientChunkCache: the client level's chunks, as its level holds them.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;

public class ClientChunkCache {
    private final ClientLevel level;

    public ClientChunkCache(ClientLevel level) {
        this.level = level;
    }

    /** getChunk: the loaded chunk there, or null; the client makes none (the stand-in level reads no status). */
    public LevelChunk m_62227_(int x, int z, boolean create) {
        ChunkAccess chunk = level.m_6522_(x, z, null, false);
        // Null whenever nothing is loaded, even with create true; the game's cache gives an empty
        // chunk then.
        return chunk instanceof LevelChunk loaded ? loaded : null;
    }

    /** hasChunk: whether the chunk there is loaded. */
    public boolean m_5563_(int x, int z) {
        return m_62227_(x, z, false) != null;
    }
}
