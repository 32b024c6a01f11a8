/*
 * Holds a baked map: floor and surface heights and water flags at each corner of a
 * corners-by-corners grid, and a biome per cell as an index into a name palette. The compact
 * constructor checks the grid bounds, the palette limits and every array length, so any instance
 * is self-consistent. spot interpolates the corner grid bilinearly at a block offset. encode
 * writes the fields through a deflate stream, and decode inflates them in the same order, checking
 * each bound before allocating and rebuilding through the constructor.
 */
package dev.garretia;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import net.minecraft.resources.ResourceLocation;

/**
 * A planet's map: the biome of every {@code biomeStep}-wide cell of the square, and the floor and surface heights
 * and water at every {@code heightStep} corner.
 */
public record PlanetSamples(
      int half,
      int biomeStep,
      int heightStep,
      short[] floor,
      short[] surface,
      boolean[] wet,
      List<ResourceLocation> biomePalette,
      short[] biomes) {

   /**
    * Bounds both the cells a side and the corners a side, so no decoded array exceeds MAX_SIDE
    * squared entries.
    */
   private static final int MAX_SIDE = 1024;
   public static final int MAX_HALF = 25_600;
   private static final int MAX_NAMES = 1024;
   public static final int MAX_NAME_LENGTH = 256;
   private static final int MAX_RAW = 7_604_240;
   private static final int MAX_ENCODED = 7_606_571;

   public PlanetSamples {
      checkGrid(half, biomeStep, heightStep);
      checkNames(biomePalette.size());
      for (ResourceLocation name : biomePalette) {
         checkNameLength(name.toString().length());
      }
      // With half 12800, biomeStep 32 and heightStep 128: corners is 25600 / 128 + 1 = 201, so the
      // height arrays hold 40401 entries, and size is 800, so biomes holds 640000.
      int corners = 2 * half / heightStep + 1;
      int size = 2 * half / biomeStep;
      if (floor.length != corners * corners
            || surface.length != floor.length
            || wet.length != floor.length
            || biomes.length != size * size) {
         throw new IllegalArgumentException("planet map arrays do not fit its " + size + " cells a side");
      }
      // The constructor parameter is rebound, so the record stores an unmodifiable list and the
      // index check below runs against it.
      biomePalette = List.copyOf(biomePalette);
      // Shorts are signed, so a negative index is rejected here as well as one past the palette.
      for (short b : biomes) {
         if (b < 0 || b >= biomePalette.size()) {
            throw new IllegalArgumentException("biome " + b + " is not in the palette");
         }
      }
   }

   public int size() {
      return 2 * half / biomeStep;
   }

   /** Corners a side: one more than the cells. */
   public int corners() {
      return 2 * half / heightStep + 1;
   }

   /** The centre of a cell, in block offsets from the centre of the square. */
   public int centre(int cell) {
      return -half + cell * biomeStep + biomeStep / 2;
   }

   /** The samples interpolated bilinearly at a point, in block offsets from the centre of the square. */
   public Spot spot(int x, int z) {
      return spot(this.floor, this.surface, this.wet, corners(), this.half, this.heightStep, x, z);
   }

   /**
    * Interpolated floor and surface heights, the weighted share of wet corners, and the depth between surface and
    * floor.
    */
   public record Spot(double floor, double surface, double wetness, double depth) {

      /** The height to sample the biome at: the surface, but never below sea level. */
      public int biomeY(int seaLevel) {
         // Math.round rounds halves up: a surface of 62.5 gives 63, and with sea level 63 the
         // result is 63.
         return Math.max((int) Math.round(this.surface), seaLevel);
      }
   }

   static Spot spot(
         short[] floor, short[] surface, boolean[] wet, int corners, int half, int heightStep, int x, int z) {
      // fx and fz are positions in corner units. With half 12800 and heightStep 128, x = -12600
      // gives fx = 200 / 128 = 1.5625, so c0 is 1 and tx is 0.5625.
      double fx = (x + half) / (double) heightStep;
      double fz = (z + half) / (double) heightStep;
      // At the far edge fx equals corners - 1, and flooring it would put c0 + 1 past the row. The
      // clamp keeps c0 at corners - 2 with tx = 1, so the last corner takes the full weight. Only
      // the high edge is clamped, so points are expected inside the square.
      int c0 = Math.min(corners - 2, (int) Math.floor(fx));
      int r0 = Math.min(corners - 2, (int) Math.floor(fz));
      double tx = fx - c0;
      double tz = fz - r0;
      int i00 = r0 * corners + c0;
      int i01 = i00 + 1;
      int i10 = i00 + corners;
      int i11 = i10 + 1;
      // The four weights always sum to 1, so a point on a corner takes that corner's values
      // exactly.
      double w00 = (1 - tx) * (1 - tz);
      double w01 = tx * (1 - tz);
      double w10 = (1 - tx) * tz;
      double w11 = tx * tz;
      double floorY = w00 * floor[i00] + w01 * floor[i01] + w10 * floor[i10] + w11 * floor[i11];
      double surfaceY = w00 * surface[i00] + w01 * surface[i01] + w10 * surface[i10] + w11 * surface[i11];
      // Gives the weighted share of wet corners, from 0 to 1.
      double wetness = w00 * (wet[i00] ? 1 : 0) + w01 * (wet[i01] ? 1 : 0)
            + w10 * (wet[i10] ? 1 : 0) + w11 * (wet[i11] ? 1 : 0);
      // By linearity this equals surfaceY minus floorY, up to rounding.
      double depth = w00 * (surface[i00] - floor[i00]) + w01 * (surface[i01] - floor[i01])
            + w10 * (surface[i10] - floor[i10]) + w11 * (surface[i11] - floor[i11]);
      return new Spot(floorY, surfaceY, wetness, depth);
   }

   public byte[] encode() {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      // decode reads the fields back in exactly this order, so any change here must be mirrored
      // there. writeUTF writes each name after a two-byte length.
      try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new DeflaterOutputStream(bytes)))) {
         out.writeInt(this.half);
         out.writeInt(this.biomeStep);
         out.writeInt(this.heightStep);
         for (short y : this.floor) {
            out.writeShort(y);
         }
         for (short y : this.surface) {
            out.writeShort(y);
         }
         for (boolean w : this.wet) {
            out.writeBoolean(w);
         }
         out.writeInt(this.biomePalette.size());
         for (ResourceLocation name : this.biomePalette) {
            out.writeUTF(name.toString());
         }
         for (short b : this.biomes) {
            out.writeShort(b);
         }
      } catch (IOException e) {
         throw new UncheckedIOException(e); // a ByteArrayOutputStream cannot fail
      }
      // Runs after the try has closed the stream, which finishes the deflate output; read before
      // that, the bytes would be truncated.
      return bytes.toByteArray();
   }

   public static PlanetSamples decode(byte[] encoded) {
      // Refuses more bytes than the largest map encodes to.
      if (encoded.length > MAX_ENCODED) {
         throw new IllegalArgumentException(encoded.length + " bytes, more than any planet map needs");
      }
      // Every array below is bounded by checkGrid, checkNames and checkNameLength.
      ByteArrayInputStream bytes = new ByteArrayInputStream(encoded);
      // The Inflater is kept in a variable so its unconsumed bytes can be counted after the read,
      // and so it can be ended in the finally block.
      Inflater inflater = new Inflater();
      try (DataInputStream in = new DataInputStream(new BufferedInputStream(new InflaterInputStream(bytes, inflater)))) {
         int half = in.readInt();
         int biomeStep = in.readInt();
         int heightStep = in.readInt();
         // Runs before anything is allocated, so corners * corners and size * size stay within
         // MAX_SIDE squared and cannot overflow.
         checkGrid(half, biomeStep, heightStep);
         int corners = 2 * half / heightStep + 1;
         int size = 2 * half / biomeStep;
         short[] floor = readShorts(in, corners * corners);
         short[] surface = readShorts(in, corners * corners);
         boolean[] wet = new boolean[corners * corners];
         for (int i = 0; i < wet.length; i++) {
            wet[i] = in.readBoolean();
         }
         int names = in.readInt();
         checkNames(names);
         List<ResourceLocation> palette = new ArrayList<>(names);
         for (int i = 0; i < names; i++) {
            // Each name is a length followed by its bytes; the length is checked before the bytes are read.
            int length = in.readUnsignedShort();
            checkNameLength(length);
            byte[] name = new byte[length];
            in.readFully(name);
            // A null result means the text is not a valid name.
            ResourceLocation biome = ResourceLocation.m_135820_(new String(name, StandardCharsets.UTF_8));
            if (biome == null) {
               throw new IllegalArgumentException("biome name " + i + " in a planet map is not a name");
            }
            palette.add(biome);
         }
         short[] biomes = readShorts(in, size * size);
         // Nothing may follow the biomes.
         if (in.read() != -1) {
            throw new IllegalArgumentException("bytes left after the planet map");
         }
         // Nor may anything follow the compressed stream.
         int padding = inflater.getRemaining() + bytes.available();
         if (padding > 0) {
            throw new IllegalArgumentException(padding + " bytes left after the planet map's stream");
         }
         return new PlanetSamples(half, biomeStep, heightStep, floor, surface, wet, palette, biomes);
      } catch (IOException e) {
         // Short input ends in an EOFException, and bad deflate data ends in an IOException. Both
         // surface as IllegalArgumentException, which MapStore.load catches.
         throw new IllegalArgumentException("not a whole planet map", e);
      } finally {
         inflater.end(); // frees the inflater's native memory
      }
   }

   private static void checkGrid(int half, int biomeStep, int heightStep) {
      // Requiring both steps to be at most 2 * half gives at least one cell and at least two
      // corners, which spot needs for corners - 2 to be non-negative. Capping half keeps 2 * half
      // from overflowing.
      if (half <= 0 || half > MAX_HALF || biomeStep <= 0 || heightStep <= 0
            || biomeStep > 2 * half || heightStep > 2 * half
            || 2 * half / biomeStep > MAX_SIDE || 2 * half / heightStep + 1 > MAX_SIDE) {
         throw new IllegalArgumentException("no planet map: half " + half
               + ", steps " + biomeStep + "/" + heightStep);
      }
   }

   private static void checkNames(int names) {
      if (names < 0 || names > MAX_NAMES) {
         throw new IllegalArgumentException(names + " biomes in a planet map, which names " + MAX_NAMES + " at most");
      }
   }

   private static void checkNameLength(int length) {
      // Only an upper bound is checked, since readUnsignedShort never returns a negative length.
      if (length > MAX_NAME_LENGTH) {
         throw new IllegalArgumentException("a biome name of " + length + " characters in a planet map, which takes "
               + MAX_NAME_LENGTH + " at most");
      }
   }

   /**
    * readShort throws EOFException if the stream ends before count values are read.
    */
   private static short[] readShorts(DataInputStream in, int count) throws IOException {
      short[] out = new short[count];
      for (int i = 0; i < count; i++) {
         out[i] = in.readShort();
      }
      return out;
   }
}
