// Stand-in for Forge's LivingFallEvent: a living entity lands; handlers may change the fall distance.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;

public class LivingFallEvent extends LivingEvent {
    private float distance;

    /**
     * There is no damage multiplier here, unlike Forge's getDamageMultiplier.
     */
    public LivingFallEvent(LivingEntity entity, float distance) {
        super(entity);
        this.distance = distance;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }
}
