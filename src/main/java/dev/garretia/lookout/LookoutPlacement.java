package dev.garretia.lookout;

import com.dragonminez.server.world.structure.fitted.FittedTemplatePiece;
import com.dragonminez.server.world.structure.fitted.SitePlan;

import dev.garretia.GarreTia;
import dev.garretia.mixin.TemplatePalettesAccessor;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/** Pins Kami's Lookout to the top of the build height and adds its pieces. */
public final class LookoutPlacement {

    public static final ResourceLocation LOOKOUT = new ResourceLocation("dragonminez", "kamilookout");

    /** Highest non-air block per template, cached. */
    private static final Map<StructureTemplate, Integer> HIGHEST =
            Collections.synchronizedMap(new WeakHashMap<>());

    private LookoutPlacement() {
    }

    public static boolean isLookout(ResourceLocation template) {
        return LOOKOUT.equals(template);
    }

    /** Moves the plan so the template's highest block sits at the top of the build height; keeps everything else. */
    public static SitePlan pin(SitePlan site, StructureTemplate template, int maxBuildHeight) {
        // Example: build height 320 and highest block 200 give origin y 119, so the block sits at
        // 319.
        int y = LookoutShaft.pinnedOriginY(maxBuildHeight, highestBlock(template));
        // The template box moves by the same dy, so the box and the origin stay aligned. Every
        // other field is copied unchanged.
        int dy = y - site.origin().m_123342_();
        return new SitePlan(site.rotation(), site.origin().m_175288_(y), site.center(),
                site.templateBox().m_71045_(0, dy, 0), site.groundLevel(), site.skirt(),
                site.deviation(), site.water(), site.sampleX(), site.sampleZ(), site.sampleTop());
    }

    public static void addPieces(StructurePiecesBuilder pieces, StructureTemplateManager templates,
                                 SitePlan site) {
        pieces.m_142679_(new FittedTemplatePiece(templates, LOOKOUT, site.origin(), site.rotation()));
        LookoutShaftPiece shaft = new LookoutShaftPiece(site.origin(), site.rotation());
        pieces.m_142679_(shaft);
        GarreTia.LOG.info("[garretia] Kami's Lookout pinned: origin y {}, highest block y {}, shaft column {} {}",
                site.origin().m_123342_(), site.origin().m_123342_() + highestBlock(templates.m_230359_(LOOKOUT)),
                shaft.pillar().m_123341_(), shaft.pillar().m_123343_());
    }

    /** Local Y of the highest non-air block in the template's first palette, or -1 if there is none. */
    public static int highestBlock(StructureTemplate template) {
        return HIGHEST.computeIfAbsent(template, t -> {
            int top = -1;
            // Only the first palette is scanned, so blocks that appear only in other palettes do
            // not count.
            for (StructureTemplate.StructureBlockInfo info : ((TemplatePalettesAccessor) t).garretia$palettes()
                    .get(0).m_74652_()) {
                // The template may start with empty layers, so the highest Y is taken over all
                // non-air blocks, not the last entry.
                if (!info.f_74676_().m_60795_()) top = Math.max(top, info.f_74675_().m_123342_());
            }
            return top;
        });
    }
}
