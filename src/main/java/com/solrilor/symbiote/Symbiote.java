package com.solrilor.symbiote;

import com.solrilor.symbiote.config.SymbioteConfig;
import com.solrilor.symbiote.event.PlayerOutgoingDamageListener;
import com.solrilor.symbiote.event.SleepListener;
import com.solrilor.symbiote.network.ModNetwork;
import com.solrilor.symbiote.registry.ModEntities;
import com.solrilor.symbiote.registry.ModSounds;
import com.solrilor.symbiote.registry.ModStructures;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * Start of the symbiote part: registries and the config go on the mod bus, the network channel is
 * opened, and the listeners that are not annotated subscribers are put on the Forge bus.
 */
@Mod(Symbiote.MOD_ID)
public class Symbiote {
    /**
     * Also the namespace of the network channel, the registries and the config file, so changing
     * it changes every saved id.
     */
    public static final String MOD_ID = "symbiote";

    /**
     * Deferred registers must be on the mod bus before registry events fire, so everything is
     * attached in the constructor.
     */
    public Symbiote() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        ModSounds.SOUNDS.register(modEventBus);
        ModEntities.ENTITIES.register(modEventBus);
        ModStructures.STRUCTURE_TYPES.register(modEventBus);
        ModStructures.STRUCTURE_PIECES.register(modEventBus);
        modEventBus.addListener(ModEntities::attributes);
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, SymbioteConfig.SPEC);
        ModNetwork.register();

        // These listeners are registered as instances, so their non-static subscriber methods are
        // the ones called.
        MinecraftForge.EVENT_BUS.register(new PlayerOutgoingDamageListener());
        MinecraftForge.EVENT_BUS.register(new SleepListener());
    }
}
