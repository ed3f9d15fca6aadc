/*
 * Declares the entity types of this package on a deferred register in the "voidscythe" namespace;
 * none exist until register attaches it to a mod event bus. Four orb types share one entity class
 * and differ only in the integer variant each passes to its constructor, plus box size and one
 * range value. The rest are misc-category entities, each built from its own constructor reference
 * and registered under its id.
 */
package com.sysalix.voidscythe.v6.embedded.gilgamesh;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class GilgameshExpansionEntities {
    /**
     * Every entry below is added to this one register, so ids must stay unique within it.
     */
    static final DeferredRegister<EntityType<?>> REGISTRY=DeferredRegister.create(ForgeRegistries.ENTITY_TYPES,"voidscythe");
    /**
     * Variant 0 with a 0.8 square box.
     */
    static final RegistryObject<EntityType<LimitlessOrbEntity>> LIMITLESS_RED=orb("limitless_red",0,.8f,128);
    static final RegistryObject<EntityType<LimitlessOrbEntity>> LIMITLESS_BLUE=orb("limitless_blue",1,.8f,128);
    /**
     * Variant 2 gets a larger 1.0 box and 160 instead of 128.
     */
    static final RegistryObject<EntityType<LimitlessOrbEntity>> LIMITLESS_PURPLE=orb("limitless_purple",2,1f,160);
    /**
     * Variant 3 shares the size and range of variant 1 but is a separate type.
     */
    static final RegistryObject<EntityType<LimitlessOrbEntity>> LIMITLESS_BLUE_NORMAL=orb("limitless_blue_normal",3,.8f,128);
    static final RegistryObject<EntityType<MalevolentShrineEntity>> MALEVOLENT_SHRINE=REGISTRY.register("malevolent_shrine_visual",()->EntityType.Builder.<MalevolentShrineEntity>m_20704_(MalevolentShrineEntity::new,MobCategory.MISC).m_20699_(10,12).m_20702_(160).m_20717_(1).m_20719_().m_20712_("malevolent_shrine_visual"));
    static final RegistryObject<EntityType<ShrineSlashEntity>> SHRINE_SLASH=REGISTRY.register("shrine_slash_visual",()->EntityType.Builder.<ShrineSlashEntity>m_20704_(ShrineSlashEntity::new,MobCategory.MISC).m_20699_(.1f,.1f).m_20702_(256).m_20717_(1).m_20712_("shrine_slash_visual"));
    static final RegistryObject<EntityType<ShrineDismantleWaveEntity>> SHRINE_DISMANTLE_WAVE=REGISTRY.register("shrine_dismantle_wave",()->EntityType.Builder.<ShrineDismantleWaveEntity>m_20704_(ShrineDismantleWaveEntity::new,MobCategory.MISC).m_20699_(1.4f,1).m_20702_(128).m_20717_(1).m_20712_("shrine_dismantle_wave"));
    static final RegistryObject<EntityType<DivineFlamesEntity>> DIVINE_FLAMES=REGISTRY.register("divine_flames",()->EntityType.Builder.<DivineFlamesEntity>m_20704_(DivineFlamesEntity::new,MobCategory.MISC).m_20699_(.8f,.8f).m_20702_(128).m_20717_(1).m_20719_().m_20712_("divine_flames"));
    /**
     * Unlike the others, passes 20 rather than 1 to m_20717_.
     */
    static final RegistryObject<EntityType<UnlimitedVoidEntity>> UNLIMITED_VOID=REGISTRY.register("unlimited_void_domain_visual",()->EntityType.Builder.<UnlimitedVoidEntity>m_20704_(UnlimitedVoidEntity::new,MobCategory.MISC).m_20699_(.1f,.1f).m_20702_(160).m_20717_(20).m_20712_("unlimited_void_domain_visual"));
    /**
     * The lambda captures type, so every entity built from a given EntityType carries that type's
     * variant.
     */
    private static RegistryObject<EntityType<LimitlessOrbEntity>> orb(String id,int type,float size,int range){return REGISTRY.register(id,()->EntityType.Builder.<LimitlessOrbEntity>m_20704_((t,l)->new LimitlessOrbEntity(t,l,type),MobCategory.MISC).m_20699_(size,size).m_20702_(range).m_20717_(1).m_20712_(id));}
    /**
     * Must be called with the mod event bus before registration runs, or every RegistryObject here
     * stays empty.
     */
    public static void register(IEventBus bus){REGISTRY.register(bus);} private GilgameshExpansionEntities(){}
}
