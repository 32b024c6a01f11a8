// Stand-in for Minecraft's DamageType: a kind of damage, named by its registry key.
package net.minecraft.world.damagesource;

public class DamageType {
    /**
     * Only the message id; Minecraft's record also holds scaling, exhaustion and effects.
     */
    private final String msgId;

    public DamageType(String msgId) {
        this.msgId = msgId;
    }

    @Override
    public String toString() {
        return msgId;
    }
}
