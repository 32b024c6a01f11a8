/*
 * Mixin accessor interface applied to StructureTemplate; casting a template to it gives read
 * access to its private palettes list.
 */
package dev.garretia.mixin;

import java.util.List;

import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the palettes a structure template has loaded. */
@Mixin(StructureTemplate.class)
public interface TemplatePalettesAccessor {
    @Accessor("palettes")
    List<StructureTemplate.Palette> garretia$palettes();
}
