// Stand-in for the mod loader's mixin start-up (the real NeoForge loader is not available here).
package host.agent;

import java.io.IOException;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.security.ProtectionDomain;
import java.util.Enumeration;
import java.util.List;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

/**
 * Java agent that applies, with the Mixin library, every mixin config named by a
 * {@code META-INF/neoforge.mods.toml} on the class path.
 */
public final class MixinAgent {

    private static final String[] SKIPPED = {"java/", "javax/", "jdk/", "sun/", "com/sun/",
            "org/spongepowered/", "org/objectweb/asm/", "host/agent/"};

    private MixinAgent() {
    }

    public static void premain(String args, Instrumentation instrumentation) throws IOException {
        System.setProperty("mixin.bootstrapService", AgentMixinService.Bootstrap.class.getName());
        System.setProperty("mixin.service", AgentMixinService.class.getName());
        MixinBootstrap.init();
        Enumeration<URL> tomls = ClassLoader.getSystemResources("META-INF/neoforge.mods.toml");
        while (tomls.hasMoreElements()) {
            List<Config> mixins = new TomlParser().parse(tomls.nextElement()).getOrElse("mixins", List.of());
            for (Config mixin : mixins) {
                String config = mixin.get("config");
                if (ClassLoader.getSystemResource(config) == null) {
                    throw new IllegalStateException("Mixin config " + config + " is not on the class path");
                }
                Mixins.addConfiguration(config);
            }
        }
        AgentMixinService service = (AgentMixinService) MixinService.getService();
        // The environment goes straight to the DEFAULT phase, skipping the PREINIT and INIT phases
        // that the Mixin library otherwise passes through first.
        service.phaseConsumer.accept(MixinEnvironment.Phase.DEFAULT);
        // The side is always SERVER here, whereas NeoForge sets client or server from the
        // distribution it runs as.
        MixinEnvironment.getCurrentEnvironment().setSide(MixinEnvironment.Side.SERVER);
        IMixinTransformer transformer = service.transformerFactory.createTransformer();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined,
                    ProtectionDomain domain, byte[] bytes) {
                if (loader == null || name == null || redefined != null || skipped(name)) {
                    return null;
                }
                String className = name.replace('/', '.');
                try {
                    byte[] result = transformer.transformClassBytes(className, className, bytes);
                    return result == bytes ? null : result;
                } catch (Throwable t) {
                    // The JVM ignores exceptions thrown here, so the class is replaced by one that
                    // cannot be initialised.
                    System.err.println("Mixin could not transform " + className + ":");
                    t.printStackTrace();
                    Throwable cause = t;
                    while (cause.getCause() != null) {
                        cause = cause.getCause();
                    }
                    return failingClass(name, "Mixin could not transform " + className + ": " + cause);
                }
            }
        });
    }

    private static boolean skipped(String name) {
        for (String prefix : SKIPPED) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /** A class whose static initialiser throws an Error with the given message. */
    private static byte[] failingClass(String name, String message) {
        ClassWriter writer = new ClassWriter(0);
        writer.visit(Opcodes.V21, Opcodes.ACC_PUBLIC | Opcodes.ACC_SUPER, name, null, "java/lang/Object", null);
        MethodVisitor init = writer.visitMethod(Opcodes.ACC_STATIC, "<clinit>", "()V", null, null);
        init.visitCode();
        init.visitTypeInsn(Opcodes.NEW, "java/lang/Error");
        init.visitInsn(Opcodes.DUP);
        init.visitLdcInsn(message);
        init.visitMethodInsn(Opcodes.INVOKESPECIAL, "java/lang/Error", "<init>", "(Ljava/lang/String;)V", false);
        init.visitInsn(Opcodes.ATHROW);
        init.visitMaxs(3, 0);
        init.visitEnd();
        writer.visitEnd();
        return writer.toByteArray();
    }
}
