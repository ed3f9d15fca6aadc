/*
 * Starts the server once for the class and checks that the content of several mods loaded together
 * is registered. This covers Void Scythe and V6 items and entities, sounds, the symbiote entity
 * types and structures, loot modifiers, the quavivel menus, effects and particles, and the arena
 * config. Each assertion either reads a known registry key or checks that a registry object was
 * filled.
 */
package com.sysalix.voidscythe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrilor.symbiote.registry.ModEntities;
import com.solrilor.symbiote.registry.ModStructures;
import com.sysalix.voidscythe.registry.ModItems;
import com.sysalix.voidscythe.registry.ModSounds;
import com.sysalix.voidscythe.v6.arena.ArenaConfig;
import com.sysalix.voidscythe.v6.registry.V6Entities;
import com.sysalix.voidscythe.v6.registry.V6Items;
import com.sysalix.voidscythe.v6.registry.V6LootModifiers;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.standin.ServerLauncher;
import net.quavivel.init.ModEffects;
import net.quavivel.init.ModLootModifiers;
import net.quavivel.init.ModMenus;
import net.quavivel.init.ModParticleTypes;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The program's start: the mods are constructed and their content registered. */
class StartTest {
    @BeforeAll
    static void start() {
        // The start must run before any assertion, since a registry object only holds a value once
        // the mods were constructed and registration ran.
        ServerLauncher.start();
    }

    @Test
    void startRegistersTheContentOfEveryMod() {
        assertEquals(new ResourceLocation("voidscythe", "void_scythe"), ForgeRegistries.ITEMS.getKey(ModItems.VOID_SCYTHE.get()));
        assertEquals(new ResourceLocation("voidscythe", "hakai"), ForgeRegistries.ITEMS.getKey(V6Items.HAKAI.get()));
        assertTrue(ForgeRegistries.ITEMS.containsKey(new ResourceLocation("voidscythe", "kunai")));
        assertTrue(ForgeRegistries.ENTITY_TYPES.containsKey(new ResourceLocation("voidscythe", "gate_weapon_projectile")));
        assertTrue(V6Entities.KAGE_BUNSHIN.isPresent());
        // The sound check takes whatever entry comes first in the register. If the register is
        // empty, iterator().next() throws instead of returning an entry.
        assertTrue(ForgeRegistries.SOUND_EVENTS.containsKey(ModSounds.SOUND_EVENTS.getEntries().iterator().next().getId()));
        assertTrue(ForgeRegistries.ENTITY_TYPES.containsKey(new ResourceLocation("symbiote", "infected_zombie")));
        assertTrue(ModEntities.TENDRIL_FX.isPresent());
        assertTrue(ModStructures.ANCIENT_LAB.isPresent() && ModStructures.METEOR_CRASH_PIECE.isPresent());
        assertTrue(V6LootModifiers.ADD_ITEM.isPresent() && ModLootModifiers.JUTSU_SCROLLS_IN_CHESTS.isPresent());
        assertTrue(ModMenus.SHARINGAN_CROW.isPresent() && ModEffects.CHAKRA_REGENERATION.isPresent() && ModParticleTypes.FLAME.isPresent());
        // isLoaded holds only once the arena config spec has actually been read during the start.
        assertTrue(ArenaConfig.SPEC.isLoaded());
    }
}
