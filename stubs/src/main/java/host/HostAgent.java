// Java agent of the example host (stand-in for the loader's part, not the loader): before anything else runs it starts
// the real mixin library with the host's service, adds the mixin configs the mods' neoforge.mods.toml name, and passes
// every class loaded afterwards through the mixin transformer. Start the host with -javaagent:<the stubs jar>.
package host;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class HostAgent {
    /**
     * Matches only a config key that directly follows a [[mixins]] header and is written in double
     * quotes. The loader reads the TOML, so a key placed after other keys of the table, or in
     * single quotes, is found there but not here.
     */
    private static final Pattern MIXIN_CONFIG = Pattern.compile("\\[\\[mixins]]\\s*config\\s*=\\s*\"([^\"]+)\"");

    private HostAgent() {}

    public static void premain(String args, Instrumentation instrumentation) throws Exception {
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment()
                .setSide(FMLEnvironment.getDist() == Dist.CLIENT ? MixinEnvironment.Side.CLIENT : MixinEnvironment.Side.SERVER);
        Enumeration<URL> tomls = HostAgent.class.getClassLoader().getResources("META-INF/neoforge.mods.toml");
        while (tomls.hasMoreElements()) {
            try (InputStream in = tomls.nextElement().openStream()) {
                Matcher config = MIXIN_CONFIG.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                while (config.find()) Mixins.addConfiguration(config.group(1));
            }
        }
        HostMixinService service = (HostMixinService) MixinService.getService();
        IMixinTransformer transformer = service.createTransformer();
        // Mixin extras registers with the transformer, so it starts once that exists.
        MixinExtrasBootstrap.init();
        service.gotoPhase(MixinEnvironment.Phase.INIT);
        service.gotoPhase(MixinEnvironment.Phase.DEFAULT);
        instrumentation.addTransformer(new Weaver(transformer));
    }

    private static final class Weaver implements ClassFileTransformer {
        private final IMixinTransformer mixins;
        /** Classes the transformer itself loads while it works pass through unchanged. */
        private final ThreadLocal<Boolean> busy = ThreadLocal.withInitial(() -> false);

        Weaver(IMixinTransformer mixins) { this.mixins = mixins; }

        @Override
        public byte[] transform(ClassLoader loader, String name, Class<?> redefining, ProtectionDomain domain, byte[] bytes) {
            if (loader == null || redefining != null || name == null || busy.get()) return null;
            busy.set(true);
            try {
                String binaryName = name.replace('/', '.');
                byte[] woven = mixins.transformClassBytes(binaryName, binaryName, bytes);
                return woven == bytes ? null : woven;
            } catch (Throwable failure) {
                // The JVM drops what a transformer throws; print it so a mixin that fails to apply is seen.
                failure.printStackTrace();
                return null;
            } finally {
                busy.set(false);
            }
        }
    }
}
