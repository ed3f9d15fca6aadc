// Stand-in for the host's resource manager (Minecraft 1.20.1 MultiPackResourceManager over the mod jar): resources
// are the files under data/ (server) or assets/ (client) on the classpath, ids being <namespace>:<path>.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;

/**
 * Ids map to root/namespace/path on this class's loader. Listing walks every classpath entry named
 * root, whether a jar or a directory (other URL kinds are skipped), and keeps ids ordered by their
 * text. It fetches each found file again through the single-id lookup, so an id present in several
 * entries gives the loader's first match.
 */
public class ClasspathResourceManager implements ResourceManager {
    private final String root;
    private final ClassLoader loader;

    /** root is "data" for server data or "assets" for client assets. */
    public ClasspathResourceManager(String root) {
        this.root = root;
        this.loader = ClasspathResourceManager.class.getClassLoader();
    }

    private String file(ResourceLocation id) { return root + "/" + id.m_135827_() + "/" + id.m_135815_(); }

    @Override public Optional<Resource> m_213713_(ResourceLocation id) {
        URL url = loader.getResource(file(id));
        return url == null ? Optional.empty() : Optional.of(new Resource(url::openStream));
    }

    @Override public Map<ResourceLocation, Resource> m_214159_(String folder, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> out = new TreeMap<>((a, b) -> a.toString().compareTo(b.toString()));
        try {
            Enumeration<URL> roots = loader.getResources(root);
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if ("jar".equals(url.getProtocol())) {
                    JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                    for (Enumeration<JarEntry> en = jar.entries(); en.hasMoreElements(); ) {
                        JarEntry e = en.nextElement();
                        if (!e.isDirectory()) add(out, e.getName().substring(root.length() + 1), folder, filter);
                    }
                } else if ("file".equals(url.getProtocol())) {
                    Path base = Path.of(url.toURI());
                    try (Stream<Path> files = Files.walk(base)) {
                        files.filter(Files::isRegularFile).forEach(p -> add(out, base.relativize(p).toString().replace('\\', '/'), folder, filter));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    /** rel is namespace/path. */
    private void add(Map<ResourceLocation, Resource> out, String rel, String folder, Predicate<ResourceLocation> filter) {
        int slash = rel.indexOf('/');
        if (slash <= 0) return;
        String path = rel.substring(slash + 1);
        if (!path.startsWith(folder + "/")) return;
        ResourceLocation id = new ResourceLocation(rel.substring(0, slash), path);
        if (filter.test(id)) m_213713_(id).ifPresent(r -> out.put(id, r));
    }
}
