// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection, here only its teleport.
package net.minecraft.server.network;

import java.util.Set;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.RelativeMovement;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    /**
     * teleport: the player is at the given place and turn on the server at once; the flags only
     * say which parts the client gets as changes from where it is.
     */
    public void m_9780_(double x, double y, double z, float yRot, float xRot, Set<RelativeMovement> relative) {
        // No packet is sent and no client reply awaited, unlike Minecraft's.
        player.m_19890_(x, y, z, yRot, xRot);
    }
}
