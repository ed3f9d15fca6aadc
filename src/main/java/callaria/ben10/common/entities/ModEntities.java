/*
 * Queues two entity types, fireball and sticky_ball, on a deferred register for the mod's
 * namespace; they exist only once ENTITIES is registered with the mod event bus and registration
 * has run.
 */
package callaria.ben10.common.entities;

import callaria.ben10.Ben10;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModEntities {
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, Ben10.MOD_ID);

    /**
     * Both builder chains are identical except for the factory and the id string, which matches
     * the registry name.
     */
    public static final RegistryObject<EntityType<Fireball>> FIREBALL = ENTITIES.register("fireball",
            () -> EntityType.Builder.<Fireball>m_20704_(Fireball::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20712_("fireball"));
    public static final RegistryObject<EntityType<StickyBall>> STICKY_BALL = ENTITIES.register("sticky_ball",
            () -> EntityType.Builder.<StickyBall>m_20704_(StickyBall::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20712_("sticky_ball"));
}
