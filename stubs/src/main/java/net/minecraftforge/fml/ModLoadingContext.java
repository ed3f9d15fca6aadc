// Stand-in for net.minecraftforge.fml.ModLoadingContext (Forge 47): the context of the mod being loaded.
// The launcher makes a mod's context active while it constructs that mod (and while it fires lifecycle events).
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public class ModLoadingContext {
    /**
     * One static context for all threads; Forge keeps it per thread.
     */
    private static ModLoadingContext active = new ModLoadingContext("minecraft");

    private final String modId;
    private final FMLJavaModLoadingContext javaContext;
    private final List<ModConfig> configs = new ArrayList<>();
    private final Map<Class<?>, Supplier<?>> extensionPoints = new HashMap<>();

    public ModLoadingContext(String modId) {
        this.modId = modId;
        this.javaContext = new FMLJavaModLoadingContext(this);
    }

    public static ModLoadingContext get() {
        return active;
    }

    /** Stand-in hook for the launcher: makes the given mod's context the active one. */
    public static void setActive(ModLoadingContext context) {
        active = context;
    }

    public String getActiveNamespace() {
        return modId;
    }

    public FMLJavaModLoadingContext extension() {
        return javaContext;
    }

    public <T extends Record & IExtensionPoint<T>> void registerExtensionPoint(Class<? extends IExtensionPoint<T>> point, Supplier<T> extension) {
        extensionPoints.put(point, extension);
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
        spec.markLoaded();
        configs.add(new ModConfig(type, spec, modId, fileName));
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        registerConfig(type, spec, modId + "-" + type.name().toLowerCase() + ".toml");
    }
}
