/*
 * Declares one entity type, the gate weapon projectile, in a deferred entity-type register for the
 * voidscythe namespace; the builder supplier runs only when that register fires.
 */
package com.sysalix.voidscythe.registry;

import com.sysalix.voidscythe.world.entity.GateWeaponProjectileEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModEntities {
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "voidscythe");

    /**
     * The type is created from the projectile's constructor reference in the MISC category, and
     * the final builder call takes the same string that is used as the registry name.
     */
    public static final RegistryObject<EntityType<GateWeaponProjectileEntity>> GATE_WEAPON_PROJECTILE = ENTITY_TYPES.register(
            "gate_weapon_projectile",
            () -> EntityType.Builder.<GateWeaponProjectileEntity>m_20704_(GateWeaponProjectileEntity::new, MobCategory.MISC)
                    .m_20699_(0.45F, 0.45F)
                    .m_20702_(96)
                    .m_20717_(1)
                    .m_20712_("gate_weapon_projectile"));

    private ModEntities() {
    }
}
