// Stand-in for Minecraft's Player: profile, abilities and game mode as plain state.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Abilities abilities = new Abilities();
    /** The game mode, as a host sets it. */
    public boolean creative;
    public boolean spectator;

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(null, level);
        this.gameProfile = gameProfile;
        // When the profile has no id, Minecraft derives a UUID from the name; this stub does not.
        if (gameProfile != null && gameProfile.getId() != null) {
            m_20084_(gameProfile.getId());
        }
        // Minecraft puts the player one block higher, at pos's y + 1.
        m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, yRot, 0.0F);
    }

    public Player(Level level, GameProfile gameProfile) {
        this(level, BlockPos.f_121853_, 0.0F, gameProfile);
    }

    /** getGameProfile */
    public GameProfile m_36316_() {
        return gameProfile;
    }

    /** getAbilities */
    public Abilities m_150110_() {
        return abilities;
    }

    public Abilities getAbilities() {
        return m_150110_();
    }

    public boolean isCreative() {
        return creative;
    }

    /** isSpectator */
    public boolean m_5833_() {
        return spectator;
    }

    public boolean isSpectator() {
        return m_5833_();
    }
}
