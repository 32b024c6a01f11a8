// Stand-in for Forge's LevelEvent: an event about one level, e.g. its Load or the spawner's PotentialSpawns.
package net.minecraftforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Event;

public class LevelEvent extends Event {
    private final Level level;

    public LevelEvent(Level level) {
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    public static class Load extends LevelEvent {
        public Load(Level level) {
            super(level);
        }
    }

    /** What may spawn at a spot, asked by the spawner. */
    public static class PotentialSpawns extends LevelEvent {
        private final BlockPos pos;

        /**
         * Forge's also carries the mob category and the spawner list, which this stub lacks.
         */
        public PotentialSpawns(Level level, BlockPos pos) {
            super(level);
            this.pos = pos;
        }

        public BlockPos getPos() {
            return pos;
        }
    }
}
