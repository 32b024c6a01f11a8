package dev.garretia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

/**
 * Bakes a planet map on a pool of its own threads. Starting a bake cancels the one before it, so
 * at most one bake runs at a time.
 */
public final class MapBaker {

   /**
    * Both tests are applied to the same generated column at each corner, so a corner's floor and
    * surface always come from one column.
    */
   private static final Predicate<BlockState> SURFACE = Heightmap.Types.WORLD_SURFACE_WG.m_64299_();
   private static final Predicate<BlockState> FLOOR = Heightmap.Types.OCEAN_FLOOR_WG.m_64299_();

   public static final int BAKE_VERSION = 2;

   /**
    * With these defaults, 2 * 12800 / 32 gives 800 biome cells a side. 2 * 12800 / 128 gives 200
    * height cells, or 201 corners a side. Both stay under PlanetSamples' limit of 1024 a side.
    */
   public static final int HALF = 12_800;
   public static final int BIOME_STEP = 32;
   public static final int HEIGHT_STEP = 128;

   /** The bake in flight, if any. Starting a new one cancels it. */
   private static volatile Bake running;

   private MapBaker() {}

   /** A third of the cores, at least one and at most two. */
   public static int defaultThreads(int cores) {
      // For example, 4 cores give 1 thread and 6 or more give 2. Fewer than 3 cores give 0, which
      // is raised to 1.
      return Math.max(1, Math.min(2, cores / 3));
   }

   public static boolean isBaking() {
      // True from the moment a bake starts until its future completes, whether it succeeded,
      // failed or was cancelled.
      return running != null;
   }

   /** Abandons the bake in flight; its future completes exceptionally. */
   public static void cancel() {
      Bake bake = running;
      if (bake != null) {
         bake.cancel();
      }
   }

   /**
    * Bakes the heights and biomes of the square around the centre on a pool of its own, off the server thread.
    */
   public static CompletableFuture<PlanetSamples> bake(
         ServerLevel level, int centreX, int centreZ, int half, int biomeStep, int heightStep, int threads,
         Consumer<String> progress) {
      // The earlier bake's completion clears running only while it is still that bake, so it
      // cannot clear this one.
      cancel();

      ChunkGenerator gen = level.m_7726_().m_8481_();
      RandomState random = level.m_7726_().m_214994_();
      int sea = gen.m_6337_();
      // Integer division: a half that is not a multiple of a step drops the remainder.
      int size = 2 * half / biomeStep;
      int cells = 2 * half / heightStep;
      int corners = cells + 1; // one more corner than cells a side

      Bake bake = new Bake(threads);
      // Set before any row is queued, so cancel() can reach every task of this bake.
      running = bake;
      long start = System.nanoTime();
      progress.accept("baking " + size + "x" + size + " (heights every " + heightStep + ", biomes every "
            + biomeStep + ") on " + threads + " threads");
      int[] floor = new int[corners * corners];
      int[] surface = new int[corners * corners];
      // Row is z and column is x, both in block offsets from the centre, with corner (0, 0) at
      // (-half, -half). Each row writes only its own slice of the two arrays, so the rows need no
      // lock. The biome stage reads them only after this stage has completed.
      CompletableFuture<Void> heights = bake.rows(corners, row -> {
         int z = -half + row * heightStep;
         for (int col = 0; col < corners; col++) {
            // Checked on every column, so a stopped bake ends each running row within one column.
            bake.checkCancelled();
            int x = -half + col * heightStep;
            NoiseColumn column = gen.m_214184_(centreX + x, centreZ + z, level, random);
            surface[row * corners + col] = topOf(column, SURFACE, level.m_141937_(), level.m_151558_());
            floor[row * corners + col] = topOf(column, FLOOR, level.m_141937_(), level.m_151558_());
         }
      });
      // This is an unchecked generic array. Each biome row fills only its own slice.
      Holder<Biome>[] cellBiomes = (Holder<Biome>[]) new Holder[size * size];
      // Biomes depend on the heights, so they run only after the heights stage. If that stage
      // fails or is cancelled, this step is skipped and done fails with the same cause.
      CompletableFuture<PlanetSamples> done = heights.thenCompose(v -> {
         progress.accept("heights done in " + ((System.nanoTime() - start) / 1_000_000L)
               + " ms, sampling biomes");
         // The statistics use the raw int heights, before they are narrowed to shorts.
         progress.accept(wetStats(floor, surface, corners, half, heightStep, sea));
         // A sample is water where its surface stands above its floor.
         boolean[] sampled = new boolean[floor.length];
         for (int i = 0; i < sampled.length; i++) {
            sampled[i] = surface[i] > floor[i];
         }
         // Water samples with no wet neighbour are dropped.
         boolean[] wet = dropIsolatedWater(sampled, corners);
         // The original samples are kept only so this count can compare them against the result.
         int dropped = 0;
         for (int i = 0; i < wet.length; i++) {
            if (sampled[i] && !wet[i]) {
               dropped++;
            }
         }
         progress.accept("water samples with no wet neighbour dropped: " + dropped);
         // Throws if a height does not fit a short, which fails the bake.
         short[] floorY = heights(floor);
         short[] surfaceY = heights(surface);
         // Biomes are sampled at each cell's centre, at the interpolated surface or sea level, whichever is higher.
         return bake.rows(size, gz -> {
            // This is the cell centre. For example, with half 12800 and step 32, cell 0 sits at
            // -12800 + 16 = -12784.
            int bz = -half + gz * biomeStep + biomeStep / 2;
            for (int gx = 0; gx < size; gx++) {
               bake.checkCancelled();
               int bx = -half + gx * biomeStep + biomeStep / 2;
               int y = PlanetSamples.spot(floorY, surfaceY, wet, corners, half, heightStep, bx, bz).biomeY(sea);
               cellBiomes[gz * size + gx] = gen.m_62218_().m_203407_(
                     QuartPos.m_175400_(centreX + bx), QuartPos.m_175400_(y),
                     QuartPos.m_175400_(centreZ + bz), random.m_224579_());
            }
         }).thenApply(w -> samples(half, biomeStep, heightStep, floorY, surfaceY, wet, cellBiomes));
      });
      // However the bake ends, its pool is shut down and it stops being the running bake.
      return done.whenComplete((samples, err) -> bake.finish(() -> {
         // The bake has already shut its pool down at this point. A newer bake may have replaced
         // this one, and it must stay in place. Callers see the result only after this runs.
         if (running == bake) {
            running = null;
         }
      }));
   }

   private static PlanetSamples samples(
         int half, int biomeStep, int heightStep, short[] floor, short[] surface, boolean[] wet,
         Holder<Biome>[] cellBiomes) {
      // Palette indices are handed out in the order biomes are first seen. More distinct biomes
      // than PlanetSamples accepts makes its constructor throw.
      Map<Holder<Biome>, Short> index = new HashMap<>();
      List<ResourceLocation> palette = new ArrayList<>();
      short[] biomes = new short[cellBiomes.length];
      for (int i = 0; i < cellBiomes.length; i++) {
         biomes[i] = index.computeIfAbsent(cellBiomes[i], h -> {
            palette.add(h.m_203543_()
                  .orElseThrow(() -> new IllegalStateException("a biome with no name")).m_135782_());
            return (short) (palette.size() - 1);
         });
      }
      return new PlanetSamples(half, biomeStep, heightStep, floor, surface, wet, palette, biomes);
   }

   /** The heights as shorts; throws if one does not fit. */
   private static short[] heights(int[] ys) {
      short[] out = new short[ys.length];
      for (int i = 0; i < ys.length; i++) {
         // A height that does not fit changes when narrowed. For example, 40000 becomes -25536.
         if (ys[i] != (short) ys[i]) {
            throw new IllegalStateException("height " + ys[i] + " out of a short's range");
         }
         out[i] = (short) ys[i];
      }
      return out;
   }

   /** Counts the water samples at and above sea level, with a few examples of the latter. */
   private static String wetStats(int[] floor, int[] surface, int corners, int half, int heightStep, int sea) {
      int atSea = 0;
      int above = 0;
      StringBuilder examples = new StringBuilder();
      for (int i = 0; i < floor.length; i++) {
         if (surface[i] > floor[i]) {
            if (surface[i] <= sea) {
               atSea++;
            } else if (above++ < 6) {
               // Every sample above sea level is counted, but only the first six are given as
               // examples. The post-increment tests the count from before this sample.
               examples.append(" (")
                     .append(-half + (i % corners) * heightStep).append(',').append(-half + (i / corners) * heightStep)
                     .append(" floor ").append(floor[i]).append(" surface ").append(surface[i]).append(')');
            }
         }
      }
      return "height samples: " + floor.length + ", water at sea level: " + atSea
            + ", water above sea level: " + above + examples;
   }

   /**
    * Clears every water sample that has no water among its four direct neighbours.
    */
   public static boolean[] dropIsolatedWater(boolean[] wet, int corners) {
      boolean[] out = new boolean[wet.length];
      for (int i = 0; i < wet.length; i++) {
         if (wet[i]) {
            // Index i is row-major: i % corners is the x column and i / corners is the z row.
            int row = i / corners;
            int col = i % corners;
            // Reads only the input array, so clearing a sample never changes a neighbour's result
            // in the same pass. The column bounds stop i - 1 and i + 1 from wrapping into the next
            // row. Two adjacent wet samples keep each other.
            out[i] = (col > 0 && wet[i - 1])
                  || (col < corners - 1 && wet[i + 1])
                  || (row > 0 && wet[i - corners])
                  || (row < corners - 1 && wet[i + corners]);
         }
      }
      return out;
   }

   /** One above the topmost matching block, as the heightmaps count it, or minY if none matches. */
   private static int topOf(NoiseColumn column, Predicate<BlockState> matches, int minY, int maxY) {
      // maxY is exclusive, so the scan starts one below it.
      for (int y = maxY - 1; y >= minY; y--) {
         if (matches.test(column.m_183556_(y))) {
            return y + 1;
         }
      }
      return minY;
   }

   /**
    * A bake's pool. Every row is its own task; stopping the bake fails the rows that have not finished and makes
    * running rows end at their next column.
    */
   static final class Bake {
      /**
       * The pending list holds the row futures of both stages, since rows() is called once for
       * each.
       */
      final int threads;
      private final ExecutorService pool;
      /** Every row's future, so that cancelling the bake can complete the ones that will never start. */
      private final List<CompletableFuture<Void>> pending = Collections.synchronizedList(new ArrayList<>());
      /** Why the bake stopped, if it did. */
      private final AtomicReference<Throwable> stoppedBy = new AtomicReference<>();

      Bake(int threads) {
         this.threads = threads;
         AtomicInteger n = new AtomicInteger();
         // Daemon threads do not keep the JVM alive, and the lowest priority leaves the cores to
         // the server.
         this.pool = Executors.newFixedThreadPool(threads, r -> {
            Thread t = new Thread(r, "garretia-map-bake-" + n.incrementAndGet());
            t.setDaemon(true);
            t.setPriority(Thread.MIN_PRIORITY);
            return t;
         });
      }

      /** Runs body(row) for every row, on the pool, and completes when they all did. */
      CompletableFuture<Void> rows(int count, IntConsumer body) {
         // A bake that has stopped refuses new rows, failing them with its cause.
         if (this.stoppedBy.get() != null) {
            return CompletableFuture.failedFuture(this.stoppedBy.get());
         }
         @SuppressWarnings("unchecked")
         CompletableFuture<Void>[] all = new CompletableFuture[count];
         for (int i = 0; i < count; i++) {
            int row = i;
            CompletableFuture<Void> f = new CompletableFuture<>();
            this.pending.add(f);
            all[i] = f;
            try {
               this.pool.execute(() -> {
                  // stop() may fail a queued row before it reaches the pool, and this check skips
                  // it.
                  if (f.isDone()) {
                     return; // the bake was stopped while this row waited in the queue
                  }
                  try {
                     body.accept(row);
                     f.complete(null);
                  } catch (Throwable t) {
                     // The first failure of any row stops the whole bake and fails every pending
                     // row with that cause.
                     stop(t);
                  }
               });
            } catch (RejectedExecutionException e) {
               // the pool was shut down before this row could be queued: it will never run
               f.completeExceptionally(this.stoppedBy.get());
            }
         }
         // allOf completes when the rows do, and exceptionally when stop() fails them.
         return CompletableFuture.allOf(all);
      }

      private static CancellationException cancelledException() {
         return new CancellationException("map bake cancelled");
      }

      /** Throws once the bake has stopped, so running rows end early. */
      void checkCancelled() {
         if (this.stoppedBy.get() != null) {
            throw cancelledException();
         }
      }

      /** Stops the bake with a cancellation. */
      void cancel() {
         stop(cancelledException());
      }

      /** Stops the bake on its first cause: the pool is shut down and every pending row fails with that cause. */
      private void stop(Throwable cause) {
         // Only the first cause is kept; any later call returns here.
         if (!this.stoppedBy.compareAndSet(null, cause)) {
            return;
         }
         // Interrupts running rows and drops queued ones. Rows already running end at their next
         // checkCancelled().
         this.pool.shutdownNow();
         // Iterating a synchronized list requires holding its lock.
         synchronized (this.pending) {
            for (CompletableFuture<Void> f : this.pending) {
               f.completeExceptionally(cause);
            }
         }
      }

      /** Shuts the pool down, then runs after. */
      void finish(Runnable after) {
         // Uses shutdown, not shutdownNow. After a success no task remains, and after stop() the
         // pool is already shut down.
         this.pool.shutdown();
         after.run();
      }
   }
}
