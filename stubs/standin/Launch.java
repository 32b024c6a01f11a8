// Stand-in for Forge's launcher: applies the mixin configs each mod's manifest names with the real Mixin library, then starts the stand-in game.
package standin;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.reflect.Method;
import java.net.URL;
import java.security.ProtectionDomain;
import java.util.Collections;
import java.util.jar.Manifest;

import net.bytebuddy.agent.ByteBuddyAgent;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class Launch {
    private static boolean applied;

    private Launch() {
    }

    /** The README's start: the mixins applied, then the game (whose classes load only after that). */
    public static void main(String[] args) throws Exception {
        applyMixins();
        Game.main(args);
    }

    /**
     * What Forge's launcher does before any game class loads: Mixin started on the client side with
     * MixinExtras, the configs in each mod's manifest (MixinConfigs) added, and Mixin's transformer put
     * between the class files and this JVM. A mixin that fails to apply stops the game with Mixin's message.
     */
    public static synchronized void applyMixins() throws Exception {
        if (applied) return;
        applied = true;
        ClassLoader loader = Launch.class.getClassLoader();
        MixinBootstrap.init();
        // The side is always the client here, whereas Forge's launcher sets it from the
        // distribution it runs.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        // A mod is a class path root with a mods.toml; its manifest stands beside it.
        for (URL mod : Collections.list(loader.getResources("META-INF/mods.toml"))) {
            try (InputStream in = new URL(mod, "MANIFEST.MF").openStream()) {
                String configs = new Manifest(in).getMainAttributes().getValue("MixinConfigs");
                if (configs != null) for (String config : configs.split(",")) Mixins.addConfiguration(config.trim());
            }
        }
        IMixinTransformer transformer = ((MixinHost) MixinService.getService()).transformer();
        MixinExtrasBootstrap.init();
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        // Classes are mixed by a Java agent that the JVM calls as each class loads, unlike Forge's
        // launcher, which runs Mixin inside its own transforming class loader.
        ByteBuddyAgent.install().addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader from, String file, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                if (from != loader || file == null || redefined != null) return null;
                String name = file.replace('/', '.');
                try {
                    byte[] mixed = transformer.transformClassBytes(name, name, bytes);
                    return mixed == bytes ? null : mixed;
                } catch (Throwable e) {
                    // The JVM would drop the error and load the class unmixed: the game stops here instead.
                    e.printStackTrace();
                    System.err.flush();
                    Runtime.getRuntime().halt(1);
                    return null;
                }
            }
        });
    }
}
