/*
 * Runs the mod's jobs in a fixed order through a whole game started on a temporary world folder.
 * The server player p and the client mc are shared by every test, so each test returns the player
 * to the overworld. Later tests rely on what earlier ones built, such as the baked planet map, the
 * landmark and the client's space state. Helpers type console lines into the game, wait by ticking
 * it, and use reflection to reach members that are not public. Two tests restart the game on the
 * same folder, so the saved data must outlast a start.
 */
package standin;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.seibel.distanthorizons.api.DhApi;
import com.seibel.distanthorizons.api.methods.events.abstractEvents.DhApiChunkProcessingEvent;
import com.seibel.distanthorizons.api.methods.events.abstractEvents.DhApiLevelLoadEvent;
import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiEventParam;
import com.seibel.distanthorizons.common.render.openGl.glObject.GLState;
import com.seibel.distanthorizons.core.DhCore;

import dev.garretia.*;
import dev.garretia.body.*;
import dev.garretia.client.*;
import dev.garretia.lookout.*;
import dev.garretia.moon.*;
import dev.garretia.network.*;
import dev.garretia.solar.*;

import java.lang.reflect.*;
import java.nio.file.*;
import java.util.*;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.TickingBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.opengl.GL11C;

import com.dragonminez.common.util.TransformationsHelper;
import com.dragonminez.server.world.structure.fitted.FittedTemplateStructure;
import com.dragonminez.server.world.structure.fitted.HeightSampler;
import com.dragonminez.server.world.structure.fitted.SitePlan;
import com.dragonminez.server.world.structure.placement.UniqueNearSpawnPlacement;

/** One test per job of ../shared/JOBS.md, through the stand-in game as it loads and plays the mod. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class JobsTest {
    /**
     * One folder for the whole class, so a restart finds the world and the map files saved by
     * earlier tests.
     */
    @TempDir static Path world;
    static Game game;
    static ServerPlayer p;
    static Minecraft mc;

    @BeforeAll
    static void start() throws Exception {
        // The player and client are taken fresh here and again after each restart, since a restart
        // replaces both.
        game = Game.start(world, false);
        p = game.player;
        mc = Minecraft.m_91087_();
    }

    @AfterAll
    static void stop() {
        game.quit();
    }

    // Helpers: typed lines, levels, waiting, and reaching package-private parts by name.

    static String run(String... lines) {
        // Each line's output is gathered, and any "error: " in it fails the test at once, so a
        // command that was refused cannot pass silently.
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(game.run(line));
        assertFalse(out.toString().contains("error: "), out.toString());
        return out.toString();
    }

    static ServerLevel level(ResourceKey<Level> key) {
        return game.server.m_129880_(key);
    }

    static ResourceKey<Level> where() {
        return p.m_9236_().m_46472_();
    }

    static void until(BooleanSupplier done, String what) throws Exception {
        // Polls for up to a minute, ticking the game between checks. Work that finishes over
        // several ticks, such as baking the map, can complete while the test waits.
        for (long end = System.currentTimeMillis() + 60_000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue(System.currentTimeMillis() < end, "waited a minute for " + what);
            game.run("tick");
        }
    }

    static Object call(Object on, String cls, String name, Object... args) throws Exception {
        // Matches only on name and argument count, so among overloads with the same count the
        // first one listed is called.
        for (Method m : Class.forName(cls).getDeclaredMethods()) {
            if (!m.getName().equals(name) || m.getParameterCount() != args.length) continue;
            m.setAccessible(true);
            try {
                return m.invoke(on, args);
            } catch (InvocationTargetException e) {
                // The method's own exception is rethrown unwrapped, so assertions see the real
                // type.
                throw (Exception) e.getCause();
            }
        }
        throw new NoSuchMethodException(cls + "." + name);
    }

    static Object field(Object on, String name) throws Exception {
        // Only fields declared on the object's runtime class are found, not inherited ones.
        Field f = on.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(on);
    }

    /** Up from the overworld at x, z: the player crosses into space just over the switch height. */
    static void toSpace(double x, double z) {
        // Height 1510 lies just over the switch height, so a single tick moves the player into
        // space.
        run("go minecraft:overworld " + x + " 1510 " + z);
        game.run("tick");
        assertEquals(GarreTia.SPACE, where());
    }

    static void toOverworld() {
        // Every test ends here, so the next one starts from the same place on the ground.
        run("go minecraft:overworld 0.5 -60 0.5");
        game.run("tick");
    }

    // Loading

    @Test @Order(1)
    void j01_modLoads() throws Exception {
        // The channel's message indices are fixed. A message sent under one index must decode as
        // the same class on the other side.
        assertEquals(Map.of(0, PlanetMapS2C.class, 1, LandmarkS2C.class, 2, SkyS2C.class, 3, BodyS2C.class,
                4, FrameS2C.class, 5, AcrossS2C.class), field(Net.CHANNEL, "byIndex"));
        // The classes whose @SubscribeEvent methods are on the Forge bus (MoonRules has none to find).
        Set<Class<?>> handlers = new HashSet<>();
        // Each bus listener is called to get its consumer, and any Method held in the consumer's
        // fields reveals a class that registered handlers.
        for (Object listener : (List<?>) field(MinecraftForge.EVENT_BUS, "listeners")) {
            Object consumer = call(listener, listener.getClass().getName(), "call");
            for (Field f : consumer.getClass().getDeclaredFields()) {
                f.setAccessible(true);
                if (f.get(consumer) instanceof Method m) handlers.add(m.getDeclaringClass());
            }
        }
        assertTrue(handlers.containsAll(List.of(ServerHandoff.class, Landmarks.class, Frames.class, SideClocks.class,
                SunCommand.class, PlanetGravity.class)), handlers.toString());
        // Each block must be registered together with its item.
        for (String b : List.of("moon_basalt", "moon_anorthosite", "moon_ice", "moon_dust_1", "moon_dust_9")) {
            assertNotNull(ForgeRegistries.BLOCKS.getValue(new ResourceLocation("garretia", b)), b);
            assertNotNull(ForgeRegistries.ITEMS.getValue(new ResourceLocation("garretia", b)), b);
        }
        assertNotNull(BuiltInRegistries.forKey(Registries.f_256783_).getValue(new ResourceLocation("garretia", "moon")));
        assertNotNull(BuiltInRegistries.forKey(Registries.f_256786_).getValue(new ResourceLocation("garretia", "lookout_shaft")));
        // The mod's Distant Horizons handlers are recognised by the class that encloses them.
        assertTrue(DhApi.events.bound(DhApiLevelLoadEvent.class).stream()
                .anyMatch(h -> h.getClass().getEnclosingClass() == MoonFarGround.class));
        assertTrue(DhApi.events.bound(DhApiChunkProcessingEvent.class).stream()
                .anyMatch(h -> h.getClass().getEnclosingClass() == DhInvisibleAsAir.class));
        // ClientSpace.init: the client's own command answers.
        assertTrue(run("/garretia planet").startsWith("Planet: "));
        assertFalse(game.server.m_129797_(), "a development server turns authentication off");
    }

    // Server

    @Test @Order(2)
    void j02_sunCommand() {
        // The sun command is refused in the overworld and in survival mode, and allowed in
        // spectator and creative.
        toOverworld();
        assertTrue(run("/garretia sun 500").startsWith("Go up into space first."));
        toSpace(0, 0);
        run("mode survival");
        assertTrue(run("/garretia sun 500").startsWith("Only in creative or spectator"));
        run("mode spectator");
        assertTrue(run("/garretia sun 500").startsWith("500 blocks over the Sun"));
        double t = SolarClock.vanillaTimeOfDay(Frames.clock(game.server));
        // The player must end up within one block of the point 500 blocks over the sun, at the
        // sun's place for the current clock.
        assertEquals(0, Frames.of(p).toPlanet(p.m_20182_()).distance(SunNear.over(t, 500)), 1);
        run("mode creative");
        assertTrue(run("/garretia sun -500").startsWith("500 blocks inside the Sun"));
        toOverworld();
    }

    @Test @Order(3)
    void j03_climbToSpaceAndBack() {
        ServerLevel overworld = level(Level.f_46428_);
        // The player rides a boat at the switch height. One tick must move both of them into
        // space, with the player seated again.
        Entity boat = new Entity(new EntityType<>(new ResourceLocation("boat"), Entity::new), overworld);
        boat.m_7678_(40, 1510, 40, 0, 0);
        overworld.m_7967_(boat);
        run("go minecraft:overworld 40 1510 40");
        p.startRiding(boat, true);
        game.run("tick");
        assertEquals(GarreTia.SPACE, where());
        assertSame(boat, p.m_20201_(), "the rider is seated on the vehicle again");
        assertEquals(GarreTia.SPACE, boat.m_9236_().m_46472_());
        // The position in space maps back onto the top face at the same x and z to within half a
        // block.
        PlanetBody.Land land = ServerSpaceState.body().toLand(Frames.of(p).toPlanet(p.m_20182_()));
        assertEquals(Face.TOP, land.face());
        assertEquals(40, land.x(), 0.5);
        assertEquals(40, land.z(), 0.5);
        p.stopRiding();
        // Down below the switch height over the top face: back to the overworld over the same spot.
        run("go " + p.m_20185_() + " " + (p.m_20186_() - 40) + " " + p.m_20189_());
        game.run("tick");
        assertEquals(Level.f_46428_, where());
        assertEquals(40, p.m_20185_(), 0.5);
        assertEquals(1470, p.m_20186_(), 1);
        toOverworld();
    }

    @Test @Order(4)
    void j04_spaceEachTick() throws Exception {
        toSpace(0, 0);
        Frame first = Frames.of(p);
        // Two ticks let the server's frame reach the client.
        run("tick 2");
        assertEquals(Frames.of(p), ClientFrames.mine(), "the frame reaches the client");
        assertFalse(p.m_20068_(), "pulled by the planet 10 blocks over the switch");
        // 9000 blocks up is above the 8000-block limit, and gravity is turned off there.
        run("go " + p.m_20185_() + " " + (p.m_20186_() + 9000) + " " + p.m_20189_(), "tick");
        assertTrue(p.m_20068_(), "no gravity above 8000");
        run("go " + p.m_20185_() + " " + (p.m_20186_() - 9000) + " " + p.m_20189_(), "tick");
        assertFalse(p.m_20068_());
        run("tick 200");
        assertNotEquals(first, Frames.of(p), "the frame is carried as the day turns");
        LivingAttackEvent inWall = new LivingAttackEvent(p, new DamageSource(DamageTypes.f_268724_));
        assertTrue(MinecraftForge.EVENT_BUS.post(inWall), "no in-wall damage in space");
        // Shifted back to the anchor: the next tick counts no movement from before the shift, nor,
        // after the server stops, from the old world's place.
        run("go " + (p.m_20185_() + 1500) + " " + p.m_20186_() + " " + p.m_20189_(), "tick");
        Map<UUID, Company.Traveller> here = Map.of(p.m_20148_(), new Company.Traveller(p.m_20201_().m_20182_(), Frames.of(p)));
        assertEquals(0, ((Vec3) call(null, Frames.class.getName(), "moved", List.of(p.m_20148_()), here)).m_82553_(), 1e-6);
        new Frames().onStopped(new ServerStoppedEvent(game.server));
        // After the server stops, moved gives null rather than a distance from the old world's
        // place.
        assertNull(call(null, Frames.class.getName(), "moved", List.of(p.m_20148_()), here));
        toOverworld();
        assertFalse(MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(p, new DamageSource(DamageTypes.f_268724_))));
        assertFalse(p.m_20068_(), "gravity back after leaving space");
    }

    @Test @Order(5)
    void j05_acrossTheSwitch() {
        ServerLevel overworld = level(Level.f_46428_);
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("Other".getBytes()), "Other");
        // A second player is added to both the server's list and the client's player info, so the
        // client can draw something for it.
        ServerPlayer other = new ServerPlayer(game.server, overworld, profile);
        other.m_7678_(10, 1510, 10, 0, 0);
        overworld.m_7967_(other);
        game.server.getPlayerList().getPlayers().add(other);
        mc.connection.playerInfoMap.put(profile.getId(), new PlayerInfo(profile));
        run("go minecraft:overworld 10 1450 10", "tick 2");
        assertEquals(GarreTia.SPACE, other.m_9236_().m_46472_());
        Entity seen = null;
        // A negative entity id marks the client-side copy of a player who is in space above.
        for (Entity e : mc.f_91073_.m_6907_()) if (e.m_19879_() < 0) seen = e;
        assertNotNull(seen, "a stand-in of the player in space above");
        assertEquals(1510, seen.m_20186_(), 5);
        // Out of range: the stand-in falls silent and goes (job 22, AcrossTheSwitch.tick).
        run("go minecraft:overworld 10 -60 10", "tick 200");
        assertFalse(mc.f_91073_.m_6907_().stream().anyMatch(e -> e.m_19879_() < 0));
        // The second player is moved down, then taken off the list and out of the level, so later
        // tests see only p.
        other.teleportTo(overworld, 10, -60, 10, 0, 0);
        game.server.getPlayerList().getPlayers().remove(other);
        overworld.removeEntity(other);
    }

    @Test @Order(6)
    void j06_planetGravity() {
        run("go garretia:moon 0 200 0", "tick");
        ServerLevel moon = level(GarreTia.MOON);
        // On the Moon the gravity attribute is a sixth of 0.08, and a 12-block fall counts as 2.
        assertEquals(0.08 / 6, p.m_21051_(ForgeMod.ENTITY_GRAVITY.get()).m_22135_(), 1e-6);
        LivingFallEvent fall = new LivingFallEvent(p, 12);
        MinecraftForge.EVENT_BUS.post(fall);
        assertEquals(2, fall.getDistance(), 1e-4);
        ItemEntity item = new ItemEntity(new EntityType<>(new ResourceLocation("item"), ItemEntity::new), moon);
        item.m_7678_(0, 200, 0, 0, 0);
        item.m_20256_(new Vec3(0, -0.1, 0));
        moon.m_7967_(item);
        run("tick");
        // A tick gives back five sixths of the item's 0.04 fall: -0.1 + 0.0333 is about -0.0667.
        assertEquals(-0.1 + 0.04 * 5 / 6, item.m_20184_().f_82480_, 1e-9);
        moon.removeEntity(item);
        toOverworld();
        assertEquals(0.08, p.m_21051_(ForgeMod.ENTITY_GRAVITY.get()).m_22135_(), 1e-6);
    }

    @Test @Order(7)
    void j07_planetMap() throws Exception {
        Path data = world.resolve("data");
        // The wait holds until six garretia_planet_ files exist in the data folder and the client
        // has all six faces.
        until(() -> Face.values().length == count(data) && Arrays.stream(Face.values())
                .allMatch(f -> ClientSpaceState.current().map(f) != null), "six faces baked, saved and painted");
        Map<Path, Object> saved = new HashMap<>();
        try (var files = Files.list(data)) {
            for (Path f : files.toList()) saved.put(f, Files.getLastModifiedTime(f));
        }
        // The next start loads them again instead of baking.
        game.quit();
        game = Game.start(world, false);
        p = game.player;
        assertFalse(MapBaker.isBaking());
        until(() -> Arrays.stream(Face.values()).allMatch(f -> ClientSpaceState.current().map(f) != null),
                "the loaded faces painted");
        for (var e : saved.entrySet()) assertEquals(e.getValue(), Files.getLastModifiedTime(e.getKey()));
        assertEquals(saved.size(), count(data));
    }

    /**
     * Returns 0 when the folder does not exist yet, so until keeps waiting instead of failing.
     */
    static long count(Path dir) {
        try (var files = Files.list(dir)) {
            return files.filter(f -> f.getFileName().toString().startsWith("garretia_planet_")).count();
        } catch (Exception e) {
            return 0;
        }
    }

    @Test @Order(8)
    void j08_landmark() {
        ClientSpaceState.Landmark landmark = ClientSpaceState.current().landmark();
        assertNotNull(landmark);
        assertEquals(new ResourceLocation("dragonminez", "kamilookout"), landmark.placed().template());
        ServerLevel overworld = level(Level.f_46428_);
        // The landmark's origin must lie in the chunk that the placement picks for this seed.
        var placement = (UniqueNearSpawnPlacement) overworld.m_9598_().m_175515_(Registries.f_256998_)
                .m_7745_(LookoutPlacement.LOOKOUT).f_210004_();
        assertEquals(placement.getStructureChunk(game.seed), new ChunkPos(landmark.placed().origin()));
    }

    @Test @Order(9)
    void j09_loginSync() throws Exception {
        // Logging out clears the landmark on the client. The login event must send back the body,
        // the cloud seed, the landmark and every map part.
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        assertNull(ClientSpaceState.current().landmark());
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        assertEquals(ServerSpaceState.body(), ClientSpaceState.current().body());
        assertEquals(CloudSeed.of(game.seed), ClientSpaceState.current().cloudSeed());
        assertNotNull(ClientSpaceState.current().landmark());
        until(() -> Arrays.stream(Face.values()).allMatch(f -> ClientSpaceState.current().map(f) != null), "map parts");
    }

    @Test @Order(10)
    void j10_sleep() {
        ServerLevel overworld = level(Level.f_46428_);
        long before = overworld.m_6106_().m_6792_();
        long[] woke = new long[2];
        double[] xs = {0, 9000};
        for (int i = 0; i < 2; i++) {
            // The player sleeps at x 0 and at x 9000. The wake time is parsed from the first line
            // of the command's output.
            run("go minecraft:overworld " + xs[i] + " -60 0");
            String out = run("sleep");
            woke[i] = Long.parseLong(out.substring("woke at day time ".length(), out.indexOf('\n')));
            SideTime.Shift spot = SideTime.shiftAt(overworld, xs[i], 0);
            assertTrue(woke[i] > before);
            // Each wake time must be dawn in the spot's own time, later than the previous wake,
            // and different between the two spots.
            assertEquals(0, Math.floorMod(SideTime.dayTime(woke[i], spot), SolarClock.DAY), "local dawn");
            before = woke[i];
        }
        assertNotEquals(woke[0] % SolarClock.DAY, woke[1] % SolarClock.DAY, "each spot its own morning");
        toOverworld();
    }

    @Test @Order(11)
    void j11_sideTime() {
        // The player's tick runs in its spot's time: the level's day time read inside it is the spot's.
        ServerLevel overworld = level(Level.f_46428_);
        // A one-element array lets the listener lambda store what it saw. The listener stays on
        // the bus, so its test keeps it to p in the overworld.
        long[] seen = {-1};
        MinecraftForge.EVENT_BUS.addListener((LivingEvent.LivingTickEvent e) -> {
            if (e.getEntity() == p && p.m_9236_() == overworld) seen[0] = overworld.getDayTime();
        });
        run("go minecraft:overworld 9000 -60 0", "tick");
        SideTime.Shift spot = SideTime.shiftAt(overworld, 9000, 0);
        long world = overworld.m_6106_().m_6792_();
        assertEquals(SideTime.dayTime(world, spot), seen[0], "the player's tick runs in its spot's time");
        assertNotEquals(world, seen[0]);
        assertEquals(world, overworld.getDayTime(), "and the world's time outside it");
        // A day time written in a spot's time is kept on the world's count.
        SideTime.Shift before = SideTime.focus(spot);
        try {
            overworld.setDayTime(overworld.getDayTime());
        } finally {
            SideTime.restore(before);
        }
        // Writing back the day time read inside the spot leaves the world's count unchanged.
        assertEquals(world, overworld.m_6106_().m_6792_());
        assertEquals(MoonClock.at(100, 0), SideTime.shiftAt(level(GarreTia.MOON), 100, 0));
        // The Moon's spots take their shift from MoonClock, and space has no shift.
        assertNull(SideTime.shiftAt(level(GarreTia.SPACE), 0, 0));
        toOverworld();
    }

    @Test @Order(11)
    void j11_sideTimeAroundServerWork() {
        // Inside each other wrapped call the day time read is that of the spot the call names, and the
        // world's after it: spawning, random ticks and block entities as the game plays them, scheduled
        // ticks and item use as the scheduler and the player's connection call them.
        ServerLevel overworld = level(Level.f_46428_);
        Map<String, Long> seen = new HashMap<>();
        // The probe fluid and block record the day time seen inside each kind of tick, keyed by
        // what called them.
        Fluid fluid = new Fluid() {
            @Override public void tick(Level l, BlockPos pos, FluidState s) { seen.put("fluid", overworld.getDayTime()); }
        };
        Block probe = new Block(BlockBehaviour.Properties.m_284310_()) {
            @Override public void tick(BlockState s, ServerLevel l, BlockPos pos, RandomSource r) { seen.put("block", overworld.getDayTime()); }
            @Override public void randomTick(BlockState s, ServerLevel l, BlockPos pos, RandomSource r) { seen.put("chunk", overworld.getDayTime()); }
            @Override protected FluidState getFluidState(BlockState s) { return new FluidState(fluid, true); }
        };
        // All 4096 positions of section 10 are filled with the probe (x from the low bits, z from
        // the middle, y from the high), so a random tick in this chunk is sure to reach it.
        ChunkPos chunk = new ChunkPos(-188, 0);
        LevelChunkSection[] sections = overworld.m_6522_(chunk.f_45578_, chunk.f_45579_, ChunkStatus.f_62315_, true).m_7103_();
        for (int i = 0; i < 4096; i++) sections[10].m_62991_(i & 15, i >> 8, i >> 4 & 15, probe.m_49966_(), false);
        // Only spawns in the probe chunk are recorded, so the spot is known.
        MinecraftForge.EVENT_BUS.addListener((LevelEvent.PotentialSpawns e) -> {
            if (e.getLevel() == overworld && new ChunkPos(e.getPos()).equals(chunk)) seen.put("spawn", overworld.getDayTime());
        });
        MinecraftForge.EVENT_BUS.addListener((PlayerInteractEvent.RightClickBlock e) -> seen.put("useItemOn", overworld.getDayTime()));
        MinecraftForge.EVENT_BUS.addListener((PlayerInteractEvent.RightClickItem e) -> seen.put("useItem", overworld.getDayTime()));
        // A block entity ticker reports a position of x -6000, which the time it reads must
        // follow.
        overworld.addBlockEntityTicker(new TickingBlockEntity() {
            @Override public void tick() { seen.put("blockEntity", overworld.getDayTime()); }
            @Override public BlockPos m_142689_() { return new BlockPos(-6000, 100, 0); }
        });
        run("go minecraft:overworld 9000 -60 0", "tick");
        // The section is emptied once the tick has run, so later ticks leave the probe alone.
        sections[10] = new LevelChunkSection();
        long world = overworld.m_6106_().m_6792_();
        assertEquals(world, overworld.getDayTime(), "the world's time after the tick");
        BlockPos block = new BlockPos(-9000, 100, 0);
        overworld.m_7731_(block, probe.m_49966_(), 3);
        // Scheduled block and fluid ticks and item use are called directly, as the scheduler and
        // the connection would call them.
        List<Runnable> calls = List.of(() -> overworld.tickBlock(block, probe), () -> overworld.tickFluid(block, fluid),
                () -> p.f_8941_.useItemOn(p, overworld, new ItemStack(), InteractionHand.MAIN_HAND, new BlockHitResult()),
                () -> p.f_8941_.useItem(p, overworld, new ItemStack(), InteractionHand.MAIN_HAND));
        for (Runnable call : calls) {
            call.run();
            assertEquals(world, overworld.getDayTime(), "the world's time after each call");
        }
        overworld.m_7731_(block, Blocks.f_50016_.m_49966_(), 3);
        // Each recorder's expected time is the world time shifted to the spot its call names: the
        // chunk's corner, the ticker's position, the block at -9000, or the player at 9000.
        long inChunk = SideTime.dayTime(world, SideTime.shiftAt(overworld, chunk.m_151390_(), chunk.m_151393_()));
        long atTicker = SideTime.dayTime(world, SideTime.shiftAt(overworld, -6000, 0));
        long atBlock = SideTime.dayTime(world, SideTime.shiftAt(overworld, -9000, 0));
        long atPlayer = SideTime.dayTime(world, SideTime.shiftAt(overworld, 9000, 0));
        Map<String, Long> expected = Map.of("spawn", inChunk, "chunk", inChunk, "blockEntity", atTicker,
                "block", atBlock, "fluid", atBlock, "useItemOn", atPlayer, "useItem", atPlayer);
        assertEquals(expected, seen);
        // Every spot's time differs from the world's, so an unshifted read would fail here.
        for (long t : expected.values()) assertNotEquals(world, t, "a spot's time, not the world's");
        toOverworld();
    }

    @Test @Order(12)
    void j12_moonRules() {
        ServerLevel moon = level(GarreTia.MOON), overworld = level(Level.f_46428_);
        long was = overworld.m_6106_().m_6792_();
        // A full moon in DragonMineZ's count, and rain and thunder in the levels' weather.
        overworld.setDayTime(8 * 24000L * 10);
        // The four weather fields are set to 1 on both levels. The finally block sets them back to
        // 0 and restores the day time, so later tests see clear weather.
        for (Level l : List.of(moon, overworld)) l.f_46437_ = l.f_46438_ = l.f_46439_ = l.f_46440_ = 1;
        try {
            assertTrue(TransformationsHelper.isFullMoon(overworld));
            assertFalse(TransformationsHelper.isFullMoon(moon), "no full moon on the Moon");
            assertEquals(1, overworld.m_46722_(1));
            assertEquals(0, moon.getRainLevel(1), "no rain on the Moon");
            assertEquals(0, moon.getThunderLevel(1), "nor thunder");
        } finally {
            for (Level l : List.of(moon, overworld)) l.f_46437_ = l.f_46438_ = l.f_46439_ = l.f_46440_ = 0;
            overworld.setDayTime(was);
        }
    }

    @Test @Order(13)
    void j13_moonTerrain() {
        String look = run("go garretia:moon 0 300 0", "look");
        assertTrue(look.contains("garretia:moon_anorthosite") || look.contains("garretia:moon_basalt"), look);
        // The look output must show a bedrock floor at -61..-64 and the spot's face and latitude
        // and longitude.
        assertTrue(look.matches("(?s).*y -61\\.\\.-64 minecraft:bedrock.*"), look);
        assertTrue(look.matches("(?s).*Moon: TOP, [0-9.]+° [NS], [0-9.]+° [EW].*"), look);
        ServerLevel moon = level(GarreTia.MOON);
        var gen = moon.m_7726_().m_8481_();
        // The generator's surface height must sit on the placed ground: solid just below it and
        // air at it.
        int top = gen.m_214096_(5, 7, Heightmap.Types.WORLD_SURFACE_WG, moon, moon.m_7726_().m_214994_());
        assertFalse(moon.m_8055_(new BlockPos(5, top - 1, 7)).m_60795_());
        assertTrue(moon.m_8055_(new BlockPos(5, top, 7)).m_60795_());
        var column = gen.m_214184_(5, 7, moon, moon.m_7726_().m_214994_());
        // The generator's column must match the blocks actually placed at the bottom, the middle
        // and just under the top.
        for (int y : new int[] {-64, 0, top - 1}) assertEquals(moon.m_8055_(new BlockPos(5, y, 7)), column.m_183556_(y));
        toOverworld();
    }

    @Test @Order(14)
    void j14_creativeTab() {
        BuildCreativeModeTabContentsEvent tab = new BuildCreativeModeTabContentsEvent(CreativeModeTabs.f_256776_);
        FMLJavaModLoadingContext.get().getModEventBus().post(tab);
        Set<Block> expected = new HashSet<>();
        for (String b : List.of("basalt", "anorthosite", "ice")) expected.add(ForgeRegistries.BLOCKS.getValue(new ResourceLocation("garretia", "moon_" + b)));
        for (int i = 1; i <= 9; i++) expected.add(ForgeRegistries.BLOCKS.getValue(new ResourceLocation("garretia", "moon_dust_" + i)));
        // The tab holds exactly the 12 blocks, and the size check also rules out duplicates.
        assertEquals(expected, new HashSet<>(tab.getEntries()));
        assertEquals(12, tab.getEntries().size());
    }

    @Test @Order(15)
    void j15_dhFarGround() throws Exception {
        ServerLevel moon = level(GarreTia.MOON);
        // Distant Horizons gets the far-ground override for the Moon only.
        assertInstanceOf(MoonFarGround.class, DhApi.worldGenOverrides.get(DhCore.wrap(moon)));
        assertNull(DhApi.worldGenOverrides.get(DhCore.wrap(level(Level.f_46428_))));
        assertEquals(DhCore.SECTION * DhCore.SECTION, DhCore.playerArrived(moon, 100, 100));
    }

    @Test @Order(16)
    void j16_dhInvisibleAsAir() {
        ResourceLocation ladderId = new ResourceLocation("dragonminez", "invisible_ladder_block");
        // A block is registered under the ladder's name when none exists, so the check has
        // something to look up.
        if (ForgeRegistries.BLOCKS.getValue(ladderId) == null)
            ForgeRegistries.BLOCKS.register(ladderId, new Block(net.minecraft.world.level.block.state.BlockBehaviour.Properties.m_284310_()));
        Block ladder = ForgeRegistries.BLOCKS.getValue(ladderId);
        for (Block b : List.of(Blocks.f_152480_, ladder, Blocks.f_50493_)) {
            var overrides = new ArrayList<com.seibel.distanthorizons.api.interfaces.block.IDhApiBlockStateWrapper>();
            // The event parameter is subclassed to record each override instead of applying it.
            var param = new DhApiChunkProcessingEvent.EventParam(DhApi.Delayed.wrapperFactory
                    .getBlockStateWrapper(new Object[] {b.m_49966_()}, DhCore.wrap(level(Level.f_46428_)))) {
                @Override public void setBlockOverride(com.seibel.distanthorizons.api.interfaces.block.IDhApiBlockStateWrapper air) { overrides.add(air); }
            };
            for (var h : DhApi.events.bound(DhApiChunkProcessingEvent.class))
                h.blockOrBiomeChangedDuringChunkProcessing(new DhApiEventParam<>(param));
            // The last override recorded is the one that counts. The light block and the ladder
            // must be replaced by air, and dirt must not.
            var override = overrides.isEmpty() ? null : overrides.get(overrides.size() - 1);
            if (b == Blocks.f_50493_) assertNull(override, "dirt stays");
            else assertEquals(DhApi.Delayed.wrapperFactory.getAirBlockStateWrapper().getWrappedMcObject(),
                    override.getWrappedMcObject(), "seen as air");
        }
    }

    @Test @Order(17)
    void j17_lookoutShaft() throws Exception {
        ServerLevel overworld = level(Level.f_46428_);
        var templates = overworld.m_215082_();
        var template = templates.m_230359_(LookoutPlacement.LOOKOUT);
        // DragonMineZ plans the structure's site and adds its pieces; the Lookout's is pinned and gets its shaft.
        String fitted = FittedTemplateStructure.class.getName();
        FittedTemplateStructure lookout = new FittedTemplateStructure(LookoutPlacement.LOOKOUT);
        // The site plan's arguments are passed in the order evaluate takes them. Every height
        // sample reads -60.
        Object[] plan = {template, -60, Rotation.NONE, (HeightSampler) (x, z) -> -60, new ChunkPos(250, 250), new int[0][0],
                overworld.m_151558_()};
        SitePlan pinned = (SitePlan) call(lookout, fitted, "evaluate", plan);
        int highest = LookoutPlacement.highestBlock(template);
        // The Lookout is lifted so that its highest block sits on the last row under the build
        // limit.
        assertEquals(overworld.m_151558_() - 1, pinned.origin().m_123342_() + highest, "pinned to the build height");
        FittedTemplateStructure other = new FittedTemplateStructure(new ResourceLocation("dragonminez", "other"));
        assertEquals(-60, ((SitePlan) call(other, fitted, "evaluate", plan)).origin().m_123342_(), "others stay where fitted");
        StructurePiecesBuilder pieces = new StructurePiecesBuilder();
        call(lookout, fitted, "addPieces", pieces, templates, pinned);
        LookoutShaftPiece shaft = (LookoutShaftPiece) pieces.pieces().stream()
                .filter(s -> s instanceof LookoutShaftPiece).findFirst().orElseThrow();
        BlockPos pillar = shaft.pillar();
        // Chunks are loaded every 16 blocks within 20 blocks of the pillar, so the shaft can write
        // into them.
        for (int x = pillar.m_123341_() - 20; x <= pillar.m_123341_() + 20; x += 16)
            for (int z = pillar.m_123343_() - 20; z <= pillar.m_123343_() + 20; z += 16) overworld.m_6522_(x >> 4, z >> 4, null, true);
        shaft.m_213694_(overworld, null, null, null, new BoundingBox(3900, -64, 3900, 4200, 320, 4200), new ChunkPos(pillar), pillar);
        // The pillar must stand on the ground at -61 and reach 13 blocks under the origin.
        assertTrue(overworld.m_8055_(pillar.m_175288_(-60)).m_60713_(Blocks.f_50283_), "the pillar reaches the ground");
        assertTrue(overworld.m_8055_(pillar.m_175288_(-61)).m_60713_(Blocks.f_50440_), "and stops on it");
        assertTrue(overworld.m_8055_(pillar.m_175288_(pinned.origin().m_123342_() - 6 - 7)).m_60713_(Blocks.f_50283_));
        long lights = 0;
        // The 3 by 3 blocks about the pillar are scanned from -60 up to 319, counting light
        // blocks.
        for (int x = -1; x <= 1; x++)
            for (int z = -1; z <= 1; z++)
                for (int y = -60; y < 320; y++) if (overworld.m_8055_(new BlockPos(pillar.m_123341_() + x, y, pillar.m_123343_() + z)).m_60713_(Blocks.f_152480_)) lights++;
        assertTrue(lights > 30, "light blocks every seventh layer: " + lights);
    }

    @Test @Order(18)
    void j18_moonIce() throws Exception {
        int n = MoonGround.get().map().samples();
        // MoonIce is reached through reflection, since its constructor and methods are not public.
        Object baked = call(null, "dev.garretia.moon.MoonIce", "baked", n);
        Constructor<?> fresh = Class.forName("dev.garretia.moon.MoonIce").getDeclaredConstructor(MoonGround.class);
        fresh.setAccessible(true);
        Object bake = fresh.newInstance(MoonGround.get());
        assertEquals(true, call(bake, "dev.garretia.moon.MoonIce", "sameAs", baked), "the shipped ice is the height map's");
        Path out = Files.createDirectories(world.resolve("ice"));
        call(bake, "dev.garretia.moon.MoonIce", "write", out);
        for (String pole : List.of("north", "south")) {
            // The written ice must match the shipped image pixel for pixel, for both poles.
            int[] written = javax.imageio.ImageIO.read(out.resolve(pole + "_ice.png").toFile()).getRaster().getPixels(0, 0, n, n, (int[]) null);
            int[] shipped = javax.imageio.ImageIO.read(JobsTest.class.getResource("/data/garretia/moon/" + pole + "_ice.png"))
                    .getRaster().getPixels(0, 0, n, n, (int[]) null);
            assertArrayEquals(shipped, written, pole + " ice written where the Moon reads it");
        }
        assertNotNull(MoonIceBake.class.getMethod("main", String[].class), "the command the message names");
    }

    // Client

    @Test @Order(19)
    void j19_optionsCommand() {
        // Splitting after each newline keeps the line end, so only the first line is compared.
        assertEquals("Planet: sphere (curved horizon)\n", run("/garretia planet sphere").split("(?<=\n)")[0]);
        assertEquals(PlanetSetting.SPHERE, ClientOptions.planetShape());
        assertTrue(run("/garretia planet cube").startsWith("Planet: cube"));
        assertEquals(PlanetSetting.CUBE, ClientOptions.planetShape());
        run("/garretia shadows off", "/garretia stars always", "/garretia sunrays off");
        assertFalse(ClientOptions.cloudShadows());
        assertFalse(ClientOptions.sunRays());
        assertEquals(StarSetting.ALWAYS, ClientOptions.stars());
        assertTrue(run("/garretia").startsWith("Planet: cube (flat horizon)\nCloud shadows: off\nStars: always\nSun rays and lens flare: off\n"));
        // moon is not an option, so the command answers with its usage instead of a setting or the
        // server's refusal.
        String usage = run("/garretia moon");
        assertFalse(usage.startsWith("Planet") || usage.startsWith("Go up"), usage);
        assertTrue(run("/garretia sun 5").startsWith("Go up into space first."), "sun goes to the server");
        // The settings are put back so later tests draw shadows, stars and sun rays as before.
        run("/garretia shadows on", "/garretia stars away", "/garretia sunrays on");
    }

    @Test @Order(20)
    @SuppressWarnings("unchecked")
    void j20_packetsOnTheClient() throws Exception {
        var was = ClientSpaceState.current().body();
        var body = new PlanetBody(12800, 320, -48);
        // Sending to null delivers the message to the client here. The body and seed are then sent
        // back as they were.
        Net.CHANNEL.send(null, new BodyS2C(body));
        Net.CHANNEL.send(null, new SkyS2C(42));
        assertEquals(body, ClientSpaceState.current().body());
        assertEquals(42L, ClientSpaceState.current().cloudSeed());
        Net.CHANNEL.send(null, new BodyS2C(was));
        Net.CHANNEL.send(null, new SkyS2C(CloudSeed.of(game.seed)));
        var old = ClientSpaceState.current().map(Face.WEST);
        // The server's held parts of a face (one here; any order): joined and painted.
        Field partsField = ServerSpaceState.class.getDeclaredField("mapParts");
        partsField.setAccessible(true);
        // The server's parts for the west face are copied and reversed. Logging out first clears
        // the client's map, so the wait below sees the freshly joined face.
        List<PlanetMapS2C> parts = new ArrayList<>((List<PlanetMapS2C>) ((Map<?, ?>) partsField.get(null)).get(Face.WEST));
        Collections.reverse(parts);
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        for (PlanetMapS2C part : parts) Net.CHANNEL.send(null, part);
        until(() -> ClientSpaceState.current().map(Face.WEST) != null, "the west face painted");
        var map = ClientSpaceState.current().map(Face.WEST);
        // The painted face must keep the old size and hold size × size pixels.
        assertEquals(old.size(), map.size());
        assertEquals(map.size() * map.size(), map.pixels().length);
        Frame f = Frame.over(ClientSpaceState.current().body(), Face.EAST);
        // The player's own frame message sets both the client's frame and its clock.
        Net.CHANNEL.send(null, new FrameS2C(mc.f_91074_.m_19879_(), f, true, 10, 10));
        assertEquals(f, ClientFrames.mine());
        assertEquals(10, ClientFrames.mineClock());
    }

    @Test @Order(21)
    void j21_levelSwitchCarries() throws Exception {
        // On the client, under the switch: the player looks down, rides a boat and has a DragonMineZ body.
        run("go minecraft:overworld 0.5 1490 0.5", "tick");
        LocalPlayer old = mc.f_91074_;
        var overworld = mc.f_91073_;
        // The pitch, the boat with yaw 10 and the character flag are set before the switch, so
        // each can be checked after it.
        old.m_146926_(20);
        Entity boat = new Entity(new EntityType<>(new ResourceLocation("boat"), Entity::new), overworld);
        boat.m_7678_(0.5, 1489, 0.5, 10, 0);
        overworld.m_104627_(boat.m_19879_(), boat);
        old.startRiding(boat, true);
        var capability = com.dragonminez.common.stats.StatsCapability.INSTANCE;
        com.dragonminez.common.stats.StatsProvider.get(capability, old).orElseThrow().getStatus().hasCreatedCharacter = true;
        // The server moves the player into space; the client respawns there (ClientSpace.onRespawn).
        String out = run("go garretia:space 0 0 0");
        LocalPlayer now = mc.f_91074_;
        var space = mc.f_91073_;
        // The switch creates a new client player and level, and each of these must carry over from
        // the old ones.
        assertNotSame(old, now);
        assertEquals(GarreTia.SPACE, space.m_46472_());
        assertEquals(20, now.m_146909_(), "the view carried");
        PlanetBody.Land land = ClientSpaceState.current().body().toLand(ClientFrames.mine().toPlanet(now.m_20182_()));
        assertEquals(Face.TOP, land.face(), out);
        assertEquals(0.5, land.x(), 0.5);
        Entity standIn = null;
        // The boat's client-side copy is recognised by an id at or under -2,000,000.
        for (Entity e : space.m_104735_()) if (e.m_19879_() <= -2_000_000) standIn = e;
        assertNotNull(standIn, "a stand-in of the boat");
        assertEquals(10, standIn.m_146908_(), 1e-4);
        assertTrue(com.dragonminez.common.stats.StatsProvider.get(capability, now).orElseThrow().getStatus().isHasCreatedCharacter());
        // Both the game time and the day time must carry into the new level.
        assertEquals(overworld.m_46467_(), space.m_46467_(), "the time carried");
        assertEquals(overworld.m_6106_().m_6792_(), space.m_6106_().m_6792_());
        // GeckoLib's pose, where players are drawn by it as DragonMineZ's are.
        Geo from = new Geo(overworld), to = new Geo(space);
        var bone = new software.bernie.geckolib.core.state.BoneSnapshot("head");
        bone.rotY = 1.5F;
        // A head bone turned by 1.5 on the old player must be found on the new one after the clone
        // event.
        from.cache.getManagerForId(from.m_19879_()).getBoneSnapshotCollection().put("head", bone);
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.Clone(from, to));
        assertEquals(1.5F, to.cache.getManagerForId(to.m_19879_()).getBoneSnapshotCollection().get("head").rotY);
        toOverworld();
    }

    /** A client player drawn by GeckoLib, as DragonMineZ's are. */
    static final class Geo extends LocalPlayer implements software.bernie.geckolib.core.animatable.GeoAnimatable {
        final software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache cache =
                new software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache();

        Geo(net.minecraft.client.multiplayer.ClientLevel level) {
            super(level, new GameProfile(UUID.randomUUID(), "Geo"));
        }

        @Override
        public software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache getAnimatableInstanceCache() {
            return cache;
        }
    }

    @Test @Order(22)
    void j22_clientTicks() {
        run("go minecraft:overworld 9000 -60 0", "tick 40");
        SideTime.Shift target = SideTime.at(ClientSpaceState.current().body(), Face.EAST, 9000, 0);
        // After 40 ticks the client's shift must be within 0.01 day of the east face's shift at x
        // 9000.
        assertEquals(target.offsetDays(), SideTime.shift(mc.f_91073_).offsetDays(), 0.01, "the client's side time");
        var camera = mc.f_91063_.m_109153_();
        // A camera placed 3000 blocks up makes the weather factor 0. It is then reset so later
        // tests see the camera at rest.
        camera.initialized = true;
        camera.position = new Vec3(0, 3000, 0);
        run("go minecraft:overworld 0 3000 0");
        run("tick");
        assertEquals(0, ClientWeather.factor(), "no weather far above the clouds");
        camera.initialized = false;
        camera.position = Vec3.f_82478_;
        run("go garretia:moon 0 200 0", "tick");
        ItemEntity item = new ItemEntity(new EntityType<>(new ResourceLocation("item"), ItemEntity::new), mc.f_91073_);
        item.m_7678_(0, 200, 0, 0, 0);
        item.m_20256_(new Vec3(0, -0.1, 0));
        // The same falling item on the client must also get back five sixths of its drop.
        mc.f_91073_.m_104627_(-5, item);
        run("tick");
        assertEquals(-0.1 + 0.04 * 5 / 6, item.m_20184_().f_82480_, 1e-9, "falls lightened on the client too");
        toOverworld();
    }

    /**
     * j23 runs last, under order 26, because it restarts the game.
     */
    @Test @Order(24)
    void j24_dimensionEffects() {
        Map<ResourceLocation, DimensionSpecialEffects> effects = new HashMap<>();
        FMLJavaModLoadingContext.get().getModEventBus().post(new RegisterDimensionSpecialEffectsEvent(effects));
        // Space's effects must be exactly SpaceEffects. For the Moon and the overworld a subclass
        // is allowed.
        assertEquals(SpaceEffects.class, effects.get(new ResourceLocation("garretia", "space")).getClass());
        assertInstanceOf(MoonEffects.class, effects.get(new ResourceLocation("garretia", "moon")));
        assertInstanceOf(OverworldSky.class, effects.get(new ResourceLocation("overworld")));
        toOverworld();
        assertInstanceOf(OverworldSky.class, mc.f_91073_.m_104583_());
        toSpace(0, 0);
        assertEquals(SpaceEffects.class, mc.f_91073_.m_104583_().getClass());
        run("go garretia:moon 0 200 0", "tick");
        assertInstanceOf(MoonEffects.class, mc.f_91073_.m_104583_());
        toOverworld();
    }

    @Test @Order(25)
    void j25_mixinJoins() {
        toOverworld();
        ClientLevel overworld = mc.f_91073_;
        // Clouds: the overworld's vanilla deck is not drawn (the mod draws its own); other skies keep theirs.
        assertTrue(Float.isNaN(overworld.m_104583_().m_108871_()));
        assertEquals(192, new DimensionSpecialEffects.OverworldEffects().getCloudHeight());
        // Vanilla stars: none in the overworld's night sky.
        SideTime.setClient(null);
        overworld.m_104746_(18000);
        assertEquals(0.2F, overworld.m_104805_(1), 1e-6F, "night");
        assertEquals(0, overworld.getStarBrightness(1));
        // Eclipse: the noon sky under the Moon's shadow (the bottom side at this time) is darkened.
        overworld.m_104746_(2_034_000);
        SideTime.setClient(SideTime.of(Face.BOTTOM));
        PlanetBody body = ClientSpaceState.current().body();
        var camera = mc.f_91063_.m_109153_();
        camera.position = new Vec3(body.faceCentreX(Face.BOTTOM), 100, body.faceCentreZ(Face.BOTTOM));
        float light = SolarSky.skyLight(0);
        assertTrue(light < 0.5F, "eclipse light " + light);
        // The level's sky value is 0.2 + 0.8 × the eclipse light.
        assertEquals(0.2F + 0.8F * light, overworld.m_104805_(1), 1e-4F);
        camera.position = Vec3.f_82478_;
        // Lightning flash: shown under the weather, none where no weather is seen (space).
        overworld.skyFlashTime = 5;
        assertEquals(5, overworld.getSkyFlashTime());
        toSpace(0, 0);
        camera.initialized = true;
        run("tick");
        mc.f_91073_.skyFlashTime = 5;
        assertEquals(0, mc.f_91073_.getSkyFlashTime());
        camera.initialized = false;
        // Entities across frames: another traveller is drawn at its place in its own frame; the player in its own.
        LocalPlayer other = new LocalPlayer(mc.f_91073_, new GameProfile(UUID.randomUUID(), "Far"));
        // Another client player with id 4242 is given a frame over the north face.
        other.m_20234_(4242);
        mc.f_91073_.m_104630_(4242, other);
        Frame theirs = Frame.over(ClientSpaceState.current().body(), Face.NORTH);
        Net.CHANNEL.send(null, new FrameS2C(4242, theirs, true, Frames.clock(game.server), game.server.m_129783_().m_46467_()));
        List<Vec3> moves = new ArrayList<>();
        // A PoseStack that records every translation, so the renderer's moves can be read back.
        PoseStack pose = new PoseStack() {
            @Override
            public void m_85837_(double x, double y, double z) {
                moves.add(new Vec3(x, y, z));
                super.m_85837_(x, y, z);
            }
        };
        EntityRenderDispatcher entities = new EntityRenderDispatcher();
        entities.f_114358_ = camera;
        // The player in its own frame is drawn without any extra translation.
        entities.render(mc.f_91074_, 0, 0, 0, 0, 1, pose, null, 0);
        assertTrue(moves.isEmpty());
        entities.render(other, 1, 2, 3, 0, 1, pose, null, 0);
        // For the other traveller the first move places it in its frame. The next undoes the
        // renderer's offset of (1, 2, 3).
        assertEquals(List.of(new Vec3(-1, -2, -3)), moves.subList(1, 2), "moved, then the renderer's own offset undone");
        assertNotEquals(new Vec3(1, 2, 3), moves.get(0));
        // The pose must end as it started, the identity.
        assertEquals(new org.joml.Matrix4f(), pose.m_85850_().m_252922_(), "the pose given back");
        toOverworld();
    }

    @Test @Order(26)
    void j23_eachFrame() throws Exception {
        game.quit();
        // The restart passes true where the first start passed false, and the tests after this
        // point run on that game.
        game = Game.start(world, true);
        p = game.player;
        // The landmark goes away and comes back with the same version: its model is built again.
        int version = ClientSpaceState.current().landmark().version();
        until(() -> builtLandmark() == version, "the landmark model");
        // Clearing the model drops the built version to 0, and it must be rebuilt at the same
        // version.
        LandmarkModel.update(null);
        assertEquals(0, builtLandmark());
        until(() -> builtLandmark() == version, "the landmark model built again");
        // The commands step through the high overworld, each planet shape, space near and inside
        // the sun, the Moon and back, and none of them may report an error.
        run("tick 2", "go 0 1000 0", "tick 2", "/garretia planet sphere", "tick 2", "/garretia planet cube");
        String out = game.run("go 0 1510 0") + game.run("tick 2") + game.run("/garretia sun 5000") + game.run("tick 2");
        // Fog colour summed to 0 means black fog in space, and back in the overworld it is not
        // black.
        assertEquals(0, fog(), "black fog in space");
        out += game.run("/garretia sun -500") + game.run("tick 2") + game.run("go garretia:moon 0 200 0") + game.run("tick 3")
                + game.run("go minecraft:overworld 0 -60 0") + game.run("tick 2");
        assertFalse(out.contains("error: "), out);
        assertEquals(Level.f_46428_, where());
        assertNotEquals(0, fog());
        // Distant Horizons' polygon-mode read goes to GL itself, with room for two values.
        List<Integer> asked = new ArrayList<>();
        // The name callback is never asked, so the polygon mode comes back as GL_FILL without it.
        GLState state = new GLState(name -> asked.add(name) ? 0 : 0);
        assertEquals(GL11C.GL_FILL, state.polygonMode);
        assertEquals(List.of(), asked);
    }

    static int builtLandmark() {
        // Reads the private static builtVersion. Reflection failures become an AssertionError, so
        // it can be used inside until's supplier.
        try {
            Field built = LandmarkModel.class.getDeclaredField("builtVersion");
            built.setAccessible(true);
            return built.getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static float fog() {
        // Posts a fog colour event starting at (0.5, 0.7, 1) and sums what the handlers leave. 0
        // means black.
        var fog = new net.minecraftforge.client.event.ViewportEvent.ComputeFogColor(mc.f_91063_.m_109153_(), 1, 0.5F, 0.7F, 1F);
        MinecraftForge.EVENT_BUS.post(fog);
        return fog.getRed() + fog.getGreen() + fog.getBlue();
    }
}
