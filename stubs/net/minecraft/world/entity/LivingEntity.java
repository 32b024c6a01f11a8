// Stand-in for Minecraft's LivingEntity: body and head turns, attributes and sleep as plain state.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingEvent;

public class LivingEntity extends Entity {
    /** yBodyRot, yBodyRotO */
    public float f_20883_;
    public float f_20884_;
    /** yHeadRot, yHeadRotO */
    public float f_20885_;
    public float f_20886_;

    /** Its attributes; each is made, at the attribute's default, the first time it is asked for. */
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private BlockPos sleepingPos;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    /** tick, then Forge's living tick event. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        // Forge posts this event before the tick and skips the tick when it is cancelled; here it
        // comes after, and a cancel has no effect.
        MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this));
    }

    /** getAttribute */
    public AttributeInstance m_21051_(Attribute attribute) {
        // Minecraft gives null for an attribute the entity lacks, but this stub makes one for any
        // attribute.
        return attribute == null ? null : attributes.computeIfAbsent(attribute, AttributeInstance::new);
    }

    @Override
    public void m_5616_(float yHeadRot) {
        this.f_20885_ = yHeadRot;
    }

    @Override
    public float m_6080_() {
        return f_20885_;
    }

    /** isSleeping */
    public boolean m_5803_() {
        return sleepingPos != null;
    }

    public void startSleeping(BlockPos bed) {
        this.sleepingPos = bed;
    }

    public void stopSleeping() {
        this.sleepingPos = null;
    }
}
