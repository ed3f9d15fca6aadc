package net.quavivel.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The program started as a client (what -Dforge.dist=CLIENT does: the mods are constructed on Dist.CLIENT, so V6Bootstrap
 * runs QuavivelClient.register). The other tests share one start on a dedicated server, so this one loads the program in
 * a class loader of its own, reached by reflection.
 */
class QuavivelClientStartTest {
    @Test
    void clientStartGivesTheNinjaEntitiesTheirRenderers() throws Exception {
        List<URL> urls = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) urls.add(Path.of(entry).toUri().toURL());
        try (URLClassLoader program = new URLClassLoader(urls.toArray(URL[]::new), ClassLoader.getPlatformClassLoader())) {
            Class<?> dist = program.loadClass("net.minecraftforge.api.distmarker.Dist");
            program.loadClass("net.minecraftforge.fml.loading.FMLEnvironment").getField("dist").set(null, dist.getField("CLIENT").get(null));
            Class<?> launcher = program.loadClass("net.minecraftforge.server.standin.ServerLauncher");
            launcher.getMethod("start").invoke(null);
            Object client = launcher.getMethod("startClient").invoke(null);
            try {
                Object minecraft = client.getClass().getMethod("minecraft").invoke(client);
                Object dispatcher = minecraft.getClass().getMethod("m_91290_").invoke(minecraft);
                Map<?, ?> renderers = (Map<?, ?>) dispatcher.getClass().getField("f_114362_").get(dispatcher);
                Object kunai = program.loadClass("net.quavivel.init.ModEntities").getField("KUNAI_PROJECTILE").get(null);
                Object kunaiType = kunai.getClass().getMethod("get").invoke(kunai);
                assertEquals("net.quavivel.client.renderer.RenderKunaiShuriken", renderers.get(kunaiType).getClass().getName());
            } finally {
                launcher.getMethod("stopClient").invoke(null);
                launcher.getMethod("stop").invoke(null);
            }
        }
    }
}
