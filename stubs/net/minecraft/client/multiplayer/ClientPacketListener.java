// Stand-in for Minecraft's ClientPacketListener: the connection's registries and player list.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.RegistryAccess;

public class ClientPacketListener {
    private final RegistryAccess registryAccess;
    /** The players the server has listed, by UUID. */
    public final Map<UUID, PlayerInfo> playerInfoMap = new HashMap<>();

    public ClientPacketListener(RegistryAccess registryAccess) {
        this.registryAccess = registryAccess;
    }

    /** getPlayerInfo: the listed player, or null. */
    public PlayerInfo m_104949_(UUID id) {
        return playerInfoMap.get(id);
    }

    /** registryAccess. */
    public RegistryAccess m_105152_() {
        return registryAccess;
    }
}
