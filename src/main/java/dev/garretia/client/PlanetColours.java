package dev.garretia.client;

import dev.garretia.GarreTia;
import dev.garretia.PlanetSamples;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraftforge.common.Tags;

/**
 * The colours of a planet's texture, one pixel per sampled column: drawn from the biome, the
 * floor height and whether there is water above it.
 */
public final class PlanetColours {

	private PlanetColours() {
	}

	private static final int SNOW_RGB = 0xF0F4F8;
	private static final int BADLANDS_RGB = 0xC2683A;
	private static final int SAND_RGB = 0xDBCF9C;

	private static final int SEA_LEVEL = 63;

	public enum BiomeKind {NORMAL, SNOWY, BADLANDS, SANDY}

	/**
	 * Paints the grid the samples were taken over. The biome palette is resolved once, the grid
	 * walked once.
	 */
	public static int[] paint(PlanetSamples samples, RegistryAccess registries) {
		// Each biome index in the samples points into this list.
		final List<Holder<Biome>> palette = biomes(samples.biomePalette(), registries.m_175515_(Registries.f_256952_));
		final int size = samples.size();
		final short[] biomes = samples.biomes();
		final int[] pixels = new int[size * size];
		for (int gz = 0; gz < size; gz++) {
			final int bz = samples.centre(gz);
			for (int gx = 0; gx < size; gx++) {
				final int bx = samples.centre(gx);
				// Pixels and biome indices share one row-major layout: row gz, column gx, each
				// cell sampled at its centre.
				pixels[gz * size + gx] = cell(samples.spot(bx, bz), palette.get(biomes[gz * size + gx]), bx, bz);
			}
		}
		return pixels;
	}

	/**
	 * Resolves the palette's biome names. A biome this client lacks is drawn as plains, and all
	 * such biomes are reported in a single warning.
	 */
	private static List<Holder<Biome>> biomes(List<ResourceLocation> names, Registry<Biome> registry) {
		final List<Holder<Biome>> out = new ArrayList<>(names.size());
		final List<ResourceLocation> unknown = new ArrayList<>();
		for (ResourceLocation name : names) {
			Holder<Biome> holder = registry.m_203636_(ResourceKey.m_135785_(Registries.f_256952_, name)).orElse(null);
			if (holder == null) {
				unknown.add(name);
				holder = registry.m_246971_(Biomes.f_48202_);
			}
			out.add(holder);
		}
		if (!unknown.isEmpty()) {
			GarreTia.LOG.warn("[garretia] {}", unknownBiomes(unknown));
		}
		return out;
	}

	/** The warning for unknown biomes: their count and the first five of them. */
	static String unknownBiomes(List<ResourceLocation> unknown) {
		// For seven unknown biomes this gives a count of 7 and lists the first five.
		return "the planet map names " + unknown.size()
				+ " biomes this client lacks, drawn as plains, the first of them: "
				+ unknown.subList(0, Math.min(5, unknown.size()));
	}

	/** One pixel, from the sample at the column and the biome standing there. */
	private static int cell(PlanetSamples.Spot spot, Holder<Biome> holder, int bx, int bz) {
		final int sampleY = spot.biomeY(SEA_LEVEL);
		final Biome biome = holder.m_203334_();
		final boolean water = spot.wetness() >= 0.5 || holder.m_203656_(BiomeTags.f_207605_);
		final int floorInt = (int) Math.round(spot.floor());
		// water lies at least one block above the floor
		final int surfaceInt = water ? floorInt + Math.max(1, (int) Math.round(spot.depth())) : floorInt;
		return colourOf(kindOf(holder, bx, sampleY, bz), biome.m_47464_(bx, bz), biome.m_47560_(), floorInt, surfaceInt, SEA_LEVEL);
	}

	public static int colourOf(BiomeKind kind, int grassRgb, int waterRgb, int floorY, int surfaceY, int seaLevel) {
		final int rgb;
		// A surface above the floor means water. A depth of 10 gives 1 - 10/40 = 0.75; a depth of
		// 26 or more stays at 0.35.
		if (surfaceY > floorY) {
			// water darkens with depth, down to a floor of 0.35
			rgb = shade(waterRgb, Math.max(0.35, 1.0 - (surfaceY - floorY) / 40.0));
		} else
			rgb = switch (kind) {
				case SNOWY -> SNOW_RGB;
				case BADLANDS -> BADLANDS_RGB;
				case SANDY -> SAND_RGB;
				// grass brightens with height above the sea
				case NORMAL -> shade(grassRgb, 0.75 + Math.min(0.35, (floorY - seaLevel) / 200.0));
			};
		// packed as opaque ABGR
		final int r = (rgb >> 16) & 0xFF;
		final int g = (rgb >> 8) & 0xFF;
		final int b = rgb & 0xFF;
		// The red byte ends up lowest, so 0xC2683A packs as 0xFF3A68C2.
		return 0xFF000000 | (b << 16) | (g << 8) | r;
	}

	private static BiomeKind kindOf(Holder<Biome> holder, int x, int y, int z) {
		// Snow is tested first, so a biome that is both snowy and tagged as badlands or sand
		// counts as snowy.
		if (holder.m_203334_().m_198904_(new BlockPos(x, y, z))) return BiomeKind.SNOWY;
		if (holder.m_203656_(BiomeTags.f_207607_)) return BiomeKind.BADLANDS;
		if (holder.m_203656_(Tags.Biomes.IS_DESERT) || holder.m_203656_(BiomeTags.f_207604_))
			return BiomeKind.SANDY;
		return BiomeKind.NORMAL;
	}

	private static int shade(int rgb, double f) {
		// Each channel is clamped at 255 because grass shading can scale it by up to 1.10.
		final int r = (int) Math.min(255, ((rgb >> 16) & 0xFF) * f);
		final int g = (int) Math.min(255, ((rgb >> 8) & 0xFF) * f);
		final int b = (int) Math.min(255, (rgb & 0xFF) * f);
		return (r << 16) | (g << 8) | b;
	}
}
