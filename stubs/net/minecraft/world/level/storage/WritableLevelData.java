// Stand-in for Minecraft's WritableLevelData: a level's clocks, the day time and the game time.
package net.minecraft.world.level.storage;

public class WritableLevelData {
    private long dayTime;
    private long gameTime;

    /** getDayTime */
    public long m_6792_() {
        return dayTime;
    }

    /** getGameTime */
    public long m_6793_() {
        return gameTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }
}
