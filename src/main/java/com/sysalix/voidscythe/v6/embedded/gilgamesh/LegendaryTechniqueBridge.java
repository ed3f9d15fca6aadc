/*
 * Public entry point for the package's techniques. register attaches the entity and sound
 * registers to the given mod bus and subscribes three classes to the Forge event bus. The other
 * methods turn technique indices into calls on the package-private implementations.
 */
package com.sysalix.voidscythe.v6.embedded.gilgamesh;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;

public final class LegendaryTechniqueBridge {
    public static void register(IEventBus m){GilgameshExpansionEntities.register(m);GilgameshExpansionSounds.register(m);MinecraftForge.EVENT_BUS.register(CanonicalReleaseTechniques.class);MinecraftForge.EVENT_BUS.register(HybridTechniques.class);MinecraftForge.EVENT_BUS.register(ExpansionState.class);}
    public static boolean limitless(ServerPlayer p,int i){return CanonicalReleaseTechniques.limitless(p,1,i);}
    /**
     * Checks the same keys as toggleDomainOff but only for type 1, so an active type-3 domain
     * returns false.
     */
    public static boolean unlimitedVoidActive(ServerPlayer p){return p.getPersistentData().m_128451_("gilgamesh_expansion:domain_type")==1&&p.getPersistentData().m_128454_("gilgamesh_expansion:domain_until")>p.m_284548_().m_46467_();}
    /**
     * Index 0 passes charge 6; every other index passes 1.
     */
    public static boolean shrine(ServerPlayer p,int i){return CanonicalReleaseTechniques.shrine(p,i==0?6:1,i);}
    /**
     * Indices up to 5, negatives included, go to limitless unchanged; 6 to 10 map to shrine index
     * i-6, so 9 becomes index 3, except 8, which fires flames directly and returns false if the
     * level refuses the entity.
     */
    public static boolean hybrid(ServerPlayer p,int i){if(i<=5)return limitless(p,i);if(i<=10){if(i==8){DivineFlamesEntity flames=new DivineFlamesEntity(p.m_9236_(),p);flames.setPower(10);if(!p.m_9236_().m_7967_(flames))return false;flames.anchor();flames.launch();p.m_284548_().m_5594_(null,p.m_20183_(),GilgameshExpansionSounds.SHRINE_DIVINE_FLAMES_CAST.get(),SoundSource.PLAYERS,1,1);return true;}return shrine(p,i-6);}
        // 11 to 14 select the hybrid techniques; anything above returns false.
        return switch(i){case 11->HybridTechniques.redDismantle(p,6);case 12->HybridTechniques.blueCleave(p);case 13->HybridTechniques.hollowSupernova(p);case 14->HybridTechniques.malevolentVoid(p);default->false;}; }
    public static void channelCleave(ServerPlayer p){CanonicalReleaseTechniques.cleaveTick(p,1);}
    public static void chargeFlames(ServerPlayer p,float c){CanonicalReleaseTechniques.chargeDivineFlames(p,c);}
    public static boolean releaseFlames(ServerPlayer p,float c){return CanonicalReleaseTechniques.releaseDivineFlames(p,c);} private LegendaryTechniqueBridge(){}
}
