// Stand-in for Minecraft's MinecraftServer: its levels, players, task queue, save folder and resources as plain state.
package net.minecraft.server;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    private final Path worldPath;
    private final boolean dedicated;
    private final Thread serverThread;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private volatile boolean running = true;
    private boolean usesAuthentication = true;
    /** Opens data pack resources; by default from the classpath, under data/NAMESPACE/PATH. */
    private ResourceManager resourceManager = name -> {
        String path = "data/" + name.m_135827_() + "/" + name.m_135815_();
        InputStream in = MinecraftServer.class.getClassLoader().getResourceAsStream(path);
        if (in == null) {
            throw new FileNotFoundException(name.toString());
        }
        return in;
    };

    /** A server saving under worldPath, whose thread is the one that makes it. */
    public MinecraftServer(Path worldPath, boolean dedicated) {
        this.worldPath = worldPath;
        this.dedicated = dedicated;
        this.serverThread = Thread.currentThread();
    }

    // Levels

    /** Adds a level, found from then on by its dimension. */
    public void addLevel(ServerLevel level) {
        levels.put(level.m_46472_(), level);
    }

    /** getLevel: null when the server has no such level. */
    public ServerLevel m_129880_(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return m_129880_(dimension);
    }

    /** overworld */
    public ServerLevel m_129783_() {
        return levels.get(Level.f_46428_);
    }

    public ServerLevel overworld() {
        return m_129783_();
    }

    /** registryAccess: the registries of the server's worlds; a host adds them. */
    public RegistryAccess m_206579_() {
        return registryAccess;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    // Thread and tasks

    public boolean isSameThread() {
        return Thread.currentThread() == serverThread;
    }

    /** Runs the task now on the server thread, or later, at runAllTasks, from any other thread. */
    public void execute(Runnable task) {
        if (isSameThread()) {
            task.run();
        } else {
            tasks.add(task);
        }
    }

    /** Runs every task handed over from other threads; the host calls this on the server thread. */
    public void runAllTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
    }

    public boolean isRunning() {
        return running;
    }

    /** halt: the server stops running. */
    public void m_7570_(boolean waitForShutdown) {
        // waitForShutdown is ignored here; Minecraft's halt also joins the server thread when it
        // is true.
        running = false;
    }

    // Settings, files and resources

    /** isDedicatedServer */
    public boolean m_6982_() {
        return dedicated;
    }

    /** setUsesAuthentication */
    public void m_129985_(boolean usesAuthentication) {
        this.usesAuthentication = usesAuthentication;
    }

    /** usesAuthentication */
    public boolean m_129797_() {
        return usesAuthentication;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldPath.resolve(resource.m_78187_()).normalize();
    }

    /** getResourceManager */
    public ResourceManager m_177941_() {
        return resourceManager;
    }
}
