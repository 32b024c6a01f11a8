// Stand-in for the Forge/Minecraft host that loads the mod: launches it as Forge does and plays a single-player world from typed lines.
package standin;

import com.dragonminez.server.world.structure.fitted.KamiLookout;
import com.google.gson.Gson;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.seibel.distanthorizons.core.DhCore;

import dev.garretia.GarreTia;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.OptionalLong;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ReceivingLevelScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.WritableLevelData;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.level.SleepFinishedTimeEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;

public final class Game {
    public static final String WORDS =
            "words: /COMMAND, tick [N], go [LEVEL] X Y Z, mode creative|survival|spectator, sleep, look, quit";
    /**
     * The window size and the two-chunk radius of chunks made around the player are fixed here,
     * where Minecraft takes its view distance from the options.
     */
    private static final int WIDTH = 854, HEIGHT = 480, CHUNKS_AROUND = 2;
    private static final IEventBus FORGE = MinecraftForge.EVENT_BUS;

    // The game, launched once per process as Minecraft is: the client, its window and the mod.
    private static Minecraft mc;
    private static long window;
    private static final Map<ResourceLocation, DimensionSpecialEffects> EFFECTS = new HashMap<>();
    private static final CommandDispatcher<CommandSourceStack> CLIENT_COMMANDS = new CommandDispatcher<>();
    private static final EntityRenderDispatcher ENTITIES = new EntityRenderDispatcher();

    // One opened world.
    public final MinecraftServer server;
    public final ServerPlayer player;
    public final long seed;
    private final Path worldDir;
    private final WritableLevelData worldTime = new WritableLevelData();
    private final RegistryAccess registries;
    private final Map<ResourceKey<Level>, ResourceLocation> effectsOf = new HashMap<>();
    private final CommandDispatcher<CommandSourceStack> serverCommands = new CommandDispatcher<>();
    private final Gson gson = new Gson();
    private final KamiLookout lookout;
    private ServerLevel playerLevel;
    private boolean stopped;
    /** Milliseconds a tick lasts at the least (50 in the played game, 20 ticks a second; 0 runs them at once). */
    public long tickMillis;
    private final StringBuilder logged = new StringBuilder();

    /** Launches the game if this process has not yet (with a window when asked), then opens the world in worldDir. */
    public static synchronized Game start(Path worldDir, boolean withWindow) throws Exception {
        launch(withWindow);
        return new Game(worldDir);
    }

    /** What Minecraft and Forge do at launch: window and GL context, client, the mod loaded and its mod-bus events fired. */
    private static void launch(boolean withWindow) throws Exception {
        if (withWindow && window == 0) {
            if (!GLFW.glfwInit()) throw new IllegalStateException("GLFW could not start: no display (run under xvfb-run)");
            GLFW.glfwDefaultWindowHints();
            GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
            GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MAJOR, 3);
            GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MINOR, 2);
            GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_PROFILE, GLFW.GLFW_OPENGL_CORE_PROFILE);
            GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_FORWARD_COMPAT, GLFW.GLFW_TRUE);
            GLFW.glfwWindowHint(GLFW.GLFW_STENCIL_BITS, 8);
            window = GLFW.glfwCreateWindow(WIDTH, HEIGHT, "garretia", 0, 0);
            if (window == 0) throw new IllegalStateException("GLFW could not make a window with an OpenGL 3.2 context");
            GLFW.glfwMakeContextCurrent(window);
            GL.createCapabilities();
        }
        if (mc != null) return;
        mc = new Minecraft();
        mc.f_91063_ = new GameRenderer();
        ResourceProvider resources = new ResourceProvider() {
        };
        GameRenderer.positionShader = new ShaderInstance(resources, new ResourceLocation("position"), null);
        GameRenderer.positionColorShader = new ShaderInstance(resources, new ResourceLocation("position_color"), null);
        GameRenderer.positionTexShader = new ShaderInstance(resources, new ResourceLocation("position_tex"), null);
        GameRenderer.positionTexColorShader = new ShaderInstance(resources, new ResourceLocation("position_tex_color"), null);
        // Vanilla's blocks are in the block registry before any mod's.
        Map<String, Block> vanilla = Map.of("air", Blocks.f_50016_, "bedrock", Blocks.f_50752_, "light", Blocks.f_152480_,
                "dirt", Blocks.f_50493_, "grass_block", Blocks.f_50440_);
        // Only these five vanilla blocks are registered, unlike Minecraft, which registers every
        // vanilla block before any mod's.
        vanilla.forEach((name, block) -> ForgeRegistries.BLOCKS.register(new ResourceLocation(name), block));
        // Forge loads the mod: its class is made with its own mod bus, then the mod bus's events run.
        IEventBus modBus = new EventBus();
        FMLJavaModLoadingContext.get().setModEventBus(modBus);
        new GarreTia();
        modBus.post(new RegisterEvent());
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new RegisterDimensionSpecialEffectsEvent(EFFECTS));
        modBus.post(new RegisterShadersEvent(resources));
        modBus.post(new BuildCreativeModeTabContentsEvent(CreativeModeTabs.f_256776_));
        EFFECTS.putIfAbsent(new ResourceLocation("overworld"), new DimensionSpecialEffects.OverworldEffects());
        FORGE.post(new RegisterClientCommandsEvent(CLIENT_COMMANDS));
        // The loaded mods' files, where their resources are found (DragonMineZ's beside the mod here).
        Path classes = Path.of(Game.class.getClassLoader().getResource("pack.mcmeta").toURI()).getParent();
        for (String id : List.of(GarreTia.MOD_ID, "dragonminez"))
            ModList.get().addModFile(id, () -> parts -> classes.resolve(String.join("/", parts)));
    }

    /** Opens a single-player world: its server with its levels, one player logged in, and the client joined to it. */
    private Game(Path worldDir) throws Exception {
        this.worldDir = worldDir;
        Files.createDirectories(worldDir);
        Path seedFile = worldDir.resolve("seed.txt");
        // The seed is kept in seed.txt, unlike Minecraft, which keeps it in level.dat; a new world
        // draws a random seed and later openings reuse the saved one.
        seed = Files.exists(seedFile) ? Long.parseLong(Files.readString(seedFile).trim()) : new java.util.Random().nextLong();
        Files.writeString(seedFile, Long.toString(seed));
        server = new MinecraftServer(worldDir, false);
        registries = server.m_206579_();
        lookout = new KamiLookout(seed);
        addRegistries();
        FORGE.post(new ServerAboutToStartEvent(server));
        List<ServerLevel> levels = new ArrayList<>();
        // Unlike Minecraft's noise overworld, this overworld is flat plains: bedrock at y -64,
        // dirt at -63 and -62, grass at -61, so its surface is -60.
        levels.add(level(Level.f_46428_, new DimensionType(OptionalLong.empty(), -64, 384),
                new Flat(biome("minecraft:plains"), Blocks.f_50752_, Blocks.f_50493_, Blocks.f_50493_, Blocks.f_50440_)));
        effectsOf.put(Level.f_46428_, new ResourceLocation("overworld"));
        // Only the garretia namespace's dimension files are read, in name order, not every data
        // pack's dimensions as Minecraft reads them.
        for (String id : dataFiles("garretia", "dimension")) levels.add(dimension(new ResourceLocation(id)));
        for (ServerLevel level : levels) {
            server.addLevel(level);
            FORGE.post(new LevelEvent.Load(level));
            DhCore.levelLoaded(level);
        }
        FORGE.post(new ServerStartedEvent(server));
        FORGE.post(new RegisterCommandsEvent(serverCommands));
        // The player, in creative mode, at the overworld's spawn; then the client joins.
        ServerLevel overworld = server.m_129783_();
        player = new ServerPlayer(server, overworld, new GameProfile(UUID.nameUUIDFromBytes("Dev".getBytes()), "Dev"));
        player.creative = true;
        // The player is placed at 0.5, surface height, 0.5, not at a world spawn point searched
        // for as in Minecraft; in the flat overworld that is y -60.
        player.m_7678_(0.5, overworld.m_7726_().m_8481_().m_214096_(0, 0, Heightmap.Types.WORLD_SURFACE_WG, overworld, null),
                0.5, 0, 0);
        overworld.m_7967_(player);
        server.getPlayerList().getPlayers().add(player);
        playerLevel = overworld;
        mc.connection = new ClientPacketListener(registries);
        mc.connection.playerInfoMap.put(player.m_20148_(), new PlayerInfo(player.m_36316_()));
        LocalPlayer local = joinClient(overworld.m_46472_());
        mc.f_91074_ = local;
        followServer();
        FORGE.post(new PlayerEvent.PlayerLoggedInEvent(player));
        arrived();
    }

    // Registries and levels

    private void addRegistries() throws Exception {
        Registry<Biome> biomes = registries.add(new Registry<>(Registries.f_256952_));
        // Biomes here hold only a temperature, a grass colour and a water colour; a biome file
        // without grass_color takes plains' colour.
        biomes.register(new ResourceLocation("plains"), new Biome(0.8F, 0x91BD59, 0x3F76E4));
        biomes.register(new ResourceLocation("the_void"), new Biome(0.5F, 0x8EB971, 0x3F76E4));
        for (String id : dataFiles("garretia", "worldgen/biome")) {
            Map<?, ?> json = json(new ResourceLocation(id), "worldgen/biome");
            Map<?, ?> fx = (Map<?, ?>) json.get("effects");
            biomes.register(new ResourceLocation(id), new Biome(((Number) json.get("temperature")).floatValue(),
                    fx.get("grass_color") instanceof Number grass ? grass.intValue() : 0x91BD59, ((Number) fx.get("water_color")).intValue()));
        }
        registries.add(new Registry<StructureSet>(Registries.f_256998_));
        registries.add(new Registry<Structure>(Registries.f_256944_));
        lookout.register(registries);
    }

    private Holder<Biome> biome(String id) {
        return registries.<Biome>m_175515_(Registries.f_256952_)
                .m_246971_(ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation(id)));
    }

    /** A level a data pack's dimension file names: its dimension type, and its generator made by the named codec. */
    private ServerLevel dimension(ResourceLocation id) throws Exception {
        Map<?, ?> json = json(id, "dimension");
        ResourceLocation typeId = new ResourceLocation((String) json.get("type"));
        Map<?, ?> type = json(typeId, "dimension_type");
        OptionalLong fixed = type.get("fixed_time") instanceof Number n ? OptionalLong.of(n.longValue()) : OptionalLong.empty();
        DimensionType dimensionType = new DimensionType(fixed, ((Number) type.get("min_y")).intValue(),
                ((Number) type.get("height")).intValue());
        Map<String, Object> generator = new LinkedHashMap<>();
        ((Map<?, ?>) json.get("generator")).forEach((k, v) -> generator.put((String) k, v));
        String kind = (String) generator.get("type");
        ChunkGenerator made;
        if (kind.equals("minecraft:flat")) {
            Map<?, ?> settings = (Map<?, ?>) generator.get("settings");
            List<Block> layers = new ArrayList<>();
            for (Object o : (List<?>) settings.get("layers")) {
                Map<?, ?> layer = (Map<?, ?>) o;
                for (int i = 0; i < ((Number) layer.get("height")).intValue(); i++)
                    layers.add(ForgeRegistries.BLOCKS.getValue(new ResourceLocation((String) layer.get("block"))));
            }
            made = new Flat(biome((String) settings.get("biome")), layers.toArray(new Block[0]));
        } else {
            Map<?, ?> source = (Map<?, ?>) generator.get("biome_source");
            if (!"minecraft:fixed".equals(source.get("type")))
                throw new IllegalStateException("the stand-in game makes only fixed biome sources, not " + source.get("type"));
            generator.put("biome_source", fixedBiome(biome((String) source.get("biome"))));
            // Only the rest of the JSON goes through the codec registered for the type: the biome
            // source has already been replaced by a built object, not parsed from JSON as
            // Minecraft does.
            made = BuiltInRegistries.forKey(Registries.f_256783_).getValue(new ResourceLocation(kind)).parse(generator)
                    .result().orElseThrow(() -> new IllegalStateException("no generator " + kind + " for " + id));
        }
        ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, id);
        effectsOf.put(key, new ResourceLocation((String) type.get("effects")));
        return level(key, dimensionType, made);
    }

    private GameLevel level(ResourceKey<Level> key, DimensionType type, ChunkGenerator generator) {
        return new GameLevel(this, key, type, generator);
    }

    private Map<?, ?> json(ResourceLocation id, String folder) throws Exception {
        ResourceLocation file = new ResourceLocation(id.m_135827_(), folder + "/" + id.m_135815_() + ".json");
        try (Reader in = new InputStreamReader(server.m_177941_().m_215595_(file), StandardCharsets.UTF_8)) {
            return gson.fromJson(in, Map.class);
        }
    }

    /** The ids of the data files in data/NAMESPACE/FOLDER on the class path. */
    private static List<String> dataFiles(String namespace, String folder) throws Exception {
        Path dir = Path.of(Game.class.getClassLoader().getResource("data/" + namespace + "/" + folder).toURI());
        try (Stream<Path> files = Files.list(dir)) {
            return files.map(p -> p.getFileName().toString()).filter(n -> n.endsWith(".json")).sorted()
                    .map(n -> namespace + ":" + n.substring(0, n.length() - 5)).toList();
        }
    }

    static BiomeSource fixedBiome(Holder<Biome> biome) {
        return new BiomeSource() {
            @Override
            public Holder<Biome> m_203407_(int x, int y, int z, Climate.Sampler sampler) {
                return biome;
            }
        };
    }

    /** A server level whose chunks are made by its generator when first asked for, and whose blocks live in them. */
    static final class GameLevel extends ServerLevel {
        private final Game game;

        GameLevel(Game game, ResourceKey<Level> key, DimensionType type, ChunkGenerator generator) {
            super(game.server, game.worldTime, key, type, new ServerChunkCache(generator, new RandomState(new Climate.Sampler())),
                    new StructureTemplateManager(game.server.getWorldPath(new LevelResource("generated"))), game.seed);
            this.game = game;
        }

        @Override
        public ChunkAccess m_6522_(int x, int z, ChunkStatus status, boolean create) {
            ChunkAccess chunk = super.m_6522_(x, z, status, false);
            if (chunk != null || !create) return chunk;
            chunk = super.m_6522_(x, z, status, true);
            ChunkGenerator generator = m_7726_().m_8481_();
            RandomState random = m_7726_().m_214994_();
            // Generation runs in one step and only fills blocks: unlike Minecraft's staged
            // generation, no structures, carvers, surface rules or features run, and the chunk is
            // complete on first return whatever status was asked for.
            generator.m_213974_(Runnable::run, null, random, null, chunk).join();
            if (m_46472_() == Level.f_46428_) game.lookout.onChunk(chunk, m_215082_(),
                    (bx, bz) -> generator.m_214096_(bx, bz, Heightmap.Types.WORLD_SURFACE_WG, this, random), m_151558_());
            DhCore.chunkMade(this, chunk);
            return chunk;
        }

        /** As Minecraft's chunk source ticks: each loaded chunk spawns, then takes its random ticks (3, the default speed). */
        void tickChunks() {
            boolean forcedDespawn = m_46467_() % 400 == 0;
            // Unlike Minecraft, random ticks use a fixed speed of 3 and ignore the randomTickSpeed
            // game rule, and every loaded chunk spawns and ticks whatever its distance from the
            // player.
            for (ChunkAccess chunk : List.copyOf(chunks.values())) {
                NaturalSpawner.spawnForChunk(this, (LevelChunk) chunk, new NaturalSpawner.SpawnState(), true, true, forcedDespawn);
                tickChunk((LevelChunk) chunk, 3);
            }
        }

        @Override
        public BlockState m_8055_(BlockPos pos) {
            // Reading a block never generates its chunk; a position in a chunk not yet made gets
            // the parent class's answer.
            ChunkAccess chunk = super.m_6522_(pos.m_123341_() >> 4, pos.m_123343_() >> 4, null, false);
            return chunk != null ? chunk.m_8055_(pos) : super.m_8055_(pos);
        }

        @Override
        public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
            // Writing generates the chunk if needed and sets the section directly: the flags are
            // ignored, and unlike Minecraft there are no neighbour updates and no light, heightmap
            // or block entity changes; a height outside the sections gives false.
            ChunkAccess chunk = m_6522_(pos.m_123341_() >> 4, pos.m_123343_() >> 4, null, true);
            int i = chunk.m_151564_(pos.m_123342_());
            if (i < 0 || i >= chunk.m_7103_().length) return false;
            chunk.m_7103_()[i].m_62991_(pos.m_123341_() & 15, pos.m_123342_() & 15, pos.m_123343_() & 15, state, false);
            return true;
        }
    }

    /** The client's copy of a level: it reads the blocks and chunks the server sends of it, here the server level's own. */
    static final class ClientView extends ClientLevel {
        private final Level server;

        ClientView(Level server, DimensionSpecialEffects effects) {
            super(new WritableLevelData(), server.m_46472_(), server.m_6042_(), effects);
            this.server = server;
        }

        @Override
        public BlockState m_8055_(BlockPos pos) {
            return server.m_8055_(pos);
        }

        @Override
        public ChunkAccess m_6522_(int x, int z, ChunkStatus status, boolean create) {
            // The client never makes chunks; it sees only those the server has already generated.
            return server.m_6522_(x, z, status, false);
        }
    }

    /** A flat generator: the same layers from the bottom up everywhere, one biome. */
    static final class Flat extends ChunkGenerator {
        private final BlockState[] layers;

        Flat(Holder<Biome> biome, Block... layers) {
            super(fixedBiome(biome));
            this.layers = Stream.of(layers).map(Block::m_49966_).toArray(BlockState[]::new);
        }

        @Override
        protected com.mojang.serialization.Codec<? extends ChunkGenerator> m_6909_() {
            // There is no codec, unlike Minecraft's flat generator, so this generator cannot be
            // written out or parsed.
            return null;
        }

        @Override
        public java.util.concurrent.CompletableFuture<ChunkAccess> m_213974_(java.util.concurrent.Executor executor,
                Blender blender, RandomState random, StructureManager structures, ChunkAccess chunk) {
            for (int i = 0; i < layers.length; i++) {
                int y = chunk.m_141937_() + i;
                for (int x = 0; x < 16; x++) {
                    for (int z = 0; z < 16; z++) {
                        chunk.m_7103_()[chunk.m_151564_(y)].m_62991_(x, y & 15, z, layers[i], false);
                        for (Heightmap.Types type : Heightmap.Types.values()) chunk.m_6005_(type).m_64249_(x, y, z, layers[i]);
                    }
                }
            }
            return java.util.concurrent.CompletableFuture.completedFuture(chunk);
        }

        @Override
        public int m_214096_(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
            // Counts every layer, air included, up from -64 whatever the column, heightmap type or
            // the level's own minimum; Minecraft's flat generator stops at the top layer the
            // heightmap type counts and starts from the level's minimum. Four layers give -60.
            return m_142062_() + layers.length;
        }

        @Override
        public NoiseColumn m_214184_(int x, int z, LevelHeightAccessor level, RandomState random) {
            return new NoiseColumn(m_142062_(), layers.clone());
        }

        @Override
        public void m_213600_(List<String> info, RandomState random, BlockPos pos) {
        }

        @Override
        public void m_213679_(WorldGenRegion region, long seed, RandomState random, BiomeManager biomes,
                StructureManager structures, ChunkAccess chunk, GenerationStep.Carving step) {
        }

        @Override
        public void m_214194_(WorldGenRegion region, StructureManager structures, RandomState random, ChunkAccess chunk) {
        }

        @Override
        public void m_6929_(WorldGenRegion region) {
        }

        @Override
        public int m_6331_() {
            return 384;
        }

        @Override
        public int m_6337_() {
            return -63;
        }

        @Override
        public int m_142062_() {
            return -64;
        }
    }

    // The client following the server

    /** The client gets a level of the dimension, and a new local player in it. */
    private LocalPlayer joinClient(ResourceKey<Level> dimension) {
        ClientView level = new ClientView(server.m_129880_(dimension), EFFECTS.get(effectsOf.get(dimension)));
        mc.f_91073_ = level;
        LocalPlayer local = new LocalPlayer(level, player.m_36316_());
        // The local player takes the server player's entity id, so both sides know the player by
        // one id.
        local.m_20234_(player.m_19879_());
        level.m_104630_(local.m_19879_(), local);
        return local;
    }

    /** The server's state reaches the client: the player's place, turn, motion and abilities, and the world's clocks. */
    private void followServer() {
        LocalPlayer local = mc.f_91074_;
        // The last position is saved before the move so that interpolation between ticks has both
        // ends.
        local.f_19790_ = local.f_19854_; local.f_19791_ = local.f_19855_; local.f_19792_ = local.f_19856_;
        local.f_19854_ = local.m_20185_(); local.f_19855_ = local.m_20186_(); local.f_19856_ = local.m_20189_();
        local.f_19859_ = local.m_146908_(); local.f_19860_ = local.m_146909_();
        local.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
        local.m_146922_(player.m_146908_());
        local.m_146926_(player.m_146909_());
        local.m_5616_(player.m_6080_());
        local.f_20883_ = player.f_20883_;
        local.m_20256_(player.m_20184_());
        local.m_20242_(player.m_20068_());
        local.m_150110_().f_35935_ = player.m_150110_().flying;
        local.creative = player.creative;
        local.spectator = player.spectator;
        local.f_19797_++;
        // The client gets both clocks straight from the server's data rather than by packet; as
        // Minecraft's time packet does, a negative day time tells it that the daylight cycle is
        // stopped.
        boolean cycle = worldTime.m_6792_() >= 0 && server.m_129783_().m_46469_().m_46207_(GameRules.f_46140_);
        mc.f_91073_.m_104637_(worldTime.m_6793_());
        mc.f_91073_.m_104746_(cycle ? worldTime.m_6792_() : -worldTime.m_6792_());
    }

    /** After the server moves the player into another level: Forge's change event, the client respawned there, DH told. */
    private void followLevelChange() throws Exception {
        if (player.m_9236_() == playerLevel) return;
        ResourceKey<Level> from = playerLevel.m_46472_(), to = player.m_9236_().m_46472_();
        playerLevel = (ServerLevel) player.m_9236_();
        FORGE.post(new PlayerEvent.PlayerChangedDimensionEvent(player, from, to));
        LocalPlayer old = mc.f_91074_;
        FORGE.post(new ScreenEvent.Opening(null, new ReceivingLevelScreen()));
        LocalPlayer now = joinClient(to);
        // Yaw -180, as Minecraft gives a respawned local player.
        now.m_146922_(-180.0F);
        mc.f_91074_ = now;
        arrived();
        // The respawn runs as a client task: a failure in it is logged and the game goes on, as vanilla's task loop does.
        try {
            FORGE.post(new ClientPlayerNetworkEvent.Clone(old, now));
        } catch (RuntimeException | Error e) {
            logged.append("error on the client: ").append(trace(e));
        }
    }

    /** The player is in a level: the chunks around are made, and DH makes the LOD section under the player. */
    private void arrived() throws Exception {
        makeChunksAround();
        int columns = DhCore.playerArrived(player.m_9236_(), (int) Math.floor(player.m_20185_()), (int) Math.floor(player.m_20189_()));
        if (columns >= 0) System.err.println("[Distant Horizons] " + columns + " LOD columns made under the player in "
                + player.m_9236_().m_46472_().m_135782_());
    }

    private void makeChunksAround() {
        int cx = (int) Math.floor(player.m_20185_()) >> 4, cz = (int) Math.floor(player.m_20189_()) >> 4;
        for (int x = cx - CHUNKS_AROUND; x <= cx + CHUNKS_AROUND; x++)
            for (int z = cz - CHUNKS_AROUND; z <= cz + CHUNKS_AROUND; z++) player.m_9236_().m_6522_(x, z, ChunkStatus.f_62315_, true);
    }

    // Ticks and frames

    /** One tick: the server's (levels, the living), then the client's, then one frame when there is a window. */
    public void tick() throws Exception {
        long start = System.currentTimeMillis();
        server.runAllTasks();
        FORGE.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, server));
        for (ServerLevel level : levels()) {
            FORGE.post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, level));
            if (level.m_46472_() == Level.f_46428_) {
                worldTime.setGameTime(worldTime.m_6793_() + 1);
                if (level.m_46469_().m_46207_(GameRules.f_46140_)) worldTime.setDayTime(worldTime.m_6792_() + 1);
            }
            // Chunks are made each tick only around the player and only in the player's level;
            // Minecraft's ticket system is not imitated.
            if (level == player.m_9236_()) makeChunksAround();
            ((GameLevel) level).tickChunks();
            // Players tick as their connections run them; the level ticks the rest, riders as passengers.
            for (Entity e : all(level)) {
                if (e instanceof ServerPlayer each) each.doTick();
                else if (e.m_20159_()) level.tickPassenger(e.m_20202_(), e);
                else level.tickNonPassenger(e);
            }
            level.tickBlockEntities();
            FORGE.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, level));
        }
        FORGE.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
        followLevelChange();
        followServer();
        mc.runAllTasks();
        FORGE.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        mc.f_91073_.m_104583_().tickRain(mc.f_91073_, mc.f_91074_.f_19797_, mc.f_91063_.m_109153_());
        FORGE.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        frame(1.0F);
        // Each tick is padded out to tickMillis; a slow tick is not made up afterward, unlike
        // Minecraft's server, which runs late ticks back to back to catch up.
        Thread.sleep(Math.max(0, start + tickMillis - System.currentTimeMillis()));
    }

    private List<ServerLevel> levels() {
        List<ServerLevel> all = new ArrayList<>();
        for (ResourceKey<Level> key : effectsOf.keySet()) all.add(server.m_129880_(key));
        // The overworld comes first, as Minecraft ticks it; the other levels keep the hash map's
        // order.
        all.sort((a, b) -> a.m_46472_() == Level.f_46428_ ? -1 : b.m_46472_() == Level.f_46428_ ? 1 : 0);
        return all;
    }

    private static List<Entity> all(ServerLevel level) {
        List<Entity> all = new ArrayList<>();
        level.m_8583_().forEach(all::add);
        return all;
    }

    /** One frame, drawn into the hidden window: the camera at the player's eyes, fog, sky and the level's render stages. */
    private void frame(float partialTick) {
        if (window == 0) return;
        GLFW.glfwMakeContextCurrent(window);
        mc.frameTime = partialTick;
        FORGE.post(new TickEvent.RenderTickEvent(TickEvent.Phase.START, partialTick));
        LocalPlayer p = mc.f_91074_;
        ClientLevel level = mc.f_91073_;
        Camera camera = mc.f_91063_.m_109153_();
        Vec3 at = p.m_20318_(partialTick);
        // The eyes are always 1.62 above the feet, unlike Minecraft, which uses the entity's
        // current eye height, lower when sneaking.
        camera.position = new Vec3(at.f_82479_, at.f_82480_ + 1.62, at.f_82481_);
        Quaternionf turn = new Quaternionf().rotationYXZ((float) Math.toRadians(-p.m_146908_()), (float) Math.toRadians(p.m_146909_()), 0);
        camera.forwards.set(0, 0, 1).rotate(turn);
        camera.up.set(0, 1, 0).rotate(turn);
        camera.left.set(1, 0, 0).rotate(turn);
        camera.initialized = true;
        // The sky's light and stars for the frame, as the level works them out.
        float darken = level.getSkyDarken(partialTick);
        level.starBrightness = level.getStarBrightness(partialTick);
        GL11.glViewport(0, 0, WIDTH, HEIGHT);
        GL11.glClearColor(0, 0, 0, 1);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_STENCIL_BUFFER_BIT);
        PoseStack pose = new PoseStack();
        pose.m_85850_().m_252922_().rotateX((float) Math.toRadians(p.m_146909_())).rotateY((float) Math.toRadians(p.m_146908_() + 180));
        // The field of view is fixed at 70 degrees, where Minecraft reads it from the options.
        Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(70), WIDTH / (float) HEIGHT, 0.05F,
                mc.f_91066_.m_193772_() * 64.0F);
        RenderSystem.setProjectionMatrix(projection, VertexSorting.f_276450_);
        DimensionSpecialEffects effects = level.m_104583_();
        Vec3 fog = effects.m_5927_(new Vec3(0.5, 0.7, 1.0), darken);
        effects.m_7518_(level.m_46942_(partialTick), partialTick);
        FORGE.post(new ViewportEvent.ComputeFogColor(camera, partialTick, (float) fog.f_82479_, (float) fog.f_82480_, (float) fog.f_82481_));
        float far = mc.f_91066_.m_193772_() * 16.0F;
        ViewportEvent.RenderFog fogPlanes = new ViewportEvent.RenderFog(camera, partialTick, far * 0.9F, far);
        if (FORGE.post(fogPlanes)) {
            RenderSystem.setShaderFogStart(fogPlanes.getNearPlaneDistance());
            RenderSystem.setShaderFogEnd(fogPlanes.getFarPlaneDistance());
        }
        Vector3f colour = new Vector3f();
        for (int sky = 0; sky < 16; sky++)
            for (int block = 0; block < 16; block++) {
                colour.set(1, 1, 1);
                effects.adjustLightmapColors(level, partialTick, darken, 1, LightTexture.m_234316_(level.m_6042_(), sky),
                        block, sky, colour);
            }
        int ticks = p.f_19797_;
        effects.renderSky(level, ticks, partialTick, pose, camera, projection, false, () -> { });
        stage(RenderLevelStageEvent.Stage.AFTER_SKY, pose, projection, partialTick, camera);
        // The entities in view, drawn (as nothing) at their offsets from the camera in full light.
        ENTITIES.f_114358_ = camera;
        Frustum frustum = new Frustum();
        MultiBufferSource buffers = new MultiBufferSource() { };
        for (Entity e : level.m_104735_()) {
            if (e == p || !ENTITIES.shouldRender(e, frustum, camera.position.f_82479_, camera.position.f_82480_,
                    camera.position.f_82481_)) continue;
            Vec3 seen = e.m_20318_(partialTick).m_82546_(camera.position);
            // Every entity is drawn at full light, 0xF000F0 packing block and sky light 15, rather
            // than at the light where it stands.
            ENTITIES.render(e, seen.f_82479_, seen.f_82480_, seen.f_82481_, e.m_146908_(), partialTick, pose, buffers, 0xF000F0);
        }
        stage(RenderLevelStageEvent.Stage.AFTER_PARTICLES, pose, projection, partialTick, camera);
        effects.renderClouds(level, ticks, partialTick, pose, camera.position.f_82479_, camera.position.f_82480_,
                camera.position.f_82481_, projection);
        effects.renderSnowAndRain(level, ticks, partialTick, new LightTexture(), camera.position.f_82479_,
                camera.position.f_82480_, camera.position.f_82481_);
        stage(RenderLevelStageEvent.Stage.AFTER_WEATHER, pose, projection, partialTick, camera);
        stage(RenderLevelStageEvent.Stage.AFTER_LEVEL, pose, projection, partialTick, camera);
        FORGE.post(new TickEvent.RenderTickEvent(TickEvent.Phase.END, partialTick));
        int error = GL11.glGetError();
        // Any OpenGL error left by the frame ends it with an exception before the buffers are
        // swapped.
        if (error != GL11.GL_NO_ERROR) throw new IllegalStateException("OpenGL error 0x" + Integer.toHexString(error) + " in the frame");
        GLFW.glfwSwapBuffers(window);
        GLFW.glfwPollEvents();
    }

    private static void stage(RenderLevelStageEvent.Stage stage, PoseStack pose, Matrix4f projection, float partialTick, Camera camera) {
        pose.m_85836_();
        FORGE.post(new RenderLevelStageEvent(stage, pose, new Matrix4f(projection), partialTick, camera));
        pose.m_85849_();
    }

    // Typed lines

    /** Runs one typed line and gives back what it prints: the answer, then the player's level, place and the day time. */
    public String run(String line) {
        StringBuilder out = new StringBuilder();
        String[] w = line.trim().split("\\s+");
        try {
            if (stopped) return "the game has stopped";
            if (line.startsWith("/")) {
                out.append(chat(line.substring(1)));
            } else switch (w[0]) {
                case "tick" -> {
                    int n = w.length > 1 ? Integer.parseInt(w[1]) : 1;
                    for (int i = 0; i < n; i++) tick();
                }
                case "go" -> go(w);
                case "mode" -> mode(w[1]);
                case "sleep" -> out.append(sleep());
                case "look" -> out.append(look());
                case "quit" -> {
                    quit();
                    return "stopped";
                }
                default -> {
                    return WORDS;
                }
            }
            followLevelChange();
        } catch (Throwable e) {
            out.append("error: ").append(trace(e));
        }
        out.append(logged);
        logged.setLength(0);
        return out.append(status()).toString();
    }

    private static String trace(Throwable e) {
        StringWriter trace = new StringWriter();
        e.printStackTrace(new PrintWriter(trace));
        return trace.toString().trim() + "\n";
    }

    public String status() {
        return String.format(Locale.ROOT, "%s at %.2f, %.2f, %.2f; day time %d", player.m_9236_().m_46472_().m_135782_(),
                player.m_20185_(), player.m_20186_(), player.m_20189_(), worldTime.m_6792_());
    }

    /** Chat: the client's commands first; what they do not know goes to the server, as Forge does. */
    private String chat(String command) {
        CommandSourceStack client = new CommandSourceStack(null, 0);
        try {
            CLIENT_COMMANDS.execute(command, client);
            return replies(client);
        } catch (CommandSyntaxException e) {
            String why = e.getRawMessage().getString();
            // Only an unknown command or an unknown argument passes the line on to the server; any
            // other client syntax error is itself the answer.
            if (!why.equals(CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand().create().getRawMessage().getString())
                    && !why.equals(CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownArgument().create().getRawMessage().getString()))
                return replies(client) + e.getMessage() + "\n";
        }
        // Server commands run as the player at permission level 4, the highest.
        CommandSourceStack source = new CommandSourceStack(player, 4);
        try {
            serverCommands.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        }
        return replies(source);
    }

    private static String replies(CommandSourceStack source) {
        StringBuilder out = new StringBuilder();
        for (Component c : source.successes) out.append(c.getString()).append('\n');
        for (Component c : source.failures) out.append(c.getString()).append('\n');
        return out.toString();
    }

    /** As vanilla's /execute in LEVEL run tp X Y Z. */
    private void go(String[] w) {
        ServerLevel level = (ServerLevel) player.m_9236_();
        int i = 1;
        // Five words name a level first, as in go garretia:x 0 100 0; four words stay in the
        // player's current level.
        if (w.length == 5) {
            ResourceLocation id = new ResourceLocation(w[1]);
            level = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, id));
            if (level == null) throw new IllegalArgumentException("no level " + id);
            i = 2;
        }
        player.teleportTo(level, Double.parseDouble(w[i]), Double.parseDouble(w[i + 1]), Double.parseDouble(w[i + 2]),
                player.m_146908_(), player.m_146909_());
    }

    private void mode(String mode) {
        player.creative = mode.equals("creative");
        player.spectator = mode.equals("spectator");
        if (!player.creative && !mode.equals("survival") && !player.spectator) throw new IllegalArgumentException("no mode " + mode);
        player.m_150110_().flying = player.spectator || player.creative && player.m_150110_().flying;
    }

    /** The player sleeps through the night; the level wakes at the time its handlers answer. */
    private String sleep() {
        ServerLevel level = (ServerLevel) player.m_9236_();
        // Unlike Minecraft, sleeping needs no bed, no night and no other sleepers. The wake time
        // is worked out as Minecraft does it before handlers change it: day time 30000 gives
        // 54000, rounded down to 48000.
        player.startSleeping(BlockPos.m_274561_(player.m_20185_(), player.m_20186_(), player.m_20189_()));
        long next = worldTime.m_6792_() + 24000L;
        SleepFinishedTimeEvent event = new SleepFinishedTimeEvent(level, next - next % 24000L);
        FORGE.post(event);
        worldTime.setDayTime(event.getNewTime());
        player.stopSleeping();
        return "woke at day time " + event.getNewTime() + "\n";
    }

    /** The column under the player from the top down, and the level's generator's F3 lines. */
    private String look() {
        Level level = player.m_9236_();
        BlockPos at = BlockPos.m_274561_(player.m_20185_(), player.m_20186_(), player.m_20189_());
        StringBuilder out = new StringBuilder("column under " + at.m_123341_() + ", " + at.m_123343_() + ", top down:\n");
        BlockState run = null;
        int top = 0;
        // The walk goes one block below the level's minimum, where the state reads as null, so
        // that the last run is still printed.
        for (int y = Math.min(at.m_123342_(), level.m_151558_() - 1); y >= level.m_141937_() - 1; y--) {
            BlockState state = y < level.m_141937_() ? null : level.m_8055_(new BlockPos(at.m_123341_(), y, at.m_123343_()));
            if (state == run) continue;
            // Runs of air are not printed; a run from top down to y+1 is printed when the state
            // changes.
            if (run != null && !run.m_60795_()) out.append(String.format(Locale.ROOT, "  y %d..%d %s%n", top, y + 1,
                    ForgeRegistries.BLOCKS.getKey(run.m_60734_())));
            run = state;
            top = y;
        }
        List<String> f3 = new ArrayList<>();
        ((ServerLevel) level).m_7726_().m_8481_().m_213600_(f3, ((ServerLevel) level).m_7726_().m_214994_(), at);
        out.append("F3:").append(f3.isEmpty() ? " (none)\n" : "\n");
        for (String s : f3) out.append("  ").append(s).append('\n');
        return out.toString();
    }

    /** The player leaves and the server stops. */
    public void quit() {
        if (stopped) return;
        stopped = true;
        FORGE.post(new ClientPlayerNetworkEvent.LoggingOut());
        FORGE.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server.getPlayerList().getPlayers().remove(player);
        FORGE.post(new ServerStoppingEvent(server));
        server.m_7570_(false);
        FORGE.post(new ServerStoppedEvent(server));
        mc.f_91073_ = null;
        mc.f_91074_ = null;
        mc.connection = null;
    }

    /** Reads lines until they end (or quit), printing what each prints. Argument: the world folder (default target/world). */
    public static void main(String[] args) throws Exception {
        // The game's log shows the mods' information lines (Maven's -q would keep only errors).
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "info");
        Game game = start(Path.of(args.length > 0 ? args[0] : "target/world"), true);
        // Only the played game waits 50 ms a tick; start alone leaves tickMillis at 0, so ticks
        // run at once.
        game.tickMillis = 50;
        System.out.println("garretia loaded; world " + game.worldDir.toAbsolutePath().normalize() + ", seed " + game.seed);
        System.out.println(WORDS);
        System.out.println(game.status());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; !game.stopped && (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            System.out.println("> " + line);
            System.out.println(game.run(line));
        }
        game.quit();
        System.exit(0);
    }
}
