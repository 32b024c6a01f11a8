/*
 * Builds the Lookout structure's block geometry off the render thread and draws it with its own
 * pose, projection and stencil state. update polls and starts the build: build checks this
 * client's template bytes against what the server placed, turns the template and an optional shaft
 * column into a map of world positions, and tesselates each model block into shared per-layer
 * builders. upload then moves the finished layers into GPU vertex buffers on the render thread.
 * drawInSpace and drawInBand read those buffers, the origin, centre and box that upload sets, and
 * the pose from modelView.
 */
package dev.garretia.client;

import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;

import dev.garretia.ClimbHeights;
import dev.garretia.GarreTia;
import dev.garretia.body.Face;
import dev.garretia.lookout.LookoutPlacement;
import dev.garretia.mixin.TemplatePalettesAccessor;
import dev.garretia.network.LandmarkS2C;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.fml.ModList;

import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.lwjgl.opengl.GL11;

/** Draws the landmark itself: the {@code lookout} structure, the block model, not a hologram. */
public final class LandmarkModel {

    /**
     * Distance ahead of the camera onto which the mask pass flattens every depth of the model; it
     * is nearer than the NEAR plane used by markNear.
     */
    private static final float MASK_NEAR = 16;

    /** Distance ahead of the camera at which markNear draws its plane. */
    private static final float NEAR = 32;

    /**
     * Lowest block y: the shaft is clipped to it, and it is the floor passed to the template view.
     */
    private static final int MIN_Y = -64;

    /** The layers the model is sorted into, translucent last. */
    private static final class Layers {
        /**
         * The order here is the order the builders are begun and finished in, and so the order of
         * the built layer map and of drawing.
         */
        static final List<RenderType> ALL = List.of(RenderType.m_110451_(), RenderType.m_110457_(), RenderType.m_110463_(), RenderType.m_110466_());
    }
    /**
     * Shared builders, one per layer, created once and reused by every build; a build holds this
     * map's lock from beginning them to finishing them.
     */
    private static final Map<RenderType, BufferBuilder> BUILDERS = new LinkedHashMap<>();
    /**
     * Result of one build, handed from the worker to the render thread: the layers that got
     * vertices, the box of all placed positions, and a log line.
     */
    private record Built(int version, Map<RenderType, BufferBuilder.RenderedBuffer> layers,
                         BoundingBox box, String stats) {}
    /**
     * Uploaded GPU buffers per layer, kept in built layer order so the translucent layer is drawn
     * last; empty means nothing can be drawn.
     */
    private static final Map<RenderType, VertexBuffer> buffers = new LinkedHashMap<>();
    /**
     * Set by upload: origin is the position every vertex is relative to, centre is the pivot
     * modelView places and tilts around.
     */
    private static BlockPos origin, centre;
    private static BoundingBox box;
    /**
     * Version of the uploaded model, or 0 when none is uploaded.
     */
    private static int builtVersion;
    /**
     * The last version a build was started for. It is kept even when that build fails, so a
     * failing version is not started again on every call while the landmark stays.
     */
    private static int triedVersion;
    /**
     * The build in flight; at most one exists, since update starts none while this is non-null.
     */
    private static CompletableFuture<Built> pending;

    private LandmarkModel() {}

    /** Build it once, off the render thread. Only the version decides: the model does not depend on a pose. */
    public static void update(ClientSpaceState.Landmark landmark) {
        // A finished build is taken first, so a result is never left behind when the landmark
        // changes or goes away.
        if (pending != null && pending.isDone()) {
            // join does not throw for a failed build: exceptionally below turned the failure into
            // null.
            Built built = pending.join();
            pending = null;
            // A result for an older version is not uploaded; its layers are given back with the
            // same call used for empty layers, so their buffers are not held.
            if (built != null && landmark != null && built.version() == landmark.version()) {
                upload(built, landmark.placed());
            } else if (built != null) {
                built.layers().values().forEach(BufferBuilder.RenderedBuffer::m_231200_);
            }
        }
        if (landmark == null) {
            // Gone: the same version is built again when it comes back.
            triedVersion = 0;
            if (builtVersion != 0) close();
            return;
        }
        // Starts nothing while a build runs, when this version is uploaded, or when it was already
        // tried; a new version therefore starts a build only once the current one is done.
        if (pending != null || builtVersion == landmark.version() || triedVersion == landmark.version()) {
            return;
        }
        triedVersion = landmark.version();
        // The build runs on an executor from Util; any exception is logged and yields null, which
        // the next update treats like a refused build.
        pending = CompletableFuture.supplyAsync(() -> build(landmark), Util.m_183991_()).exceptionally(e -> {
            GarreTia.LOG.error("[garretia] landmark model: build failed", e);
            return null;
        });
    }

    /**
     * Are the bytes here the ones the server placed? The server's template and CRC against the file
     * this client ships: another file would give the wrong model even if it loads.
     */
    public static boolean accepts(LandmarkS2C placed, int localCrc) {
        // Both must match: the same template id with a different CRC is refused.
        return LookoutPlacement.LOOKOUT.equals(placed.template()) && placed.templateCrc() == localCrc;
    }

    /** Is there a built model, whatever the version. */
    public static boolean ready() {
        // A build whose layers were all empty uploads no buffer, so this stays false then.
        return !buffers.isEmpty();
    }

    private static Built build(ClientSpaceState.Landmark landmark) {
        long t0 = System.nanoTime();
        LandmarkS2C placed = landmark.placed();
        // Null when the mod or the file is missing; a read error is thrown instead and ends up in
        // the exceptionally handler of update.
        byte[] file = localTemplate();
        if (file == null) {
            GarreTia.LOG.info("[garretia] landmark model: no {} in this client's DragonMineZ, the Lookout is not drawn", LookoutPlacement.LOOKOUT);
            return null;
        }
        int localCrc = LandmarkS2C.crcOf(file);
        if (!accepts(placed, localCrc)) {
            GarreTia.LOG.info("[garretia] landmark model: the server's {} (CRC {}) is not this client's {} (CRC {}), the Lookout is not drawn",
                    placed.template(), Integer.toHexString(placed.templateCrc()), LookoutPlacement.LOOKOUT, Integer.toHexString(localCrc));
            return null;
        }
        // Keyed by packed position, so a later put for the same position replaces the earlier
        // state.
        Long2ObjectOpenHashMap<BlockState> blocks = new Long2ObjectOpenHashMap<>();
        StructureTemplate template = read(file);
        // Time spent finding, checking and parsing the file, reported separately in the stats.
        long readMs = (System.nanoTime() - t0) / 1_000_000;
        // Only the first palette of the template is read.
        for (StructureTemplate.StructureBlockInfo info : ((TemplatePalettesAccessor) template).garretia$palettes().get(0).m_74652_()) {
            BlockState state = info.f_74676_();
            // Blocks matched by these four checks get no entry, so they are neither drawn nor
            // counted in the box.
            if (state.m_60795_() || state.m_60713_(Blocks.f_50677_) || state.m_60713_(Blocks.f_50678_) || state.m_60713_(Blocks.f_50454_)) continue;
            // The template-relative position is rotated about the template's zero corner with no
            // mirror and then moved to the placed origin; the state is rotated the same way.
            BlockPos pos = placed.origin().m_121955_(StructureTemplate.m_74593_(info.f_74675_(), Mirror.NONE, placed.rotation(), BlockPos.f_121853_));
            blocks.put(pos.m_121878_(), state.m_60717_(placed.rotation()));
        }
        // Integer.MIN_VALUE marks a placement without a shaft. Otherwise the pillar column from
        // the shaft bottom, clipped to MIN_Y, up to the pillar's own y is filled with one fixed
        // state, replacing any template block there; with a bottom of -100 and a pillar y of 70
        // that is y -64 through 70, 135 blocks.
        if (placed.shaftBottom() != Integer.MIN_VALUE) {
            for (int y = Math.max(placed.shaftBottom(), MIN_Y); y <= placed.pillar().m_123342_(); y++) {
                blocks.put(placed.pillar().m_175288_(y).m_121878_(), Blocks.f_50283_.m_49966_());
            }
        }
        TemplateView view = new TemplateView(blocks, landmark.biome(), MIN_Y, 928);
        Built built;
        // The builders are shared between builds, so all of begin, fill and finish happen under
        // one lock.
        synchronized (BUILDERS) {
            for (RenderType type : Layers.ALL) {
                // Each builder is begun in quad mode with one vertex format; all four are begun
                // before any block, since a block may feed any layer.
                BufferBuilder builder = BUILDERS.computeIfAbsent(type, t -> new BufferBuilder(2097152));
                builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85811_);
            }
            BlockRenderDispatcher dispatcher = Minecraft.m_91087_().m_91289_();
            RandomSource random = RandomSource.m_216327_();
            PoseStack pose = new PoseStack();
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            int drawn = 0;
            for (var entry : blocks.long2ObjectEntrySet()) {
                BlockState state = entry.getValue();
                // Blocks not drawn as a baked model add no vertices here but still widen the box.
                if (state.m_60799_() != RenderShape.MODEL) continue;
                pos.m_122188_(entry.getLongKey());
                BakedModel model = dispatcher.m_110910_(state);
                // Seeding from the state and position gives each block the same model variant on
                // every build.
                random.m_188584_(state.m_60726_(pos));
                pose.m_85836_();
                // Vertices are made relative to the origin, which keeps the numbers small;
                // modelView adds the origin's placement back.
                pose.m_252880_(pos.m_123341_() - placed.origin().m_123341_(), pos.m_123342_() - placed.origin().m_123342_(),
                        pos.m_123343_() - placed.origin().m_123343_());
                // A render type outside Layers.ALL has no builder, so that part of the model is
                // dropped.
                for (RenderType type : model.getRenderTypes(state, random, ModelData.EMPTY)) {
                    BufferBuilder builder = BUILDERS.get(type);
                    if (builder != null) dispatcher.renderBatched(state, pos, view, pose, builder, true, random, ModelData.EMPTY, type);
                }
                pose.m_85849_();
                drawn++;
            }
            Map<RenderType, BufferBuilder.RenderedBuffer> layers = new LinkedHashMap<>();
            long bytes = 0;
            long quads = 0;
            for (RenderType type : Layers.ALL) {
                BufferBuilder.RenderedBuffer rendered = BUILDERS.get(type).m_231175_();
                // Only layers with vertices go into the result; upload makes one buffer per entry.
                if (rendered.m_231199_()) {
                    rendered.m_231200_(); // a layer left empty
                    continue;
                }
                // Quad mode takes four vertices per quad: 4000 vertices give 1000 quads, and bytes
                // are vertices times the format's vertex size, divided by 1048576 for the MB
                // figure.
                int vertices = rendered.m_231198_().f_85734_();
                quads += vertices / 4;
                bytes += (long) vertices * DefaultVertexFormat.f_85811_.m_86020_();
                layers.put(type, rendered);
            }
            String stats = String.format("%d blocks, %d quads, %.1f MB, built in %d ms (the template read in %d)", drawn, quads,
                    bytes / 1_048_576.0, (System.nanoTime() - t0) / 1_000_000, readMs);
            // The box covers every stored position, the skipped render shapes included.
            built = new Built(landmark.version(), layers, bounds(blocks.keySet()), stats);
        }
        return built;
    }

    /** This client's Lookout template, read from the mod file; null if it is not there. */
    private static byte[] localTemplate() {
        ResourceLocation id = LookoutPlacement.LOOKOUT;
        // The mod is found by the namespace of the template id; the file is looked up at
        // data/<namespace>/structures/<path>.nbt inside it.
        var mod = ModList.get().getModFileById(id.m_135827_());
        if (mod == null) return null;
        Path file = mod.getFile().findResource("data", id.m_135827_(), "structures", id.m_135815_() + ".nbt");
        try {
            return Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static StructureTemplate read(byte[] file) {
        CompoundTag tag;
        try {
            // Reads the bytes as an NBT compound; a read failure becomes unchecked so it ends the
            // async build.
            tag = NbtIo.m_128939_(new ByteArrayInputStream(file));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        StructureTemplate template = new StructureTemplate();
        // The tag is first updated by the data fixer from the data version stored in it, with the
        // given default when the tag has none, then loaded against the built-in block registry.
        template.m_246595_(BuiltInRegistries.f_256975_.m_255303_(),
                DataFixTypes.STRUCTURE.m_264218_(Minecraft.m_91087_().m_91295_(), tag, NbtUtils.m_264487_(tag, 500)));
        return template;
    }

    /**
     * Runs on the render thread inside update, since it creates and fills GL buffers.
     */
    private static void upload(Built built, LandmarkS2C placed) {
        // The old buffers are freed first; without this each new version would leave the previous
        // GPU buffers open.
        closeBuffers();
        for (Map.Entry<RenderType, BufferBuilder.RenderedBuffer> layer : built.layers().entrySet()) {
            VertexBuffer buffer = new VertexBuffer(VertexBuffer.Usage.STATIC);
            // Each buffer is bound before its upload, and the unbind after the loop leaves no
            // vertex buffer bound for later drawing.
            buffer.m_85921_();
            buffer.m_231221_(layer.getValue());
            buffers.put(layer.getKey(), buffer);
        }
        VertexBuffer.m_85931_();
        origin = placed.origin();
        // A fixed block of the template, rotated with it: not the structure's origin.
        centre = origin.m_121955_(StructureTemplate.m_74593_(new BlockPos(53, 0, 54), Mirror.NONE, placed.rotation(), BlockPos.f_121853_));
        box = built.box();
        builtVersion = built.version();
        GarreTia.LOG.info("[garretia] landmark model: {}", built.stats());
    }

    /** Drops the uploaded model. */
    public static void close() {
        closeBuffers();
        // Resetting the version lets update build it again; triedVersion is not touched here.
        builtVersion = 0;
    }

    private static void closeBuffers() {
        buffers.values().forEach(VertexBuffer::close);
        buffers.clear();
    }

    private static BoundingBox bounds(LongSet blocks) {
        // The mins start at the largest int and the maxes at the smallest, so the first position
        // sets all six; an empty set leaves them that way.
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        for (long packed : blocks) {
            int x = BlockPos.m_121983_(packed), y = BlockPos.m_122008_(packed), z = BlockPos.m_122015_(packed);
            minX = Math.min(minX, x); minY = Math.min(minY, y); minZ = Math.min(minZ, z);
            maxX = Math.max(maxX, x); maxY = Math.max(maxY, y); maxZ = Math.max(maxZ, z);
        }
        return new BoundingBox(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /** Does the camera stand in the built model's box, by LandmarkFade's rule. */
    public static boolean standsIn(Vec3 cam, int renderDistance) {
        // No box means nothing was uploaded, so the camera is never inside.
        return ready() && box != null
                && LandmarkFade.standsIn(cam.f_82479_, cam.f_82480_, cam.f_82481_, box, renderDistance,
                        ClimbHeights.cloudTop());
    }

    /** The whole model, opaque, with fog off and the depth cleared before and after. */
    public static void drawInSpace(RenderLevelStageEvent event, BodyView view, PlanetShape shape) {
        if (!ready()) return;
        Fog fog = Fog.off();
        // Clearing depth first keeps the world already drawn from hiding the model; clearing it
        // again afterwards keeps the model's depth from hiding what is drawn next.
        RenderSystem.clear(GL11.GL_DEPTH_BUFFER_BIT, Minecraft.f_91002_);
        // A far plane far enough for the whole model.
        Matrix4f projection = far(event.getProjectionMatrix());
        Matrix4f modelView = modelView(event, view, shape);
        draw(modelView, projection, 1.0f, Pass.OPAQUE);
        RenderSystem.clear(GL11.GL_DEPTH_BUFFER_BIT, Minecraft.f_91002_);
        fog.restore();
    }

    /**
     * On the top face: the near part as a depth mask, then the cover, then the model again where the
     * stencil is not marked, depth first and then faded in. Elsewhere only the cover.
     */
    public static void drawInBand(RenderLevelStageEvent event, BodyView view, PlanetShape shape, float alpha, Runnable drawCover) {
        // Any face but the top, or no model, draws only the cover.
        if (!ready() || view.face() != Face.TOP) {
            drawCover.run();
            return;
        }
        Matrix4f modelView = modelView(event, view, shape);
        // markNear must read the depth the world left before the mask pass overwrites it.
        markNear(event.getProjectionMatrix());
        // The mask pass writes the model's silhouette at the MASK_NEAR depth, so the cover, tested
        // against it, is hidden where the model stands.
        draw(modelView, squashed(event.getProjectionMatrix(), MASK_NEAR), 1.0f, Pass.MASK);
        drawCover.run();
        Fog fog = Fog.off();
        // After the cover, depth is cleared so the depth and fade passes only compete with the
        // model itself, and only on pixels markNear left unmarked.
        RenderSystem.clear(GL11.GL_DEPTH_BUFFER_BIT, Minecraft.f_91002_);
        Matrix4f projection = far(event.getProjectionMatrix());
        onlyWhereFar(true);
        // The depth pass lays the nearest opaque surface first, so the LEQUAL fade pass colours
        // each pixel once with the nearest surface.
        draw(modelView, projection, 1.0f, Pass.DEPTH);
        // One pass, not two: translucent layers would stack up and darken.
        draw(modelView, projection, alpha, Pass.FADE);
        onlyWhereFar(false);
        RenderSystem.clear(GL11.GL_DEPTH_BUFFER_BIT, Minecraft.f_91002_);
        fog.restore();
    }

    /**
     * Writes 1 into the stencil wherever the depth already laid is nearer than a screen-filling plane
     * NEAR ahead of the camera.
     */
    private static void markNear(Matrix4f vanilla) {
        // k is the depth, after the perspective divide, of a point NEAR straight ahead under the
        // vanilla projection.
        Vector4f ahead = vanilla.transform(new Vector4f(0, 0, -NEAR, 1));
        float k = ahead.z / ahead.w;
        RenderSystem.clearStencil(0);
        RenderSystem.clear(GL11.GL_STENCIL_BUFFER_BIT, Minecraft.f_91002_);
        GL11.glEnable(GL11.GL_STENCIL_TEST);
        RenderSystem.stencilMask(0xFF);
        RenderSystem.stencilFunc(GL11.GL_ALWAYS, 1, 0xFF);
        // Only when the depth test passes is the stencil set to 1; with depth func GREATER that is
        // where the plane at k lies behind the stored depth, which is where the world is nearer
        // than NEAR.
        RenderSystem.stencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_REPLACE);
        RenderSystem.colorMask(false, false, false, false);
        // Neither colour nor depth is written: the plane only marks the stencil.
        RenderSystem.depthMask(false);
        RenderSystem.enableDepthTest();
        RenderSystem.depthFunc(GL11.GL_GREATER);
        RenderSystem.backupProjectionMatrix();
        // Identity projection and model-view let the quad's corners be given directly in
        // normalized device coordinates, so (-1,-1) to (1,1) fills the screen at depth k.
        RenderSystem.setProjectionMatrix(new Matrix4f(), VertexSorting.f_276633_);
        var stack = RenderSystem.getModelViewStack();
        stack.m_85836_();
        stack.m_166856_();
        RenderSystem.applyModelViewMatrix();
        RenderSystem.setShader(GameRenderer::m_172808_);
        BufferBuilder quad = Tesselator.m_85913_().m_85915_();
        quad.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85814_);
        quad.m_5483_(-1, -1, k).m_5752_();
        quad.m_5483_(1, -1, k).m_5752_();
        quad.m_5483_(1, 1, k).m_5752_();
        quad.m_5483_(-1, 1, k).m_5752_();
        BufferUploader.m_231202_(quad.m_231175_());
        stack.m_85849_();
        RenderSystem.applyModelViewMatrix();
        RenderSystem.restoreProjectionMatrix();
        // State is put back to the usual depth func and masks; the stencil test is turned off but
        // its contents stay for onlyWhereFar.
        RenderSystem.depthFunc(GL11.GL_LEQUAL);
        RenderSystem.depthMask(true);
        RenderSystem.colorMask(true, true, true, true);
        GL11.glDisable(GL11.GL_STENCIL_TEST);
    }

    /** Limits drawing to where markNear left the stencil unmarked. */
    private static void onlyWhereFar(boolean on) {
        if (on) {
            GL11.glEnable(GL11.GL_STENCIL_TEST);
            // Passes only where the stencil is not 1, which is where markNear found nothing nearer
            // than NEAR.
            RenderSystem.stencilFunc(GL11.GL_NOTEQUAL, 1, 0xFF);
            RenderSystem.stencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_KEEP);
            // A write mask of 0 keeps these passes from changing the marks.
            RenderSystem.stencilMask(0);
        } else {
            // The write mask is restored so later stencil clears work.
            RenderSystem.stencilMask(0xFF);
            GL11.glDisable(GL11.GL_STENCIL_TEST);
        }
    }

    private enum Pass { MASK, DEPTH, FADE, OPAQUE }

    /**
     * Draws every uploaded layer with the given pass's colour, depth and blend state, then resets
     * that state after each layer so the next layer starts from colour on, depth writing, LEQUAL
     * and no blend.
     */
    private static void draw(Matrix4f modelView, Matrix4f projection, float alpha, Pass pass) {
        for (Map.Entry<RenderType, VertexBuffer> layer : buffers.entrySet()) {
            RenderType type = layer.getKey();
            // The translucent layer writes no depth in the mask and depth passes.
            boolean translucent = type == RenderType.m_110466_();
            if (translucent && (pass == Pass.MASK || pass == Pass.DEPTH)) continue;
            // The render type's own state is set first, so the pass state below overrides it.
            type.m_110185_();
            switch (pass) {
                case MASK -> {
                    RenderSystem.colorMask(false, false, false, false);
                    RenderSystem.depthMask(true);
                    RenderSystem.depthFunc(GL11.GL_ALWAYS);
                }
                case DEPTH -> {
                    RenderSystem.colorMask(false, false, false, false);
                    RenderSystem.depthMask(true);
                    RenderSystem.depthFunc(GL11.GL_LEQUAL);
                }
                case FADE -> {
                    RenderSystem.depthMask(false);
                    RenderSystem.depthFunc(GL11.GL_LEQUAL);
                    RenderSystem.enableBlend();
                    RenderSystem.defaultBlendFunc();
                }
                default -> {
                }
            }
            ShaderInstance shader = RenderSystem.getShader();
            // When the shader has this vector uniform, it is set to zero.
            if (shader != null && shader.f_173320_ != null) shader.f_173320_.m_5889_(0.0f, 0.0f, 0.0f);
            // Alpha from the shader colour fades the model; only the fade pass enables blending,
            // so other passes draw at full colour.
            RenderSystem.setShaderColor(1, 1, 1, alpha);
            VertexBuffer buffer = layer.getValue();
            buffer.m_85921_();
            buffer.m_253207_(modelView, projection, shader);
            type.m_110188_();
            RenderSystem.colorMask(true, true, true, true);
            RenderSystem.depthMask(true);
            RenderSystem.depthFunc(GL11.GL_LEQUAL);
            RenderSystem.disableBlend();
        }
        // Unbinding and resetting the shader colour keep later drawing from using this buffer or
        // this alpha.
        VertexBuffer.m_85931_();
        RenderSystem.setShaderColor(1, 1, 1, 1);
    }

    /** The pose of the model under the body: placed by the shape around its centre, then shifted back to its origin. */
    private static Matrix4f modelView(RenderLevelStageEvent event, BodyView view, PlanetShape shape) {
        Vec3 cam = view.overLand();
        // Offsets run from the camera's position over the land to the middle of the centre block,
        // hence the 0.5.
        double dx = centre.m_123341_() + 0.5 - cam.f_82479_;
        double dz = centre.m_123343_() + 0.5 - cam.f_82481_;
        double d = Math.hypot(dx, dz);
        double y = origin.m_123342_();
        // The shape gives a horizontal scale and a drop for that distance and height, so the model
        // sits where the curved surface puts it.
        double scale = shape.scale(d, y);
        // On a sphere the tilt is the arc angle: 1000 blocks away with angleRadius plus y equal to
        // 10000 gives 0.1 radians; other shapes give none.
        double phi = shape instanceof PlanetShape.Sphere s ? d / (s.angleRadius() + y) : 0;
        Matrix4f m = view.pose(event.getPoseStack().m_85850_().m_252922_())
                .translate((float) (dx * scale), (float) (y - cam.f_82480_ + shape.drop(d, y)), (float) (dz * scale));
        // The axis is horizontal and at right angles to the direction to the centre, so the model
        // leans with the surface; below 0.001 the direction cannot be divided out and no tilt is
        // applied.
        if (d > 0.001) m.rotate((float) phi, (float) (dz / d), 0, (float) (-dx / d));
        // Moves back from the centre block's middle to the origin, since vertices are relative to
        // the origin; the y shift was already applied with the drop.
        return m.translate((float) (origin.m_123341_() - centre.m_123341_() - 0.5), 0, (float) (origin.m_123343_() - centre.m_123343_() - 0.5));
    }

    /** A copy of the projection with the near plane at 0.5 and the far plane at 1e6. */
    private static Matrix4f far(Matrix4f vanilla) {
        Matrix4f projection = new Matrix4f(vanilla);
        float near = 0.5f, far = 1_000_000f;
        // Only the two depth terms of the usual perspective matrix are replaced, so field of view
        // and aspect are kept.
        projection.m22(-(far + near) / (far - near));
        projection.m32(-2 * far * near / (far - near));
        return projection;
    }

    /** The far projection with every depth pressed onto the plane that lies {@code distance} ahead. */
    private static Matrix4f squashed(Matrix4f vanilla, float distance) {
        Matrix4f projection = far(vanilla);
        Vector4f ahead = vanilla.transform(new Vector4f(0, 0, -distance, 1));
        // k is taken from the vanilla projection, so it matches the depth markNear and the world's
        // buffer use.
        float k = ahead.z / ahead.w;
        // z becomes k * w': a plane arriving at depth k.
        projection.m02(k * projection.m03());
        projection.m12(k * projection.m13());
        projection.m22(k * projection.m23());
        projection.m32(k * projection.m33());
        return projection;
    }

    /** A start/end/shape triple read before a pass and put back after it. */
    private record Fog(float start, float end, FogShape shape) {
        /**
         * The current fog values are read before the FogRenderer call, so restore can put back
         * exactly what was active.
         */
        static Fog off() {
            Fog fog = new Fog(RenderSystem.getShaderFogStart(), RenderSystem.getShaderFogEnd(), RenderSystem.getShaderFogShape());
            FogRenderer.m_109017_();
            return fog;
        }
        void restore() {
            RenderSystem.setShaderFogStart(start);
            RenderSystem.setShaderFogEnd(end);
            RenderSystem.setShaderFogShape(shape);
        }
    }
}
