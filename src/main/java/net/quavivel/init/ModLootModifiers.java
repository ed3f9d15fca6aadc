/*
 * Registers JutsuScrollLootModifier's codec with Forge's global loot modifier serializers, so loot
 * modifier JSON naming it can be decoded into that class.
 */
package net.quavivel.init;

import com.mojang.serialization.Codec;

import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import net.quavivel.loot.JutsuScrollLootModifier;

public final class ModLootModifiers
{
    /**
     * Registry of loot modifier codecs; the data-driven modifier JSON refers to the codec by
     * quavivel:jutsu_scrolls_in_chests.
     */
    public static final DeferredRegister<Codec<? extends IGlobalLootModifier>> REGISTRY =
        DeferredRegister.create(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "quavivel");

    /**
     * Hands over the static CODEC, so the decoding rules live in JutsuScrollLootModifier and
     * nothing is built here.
     */
    public static final RegistryObject<Codec<? extends IGlobalLootModifier>> JUTSU_SCROLLS_IN_CHESTS =
        REGISTRY.register("jutsu_scrolls_in_chests", () -> JutsuScrollLootModifier.CODEC);

    /**
     * Private: the class only holds the register and its entry.
     */
    private ModLootModifiers()
    {
    }
}
