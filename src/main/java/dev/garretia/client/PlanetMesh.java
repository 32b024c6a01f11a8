package dev.garretia.client;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3d;
import org.joml.Vector3dc;

/**
 * The planet's geometry around the camera -- a curved polar mesh for a sphere, a flat grid
 * otherwise -- and the ways to draw it.
 */
public final class PlanetMesh {

	private PlanetMesh() {
	}

	/**
	 * 49 rings of 96 vertices, which is 4704 vertices in each curved frame.
	 */
	private static final int RINGS = 48;
	private static final int SEGMENTS = 96;
	private static final double SEA = 63.0;
	private static final double MAX_REACH = 100_000.0;
	private static final double CELL = 400.0;
	private static final int MAX_CELLS = 128;
	// the quads joining each ring of the curved mesh to the next
	private static final int[] POLAR_QUADS = polarQuads(RINGS, SEGMENTS);

	/**
	 * Every vertex of a frame: x, y and z relative to the camera, u/v in the planet map, and the
	 * haze alpha. {@code reach} is how far the mesh goes; {@code quads} indexes the vertices four
	 * to a quad.
	 */
	public record Frame(float[] x, float[] y, float[] z, float[] u, float[] v, float[] haze, double reach, int[] quads) {
	}

	/** The colour of a lit vertex, given the sun's height {@code h} over it. */
	public interface Light {
		float[] at(double h);
	}

	private interface Vertex {
		void put(int k);
	}

	/** The frame for the camera, with the haze keyed to the camera's own height. */
	public static Frame frame(Vec3 cam, float half, PlanetShape shape) {
		return frame(cam, half, shape, cam.f_82480_);
	}

	/** {@link #frame(Vec3, float, PlanetShape)} with the horizon keyed to {@code hazeHeight}. */
	public static Frame frame(Vec3 cam, float half, PlanetShape shape, double hazeHeight) {
		// Any shape that is not a sphere is drawn as a flat grid at sea level.
		if (shape instanceof PlanetShape.Sphere sphere) return curved(cam, half, sphere, hazeHeight);
		return flatGrid(cam, half, SEA, hazeHeight);
	}

	/** Rings around the camera out to the horizon, bent down with the sphere's curve. */
	private static Frame curved(Vec3 cam, float half, PlanetShape.Sphere sphere, double hazeHeight) {
		final double ra = sphere.angleRadius(), rs = sphere.sphereRadius();
		// The haze height above the sea is kept at 1 or more, so a camera at or below sea level
		// still gets a horizon.
		final double dy = Math.max(1.0, hazeHeight - SEA);
		// The horizon distance is stretched by 5% and capped at 100000.
		final double reach = Math.min(MAX_REACH, 1.05 * Curvature.dip(dy, rs + SEA) * (ra + SEA));
		final int n = (RINGS + 1) * SEGMENTS;
		final float[] x = new float[n], y = new float[n], z = new float[n];
		final float[] u = new float[n], v = new float[n], haze = new float[n];
		for (int i = 0; i <= RINGS; i++) {
			// rings are spaced quadratically, densest near the camera
			final double d = reach * (i / (double) RINGS) * (i / (double) RINGS);
			final double s = sphere.scale(d, SEA);
			final float h = haze(d, reach);
			// Every vertex of a ring shares one height, lowered by the sphere's drop at that
			// distance.
			final float rimY = (float) (SEA - cam.f_82480_ + sphere.drop(d, SEA));
			for (int j = 0; j < SEGMENTS; j++) {
				final double t = j * Math.PI * 2 / SEGMENTS;
				final double wx = d * Math.cos(t), wz = d * Math.sin(t);
				final int k = i * SEGMENTS + j;
				x[k] = (float) (wx * s);
				y[k] = rimY;
				z[k] = (float) (wz * s);
				// uv follows the unscaled world offset
				u[k] = (float) ((cam.f_82479_ + wx + half) / (2 * half));
				v[k] = (float) ((cam.f_82481_ + wz + half) / (2 * half));
				haze[k] = h;
			}
		}
		return new Frame(x, y, z, u, v, haze, reach, POLAR_QUADS);
	}

	public static Frame flatGrid(Vec3 cam, double half, double y) {
		return flatGrid(cam, half, y, cam.f_82480_);
	}

	private static Frame flatGrid(Vec3 cam, double half, double y, double hazeHeight) {
		// With half 10000 this gives 20000 / 400 = 50 cells. The count is capped at 128.
		final int cells = Math.min(MAX_CELLS, (int) Math.ceil(2 * half / CELL));
		return flatGrid(cam, half, y, hazeHeight, cells);
	}

	public static Frame flatGrid(Vec3 cam, double half, double y, int cells) {
		return flatGrid(cam, half, y, cam.f_82480_, cells);
	}

	/** A flat square grid of {@code cells} by {@code cells} over the map, at height {@code y}. */
	private static Frame flatGrid(Vec3 cam, double half, double y, double hazeHeight, int cells) {
		final int side = cells + 1;
		final int n = side * side;
		// The flat grid's haze reach is computed with a sphere radius taken from
		// Curvature.radius(50).
		final double r = Curvature.radius(50);
		final double reach = Math.min(MAX_REACH, 1.05 * Curvature.dip(Math.max(1.0, hazeHeight - SEA), r + SEA) * (r + SEA));
		// Every vertex sits at world height y, relative to the camera.
		final float dy = (float) (y - cam.f_82480_);
		final float[] x = new float[n], heights = new float[n], z = new float[n];
		final float[] u = new float[n], v = new float[n], haze = new float[n];
		for (int i = 0; i <= cells; i++) {
			final double s = (double) i / cells;
			// The grid always spans -half..half in world coordinates, wherever the camera is, so u
			// is just the fraction across.
			final double dx = -half + 2 * half * s - cam.f_82479_;
			for (int j = 0; j <= cells; j++) {
				final double t = (double) j / cells;
				final double dz = -half + 2 * half * t - cam.f_82481_;
				final int k = i * side + j;
				x[k] = (float) dx;
				heights[k] = dy;
				z[k] = (float) dz;
				u[k] = (float) s;
				v[k] = (float) t;
				haze[k] = haze(Math.sqrt(dx * dx + dz * dz), reach);
			}
		}
		// Four indices per cell, wound in the same order as polarQuads.
		final int[] quads = new int[cells * cells * 4];
		int q = 0;
		for (int i = 0; i < cells; i++)
			for (int j = 0; j < cells; j++) {
				quads[q++] = i * side + j;
				quads[q++] = i * side + j + 1;
				quads[q++] = (i + 1) * side + j + 1;
				quads[q++] = (i + 1) * side + j;
			}
		return new Frame(x, heights, z, u, v, haze, reach, quads);
	}

	/** Quads joining ring {@code i} to ring {@code i + 1}, the last segment wrapping to the first. */
	static int[] polarQuads(int rings, int segments) {
		final int[] quads = new int[rings * segments * 4];
		int q = 0;
		for (int i = 0; i < rings; i++)
			for (int j = 0; j < segments; j++) {
				// The last segment wraps to segment 0, which closes the ring.
				final int jn = (j + 1) % segments;
				quads[q++] = i * segments + j;
				quads[q++] = i * segments + jn;
				quads[q++] = (i + 1) * segments + jn;
				quads[q++] = (i + 1) * segments + j;
			}
		return quads;
	}

	// haze rises from 35% of the reach to its full 0.85 at the reach
	private static float haze(double d, double reach) {
		return (float) (0.85 * Atmosphere.smooth(reach * 0.35, reach, d));
	}

	/** Draws the textured mesh, each vertex tinted by {@code gain}, its daylight and {@code shade}. */
	public static void drawTexturedLit(Matrix4f pose, Frame f, Vector3dc place, Vector3dc sun,
			float[] gain, float shade) {
		final BufferBuilder buf = Draw.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
		// One vector is reused for every vertex. The callback runs once per index, so a vertex
		// shared by four quads is recomputed four times.
		final Vector3d n = new Vector3d();
		quads(f, k -> {
			// the sun's height over each vertex, from its direction out of the planet's centre
			n.set(f.x()[k] + place.x(), f.y()[k] + place.y(), f.z()[k] + place.z()).normalize();
			// The vertex colour is gain times daylight times shade, and the alpha is always 1.
			final float[] day = DayLight.mapGain(DayLight.fromSunHeight(n.dot(sun)));
			buf.m_252986_(pose, f.x()[k], f.y()[k], f.z()[k])
					.m_7421_(f.u()[k], f.v()[k])
					.m_85950_(gain[0] * day[0] * shade, gain[1] * day[1] * shade, gain[2] * day[2] * shade, 1).m_5752_();
		});
		Draw.mesh(buf);
	}

	/** Draws the textured mesh, each vertex coloured by {@code light} at the sun's height over it. */
	public static void drawTexturedLit(Matrix4f pose, Frame f, Vector3dc place,
			Vector3dc sun, Light light) {
		final BufferBuilder buf = Draw.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
		final Vector3d n = new Vector3d();
		quads(f, k -> {
			n.set(f.x()[k] + place.x(), f.y()[k] + place.y(), f.z()[k] + place.z()).normalize();
			final float[] c = light.at(n.dot(sun));
			buf.m_252986_(pose, f.x()[k], f.y()[k], f.z()[k])
					.m_7421_(f.u()[k], f.v()[k])
					.m_85950_(c[0], c[1], c[2], 1).m_5752_();
		});
		Draw.mesh(buf);
	}

	/** Draws the mesh in one opaque colour. */
	public static void drawPlain(Matrix4f pose, Frame f, float[] rgb) {
		final BufferBuilder buf = Tesselator.m_85913_().m_85915_();
		buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
		quads(f, k -> buf.m_252986_(pose, f.x()[k], f.y()[k], f.z()[k])
				.m_85950_(rgb[0], rgb[1], rgb[2], 1).m_5752_());
		BufferUploader.m_231202_(buf.m_231175_());
	}

	/** Draws the mesh in one colour, each vertex at its haze alpha. */
	public static void drawHaze(Matrix4f pose, Frame f, float[] rgb) {
		final BufferBuilder buf = Tesselator.m_85913_().m_85915_();
		buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
		quads(f, k -> buf.m_252986_(pose, f.x()[k], f.y()[k], f.z()[k])
				.m_85950_(rgb[0], rgb[1], rgb[2], f.haze()[k]).m_5752_());
		BufferUploader.m_231202_(buf.m_231175_());
	}

	/** Draws the cloud shadow texture in black, its uv shifted by {@code du}, {@code dv}. */
	public static void drawShadow(Matrix4f pose, Frame f, float du, float dv, float strength) {
		final BufferBuilder buf = Tesselator.m_85913_().m_85915_();
		buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
		// The alpha is strength, so strength sets how dark the shadow is.
		quads(f, k -> buf.m_252986_(pose, f.x()[k], f.y()[k], f.z()[k])
				.m_7421_(f.u()[k] + du, f.v()[k] + dv)
				.m_85950_(0, 0, 0, strength).m_5752_());
		BufferUploader.m_231202_(buf.m_231175_());
	}

	private static void quads(Frame f, Vertex vertex) {
		// Indices are emitted in order, four per quad, as QUADS mode expects. Shared vertices are
		// written again for every quad that uses them.
		for (int k : f.quads()) vertex.put(k);
	}
}
