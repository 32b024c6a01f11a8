package dev.garretia.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.garretia.ClimbHeights;
import dev.garretia.CloudField;
import dev.garretia.GarreTia;
import dev.garretia.body.PlanetBody;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.DoubleFunction;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RegisterShadersEvent;

import org.joml.Matrix4f;
import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.lwjgl.opengl.GL11;

/**
 * The far cloud deck.
 *
 * <p>The cloud field is baked off-thread into a top map and an underside map at a given rain
 * level, and drawn as a shell out toward the horizon, curved on a sphere and flat otherwise. Two
 * rain levels are kept at once and blended, and the shown level walks toward the asked-for one
 * at a capped rate (see {@link #update}).
 */
public final class FarClouds {
  private FarClouds() {}

  private static final ResourceLocation[] TOP = {
    new ResourceLocation("garretia", "far_clouds_a"),
    new ResourceLocation("garretia", "far_clouds_b"),
  };

  private static final ResourceLocation[] UNDER = {
    new ResourceLocation("garretia", "far_clouds_under_a"),
    new ResourceLocation("garretia", "far_clouds_under_b"),
  };

  /**
   * One texel covers 25 blocks (see build), so a map spans 1024 × 25 = 25600 blocks. Every u and v
   * below is divided by that period.
   */
  private static final int SIZE = 1024;

  /** Resolution of the dome the texture is draped over. */
  private static final int RINGS = 40;
  private static final int SEGMENTS = 96;

  /** The planet's resting level. */
  private static final double SEA = 63.0;

  /** Quad indices of the polar dome grid. */
  private static final int[] QUADS = PlanetMesh.polarQuads(RINGS, SEGMENTS);

  /**
   * The rain levels the decks are baked at, from clear to fully disturbed.
   */
  static final int KEYS = 10;

  static final double RATE = 0.4;

  /** A finished pair of maps and where they came from, before they become the draw. */
  private record Built(NativeImage image, NativeImage under, long seed, int key) {}

  /** The fields the layout derives from, independent of rain: built once per seed. */
  private record Fields(long seed, float[] coverage, float[] gather) {}

  /** The resolved geometry along with its per-vertex texture mapping and alpha. */
  private record Shell(
      float[] x, float[] y, float[] z, float[] u, float[] v, float[] alpha, int[] quads) {}

  /** Both maps live at two rain levels at once, and the mix blends between them. */
  private static final DynamicTexture[] top = new DynamicTexture[2];

  private static final DynamicTexture[] under = new DynamicTexture[2];

  /** Which rain level is in each slot; -1 means empty. */
  private static final int[] keyOf = {-1, -1};

  /** The level now shown, continuous, and the slots it is drawn from. */
  private static double drawn = 0;

  private static int first = 0;
  private static int second = 0;
  private static float mix = 0f;

  private static long lastUpdate = 0L;
  private static float lastRain = 0f;

  /** Which way rain is drifting when it last changed. */
  private static int trend = 0;

  /** A map waiting for the slot it belongs in. */
  private static Built spare = null;

  private static volatile Fields fields = null;
  private static long builtSeed;
  private static CompletableFuture<Built> pending = null;
  private static ShaderInstance mixShader = null;

  public static void onRegisterShaders(RegisterShadersEvent event) {
    try {
      event.registerShader(
          new ShaderInstance(
              event.getResourceProvider(),
              new ResourceLocation("garretia", "cloud_mix"),
              // Position, UV and colour, the layout the decks are drawn with
              DefaultVertexFormat.f_85819_),
          s -> mixShader = s);
    } catch (IOException e) {
      GarreTia.LOG.error("[garretia] cloud mix shader failed to load", e);
    }
  }

  /**
   * A deck is up and worth drawing.
   */
  public static boolean ready() {
    // Slot 0 is filled first on every cold start, so it alone tells whether any deck is loaded.
    return keyOf[0] != -1;
  }

  /** The deck {@link #mix} blends out of. */
  static int textureId() {
    return top[first].m_117963_();
  }

  /** The deck {@link #mix} blends into. */
  static int nextTextureId() {
    return top[second].m_117963_();
  }

  /** How far along the blend is, 0 at {@link #textureId}, 1 at {@link #nextTextureId}. */
  static float mix() {
    return mix;
  }

  /**
   * The rain level now on screen, 0 to 1, rather than the one asked for.
   */
  static float drawnRain() {
    // drawn runs from 0 to KEYS (10), so drawn 4.5 shows as rain 0.45.
    return (float) (drawn / KEYS);
  }

  /** Binds the pair under whichever map is asked for, blended when the mix shader is up. */
  static void bind(boolean fromBelow) {
    var set = fromBelow ? UNDER : TOP;
    RenderSystem.setShaderTexture(0, set[first]);
    // Without the mix shader, only the first slot is shown, unblended.
    if (mixShader == null) {
      RenderSystem.setShader(GameRenderer::m_172820_);
      return;
    }
    RenderSystem.setShaderTexture(1, set[second]);
    mixShader.m_173356_("Mix").m_5985_(mix);
    RenderSystem.setShader(() -> mixShader);
  }

  /**
   * Walks the shown level toward what the sky is asking for, and keeps asking for the next
   * level to bake.
   */
  public static void update(Long seed, float rain) {
    var now = System.nanoTime();
    // The first call steps 0. The 0.25 s cap, together with the rate of 4 levels per second below,
    // keeps one call from moving more than one level.
    double seconds = lastUpdate == 0 ? 0.0 : Math.min(0.25, (now - lastUpdate) / 1e9);
    lastUpdate = now;
    // trend changes only when rain does, so a steady rain keeps the last drift direction.
    if (rain != lastRain) {
      trend = rain > lastRain ? 1 : -1;
    }
    lastRain = rain;

    // A missing or changed seed frees both slots and any spare, and the walk restarts cold.
    if (ready() && (seed == null || builtSeed != seed)) {
      close();
    }
    if (pending != null && pending.isDone()) {
      // The exceptionally handler turns a failed bake into null, so join returns here rather than
      // throwing.
      var built = pending.join();
      pending = null;
      if (built == null || seed == null || built.seed() != seed) {
        discard(built); // the seed moved or the build failed while it was in flight
      } else {
        discard(spare);
        spare = built;
      }
    }
    if (seed == null) return;

    // want is rain clamped to 0 to 1 and scaled to 0 to KEYS, so rain 0.37 gives 3.7.
    double want = Math.min(1f, Math.max(0f, rain)) * KEYS;

    if (!ready()) {
      if (spare != null) {
        // A cold start takes the first bake whatever its key and snaps drawn to it, with no walk.
        upload(0, spare);
        spare = null;
        builtSeed = seed;
        drawn = keyOf[0];
      } else if (pending == null) {
        // Only one bake is ever in flight at a time.
        request(seed, (int) Math.round(want));
      }
      return;
    }

    // The lower-keyed slot anchors the walk; with only slot 0 filled both ends are slot 0
    int loSlot = keyOf[1] != -1 && keyOf[1] < keyOf[0] ? 1 : 0;
    int hiSlot = keyOf[1] == -1 ? 0 : 1 - loSlot;
    int lo = keyOf[loSlot];
    int hi = keyOf[hiSlot];
    // At 60 frames per second, 4.0 × seconds is about 0.067 levels per frame, so a full walk from
    // 0 to 10 takes 2.5 s.
    drawn = approach(drawn, want, lo, hi, 4.0 * seconds);

    // The level to bake next, and where a finished one may go
    int need = need(want, lo, hi, trend);
    // A waiting bake for a level that is no longer wanted gives back its pixels instead of being
    // kept.
    if (spare != null && spare.key() != need) {
      discard(spare);
      spare = null;
    }
    if (spare != null) {
      // A new higher level replaces the lower slot only once drawn has reached hi, and a lower
      // level replaces hi only once drawn is at lo. So the slot dropped is never the one being
      // shown. Otherwise the bake waits as the spare.
      int slot =
          lo == hi
              ? 1 // a cold start: the second slot is free
              : spare.key() > hi && drawn >= hi
                  ? loSlot
                  : spare.key() < lo && drawn <= lo ? hiSlot : -1;
      if (slot != -1) {
        upload(slot, spare);
        spare = null;
        // Both slots are filled now, so the -1 check is no longer needed.
        loSlot = keyOf[1] < keyOf[0] ? 1 : 0;
        hiSlot = 1 - loSlot;
        lo = keyOf[loSlot];
        hi = keyOf[hiSlot];
        need = need(want, lo, hi, trend);
      }
    }
    if (spare == null && need != -1 && pending == null) {
      request(seed, need);
    }

    // Every bake is hi + 1 or lo - 1 (see need), so the two keys are one apart and drawn - lo is
    // already the 0 to 1 blend.
    double w = hi == lo ? 0 : drawn - lo;
    // Within 0.001 of either end, the nearer slot is shown alone.
    first = w > 0.999 ? hiSlot : loSlot;
    // Never blend a slot into itself
    second = w > 0.999 || w < 0.001 ? first : hiSlot;
    mix = first == second ? 0f : (float) w;
  }

  /**
   * One rate-capped step of the walk, held inside the band it is walking in: both the level
   * and the target are clamped to the two loaded levels.
   */
  static double approach(double drawn, double want, int lo, int hi, double step) {
    // Clamping drawn as well keeps it inside the band after the slots change. For example, drawn
    // 3.2, want 7, band 3 to 4 and step 0.05 give 3.25.
    double from = Math.min(hi, Math.max(lo, drawn));
    double to = Math.min(hi, Math.max(lo, target(want)));
    return Math.abs(to - from) <= step ? to : from + Math.signum(to - from) * step;
  }

  private static double target(double want) {
    return want;
  }

  /**
   * The level to bake next, -1 where none is needed or it would fall outside 0 to
   * {@link #KEYS}.
   *
   * <p>Toward the target when it lies outside the band, one step away when both slots hold the
   * same level, and otherwise the way rain last drifted.
   */
  static int need(double want, int lo, int hi, int trend) {
    // For example, want 6.3 with band 3 to 4 gives 5, and a lone slot at 10 gives 9. Inside a band
    // with no trend the result is -1 and nothing is baked. Keys run from 0 to KEYS inclusive,
    // eleven levels.
    var need =
        want > hi
            ? hi + 1
            : want < lo
                ? lo - 1
                : lo == hi
                    ? lo < KEYS ? lo + 1 : lo - 1
                    : trend > 0 ? hi + 1 : trend < 0 ? lo - 1 : -1;
    return need >= 0 && need <= KEYS ? need : -1;
  }

  private static void request(long seed, int key) {
    // A failure is logged and becomes a null result, which update discards.
    pending =
        CompletableFuture.supplyAsync(() -> build(seed, key), Util.m_183991_())
            .exceptionally(
                e -> {
                  GarreTia.LOG.error("[garretia] far clouds: build failed", e);
                  return null;
                });
  }

  /** A finished bake that is no longer wanted must give back its pixels, not leak them. */
  private static void discard(Built b) {
    if (b == null) return;
    b.image().close();
    b.under().close();
  }

  /** The actual bake, off-thread: nothing here touches the GL context. */
  private static Built build(long seed, int key) {
    long t0 = System.nanoTime();
    var cloudField = new CloudField(seed);
    double rain = key / (double) KEYS;
    double texel = 25.0;

    // The fields are reused only while the seed is unchanged
    var fields = FarClouds.fields;
    // Coverage and gather depend only on the seed. Only the rain-dependent shading below is redone
    // for each level.
    if (fields == null || fields.seed() != seed) {
      var coverage = new float[SIZE * SIZE];
      var gather = new float[SIZE * SIZE];

      for (int v = 0; v < SIZE; v++) {
        for (int u = 0; u < SIZE; u++) {
          // The fields are sampled at texel centres, 25 blocks apart.
          double[] f = cloudField.fields((u + 0.5) * texel, (v + 0.5) * texel);
          coverage[v * SIZE + u] = (float) f[0];
          gather[v * SIZE + u] = (float) f[1];
        }
      }
      FarClouds.fields = fields = new Fields(seed, coverage, gather);
    }
    long t1 = System.nanoTime();

    var img = new NativeImage(SIZE, SIZE, false);
    var low = new NativeImage(SIZE, SIZE, false);
    for (int v = 0; v < SIZE; v++) {
      for (int u = 0; u < SIZE; u++) {
        int i = v * SIZE + u;
        double c = fields.coverage()[i];
        int alpha = (int) Math.round(255 * cloudField.densityOf(c, fields.gather()[i], rain));
        int shade = (int) Math.round(255 * cloudField.shadeOf(c, rain));
        int top = (int) Math.round(255 * cloudField.topShadeOf(c, rain));
        // The same value fills all three colour bytes, so the channel order of the pixel format
        // does not change the shade. Alpha carries the density.
        img.m_84988_(u, v, alpha << 24 | top << 16 | top << 8 | top);
        low.m_84988_(u, v, alpha << 24 | shade << 16 | shade << 8 | shade);
      }
    }
    long t2 = System.nanoTime();
    GarreTia.LOG.info(
        "[garretia] far clouds: {}x{} built in {} ms, its pattern in {} ms (rain {})",
        SIZE,
        SIZE,
        (t2 - t1) / 1_000_000,
        (t1 - t0) / 1_000_000,
        rain);

    return new Built(img, low, seed, key);
  }

  private static void upload(int slot, Built b) {
    // Each slot has fixed locations, and bind looks them up by slot index.
    top[slot] = layer(TOP[slot], b.image());
    under[slot] = layer(UNDER[slot], b.under());
    keyOf[slot] = b.key();
  }

  private static DynamicTexture layer(ResourceLocation rl, NativeImage img) {
    var tex = new DynamicTexture(img);
    Minecraft.m_91087_()
        .m_91097_()
        .m_118495_(rl, tex);
    // Mipmaps, then repeat wrapping on both axes so the deck tiles
    MapMip.generate(tex.m_117963_(), SIZE);
    // The wrap parameters apply to the bound texture, so it is bound first.
    RenderSystem.bindTexture(tex.m_117963_());
    GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL11.GL_REPEAT);
    GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL11.GL_REPEAT);
    tex.m_117960_(true, true);
    return tex;
  }

  /**
   * Paints the shell for the given shape: curved over a sphere, flat otherwise, with the
   * underside maps when the camera is below the cloud shell.
   */
  public static void draw(
      Matrix4f pose,
      Vec3 cam,
      double landX,
      double landZ,
      PlanetShape shape,
      long gameTime,
      float partialTick,
      float[] colour,
      double nearFade,
      double puffShare) {
    if (!ready()) return;

    // The wind drift, advanced by the partial tick and taken relative to the land
    double[] originXZ = CloudField.wind(gameTime);
    // The part of a tick since gameTime moves the wind by 2.0 per 20 ticks in x and 0.6 in z.
    double windX = originXZ[0] + 2.0 * partialTick / 20.0 - landX;
    double windZ = originXZ[1] + 0.6 * partialTick / 20.0 - landZ;

    Shell sheet;
    if (shape instanceof PlanetShape.Sphere sphere) {
      sheet = curved(cam, sphere, windX, windZ, colour[3], nearFade, puffShare);
    } else {
      sheet = flat(cam, windX, windZ, colour[3], nearFade, puffShare);
    }

    // The underside maps are used while the camera is below the cloud shell.
    bind(cam.f_82480_ < ClimbHeights.cloudShell());
    var b = Tesselator.m_85913_().m_85915_();
    b.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
    for (int k : sheet.quads()) {
      b.m_252986_(pose, sheet.x()[k], sheet.y()[k], sheet.z()[k])
          .m_7421_(sheet.u()[k], sheet.v()[k])
          .m_85950_(colour[0], colour[1], colour[2], sheet.alpha()[k])
          .m_5752_();
    }
    BufferUploader.m_231202_(b.m_231175_());
  }

  /**
   * The deck for the natural-sky pass, drawn with the given shader and the underside maps, in
   * white with only the per-vertex alpha and no near hole.
   */
  static void drawNatural(
      ShaderInstance shader,
      Vec3 cam,
      double landX,
      double landZ,
      PlanetShape shape,
      long gameTime,
      float partialTick,
      float alpha) {
    if (!ready()) return;
    double[] originXZ = CloudField.wind(gameTime);
    // The wind offset, moved by whole deck periods to sit near the camera
    double windX = nearWind(cam.f_82479_, originXZ[0] + 2.0 * partialTick / 20.0 - landX);
    double windZ = nearWind(cam.f_82481_, originXZ[1] + 0.6 * partialTick / 20.0 - landZ);
    Shell sheet =
        shape instanceof PlanetShape.Sphere sphere
            ? curved(cam, sphere, windX, windZ, alpha, 0, 0)
            : flat(cam, windX, windZ, alpha, 0, 0);

    shader.m_173356_("Mix").m_5985_(mix);
    RenderSystem.setShader(() -> shader);
    RenderSystem.setShaderTexture(0, UNDER[first]);
    RenderSystem.setShaderTexture(1, UNDER[second]);
    var b = Tesselator.m_85913_().m_85915_();
    b.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
    for (int k : sheet.quads()) {
      b.m_5483_(sheet.x()[k], sheet.y()[k], sheet.z()[k])
          .m_7421_(sheet.u()[k], sheet.v()[k])
          .m_85950_(1f, 1f, 1f, sheet.alpha()[k])
          .m_5752_();
    }
    BufferUploader.m_231202_(b.m_231175_());
  }

  /**
   * The wind offset shifted by whole 25600-block periods so that it lies within one period at or
   * below the camera coordinate.
   */
  static double nearWind(double camX, double windX) {
    // del - 25600 × floor(del / 25600) lies in 0 to 25600, so the camera stays less than one
    // period past the wind and the texture coordinates stay small. Repeat wrapping hides the
    // whole-period shift. For example, cam 70000 and wind 1000 give 52200.
    double del = camX - windX;
    return windX + 25600 * Math.floor(del / 25600);
  }

  /**
   * The deck over the faces of a ball planet: each patch's mesh, textured from its face centre
   * and lit by how its direction from the planet centre faces the sun.
   */
  public static void drawOnBall(
      Matrix4f pose,
      List<SpherePlanet.Patch> sides,
      PlanetBody body,
      Vector3dc place,
      Vector3dc sun,
      Vector3dc up,
      long gameTime,
      float partialTick,
      DoubleFunction<float[]> colour,
      double nearFade,
      double puffShare) {
    // This returns when no face has any quad to draw.
    if (!ready() || sides.stream().allMatch(p -> p.mesh().quads().length == 0)) return;
    double[] originXZ = CloudField.wind(gameTime);
    double windX = originXZ[0] + 2.0 * partialTick / 20.0;
    double windZ = originXZ[1] + 0.6 * partialTick / 20.0;
    double width = 2 * body.half();
    bind(false);

    var b = Tesselator.m_85913_().m_85915_();
    b.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
    var n = new Vector3d();
    var v = new Vector3d();
    for (var side : sides) {
      var m = side.mesh();
      // The face's corner in deck space, less the wind
      double x0 = body.faceCentreX(side.face()) - 0.5 * width - windX;
      double z0 = body.faceCentreZ(side.face()) - 0.5 * width - windZ;
      for (int k : m.quads()) {
        // n is the unit direction from the planet centre, so its dot with sun follows how that
        // point faces the sun.
        n.set(m.x()[k] + place.x(), m.y()[k] + place.y(), m.z()[k] + place.z()).normalize();
        float[] c = colour.apply(n.dot(sun));
        // The near hole goes by the distance from the up axis
        v.set(m.x()[k], m.y()[k], m.z()[k]);
        // fma takes away v's component along up, which is taken as unit length, leaving the offset
        // from the up axis. v is reset for each vertex above.
        float alpha = 1f - hole(v.fma(-v.dot(up), up).length(), nearFade, puffShare);
        b.m_252986_(pose, m.x()[k], m.y()[k], m.z()[k])
            .m_7421_(
                (float) ((x0 + m.u()[k] * width) / 25600.0),
                (float) ((z0 + m.v()[k] * width) / 25600.0))
            .m_85950_(c[0], c[1], c[2], alpha * c[3])
            .m_5752_();
      }
    }
    BufferUploader.m_231202_(b.m_231175_());
  }

  /**
   * The dome over a sphere: rings out to the distance where the shell meets the horizon, dropped
   * and scaled by the sphere's curvature.
   */
  private static Shell curved(
      Vec3 cam,
      PlanetShape.Sphere sphere,
      double windX,
      double windZ,
      float alpha,
      double nearFade,
      double puffShare) {
    double shellY = ClimbHeights.cloudShell();
    double ra = sphere.angleRadius(), rs = sphere.sphereRadius();
    // Above the shell, its own horizon; below it, the sea horizon plus the shell's own dip
    double reach;
    if (cam.f_82480_ >= shellY) {
      // Heights under one block are raised to 1 before the dip is taken.
      reach = Curvature.dip(Math.max(1.0, cam.f_82480_ - shellY), rs + shellY) * (ra + shellY);
    } else {
      reach = (Curvature.dip(Math.max(1.0, cam.f_82480_ - SEA), rs + SEA)
              + Curvature.dip(shellY - SEA, rs + SEA))
          * (ra + SEA);
    }

    // The shell reaches 2% past the horizon distance, and never more than 100000 blocks.
    reach = Math.min(100000.0, 1.02 * reach);

    // Rings are spaced quadratically, denser near the camera
    int n = (RINGS + 1) * SEGMENTS;
    float[] px = new float[n], py = new float[n], pz = new float[n];
    float[] pu = new float[n], pv = new float[n], pa = new float[n];
    for (int i = 0; i <= RINGS; i++) {
      // With reach 40000, ring 1 lies at 25 blocks and ring 20 at 10000.
      double d = reach * ((double) i / RINGS) * ((double) i / RINGS);
      double scale = sphere.scale(d, shellY);
      float y = (float) (shellY - cam.f_82480_ + sphere.drop(d, shellY));
      float a = alpha * (1f - hole(d, nearFade, puffShare));
      for (int j = 0; j < SEGMENTS; j++) {
        double angle = j * Math.PI * 2 / SEGMENTS;
        double dx = d * Math.cos(angle), dz = d * Math.sin(angle);
        // k = i × SEGMENTS + j is the order that QUADS from polarQuads(RINGS, SEGMENTS) indexes,
        // so the two must match.
        int k = i * SEGMENTS + j;
        px[k] = (float) (dx * scale);
        py[k] = y;
        pz[k] = (float) (dz * scale);
        pu[k] = (float) ((cam.f_82479_ + dx - windX) / 25600.0);
        pv[k] = (float) ((cam.f_82481_ + dz - windZ) / 25600.0);
        pa[k] = a;
      }
    }
    return new Shell(px, py, pz, pu, pv, pa, QUADS);
  }

  /** The flat shell: a grid at the cloud height around the camera. */
  private static Shell flat(
      Vec3 cam, double windX, double windZ, float alpha, double nearFade, double puffShare) {
    var grid = PlanetMesh.flatGrid(cam, 12800.0, ClimbHeights.cloudShell());

    int n = grid.x().length;
    float[] pu = new float[n], pv = new float[n], pa = new float[n];
    for (int k = 0; k < n; k++) {
      double dx = grid.x()[k], dz = grid.z()[k];
      pu[k] = (float) ((cam.f_82479_ + dx - windX) / 25600.0);
      pv[k] = (float) ((cam.f_82481_ + dz - windZ) / 25600.0);
      pa[k] = alpha * (1f - hole(Math.sqrt(dx * dx + dz * dz), nearFade, puffShare));
    }
    return new Shell(grid.x(), grid.y(), grid.z(), pu, pv, pa, grid.quads());
  }

  /**
   * How much alpha to take away at distance {@code d}: up to {@code puffShare} close in, fading
   * out between 0.4 of {@code nearFade} and {@code nearFade}; none when there is no near fade.
   */
  private static float hole(double d, double nearFade, double puffShare) {
    return nearFade > 0
        ? (float) (puffShare * (1 - Atmosphere.smooth(nearFade * 0.4, nearFade, d)))
        : 0f;
  }

  public static void close() {
    // The update clause resets first, second and mix after each slot. pending and drawn are left
    // as they are, and a bake still in flight is checked against the seed when it lands.
    for (int slot = 0; slot < 2; slot++, first = 0, second = 0, mix = 0f) {
      if (top[slot] != null) top[slot].close();
      if (under[slot] != null) under[slot].close();
      top[slot] = under[slot] = null;
      keyOf[slot] = -1;
    }
    discard(spare);
    spare = null;
  }
}
