/*
 * Turns per-face grey maps into coloured cube-face textures for the Moon. start() paints every
 * face on a background thread: each face is resampled bilinearly, its grey is stretched by
 * lightness() and then coloured through the palette. The caller polls ready() without blocking.
 * The first call after the painting finishes uploads the faces and records their names and GL ids.
 * The uploaded and failed latches stop ready() from uploading again after a success or retrying
 * after a failure.
 */
package dev.garretia.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import dev.garretia.GarreTia;
import dev.garretia.body.Face;
import dev.garretia.moon.MoonMap;

import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

/**
 * The Moon's six cube sides, painted off the render thread from the grey map
 * and uploaded as textures once ready.
 */
public final class MoonSides {

    /** Dark to light greys the surface is painted with. */
    static final int[] PALETTE = {
        0x3B3B3E, 0x4D4D50, 0x616163, 0x767677, 0x8C8B8B, 0xA3A2A0, 0xBBB9B5, 0xD4D2CC, 0xEBE9E2
    };

    /** Pixels along each side of a face texture. */
    public static final int SIZE = 512;

    private static final ResourceLocation[] NAMES = new ResourceLocation[Face.values().length];

    /**
     * Holds each face's GL texture id, indexed by Face ordinal; a face reads -1 until ready()
     * uploads it.
     */
    private static final int[] IDS = {-1, -1, -1, -1, -1, -1};

    /**
     * Stays null until start(); the non-null future also makes later start() calls return at once.
     */
    private static CompletableFuture<int[][]> painting;
    private static boolean uploaded;
    private static boolean failed;

    static {
        for (Face f : Face.values()) {
            NAMES[f.ordinal()] = new ResourceLocation("garretia", "moon_side_" + f.ordinal());
        }
    }

    private MoonSides() {}

    /** Maps a grey of 0-255 onto 0-1, stretching the 0.27-0.95 band over the whole range. */
    static double lightness(double grey) {
        // A grey of 153 gives (0.6 - 0.27) / 0.68 ≈ 0.485; greys at or below about 69 clamp to 0,
        // and greys at or above about 242 clamp to 1.
        return Math.max(0D, Math.min(1D, (grey / 255D - 0.27) / 0.68));
    }

    /** Interpolates the palette per channel at the given lightness. */
    static int colour(double lightness) {
        double k = lightness * (PALETTE.length - 1);
        // With nine colours, k runs 0 to 8; capping i at 7 lets lightness 1 give i = 7 and f = 1,
        // which is exactly the last colour and never reads past the array.
        int i = Math.min(PALETTE.length - 2, (int) Math.floor(k));
        double f = k - i;
        int a = PALETTE[i], b = PALETTE[i + 1], out = 0;
        // Shifts 0, 8 and 16 blend the blue, green and red bytes; alpha stays zero here and
        // paint() adds it.
        for (int shift = 0; shift <= 16; shift += 8) {
            double c = ((a >> shift) & 0xFF) * (1D - f) + ((b >> shift) & 0xFF) * f;
            out |= ((int) Math.round(c)) << shift;
        }
        return out;
    }

    /**
     * Reads greys as a greyN by greyN row-major grid; greyN must be at least 2 for the capped
     * neighbour indices to be valid.
     */
    static int[] paint(byte[] greys, int greyN, int size) {
        int[] out = new int[size * size];
        for (int j = 0; j < size; j++) {
            // Maps the pixel centre onto grid positions 0 to greyN - 1; capping gj at greyN - 2
            // keeps gj + 1 inside the grid on the last row.
            double y = (j + 0.5) / size * (greyN - 1);
            int gj = Math.min((int) y, greyN - 2);
            double fy = y - gj;
            for (int i = 0; i < size; i++) {
                double x = (i + 0.5) / size * (greyN - 1);
                int gi = Math.min((int) x, greyN - 2);
                double fx = x - gi;
                double top = (greys[gj * greyN + gi] & 0xFF) * (1 - fx) + (greys[gj * greyN + gi + 1] & 0xFF) * fx;
                double bottom = (greys[(gj + 1) * greyN + gi] & 0xFF) * (1 - fx) + (greys[(gj + 1) * greyN + gi + 1] & 0xFF) * fx;
                out[j * size + i] = 0xFF000000 | colour(lightness(top * (1 - fy) + bottom * fy));
            }
        }
        return out;
    }

    static void start() {
        if (painting != null) {
            return;
        }
        painting = CompletableFuture.supplyAsync(() -> {
            long t0 = System.nanoTime();
            byte[][] greys = MoonMap.greys();
            int[][] sides = new int[greys.length][];
            for (int f = 0; f < greys.length; f++) {
                // Takes the grid width as the square root of the byte count, so each face's grey
                // data is treated as square.
                sides[f] = paint(greys[f], (int) Math.round(Math.sqrt(greys[f].length)), SIZE);
            }
            GarreTia.LOG.info("[garretia] the Moon's sides painted in {} ms", (System.nanoTime() - t0) / 1_000_000L);
            return sides;
        });
    }

    /** True once the textures exist. */
    static boolean ready() {
        if (uploaded) {
            return true;
        }
        // Checking isDone() first means the join() below returns at once instead of stalling the
        // caller.
        if (failed || painting == null || !painting.isDone()) {
            return false;
        }
        try {
            int[][] sides = painting.join();
            Minecraft mc = Minecraft.m_91087_();
            for (Face f : Face.values()) {
                int[] argb = sides[f.ordinal()];
                NativeImage image = new NativeImage(SIZE, SIZE, false);
                for (int j = 0; j < SIZE; j++) {
                    for (int i = 0; i < SIZE; i++) {
                        int c = argb[j * SIZE + i];
                        // Swaps the red and blue bytes and keeps alpha and green, reordering the
                        // painted ARGB value.
                        image.m_84988_(i, j, (c & 0xFF00FF00) | ((c & 0xFF) << 16) | ((c >> 16) & 0xFF));
                    }
                }
                DynamicTexture texture = new DynamicTexture(image);
                mc.m_91097_().m_118495_(NAMES[f.ordinal()], texture);
                texture.m_117960_(true, true);
                MapMip.generate(texture.m_117963_(), SIZE);
                /* Clamp to the edge so the faces do not wrap onto themselves. */
                RenderSystem.bindTexture(texture.m_117963_());
                GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
                GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
                IDS[f.ordinal()] = texture.m_117963_();
            }
            uploaded = true;
            GarreTia.LOG.info("[garretia] the Moon's sides uploaded, {} pixels a side", SIZE);
        } catch (Exception e) {
            failed = true;
            GarreTia.LOG.error("[garretia] the Moon's sides could not be painted", e);
        }
        return uploaded;
    }

    static ResourceLocation name(Face face) {
        return NAMES[face.ordinal()];
    }

    static int id(Face face) {
        return IDS[face.ordinal()];
    }

}
