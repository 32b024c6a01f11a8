/*
 * Bends DragonMineZ's fitted template structure for lookout templates. After evaluate returns,
 * LookoutPlacement.pin reworks the site plan using the build height. Before addPieces runs,
 * LookoutPlacement builds the pieces itself and the original method is cancelled. Structures whose
 * template isLookout rejects keep the original behavior in both steps.
 */
package dev.garretia.mixin;

import com.dragonminez.server.world.structure.fitted.FittedTemplateStructure;
import com.dragonminez.server.world.structure.fitted.HeightSampler;
import com.dragonminez.server.world.structure.fitted.SitePlan;

import dev.garretia.lookout.LookoutPlacement;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = FittedTemplateStructure.class, remap = false)
public abstract class LookoutPinMixin {

    @Inject(method = "evaluate", at = @At("RETURN"), cancellable = true)
    private void garretia$pinLookout(StructureTemplate template, int ground, Rotation rotation,
            HeightSampler sampler, ChunkPos chunk, int[][] samples, int maxBuildHeight,
            CallbackInfoReturnable<SitePlan> cir) {
        // A build height of Integer.MAX_VALUE leaves the evaluated plan exactly as it is, even for
        // a lookout.
        if (maxBuildHeight == Integer.MAX_VALUE) {
            return;
        }
        // The test uses the structure's own template, while pin receives the template argument
        // that was passed to evaluate.
        if (LookoutPlacement.isLookout(((FittedTemplateStructure) (Object) this).template())) {
            cir.setReturnValue(LookoutPlacement.pin(cir.getReturnValue(), template, maxBuildHeight));
        }
    }

    @Inject(method = "addPieces", at = @At("HEAD"), cancellable = true)
    private void garretia$lookoutPieces(StructurePiecesBuilder builder, StructureTemplateManager templates,
            SitePlan site, CallbackInfo ci) {
        if (!LookoutPlacement.isLookout(((FittedTemplateStructure) (Object) this).template())) {
            return;
        }
        LookoutPlacement.addPieces(builder, templates, site);
        // Cancelling after LookoutPlacement has added its pieces keeps the original method from
        // adding its own pieces as well.
        ci.cancel();
    }
}
