/*
 * Static getter and setter for the fly event's static flightVector field, told apart by their
 * parameters; Mixin fills in both bodies.
 */
package dev.garretia.mixin;

import com.dragonminez.client.events.FlySkillEvent;

import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = FlySkillEvent.class, remap = false)
public interface FlySkillEventAccessor {

    @Accessor("flightVector")
    static Vec3 garretia$flightVector() {
        // This line is reached only if the accessor was not applied.
        throw new AssertionError();
    }

    @Accessor("flightVector")
    static void garretia$flightVector(Vec3 vector) {
        throw new AssertionError();
    }
}
