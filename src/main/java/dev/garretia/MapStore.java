package dev.garretia;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import javax.annotation.Nullable;

/**
 * Baked planet maps on disk, keyed by everything the bake depends on.
 */
public final class MapStore {

   /** "DPPT" in ASCII: a file that does not start with it is not a map. */
   private static final int MAGIC = 0x44505054;

   /** The most encoded bytes a file may claim; a larger length is not read. */
   private static final int MAX_LENGTH = 15_728_400;

   private MapStore() {}

   /** What a map was baked for: none of it may differ from what it is consulted with. */
   public record Key(long seed, int bakeVersion, int centreX, int centreZ, int half, int biomeStep, int heightStep) {

      /** Cells a side. */
      public int size() {
         // Record equality compares every component, so load() rejects a map baked for any other
         // key.
         return 2 * this.half / this.biomeStep;
      }
   }

   /** Written to a file beside it and moved over it, so that a reader never reads half of a save. */
   public static void save(Path file, Key key, PlanetSamples samples) throws IOException {
      // The file layout is: magic, seed, the six key ints, the encoded length, then the encoded
      // bytes. load() reads it in the same order.
      Files.createDirectories(file.getParent());
      // The temporary file sits in the same directory, so the atomic move is a rename within one
      // file system.
      Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
      byte[] encoded = samples.encode();
      try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(tmp)))) {
         out.writeInt(MAGIC);
         out.writeLong(key.seed());
         out.writeInt(key.bakeVersion());
         out.writeInt(key.centreX());
         out.writeInt(key.centreZ());
         out.writeInt(key.half());
         out.writeInt(key.biomeStep());
         out.writeInt(key.heightStep());
         out.writeInt(encoded.length);
         out.write(encoded);
      }
      Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
   }

   /** The stored map, or null if it is missing, not a map, baked for another key, or of a length not trusted. */
   @Nullable
   public static PlanetSamples load(Path file, Key key) {
      if (!Files.isRegularFile(file)) {
         return null;
      }
      try (DataInputStream in = new DataInputStream(new BufferedInputStream(Files.newInputStream(file)))) {
         if (in.readInt() != MAGIC) {
            return null;
         }
         Key saved = new Key(in.readLong(), in.readInt(), in.readInt(), in.readInt(), in.readInt(),
               in.readInt(), in.readInt());
         if (!saved.equals(key)) {
            return null;
         }
         int length = in.readInt();
         // The length is checked before anything is allocated for it.
         if (length < 0 || length > MAX_LENGTH || length > Files.size(file)) {
            // A length larger than the whole file cannot be read.
            return null;
         }
         byte[] encoded = new byte[length];
         // A file that is too short fails here with EOFException, and load returns null.
         in.readFully(encoded);
         PlanetSamples decoded = PlanetSamples.decode(encoded);
         // The map's own grid must match the key's.
         boolean fits = decoded.half() == key.half()
               && decoded.biomeStep() == key.biomeStep()
               && decoded.heightStep() == key.heightStep();
         // The encoded grid is checked against the key, because the key header and the encoded map
         // are written separately.
         return fits ? decoded : null;
      } catch (IOException | IllegalArgumentException e) {
         // Decode and constructor failures are treated the same as a missing map.
         return null;
      }
   }
}
