/*
 * Declares deferred registers, under the mod id, for four simple particle types and the item that
 * the black-hole display shows. register must attach both registers to the mod event bus during
 * setup; the RegistryObjects resolve only once registration has run. PaletteVfx and
 * BlackHoleVisuals read these objects through get, so they depend on that order.
 */
package com.sysalix.voidscythe.v6.vfx;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class VfxRegistries {
    private static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "voidscythe");
    private static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "voidscythe");

    /**
     * Each palette particle type here is the one PaletteVfx returns for the matching palette.
     */
    public static final RegistryObject<SimpleParticleType> BLUE_WHITE =
            PARTICLES.register("blue_white_vfx", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> RED_BLACK =
            PARTICLES.register("red_black_vfx", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> BLACK =
            PARTICLES.register("black_vfx", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> VOID_SHADOW =
            PARTICLES.register("void_shadow_vfx", () -> new SimpleParticleType(false));
    /**
     * A plain item with default properties, used only as the model the black-hole display shows.
     */
    public static final RegistryObject<Item> BLACK_HOLE_MODEL =
            ITEMS.register("black_hole_visual", () -> new Item(new Item.Properties()));

    /**
     * Both registers must be attached before the registry events fire, or their objects never
     * resolve.
     */
    public static void register(IEventBus bus) {
        PARTICLES.register(bus);
        ITEMS.register(bus);
    }

    private VfxRegistries() {}
}
