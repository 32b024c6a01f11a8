/*
 * The mod's entry point, which wires everything up once at load time. The constructor registers
 * the packets, then seven handler objects on the Forge event bus, then registries on the mod bus.
 * It queues two hooks for common setup and runs client-only setup on the physical client. Outside
 * production it also adds a server-start listener. SPACE and MOON are the shared keys that other
 * code uses to name the two extra levels.
 */
package dev.garretia;

import com.mojang.logging.LogUtils;

import dev.garretia.body.Frames;
import dev.garretia.body.PlanetGravity;
import dev.garretia.client.ClientSpace;
import dev.garretia.lookout.DhInvisibleAsAir;
import dev.garretia.lookout.LookoutShaftPiece;
import dev.garretia.moon.MoonBlocks;
import dev.garretia.moon.MoonFarGround;
import dev.garretia.moon.MoonGenerator;
import dev.garretia.moon.MoonRules;
import dev.garretia.network.Net;
import dev.garretia.solar.SideClocks;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.slf4j.Logger;

@Mod("garretia")
public final class GarreTia {
    public static final String MOD_ID = "garretia";

    /**
     * Level ids garretia:space and garretia:moon; changing either path changes which level these
     * keys name.
     */
    public static final ResourceKey<Level> SPACE =
            ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(MOD_ID, "space"));

    public static final ResourceKey<Level> MOON =
            ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(MOD_ID, "moon"));

    public static final Logger LOG = LogUtils.getLogger();

    public GarreTia() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Packets first, then the Forge event handlers.
        Net.register();
        // Landmarks, shown below, subscribes through an instance method, so it receives events
        // only because this object is registered; the other six objects are registered the same
        // way.
        MinecraftForge.EVENT_BUS.register(new ServerHandoff());
        MinecraftForge.EVENT_BUS.register(new Landmarks());
        MinecraftForge.EVENT_BUS.register(new Frames());
        MinecraftForge.EVENT_BUS.register(new SideClocks());
        MinecraftForge.EVENT_BUS.register(new SunCommand());
        MinecraftForge.EVENT_BUS.register(new MoonRules());
        MinecraftForge.EVENT_BUS.register(new PlanetGravity());
        // Registries on the mod bus.
        LookoutShaftPiece.TYPES.register(modBus);
        MoonBlocks.register(modBus);
        MoonGenerator.GENERATORS.register(modBus);
        // enqueueWork defers the hook until the parallel setup phase is done and runs it on the
        // main thread, not on a setup worker thread.
        modBus.addListener((FMLCommonSetupEvent e) -> e.enqueueWork(MoonFarGround::hook));
        modBus.addListener((FMLCommonSetupEvent e) -> e.enqueueWork(DhInvisibleAsAir::hook));

        // The supplier of a supplier is called only on the client, so ClientSpace and the client
        // classes it uses are never loaded on a dedicated server.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientSpace.init(modBus));

        // Development builds only: a non-dedicated server turns authentication off.
        if (!FMLEnvironment.production) {
            // The listener fires before the server starts, so the setting is in force from the
            // first connection.
            MinecraftForge.EVENT_BUS.addListener((ServerAboutToStartEvent e) -> {
                if (!e.getServer().m_6982_()) {
                    e.getServer().m_129985_(false);
                }
            });
        }
    }
}
