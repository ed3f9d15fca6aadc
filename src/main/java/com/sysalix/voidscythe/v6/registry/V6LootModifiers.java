/*
 * Registers one global loot modifier codec, AddItemLootModifier.CODEC, under
 * "voidscythe:add_item", so loot modifier data files naming that type decode through it.
 * register(bus) must run during mod setup for the type to exist.
 */
package com.sysalix.voidscythe.v6.registry;

import com.sysalix.voidscythe.v6.loot.AddItemLootModifier;
import com.mojang.serialization.Codec;

import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class V6LootModifiers {
    public static final DeferredRegister<Codec<? extends IGlobalLootModifier>> REGISTRY = DeferredRegister.create(
            ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "voidscythe");

    public static final RegistryObject<Codec<? extends IGlobalLootModifier>> ADD_ITEM = REGISTRY.register("add_item",
            () -> AddItemLootModifier.CODEC);

    public static void register(IEventBus bus) {
        REGISTRY.register(bus);
    }

    private V6LootModifiers() {}
}
