// Stand-in for net.minecraft.core.registries.BuiltInRegistries (Minecraft 1.20.1): the game's fixed registries, which
// on Forge are the Forge registries.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;

public final class BuiltInRegistries {
    public static final Registry<Item> f_257033_ = forge(ResourceKey.m_135788_(new ResourceLocation("item")), ForgeRegistries.ITEMS);
    public static final Registry<EntityType<?>> f_256780_ = forge(Registries.f_256939_, ForgeRegistries.ENTITY_TYPES);

    private BuiltInRegistries() { }

    private static <T> Registry<T> forge(ResourceKey<? extends Registry<T>> key, IForgeRegistry<T> forge) {
        // Only get by id and getKey reach Forge; holder lookups search this stub's empty map and
        // find nothing, unlike Minecraft's.
        return new Registry<>(key, null) {
            @Override public T m_7745_(ResourceLocation id) { return forge.getValue(id); }
            @Override public ResourceLocation m_7981_(T value) { return forge.getKey(value); }
        };
    }
}
