// Stand-in for Minecraft's AbstractClientPlayer: a player as the client keeps it.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    public AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    /** getPlayerInfo: this player's entry in the connection's player list, or null. */
    protected PlayerInfo m_108558_() {
        // Looked up again on every call; the game's player keeps the first entry it finds.
        Minecraft mc = Minecraft.m_91087_();
        ClientPacketListener connection = mc == null ? null : mc.m_91403_();
        return connection == null ? null : connection.m_104949_(m_20148_());
    }
}
