package dev.garretia.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.TextureUtil;

import dev.garretia.GarreTia;
import dev.garretia.moon.MoonGround;
import dev.garretia.moon.MoonShade;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicReferenceArray;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL30;

/**
 * The pictures the Moon's shadow is drawn from.
 * <p>
 * Three square pictures of the height of the ground, at one, four and thirty-two blocks a
 * sample; three pictures of axes (east, up and south) over a wider square; and a picture of
 * the block light on Minecraft's own ground round the player.
 * <p>
 * The ground and axes pictures are made off-thread, each again only when the player has come
 * far enough from the centre it was drawn on; the block light picture is read every few ticks.
 */
final class MoonShadowMaps {

    /** Blocks between the ground squares' samples, near to far. */
    private static final double[] STEP = {1, 4, 32};
    /** How many samples a ground square has each way. */
    private static final int N = 512;
    /** How far the player strays from a ground square's centre before a fresh one is made, per square. */
    private static final double[] STRAY = {64, 256, 2048};

    /** The axes pictures' samples a side, blocks between them, and how far the player strays from their centre. */
    private static final int AXES_N = 129;
    private static final double AXES_STEP = 128;
    private static final double AXES_STRAY = 2048;

    /** The side of the picture of block light round the player, one pixel a block. */
    static final int BLOCKS_N = 128;
    /** Ticks between reads of the block light. */
    private static final int BLOCK_TICKS = 5;

    /** The axes pictures: east, up and south. */
    private static final int AXES = 3;

    private record Made(double x0, double z0, float[][] data, float top) {}

    private static final AtomicReferenceArray<Made> MADE = new AtomicReferenceArray<>(4);

    private static final LatestOnly[] WORKERS = {
            new LatestOnly("garretia moon shadows 1", 0),
            new LatestOnly("garretia moon shadows 4", 0),
            new LatestOnly("garretia moon shadows 32", 0),
            new LatestOnly("garretia moon shadow axes", 0)
    };
    private static final double[][] ASKED = new double[4][];

    private static final int[] heightTexture = {-1, -1, -1};
    private static final int[] axesTexture = {-1, -1, -1};
    private static int blockTexture = -1;
    /** Where each picture lies: its first sample's x and z, blocks between samples, samples a side. */
    static final float[][] PLACE = new float[5][];
    private static final float[] TOP = {Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY};

    private static long blocksRead = Long.MIN_VALUE;
    private static final ByteBuffer BLOCKS = BufferUtils.createByteBuffer(BLOCKS_N * BLOCKS_N);
    private static boolean firstLogged;

    private MoonShadowMaps() {}

    static void prepare(Minecraft mc, Vec3 cam) {
        for (int k = 0; k < STEP.length; k++) {
            // Centres snap to sixteen samples, so each square of one level keeps its samples on
            // the same grid; with STEP 4 the centre moves only by whole multiples of 64 blocks.
            double snap = STEP[k] * 16.0;
            if (strayed(k, cam, STRAY[k])) {
                double cx = Math.round(cam.f_82479_ / snap) * snap;
                double cz = Math.round(cam.f_82481_ / snap) * snap;
                // The centre is recorded when the work is asked for, not when it is done, so
                // strayed() measures from it at once and the same square is not asked for again
                // each frame while a worker runs.
                ASKED[k] = new double[]{cx, cz};
                // A copy, as the lambda can only take an effectively final variable and k is not.
                int which = k;
                // The first sample sits half a step in from the square's edge: with STEP 1 and cx
                // 128, x0 is 128 - 256 + 0.5 = -127.5, the middle of a block.
                double x0 = cx - STEP[k] * N / 2 + STEP[k] / 2.0;
                double z0 = cz - STEP[k] * N / 2 + STEP[k] / 2.0;
                WORKERS[k].offer(() -> {
                    float[] h = MoonShade.heights(MoonGround.get(), x0, z0, STEP[which], N, which == 0);
                    float top = Float.NEGATIVE_INFINITY;
                    for (float v : h) top = Math.max(top, v);
                    MADE.set(which, new Made(x0, z0, new float[][]{h}, top));
                });
            }
        }
        if (strayed(3, cam, AXES_STRAY)) {
            double cx = Math.round(cam.f_82479_ / 1024.0) * 1024.0;
            double cz = Math.round(cam.f_82481_ / 1024.0) * 1024.0;
            ASKED[3] = new double[]{cx, cz};
            // 129 samples 128 blocks apart span 16384 blocks, and the odd count puts one on the
            // centre: with cx 1024, x0 is 1024 - 8192 = -7168.
            double x0 = cx - AXES_STEP * (AXES_N - 1) / 2;
            double z0 = cz - AXES_STEP * (AXES_N - 1) / 2;
            WORKERS[3].offer(() -> MADE.set(3, new Made(x0, z0, MoonShade.axes(x0, z0, AXES_STEP, AXES_N), 0)));
        }

        for (int k = 0; k < STEP.length; k++) {
            // Taking the result leaves null, so each made square is uploaded once; all GL work
            // stays on this thread and the workers only fill arrays.
            Made m = MADE.getAndSet(k, null);
            if (m == null) continue;
            heightTexture[k] = upload(heightTexture[k], N, GL30.GL_R32F, GL11.GL_RED, m.data()[0]);
            // The place changes only together with a fresh picture, so no picture is read against
            // another square's place.
            PLACE[k] = new float[]{(float) m.x0(), (float) m.z0(), (float) STEP[k], N};
            TOP[k] = m.top();
        }
        Made axes = MADE.getAndSet(3, null);
        if (axes != null) {
            for (int a = 0; a < AXES; a++)
                axesTexture[a] = upload(axesTexture[a], AXES_N, GL30.GL_RGB32F, GL11.GL_RGB, axes.data()[a]);
            PLACE[3] = new float[]{(float) axes.x0(), (float) axes.z0(), (float) AXES_STEP, AXES_N};
        }

        readBlocks(mc.f_91073_, cam);
        if (!firstLogged && ready()) {
            firstLogged = true;
            GarreTia.LOG.info("[garretia] the Moon's shadow pictures are ready round {}, {}",
                    (int) cam.f_82479_, (int) cam.f_82481_);
        }
    }

    static boolean ready() {
        // All five places, the block light's included, must exist before a pass reads PLACE.
        for (float[] p : PLACE) if (p == null) return false;
        return true;
    }

    /** A block above the tallest ground in the height pictures. */
    static float top() {
        // TOP starts at negative infinity, but ready() lets no pass in before all three squares
        // have set theirs.
        return Math.max(TOP[0], Math.max(TOP[1], TOP[2])) + 1f;
    }

    static int heightTexture(int k) {
        return heightTexture[k];
    }

    static int axesTexture(int a) {
        return axesTexture[a];
    }

    static int blockTexture() {
        return blockTexture;
    }

    private static boolean strayed(int k, Vec3 cam, double stray) {
        double[] c = ASKED[k];
        // The distance is the larger of the two axes, so it is measured to a square's side; no
        // centre yet counts as strayed.
        return c == null || Math.max(Math.abs(cam.f_82479_ - c[0]), Math.abs(cam.f_82481_ - c[1])) > stray;
    }

    /**
     * Reads the block light just above the surface of each column round the player into the
     * block light picture; columns of chunks not loaded read as dark.
     */
    private static void readBlocks(ClientLevel level, Vec3 cam) {
        long now = level.m_46467_();
        // The first read comes from blockTexture still being -1, not from blocksRead's starting
        // value; the absolute difference also reads again when the level's time goes back.
        if (blockTexture != -1 && Math.abs(now - blocksRead) < BLOCK_TICKS) return;
        blocksRead = now;

        // A 128-block window from 64 blocks west and north of the player's block: at x 10.7, x0 is
        // -54 and the window runs to 73.
        int x0 = (int) Math.floor(cam.f_82479_) - BLOCKS_N / 2;
        int z0 = (int) Math.floor(cam.f_82481_) - BLOCKS_N / 2;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Shifting by four rounds towards negative infinity, so negative coordinates find their
        // own chunk.
        for (int cz = z0 >> 4; cz <= (z0 + BLOCKS_N - 1) >> 4; cz++) {
            for (int cx = x0 >> 4; cx <= (x0 + BLOCKS_N - 1) >> 4; cx++) {
                LevelChunk chunk = level.m_7726_().m_62227_(cx, cz, false);
                // Only the part of this chunk inside the window; between them the chunks write
                // every byte of the window once.
                for (int z = Math.max(z0, cz << 4); z < Math.min(z0 + BLOCKS_N, (cz << 4) + 16); z++) {
                    for (int x = Math.max(x0, cx << 4); x < Math.min(x0 + BLOCKS_N, (cx << 4) + 16); x++) {
                        int light = 0;
                        if (chunk != null) {
                            // x & 15 and z & 15 are the column within the chunk; the light is read
                            // one block above its surface.
                            pos.m_122178_(x, chunk.m_5885_(Heightmap.Types.WORLD_SURFACE, x & 15, z & 15) + 1, z);
                            light = level.m_45517_(LightLayer.BLOCK, pos);
                        }
                        // Light 0 to 15 spread over a byte: 15 gives 255, 7 gives 119.
                        BLOCKS.put((z - z0) * BLOCKS_N + (x - x0), (byte) Math.round(light * 255f / 15f));
                    }
                }
            }
        }
        BLOCKS.rewind();
        blockTexture = upload(blockTexture, BLOCKS_N, GL30.GL_R8, BLOCKS);
        // Half a block on, so the first pixel's centre is the middle of its block.
        PLACE[4] = new float[]{x0 + 0.5f, z0 + 0.5f, 1f, BLOCKS_N};
    }

    private static int upload(int texture, int n, int internal, int format, float[] data) {
        texture = begin(texture);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, internal, n, n, 0, format, GL11.GL_FLOAT, data);
        end();
        return texture;
    }

    private static int upload(int texture, int n, int internal, ByteBuffer data) {
        texture = begin(texture);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, internal, n, n, 0, GL11.GL_RED, GL11.GL_UNSIGNED_BYTE, data);
        end();
        return texture;
    }

    private static final int[] UNPACK = {GL11.GL_UNPACK_ROW_LENGTH, GL11.GL_UNPACK_SKIP_ROWS,
            GL11.GL_UNPACK_SKIP_PIXELS, GL11.GL_UNPACK_ALIGNMENT};
    private static final int[] unpackBefore = new int[UNPACK.length];

    private static int begin(int texture) {
        boolean made = texture == -1;
        // Filtering and clamping are set only when the texture is made; later uploads keep them.
        if (made) texture = TextureUtil.generateTextureId();
        GlStateManager._bindTexture(texture);
        if (made) {
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
        }
        // Rows are read tightly packed whatever unpack state was left before; end() puts the old
        // values back.
        for (int i = 0; i < UNPACK.length; i++) {
            unpackBefore[i] = GL11.glGetInteger(UNPACK[i]);
            GlStateManager._pixelStore(UNPACK[i], UNPACK[i] == GL11.GL_UNPACK_ALIGNMENT ? 1 : 0);
        }
        return texture;
    }

    private static void end() {
        for (int i = 0; i < UNPACK.length; i++) GlStateManager._pixelStore(UNPACK[i], unpackBefore[i]);
    }
}
