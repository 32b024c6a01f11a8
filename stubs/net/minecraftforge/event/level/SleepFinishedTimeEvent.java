// Stand-in for Forge's SleepFinishedTimeEvent: everyone slept; handlers choose the new day time.
package net.minecraftforge.event.level;

import net.minecraft.server.level.ServerLevel;

public class SleepFinishedTimeEvent extends LevelEvent {
    private long newTime;

    public SleepFinishedTimeEvent(ServerLevel level, long newTime) {
        super(level);
        this.newTime = newTime;
    }

    /** The day time the level wakes at. */
    public long getNewTime() {
        return newTime;
    }

    /** Sets the day time the level wakes at (a world time, not a number of ticks to add). */
    public void setTimeAddition(long newTime) {
        // Accepts any time, while Forge's returns a boolean and refuses a time below the event's
        // minimum.
        this.newTime = newTime;
    }
}
