// Stand-in for net.minecraftforge.registries.ForgeRegistries (Forge 47): the game's registries and their keys.
package net.minecraftforge.registries;

import com.mojang.serialization.Codec;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.fluids.FluidType;

public class ForgeRegistries {
    /**
     * Each registry starts empty and the game's own entries are never added, so a default name
     * such as air gives null until something registers it; Forge's registries hold the vanilla
     * entries.
     */
    public static final IForgeRegistry<Block> BLOCKS = RegistryManager.create("minecraft:block", "minecraft:air");
    public static final IForgeRegistry<Fluid> FLUIDS = RegistryManager.create("minecraft:fluid", "minecraft:empty");
    public static final IForgeRegistry<Item> ITEMS = RegistryManager.create("minecraft:item", "minecraft:air");
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = RegistryManager.create("minecraft:mob_effect", null);
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = RegistryManager.create("minecraft:sound_event", null);
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = RegistryManager.create("minecraft:entity_type", "minecraft:pig");
    public static final IForgeRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPES = RegistryManager.create("minecraft:block_entity_type", null);
    public static final IForgeRegistry<ParticleType<?>> PARTICLE_TYPES = RegistryManager.create("minecraft:particle_type", null);
    public static final IForgeRegistry<MenuType<?>> MENU_TYPES = RegistryManager.create("minecraft:menu", null);
    public static final IForgeRegistry<Attribute> ATTRIBUTES = RegistryManager.create("minecraft:attribute", null);
    public static final IForgeRegistry<FluidType> FLUID_TYPES = RegistryManager.create("forge:fluid_type", null);
    public static final IForgeRegistry<Codec<? extends IGlobalLootModifier>> GLOBAL_LOOT_MODIFIER_SERIALIZERS =
            RegistryManager.create("forge:global_loot_modifier_serializers", null);

    public static final class Keys {
        public static final ResourceKey<?> ITEMS = ForgeRegistries.ITEMS.getRegistryKey();
        public static final ResourceKey<?> FLUID_TYPES = ForgeRegistries.FLUID_TYPES.getRegistryKey();
        public static final ResourceKey<?> GLOBAL_LOOT_MODIFIER_SERIALIZERS = ForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS.getRegistryKey();

        private Keys() {
        }
    }
}
