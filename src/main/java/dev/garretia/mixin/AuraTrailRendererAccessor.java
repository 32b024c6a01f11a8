/*
 * Static accessor for the renderer's static TRAILS map, whose values are typed only as Object.
 */
package dev.garretia.mixin;

import com.dragonminez.client.render.effects.AuraTrailRenderer;

import java.util.Map;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = AuraTrailRenderer.class, remap = false)
public interface AuraTrailRendererAccessor {
    @Accessor("TRAILS")
    static Map<Integer, Object> garretia$trails() {
        // Mixin replaces this body when the accessor is applied.
        throw new AssertionError();
    }
}
