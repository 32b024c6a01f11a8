package dev.garretia.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.garretia.ClimbHeights;
import dev.garretia.CloudField;

import it.unimi.dsi.fastutil.longs.Long2FloatOpenHashMap;

import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * The near drift: billboard puffs placed per grid cell around the camera,
 * drawn back to front.
 */
public final class NearClouds {

    private static final ResourceLocation PUFF = new ResourceLocation("garretia", "cloud_puff");

    private static final int CELL = 56;

    /** Width and height of the puff texture in pixels. */
    private static final int PUFF_SIZE = 64;

    /** x, y, z, size, distance, shade. */
    private static final int STRIDE = 6;

    /** Height range the puffs spread over above the puff bottom. */
    private static final double SPAN = 60.0;

    private static DynamicTexture texture;

    private static float[] puffs = new float[0];
    private static int count;

    /** Cloud fields cached per cell; cleared when the field changes or the cache grows too large. */
    private static final Long2FloatOpenHashMap COVERAGE = new Long2FloatOpenHashMap();
    private static final Long2FloatOpenHashMap GATHER = new Long2FloatOpenHashMap();
    private static CloudField keptField;

    private NearClouds() {}

    /** How far out puffs are placed, wider with fancy clouds. */
    public static double reach() {
        return ClimbClouds.fancy() ? 2000 : 800;
    }

    /** Fills the puff list for this frame from the cloud field around the camera. */
    public static void place(
        CloudField field, Vec3 cam, long gameTime, float partialTick,
        float rain, boolean endAtBorder, double landX, double landZ
    ) {
        double reach = reach();
        double[] wind = CloudField.wind(gameTime);
        // The fraction of a tick adds at most 0.1 in x and 0.03 in z.
        double windX = wind[0] + 2.0 * partialTick / 20.0;
        double windZ = wind[1] + 0.6 * partialTick / 20.0;

        /* The grid moves with the wind, so the cells are looked up in wind-relative space. */
        double px = cam.f_82479_ - windX;
        double pz = cam.f_82481_ - windZ;

        int cells = (int) Math.ceil(reach / CELL);
        int cx0 = (int) Math.floor(px / CELL);
        int cz0 = (int) Math.floor(pz / CELL);

        /* Up to three puffs per cell. */
        int need = (2 * cells + 1) * (2 * cells + 1) * 3 * STRIDE;
        if (puffs.length < need) {
            puffs = new float[need];
        }
        // Entries beyond count are left over from earlier frames and ignored.
        count = 0;

        for (int i = -cells; i <= cells; i++) {
            for (int j = -cells; j <= cells; j++) {
                int cx = cx0 + i;
                int cz = cz0 + j;

                double centreX = (cx + 0.5) * CELL;
                double centreZ = (cz + 0.5) * CELL;
                long cell = cell(field, cx, cz, centreX, centreZ);

                // cell() has just stored this key, so both lookups hit.
                float coverage = COVERAGE.get(cell);
                double density = field.densityOf(coverage, GATHER.get(cell), rain);
                /* Too thin for a puff. */
                if (density <= 0.2) {
                    continue;
                }
                float shade = (float) field.shadeOf(coverage, rain);

                /* One to three puffs per cell, placed by hash; size follows density. */
                long h = hash(cx, cz);
                // The unsigned shift keeps the remainder non-negative, so n is 1, 2 or 3.
                int n = 1 + (int) ((h >>> 8) % 3);
                for (int k = 0; k < n; k++) {
                    long hk = hash(h, k);
                    // Offsets stay within half a cell of the centre; adding the wind and
                    // subtracting the camera stores puffs relative to the camera.
                    double x = centreX + ((hk & 0xFF) / 255.0 - 0.5) * CELL + windX - cam.f_82479_;
                    double z = centreZ + (((hk >>> 8) & 0xFF) / 255.0 - 0.5) * CELL + windZ - cam.f_82481_;
                    // Heights fall between the puff bottom and 60 above it.
                    double y = ClimbHeights.puffBottom() + ((hk >>> 16) & 0xFF) / 255.0 * SPAN - cam.f_82480_;

                    // The horizontal distance drives the reach cut; the stored distance below
                    // includes height and is used only for sorting.
                    double d = Math.sqrt(x * x + z * z);
                    if (d > reach) {
                        continue;
                    }
                    // keep takes land-relative positions, so the camera-relative offset is turned
                    // back.
                    if (!keep(x + cam.f_82479_ - landX, z + cam.f_82481_ - landZ, endAtBorder)) {
                        continue;
                    }

                    int o = count * STRIDE;
                    puffs[o] = (float) x;
                    puffs[o + 1] = (float) y;
                    puffs[o + 2] = (float) z;
                    // Size is 26 plus 34 per unit of density; just above the 0.2 cut-off it is
                    // about 32.8.
                    puffs[o + 3] = (float) (26.0 + 34.0 * density);
                    puffs[o + 4] = (float) Math.sqrt(d * d + y * y);
                    puffs[o + 5] = shade;
                    count++;
                }
            }
        }

        sortFarFirst();
    }

    /** Whether a puff at this land-relative position stays, given the border. */
    static boolean keep(double x, double z, boolean endAtBorder) {
        // The border is inclusive at 12,800 on each axis from the land origin.
        return !endAtBorder || (Math.abs(x) <= 12800.0 && Math.abs(z) <= 12800.0);
    }

    private static long cell(CloudField field, int cx, int cz, double x, double z) {
        // Clearing happens before insertion; 200,000 entries far exceeds one frame's 73 × 73 cells
        // at the widest reach.
        if (field != keptField || COVERAGE.size() > 200_000) {
            COVERAGE.clear();
            GATHER.clear();
            keptField = field;
        }
        // cx fills the high half and cz the low half; masking cz stops its sign from overwriting
        // cx.
        long key = ((long) cx << 32) ^ (cz & 0xFFFFFFFFL);
        if (!COVERAGE.containsKey(key)) {
            double[] f = field.fields(x, z);
            COVERAGE.put(key, (float) f[0]);
            GATHER.put(key, (float) f[1]);
        }
        return key;
    }

    public static int count() {
        return count;
    }

    /** Draws the placed puffs as camera-facing quads, darker underneath and shaded by the cover above. */
    public static void draw(Matrix4f pose, Vector3f left, Vector3f up, float[] colour) {
        // With nothing placed, the puff texture is not even created.
        if (count == 0) {
            return;
        }
        ensureTexture();
        double reach = reach();

        RenderSystem.setShader(GameRenderer::m_172820_);
        RenderSystem.setShaderTexture(0, PUFF);

        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
        float[] top = {colour[0], colour[1], colour[2]};
        // Bottom corners are darkened more in red than in blue.
        float[] bottom = {colour[0] * 0.72F, colour[1] * 0.74F, colour[2] * 0.80F};

        for (int p = 0; p < count; p++) {
            int o = p * STRIDE;
            float x = puffs[o], y = puffs[o + 1], z = puffs[o + 2], s = puffs[o + 3];

            double horizontal = Math.sqrt(x * x + z * z);
            /* Fade out between 40% of the reach and the reach itself. */
            float alpha = colour[3] * (float) (1.0 - Atmosphere.smooth(reach * 0.4, reach, horizontal));
            if (alpha <= 0.01F) {
                continue;
            }

            float lx = left.x() * s, ly = left.y() * s, lz = left.z() * s;
            float ux = up.x() * s, uy = up.y() * s, uz = up.z() * s;
            // A shade of 1 leaves k at 1; lower shades darken by an amount scaled by fromBelow(y).
            float k = (float) (1.0 - (1.0F - puffs[o + 5]) * CloudField.fromBelow(y));

            // The first two corners are the bottom edge (v = 1, darker colour) and the last two
            // the top edge.
            buffer.m_252986_(pose, x - lx - ux, y - ly - uy, z - lz - uz).m_7421_(0, 1).m_85950_(bottom[0] * k, bottom[1] * k, bottom[2] * k, alpha).m_5752_();
            buffer.m_252986_(pose, x + lx - ux, y + ly - uy, z + lz - uz).m_7421_(1, 1).m_85950_(bottom[0] * k, bottom[1] * k, bottom[2] * k, alpha).m_5752_();
            buffer.m_252986_(pose, x + lx + ux, y + ly + uy, z + lz + uz).m_7421_(1, 0).m_85950_(top[0] * k, top[1] * k, top[2] * k, alpha).m_5752_();
            buffer.m_252986_(pose, x - lx + ux, y - ly + uy, z - lz + uz).m_7421_(0, 0).m_85950_(top[0] * k, top[1] * k, top[2] * k, alpha).m_5752_();
        }

        BufferUploader.m_231202_(buffer.m_231175_());
    }

    /**
     * A soft round puff, white with a falling alpha, made lumpy by a hash
     * over cells six pixels wide.
     */
    private static void ensureTexture() {
        if (texture != null) {
            return;
        }
        NativeImage image = new NativeImage(PUFF_SIZE, PUFF_SIZE, false);
        for (int j = 0; j < PUFF_SIZE; j++) {
            for (int i = 0; i < PUFF_SIZE; i++) {
                double dx = (i + 0.5) / PUFF_SIZE * 2.0 - 1.0;
                double dz = (j + 0.5) / PUFF_SIZE * 2.0 - 1.0;
                double r = Math.sqrt(dx * dx + dz * dz);

                // The integer division gives one lump value per 6 × 6 block, between 0.85 and 1.
                double lump = 0.85 + 0.15 * ((hash(i / 6, j / 6) & 0xFF) / 255.0);
                // Alpha falls as (1 - r²)^1.5: about 0.65 halfway out, and 0 at the edge and
                // beyond.
                double a = r >= 1.0 ? 0 : Math.pow(1.0 - r * r, 1.5) * lump;

                int alpha = (int) Math.round(255.0 * Math.min(1.0, a));
                image.m_84988_(i, j, (alpha << 24) | 0xFFFFFF);
            }
        }
        texture = new DynamicTexture(image);
        Minecraft.m_91087_().m_91097_().m_118495_(PUFF, texture);
        texture.m_117960_(true, false);
    }

    /** Sorts the puffs back to front so their alpha blends correctly. */
    private static void sortFarFirst() {
        long[] keys = new long[count];
        for (int i = 0; i < count; i++) {
            /* Larger distances give smaller keys, so the farthest come first; the low half keeps the index. */
            keys[i] = ((long) (Integer.MAX_VALUE - Float.floatToIntBits(puffs[i * STRIDE + 4]))) << 32 | i;
        }
        Arrays.sort(keys);
        // The copy is needed because rows are moved within the same array.
        float[] copy = Arrays.copyOf(puffs, count * STRIDE);
        for (int i = 0; i < count; i++) {
            System.arraycopy(copy, (int) (keys[i] & 0xFFFFFFFFL) * STRIDE, puffs, i * STRIDE, STRIDE);
        }
    }

    private static long hash(long a, long b) {
        // The same pair always gives the same value, so the puff layout is stable from frame to
        // frame.
        long h = a * -7046029254386353131L ^ b * -4417276706812531889L;
        h = (h ^ (h >>> 31)) * -4658895280553007687L;
        return h ^ (h >>> 29);
    }

}
