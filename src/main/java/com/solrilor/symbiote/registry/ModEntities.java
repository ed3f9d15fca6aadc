/*
 * Declares the three symbiote entity types in a deferred register and supplies attribute sets for
 * two of them. The types are built only when the register fires; the mod constructor adds
 * attributes to the mod bus.
 */
package com.solrilor.symbiote.registry;

import com.solrilor.symbiote.Symbiote;
import com.solrilor.symbiote.entity.InfectedZombieEntity;
import com.solrilor.symbiote.entity.NavigatorEntity;
import com.solrilor.symbiote.entity.TendrilFxEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModEntities {
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, Symbiote.MOD_ID);

    public static final RegistryObject<EntityType<InfectedZombieEntity>> INFECTED_ZOMBIE = ENTITIES.register("infected_zombie",
            () -> EntityType.Builder.<InfectedZombieEntity>m_20704_(InfectedZombieEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.6F, 1.95F).m_20712_("infected_zombie"));
    public static final RegistryObject<EntityType<NavigatorEntity>> NAVIGATOR = ENTITIES.register("navigator",
            () -> EntityType.Builder.<NavigatorEntity>m_20704_(NavigatorEntity::new, MobCategory.MISC)
                    .m_20699_(0.6F, 1.8F).m_20712_("navigator"));
    public static final RegistryObject<EntityType<TendrilFxEntity>> TENDRIL_FX = ENTITIES.register("tendril_fx",
            () -> EntityType.Builder.<TendrilFxEntity>m_20704_(TendrilFxEntity::new, MobCategory.MISC)
                    .m_20699_(0.1F, 0.1F).m_20712_("tendril_fx"));

    private ModEntities() {}

    /**
     * Only the zombie and the navigator get attribute sets; the whip extends plain Entity rather
     * than a living entity, so it needs none.
     */
    public static void attributes(EntityAttributeCreationEvent event) {
        // get() is valid here because entity types are registered before this event fires.
        event.put(INFECTED_ZOMBIE.get(), InfectedZombieEntity.m_34328_().m_22265_());
        event.put(NAVIGATOR.get(), NavigatorEntity.createAttributes().m_22265_());
    }
}
