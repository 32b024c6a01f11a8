// Stand-in for Minecraft's Minecraft: the client singleton, holding what a stand-in game sets.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import com.mojang.datafixers.DataFixer;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;

public class Minecraft {
    /** Whether the game runs on macOS. */
    public static final boolean f_91002_ = System.getProperty("os.name", "").toLowerCase().contains("mac");

    private static Minecraft instance;

    /** The level being played, or null. */
    public ClientLevel f_91073_;
    /** The local player, or null. */
    public LocalPlayer f_91074_;
    /** The options. */
    public Options f_91066_ = new Options();
    /** The game renderer, or null before it is made. */
    public GameRenderer f_91063_;
    /** The connection to the server, or null. */
    public ClientPacketListener connection;
    /** The main framebuffer, the window's size. */
    public RenderTarget mainRenderTarget = new RenderTarget(854, 480);
    /** The window, at the game's first size until the game sets another. */
    public Window window = new Window(854, 480);
    /** The data fixer. */
    public DataFixer fixerUpper;
    public final TextureManager textureManager = new TextureManager();
    public final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    /** Whether the game is paused. */
    public boolean pause;
    /** The fraction of a tick since the last tick, for this frame. */
    public float frameTime;

    private final Thread gameThread;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    /** Makes the client; the latest one made is the instance. */
    public Minecraft() {
        this.gameThread = Thread.currentThread();
        instance = this;
    }

    /** getInstance. */
    public static Minecraft m_91087_() {
        return instance;
    }

    /** Runs the task now on the game's thread; from any other thread, queues it for {@link #runAllTasks}. */
    public void execute(Runnable task) {
        // Runs the task inline on the game thread even while a queued task is running; the game's
        // event loop queues it in that case too.
        if (Thread.currentThread() == gameThread) {
            task.run();
        } else {
            tasks.add(task);
        }
    }

    /** Runs the queued tasks, on the game's thread. */
    public void runAllTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    /** getTextureManager. */
    public TextureManager m_91097_() {
        return textureManager;
    }

    /** isPaused. */
    public boolean m_91104_() {
        return pause;
    }

    /** getMainRenderTarget. */
    public RenderTarget m_91385_() {
        return mainRenderTarget;
    }

    /** getConnection. */
    public ClientPacketListener m_91403_() {
        // Returns the field as set, where the game gives null whenever there is no local player
        // and otherwise that player's connection.
        return connection;
    }

    /** getFrameTime. */
    public float m_91296_() {
        return frameTime;
    }

    /** getFixerUpper. */
    public DataFixer m_91295_() {
        return fixerUpper;
    }

    /** getBlockRenderer. */
    public BlockRenderDispatcher m_91289_() {
        return blockRenderer;
    }

    /** getWindow. */
    public Window m_91268_() {
        return window;
    }
}
