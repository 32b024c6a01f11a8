// Stand-in for Minecraft's ServerPlayer: a player on the server, with its server, connection and game mode.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    /** server, under both of garretia's names. */
    public final MinecraftServer f_8924_;
    public final MinecraftServer server;
    /** connection */
    public ServerGamePacketListenerImpl f_8906_;
    /** gameMode: the player's item and block use, as its connection runs it. */
    public final ServerPlayerGameMode f_8941_ = new ServerPlayerGameMode();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, BlockPos.f_121853_, 0.0F, profile);
        this.f_8924_ = server;
        this.server = server;
        this.f_8906_ = new ServerGamePacketListenerImpl(this);
    }

    /** Moves it into the level (leaving the one it was in) at the place and turn given. */
    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        // Into another level only the entity lists and position change; Minecraft's also sends the
        // client the packets for the new level.
        stopRiding();
        if (m_9236_() != level) {
            if (m_9236_() instanceof ServerLevel from) {
                from.removeEntity(this);
            }
            level.m_7967_(this);
        }
        m_7678_(x, y, z, yRot, xRot);
    }

    /** The player's tick, as its connection runs it. */
    public void doTick() {
        m_8119_();
    }

    /** Sends the abilities to the client; here there is no client to tell. */
    public void onUpdateAbilities() {
    }
}
