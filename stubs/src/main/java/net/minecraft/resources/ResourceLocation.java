// Stand-in for net.minecraft.resources.ResourceLocation (Minecraft 1.20.1): a validated namespace:path identifier.
package net.minecraft.resources;

public class ResourceLocation implements Comparable<ResourceLocation> {
    public static final char NAMESPACE_SEPARATOR = ':';
    public static final String DEFAULT_NAMESPACE = "minecraft";

    private final String namespace;
    private final String path;

    public ResourceLocation(String namespace, String path) {
        // Throws IllegalArgumentException where the game throws its own ResourceLocationException,
        // so code catching that type misses these.
        if (!isValidNamespace(namespace)) throw new IllegalArgumentException("Non [a-z0-9_.-] character in namespace of location: " + namespace + ':' + path);
        if (!isValidPath(path)) throw new IllegalArgumentException("Non [a-z0-9/._-] character in path of location: " + namespace + ':' + path);
        this.namespace = namespace;
        this.path = path;
    }

    public ResourceLocation(String location) {
        this(split(location)[0], split(location)[1]);
    }

    private static String[] split(String location) {
        String[] parts = {DEFAULT_NAMESPACE, location};
        int i = location.indexOf(NAMESPACE_SEPARATOR);
        if (i >= 0) {
            parts[1] = location.substring(i + 1);
            if (i >= 1) parts[0] = location.substring(0, i);
        }
        return parts;
    }

    /** tryParse: null when the text is not a valid location */
    public static ResourceLocation m_135820_(String location) {
        if (location == null) return null;
        String[] parts = split(location);
        return isValidNamespace(parts[0]) && isValidPath(parts[1]) ? new ResourceLocation(parts[0], parts[1]) : null;
    }

    public static boolean isValidNamespace(String namespace) {
        if (namespace == null) return false;
        for (int i = 0; i < namespace.length(); i++) {
            char c = namespace.charAt(i);
            if (!(c == '_' || c == '-' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '.')) return false;
        }
        return true;
    }

    public static boolean isValidPath(String path) {
        if (path == null) return false;
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            if (!(c == '_' || c == '-' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '/' || c == '.')) return false;
        }
        return true;
    }

    /** getPath */
    public String m_135815_() { return path; }

    /** getNamespace */
    public String m_135827_() { return namespace; }

    @Override public String toString() { return namespace + NAMESPACE_SEPARATOR + path; }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path);
    }

    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }

    @Override
    public int compareTo(ResourceLocation o) {
        int c = path.compareTo(o.path);
        return c != 0 ? c : namespace.compareTo(o.namespace);
    }
}
