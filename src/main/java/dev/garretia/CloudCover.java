package dev.garretia;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.world.level.Level;

/**
 * The one rule for where it rains, on client and server. The client's cloud field is reached
 * through a supplier that answers null until {@link #setClientField(Supplier)} sets it.
 */
public final class CloudCover {
    /**
     * Starts as a supplier of null, so client calls before setClientField rain everywhere instead
     * of failing.
     */
    private static Supplier<CloudField> clientField = () -> null;

    private CloudCover() {
    }

    public static void setClientField(Supplier<CloudField> field) {
        clientField = field;
    }

    /** The weather rule: the cloud field's say-so in the overworld, always rain anywhere else. */
    public static boolean rainsAt(Level level, int x, int z) {
        boolean overworld = level.m_46472_() == Level.f_46428_;
        if (!overworld) return true;

        // Each side asks its own field; a null from either means rain everywhere.
        CloudField field = level.m_5776_() ? clientField.get() : ServerSpaceState.cloudField();
        return rainsAt(true, field, x, z, level.m_46467_(), level.f_46438_);
    }

    /** Rains wherever there is no field to ask; otherwise only under the cloud. */
    static boolean rainsAt(boolean overworld, @Nullable CloudField field, int x, int z, long gameTime,
                           float rainStrength) {
        if (!overworld || field == null) return true;
        // The half-block offset samples the block's centre, not its corner.
        return field.overhead(x + 0.5, z + 0.5, gameTime, rainStrength);
    }
}
