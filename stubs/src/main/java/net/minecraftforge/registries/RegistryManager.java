// Stand-in for net.minecraftforge.registries.RegistryManager (Forge 47): every registry by name, in the order Forge
// fires their RegisterEvents (vanilla registries in the order the game fills them, then the rest by name).
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class RegistryManager {
    private static final List<String> VANILLA_ORDER = List.of(
            "minecraft:sound_event", "minecraft:block", "minecraft:fluid", "minecraft:attribute", "minecraft:mob_effect",
            "minecraft:particle_type", "minecraft:entity_type", "minecraft:enchantment", "minecraft:item", "minecraft:potion",
            "minecraft:block_entity_type", "minecraft:menu", "minecraft:recipe_type", "minecraft:recipe_serializer",
            "minecraft:creative_mode_tab");
    private static final Map<String, ForgeRegistry<?>> REGISTRIES = new LinkedHashMap<>();

    static {
        try {
            Class.forName("net.minecraftforge.registries.ForgeRegistries"); // the defaulted vanilla registries come first
        } catch (ClassNotFoundException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private RegistryManager() {
    }

    @SuppressWarnings("unchecked")
    public static synchronized <V> ForgeRegistry<V> get(ResourceKey<?> registryKey) {
        // An unknown key makes and stores an empty registry with no default; Forge's
        // RegistryManager.ACTIVE.getRegistry gives null for a name it does not hold.
        return (ForgeRegistry<V>) REGISTRIES.computeIfAbsent(registryKey.m_135782_().toString(), k -> new ForgeRegistry<>(registryKey, null));
    }

    static synchronized <V> ForgeRegistry<V> create(String name, String defaultKey) {
        ResourceLocation rl = new ResourceLocation(name);
        ForgeRegistry<V> reg = new ForgeRegistry<>(ResourceKey.m_135788_(rl), defaultKey == null ? null : new ResourceLocation(defaultKey));
        REGISTRIES.put(rl.toString(), reg);
        return reg;
    }

    /** All registries in RegisterEvent order. */
    public static synchronized List<ForgeRegistry<?>> getRegistries() {
        List<String> names = new ArrayList<>(REGISTRIES.keySet());
        names.sort(Comparator.comparingInt((String n) -> VANILLA_ORDER.contains(n) ? VANILLA_ORDER.indexOf(n) : VANILLA_ORDER.size())
                .thenComparing(n -> n.startsWith("minecraft:") ? 0 : 1).thenComparing(n -> n));
        List<ForgeRegistry<?>> out = new ArrayList<>();
        for (String n : names) out.add(REGISTRIES.get(n));
        return out;
    }
}
