package dev.garretia.client;

import com.mojang.authlib.GameProfile;

import dev.garretia.network.AcrossS2C;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.world.entity.Entity;

/**
 * Draws a stand-in for a player reported across a switch, until their real
 * body shows up in this level or they fall silent.
 */
public final class AcrossTheSwitch {

    /** Ticks of silence after which the stand-in is removed. */
    private static final int PATIENCE = 10;

    /** A client-side copy of a player, drawn with their skin but under its own UUID. */
    private static final class StandIn extends RemotePlayer {

        private final UUID whose;
        /** How long this stand-in has gone without an update, in ticks. */
        int silent;

        StandIn(ClientLevel level, GameProfile profile) {
            super(level, profile);
            this.whose = profile.getId();
            m_20084_(UUID.randomUUID()); // not them: theirs is kept above
        }

        /** The player info is looked up by the real player's UUID, not the stand-in's. */
        @Override
        @Nullable
        protected PlayerInfo m_108558_() {
            var connection = Minecraft.m_91087_().m_91403_();
            return connection == null ? null : connection.m_104949_(whose);
        }
    }

    // Negative and counting down, so these ids stay clear of the server's.
    private static int lastId = -1_000_000;

    private static final Map<UUID, StandIn> HERE = new HashMap<>();
    /** The last player object seen for each UUID, to copy DMZ data from. */
    private static final Map<UUID, AbstractClientPlayer> LAST_SEEN = new HashMap<>();

    private AcrossTheSwitch() {}

    /** A player was reported at a place in this level without their real body being here. */
    public static void receive(AcrossS2C message) {
        var mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.m_91403_() == null) return;
        if (mc.f_91073_.m_46003_(message.player()) != null) return; // their real body is here already
        var who = mc.m_91403_().m_104949_(message.player());
        if (who == null) return;

        var stand = HERE.get(message.player());
        if (stand == null || stand.m_9236_() != mc.f_91073_ || stand.m_213877_()) {
            stand = new StandIn(mc.f_91073_, who.m_105312_());
            stand.m_20234_(lastId--);
            stand.m_19890_(message.pos().f_82479_, message.pos().f_82480_, message.pos().f_82481_, message.yaw(), message.pitch());
            stand.m_5616_(message.headYaw());
            var prev = LAST_SEEN.get(message.player());
            // DMZ data comes from the last real player object seen for them, if one was ever seen.
            if (prev != null) CarryDmzBody.carry(prev, stand);
            mc.f_91073_.m_104630_(stand.m_19879_(), stand);
            HERE.put(message.player(), stand);
        }
        stand.silent = 0;
        stand.m_6453_(message.pos().f_82479_, message.pos().f_82480_, message.pos().f_82481_,
                message.yaw(), message.pitch(), 3, true);
        stand.m_6541_(message.headYaw(), 3);
    }

    /**
     * End of a tick: drop stand-ins whose player came back, who left this
     * level or who fell silent, and remember every other player seen.
     */
    static void tick(Minecraft mc) {
        if (mc.f_91073_ == null) return;

        // The iterator's remove is used, so the map is not changed behind the loop.
        Iterator<StandIn> iterator = HERE.values().iterator();
        while (iterator.hasNext()) {
            var stand = iterator.next();
            boolean back = mc.f_91073_.m_46003_(stand.whose) != null;
            if (stand.m_9236_() != mc.f_91073_ || back || ++stand.silent > PATIENCE) {
                if (stand.m_9236_() == mc.f_91073_) mc.f_91073_.m_171642_(stand.m_19879_(), Entity.RemovalReason.DISCARDED);
                iterator.remove();
            }
        }

        for (var player : mc.f_91073_.m_6907_()) {
            if (player == mc.f_91074_ || player instanceof StandIn) continue;
            // Entries are overwritten each tick and outlive the player's presence until clear.
            LAST_SEEN.put(player.m_20148_(), player);
        }
    }

    /** Forgets every stand-in and every player seen. */
    static void clear() {
        HERE.clear();
        LAST_SEEN.clear();
    }
}
