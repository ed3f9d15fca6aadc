/*
 * Declares each entity type in the voidscythe namespace as a lazily built registry entry and hands
 * them to Forge's entity-type registry. Each public field calls reg while the class is being
 * initialised. reg queues a supplier on the shared ENTITIES deferred register. The suppliers run
 * only after register(bus) has attached that register to the mod event bus and Forge fires its
 * registry event. Until then the RegistryObject fields hold no value, so callers such as
 * V6EntitySetup may call get() only once registration has happened.
 */
package com.sysalix.voidscythe.v6.registry;

import com.sysalix.voidscythe.v6.entity.BeelzebuthBlackHoleEntity;
import com.sysalix.voidscythe.v6.entity.BeelzebuthMistEntity;
import com.sysalix.voidscythe.v6.entity.LegendaryCarEntity;
import com.sysalix.voidscythe.v6.entity.MenmaRasenringuEntity;
import com.sysalix.voidscythe.v6.entity.NineMaskedBeastEntity;
import com.sysalix.voidscythe.v6.entity.PokeBallProjectile;
import com.sysalix.voidscythe.v6.entity.RimuruMegiddoBubbleEntity;
import com.sysalix.voidscythe.v6.entity.RimuruSlimeEntity;
import com.sysalix.voidscythe.v6.entity.SelectedPowerProjectile;
import com.sysalix.voidscythe.v6.entity.TenShadowsSummonEntity;
import com.sysalix.voidscythe.v6.entity.VastoAvatarEntity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import net.quavivel.entity.EntityChibakuTenseiBall;
import net.quavivel.entity.EntityEarthBlocks;
import net.quavivel.entity.EntityGiantBird;
import net.quavivel.entity.EntityGiantChameleon;
import net.quavivel.entity.EntityGiantDog2h;
import net.quavivel.entity.EntityKageBunshin;
import net.quavivel.entity.EntityKingOfHell;
import net.quavivel.entity.EntityKunaiExplosive;
import net.quavivel.entity.EntityKunaiShuriken;
import net.quavivel.entity.EntityPainAnimal;
import net.quavivel.entity.EntityPainAsura;
import net.quavivel.entity.EntityPainDeva;
import net.quavivel.entity.EntityPainHuman;
import net.quavivel.entity.EntityPainNaraka;
import net.quavivel.entity.EntityPainPreta;
import net.quavivel.entity.EntityPretaShield;
import net.quavivel.entity.EntityRasengan;
import net.quavivel.entity.EntityRasenshuriken;
import net.quavivel.entity.EntitySharinganCrow;
import net.quavivel.entity.EntitySusanooClothed;
import net.quavivel.entity.EntitySusanooPerfectSlice;
import net.quavivel.entity.EntitySusanooSkeleton;
import net.quavivel.entity.EntitySusanooWinged;
import net.quavivel.entity.EntityTailedBeast;
import net.quavivel.item.ItemAsuraCanon;
import net.quavivel.item.ItemBlackReceiver;

/**
 * Holds only static state, and the order of its fields matters because Java runs static
 * initialisers from top to bottom.
 */
public final class V6Entities {
    /**
     * This field must stay above every field that calls reg. If a field were placed earlier, it
     * would reach reg while ENTITIES is still null, and loading the class would fail with a
     * NullPointerException. The namespace string becomes the first half of every id, so "rasengan"
     * below is registered as voidscythe:rasengan.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "voidscythe");

    /**
     * Every field follows one pattern: the constructor reference and a MobCategory go to m_20704_,
     * the chained calls configure the builder, and reg defers the final build. The explicit type
     * witness ties the builder's T to the field's declared type, so a mismatched constructor or
     * field type is a compile error rather than a runtime one. Each CREATURE or MONSTER entry in
     * this class gets attributes in V6EntitySetup; the MISC entries get none, except PRETA_SHIELD.
     */
    public static final RegistryObject<EntityType<ItemAsuraCanon.EntityMissile>> ASURA_CANON_MISSILE=reg("entitybulletasuracanon", EntityType.Builder.<ItemAsuraCanon.EntityMissile>m_20704_(ItemAsuraCanon.EntityMissile::new, net.minecraft.world.entity.MobCategory.MISC).m_20699_(0.25F,0.25F).m_20702_(64).m_20717_(1));
    /**
     * The entity class is nested inside the ItemBlackReceiver class, but its registry id is set
     * only by the string passed here.
     */
    public static final RegistryObject<EntityType<ItemBlackReceiver.EntityArrowCustom>> BLACK_RECEIVER_PROJECTILE=reg("entitybulletblack_receiver", EntityType.Builder.<ItemBlackReceiver.EntityArrowCustom>m_20704_(ItemBlackReceiver.EntityArrowCustom::new, net.minecraft.world.entity.MobCategory.MISC).m_20699_(0.2F,0.2F).m_20702_(64).m_20717_(1));
    /**
     * KUNAI_PROJECTILE and SHURIKEN_PROJECTILE build two separate EntityTypes from the same
     * EntityKunaiShuriken constructor. An instance's class cannot tell them apart; only the type
     * it was created from, compared against the matching RegistryObject, can.
     */
    public static final RegistryObject<EntityType<EntityKunaiShuriken>> KUNAI_PROJECTILE=reg("entitybulletkunai", EntityType.Builder.<EntityKunaiShuriken>m_20704_(EntityKunaiShuriken::new, net.minecraft.world.entity.MobCategory.MISC).m_20699_(0.5F,0.5F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityKunaiShuriken>> SHURIKEN_PROJECTILE=reg("entitybulletshuriken", EntityType.Builder.<EntityKunaiShuriken>m_20704_(EntityKunaiShuriken::new, net.minecraft.world.entity.MobCategory.MISC).m_20699_(0.5F,0.5F).m_20702_(64).m_20717_(1));
    public static final RegistryObject<EntityType<EntityKunaiExplosive>> KUNAI_EXPLOSIVE_PROJECTILE=reg("entitybulletkunai_explosive", EntityType.Builder.<EntityKunaiExplosive>m_20704_(EntityKunaiExplosive::new, net.minecraft.world.entity.MobCategory.MISC).m_20699_(0.5F,0.5F).m_20702_(64).m_20717_(1));
    /**
     * Both Chibaku entries build classes nested in EntityChibakuTenseiBall, one per id, and
     * neither receives attributes in V6EntitySetup.
     */
    public static final RegistryObject<EntityType<EntityChibakuTenseiBall.EntityCustom>> CHIBAKU_TENSEI_BALL=reg("chibaku_tensei_ball",EntityType.Builder.<EntityChibakuTenseiBall.EntityCustom>m_20704_(EntityChibakuTenseiBall.EntityCustom::new, net.minecraft.world.entity.MobCategory.MISC).m_20699_(0.25F,0.25F).m_20702_(64).m_20717_(3).m_20719_());
    public static final RegistryObject<EntityType<EntityChibakuTenseiBall.Satellite>> CHIBAKU_SATELLITE=reg("chibaku_satellite",EntityType.Builder.<EntityChibakuTenseiBall.Satellite>m_20704_(EntityChibakuTenseiBall.Satellite::new, net.minecraft.world.entity.MobCategory.MISC).m_20699_(1.0F,1.0F).m_20702_(64).m_20717_(3).m_20719_());
    public static final RegistryObject<EntityType<EntityEarthBlocks.Base>> EARTH_BLOCKS=reg("earth_blocks",EntityType.Builder.<EntityEarthBlocks.Base>m_20704_(EntityEarthBlocks.Base::new, net.minecraft.world.entity.MobCategory.MISC).m_20699_(1.0F,1.0F).m_20702_(64).m_20717_(3));
    /**
     * PRETA_SHIELD is registered as MISC, yet V6EntitySetup gives it attributes, so its category
     * alone does not decide whether it needs an attribute line there.
     */
    public static final RegistryObject<EntityType<EntityPretaShield.EntityCustom>> PRETA_SHIELD=reg("pretashield",EntityType.Builder.<EntityPretaShield.EntityCustom>m_20704_(EntityPretaShield.EntityCustom::new, net.minecraft.world.entity.MobCategory.MISC).m_20699_(3.2F,3.2F).m_20702_(64).m_20717_(1).m_20719_());
    public static final RegistryObject<EntityType<EntityKingOfHell.EntityCustom>> KING_OF_HELL=reg("kingofhellentity",EntityType.Builder.<EntityKingOfHell.EntityCustom>m_20704_(EntityKingOfHell.EntityCustom::new, net.minecraft.world.entity.MobCategory.CREATURE).m_20699_(5.0F,4.8F).m_20702_(64).m_20717_(1).m_20719_());
    public static final RegistryObject<EntityType<EntityGiantDog2h.EntityCustom>> GIANT_DOG_2H=reg("giant_dog_2h",EntityType.Builder.<EntityGiantDog2h.EntityCustom>m_20704_(EntityGiantDog2h.EntityCustom::new, net.minecraft.world.entity.MobCategory.MONSTER).m_20699_(4.8F,6.8F).m_20702_(64).m_20717_(3));
    public static final RegistryObject<EntityType<EntityGiantChameleon.EntityCustom>> GIANT_CHAMELEON=reg("giant_chameleon",EntityType.Builder.<EntityGiantChameleon.EntityCustom>m_20704_(EntityGiantChameleon.EntityCustom::new, net.minecraft.world.entity.MobCategory.MONSTER).m_20699_(8.4F,6.6F).m_20702_(64).m_20717_(3));
    public static final RegistryObject<EntityType<EntityGiantBird.EntityCustom>> GIANT_BIRD=reg("giant_bird",EntityType.Builder.<EntityGiantBird.EntityCustom>m_20704_(EntityGiantBird.EntityCustom::new, net.minecraft.world.entity.MobCategory.MONSTER).m_20699_(7.2F,4.4F).m_20702_(80).m_20717_(3));
    /**
     * The six Pain types, from here to PAIN_HUMAN, are all MONSTER, and each one has a matching
     * attribute line in V6EntitySetup. Adding a seventh means adding both a field here and a put
     * there.
     */
    public static final RegistryObject<EntityType<EntityPainDeva.EntityCustom>> PAIN_DEVA=reg("pain_deva",EntityType.Builder.<EntityPainDeva.EntityCustom>m_20704_(EntityPainDeva.EntityCustom::new, net.minecraft.world.entity.MobCategory.MONSTER).m_20699_(0.6F,1.8F).m_20702_(64).m_20717_(3));
    public static final RegistryObject<EntityType<EntityPainAsura.EntityCustom>> PAIN_ASURA=reg("pain_asura",EntityType.Builder.<EntityPainAsura.EntityCustom>m_20704_(EntityPainAsura.EntityCustom::new, net.minecraft.world.entity.MobCategory.MONSTER).m_20699_(0.6125F,2.0F).m_20702_(64).m_20717_(3));
    public static final RegistryObject<EntityType<EntityPainAnimal.EntityCustom>> PAIN_ANIMAL=reg("pain_animal",EntityType.Builder.<EntityPainAnimal.EntityCustom>m_20704_(EntityPainAnimal.EntityCustom::new, net.minecraft.world.entity.MobCategory.MONSTER).m_20699_(0.525F,1.75F).m_20702_(64).m_20717_(3));
    public static final RegistryObject<EntityType<EntityPainPreta.EntityCustom>> PAIN_PRETA=reg("pain_preta",EntityType.Builder.<EntityPainPreta.EntityCustom>m_20704_(EntityPainPreta.EntityCustom::new, net.minecraft.world.entity.MobCategory.MONSTER).m_20699_(0.6125F,2.0F).m_20702_(64).m_20717_(3));
    public static final RegistryObject<EntityType<EntityPainNaraka.EntityCustom>> PAIN_NARAKA=reg("pain_naraka",EntityType.Builder.<EntityPainNaraka.EntityCustom>m_20704_(EntityPainNaraka.EntityCustom::new, net.minecraft.world.entity.MobCategory.MONSTER).m_20699_(0.6F,2.0F).m_20702_(64).m_20717_(3));
    public static final RegistryObject<EntityType<EntityPainHuman.EntityCustom>> PAIN_HUMAN=reg("pain_human",EntityType.Builder.<EntityPainHuman.EntityCustom>m_20704_(EntityPainHuman.EntityCustom::new, net.minecraft.world.entity.MobCategory.MONSTER).m_20699_(0.6F,2.125F).m_20702_(64).m_20717_(3));
    public static final RegistryObject<EntityType<EntitySusanooSkeleton.EntityCustom>> SUSANOO_SKELETON=reg("susanooskeleton",EntityType.Builder.<EntitySusanooSkeleton.EntityCustom>m_20704_(EntitySusanooSkeleton.EntityCustom::new, net.minecraft.world.entity.MobCategory.CREATURE).m_20699_(2.4F,2.4F).m_20702_(64).m_20717_(1).m_20719_());
    public static final RegistryObject<EntityType<EntitySusanooClothed.EntityCustom>> SUSANOO_CLOTHED=reg("susanooclothed",EntityType.Builder.<EntitySusanooClothed.EntityCustom>m_20704_(EntitySusanooClothed.EntityCustom::new, net.minecraft.world.entity.MobCategory.CREATURE).m_20699_(3.2F,5.0F).m_20702_(64).m_20717_(1).m_20719_());
    /**
     * YASAKA_MAGATAMA builds a class nested beside SUSANOO_CLOTHED's EntityCustom but uses MISC
     * and has no attribute entry, unlike its sibling.
     */
    public static final RegistryObject<EntityType<EntitySusanooClothed.EntityMagatama>> YASAKA_MAGATAMA=reg("yasaka_magatama",EntityType.Builder.<EntitySusanooClothed.EntityMagatama>m_20704_(EntitySusanooClothed.EntityMagatama::new, net.minecraft.world.entity.MobCategory.MISC).m_20699_(1.0F,1.0F).m_20702_(64).m_20717_(1).m_20719_());
    public static final RegistryObject<EntityType<EntitySusanooWinged.EntityCustom>> SUSANOO_WINGED=reg("susanoowinged",EntityType.Builder.<EntitySusanooWinged.EntityCustom>m_20704_(EntitySusanooWinged.EntityCustom::new, net.minecraft.world.entity.MobCategory.CREATURE).m_20699_(6.4F,16.0F).m_20702_(96).m_20717_(1).m_20719_());
    public static final RegistryObject<EntityType<EntitySusanooPerfectSlice>> SUSANOO_PERFECT_SLICE=reg("susanoo_perfect_slice",EntityType.Builder.<EntitySusanooPerfectSlice>m_20704_(EntitySusanooPerfectSlice::new, net.minecraft.world.entity.MobCategory.MISC).m_20699_(1.0F,1.0F).m_20702_(160).m_20717_(1).m_20719_());
    public static final RegistryObject<EntityType<EntitySharinganCrow>> SHARINGAN_CROW=reg("sharingan_crow",EntityType.Builder.<EntitySharinganCrow>m_20704_(EntitySharinganCrow::new, net.minecraft.world.entity.MobCategory.CREATURE).m_20699_(0.55F,0.62F).m_20702_(96).m_20717_(1));
    /**
     * RASENGAN and RASENSHURIKEN build nested classes named EC. KAGE_BUNSHIN below also uses an EC
     * class, which V6EntitySetup reads attributes from.
     */
    public static final RegistryObject<EntityType<EntityRasengan.EC>> RASENGAN=reg("rasengan",EntityType.Builder.<EntityRasengan.EC>m_20704_(EntityRasengan.EC::new, net.minecraft.world.entity.MobCategory.MISC).m_20699_(0.35F,0.35F).m_20702_(96).m_20717_(1));
    public static final RegistryObject<EntityType<EntityRasenshuriken.EC>> RASENSHURIKEN=reg("rasenshuriken",EntityType.Builder.<EntityRasenshuriken.EC>m_20704_(EntityRasenshuriken.EC::new, net.minecraft.world.entity.MobCategory.MISC).m_20699_(2.5F,0.5F).m_20702_(128).m_20717_(1));
    public static final RegistryObject<EntityType<EntityTailedBeast.EntityTailBeastBall>> TAIL_BEAST_BALL=reg("tailbeastball",EntityType.Builder.<EntityTailedBeast.EntityTailBeastBall>m_20704_(EntityTailedBeast.EntityTailBeastBall::new, net.minecraft.world.entity.MobCategory.MISC).m_20699_(0.3125F,0.3125F).m_20702_(160).m_20717_(1));
    public static final RegistryObject<EntityType<EntityKageBunshin.EC>> KAGE_BUNSHIN=reg("kage_bunshin",EntityType.Builder.<EntityKageBunshin.EC>m_20704_(EntityKageBunshin.EC::new, net.minecraft.world.entity.MobCategory.CREATURE).m_20699_(0.6F,1.8F).m_20702_(96).m_20717_(1));
    /**
     * Every entry from here to the end builds a class from this mod's v6.entity package; the
     * entries above build classes from net.quavivel.
     */
    public static final RegistryObject<EntityType<MenmaRasenringuEntity>> MENMA_RASENRINGU=reg("menma_rasenringu",EntityType.Builder.<MenmaRasenringuEntity>m_20704_(MenmaRasenringuEntity::new, net.minecraft.world.entity.MobCategory.MISC).m_20699_(0.8F,0.8F).m_20702_(160).m_20717_(1));
    public static final RegistryObject<EntityType<TenShadowsSummonEntity>> TEN_SHADOWS_SUMMON=reg("ten_shadows_summon",EntityType.Builder.<TenShadowsSummonEntity>m_20704_(TenShadowsSummonEntity::new, net.minecraft.world.entity.MobCategory.CREATURE).m_20699_(1.05F,1.45F).m_20702_(128).m_20717_(1));
    public static final RegistryObject<EntityType<NineMaskedBeastEntity>> NINE_MASKED_BEAST=reg("nine_masked_beast",EntityType.Builder.<NineMaskedBeastEntity>m_20704_(NineMaskedBeastEntity::new, net.minecraft.world.entity.MobCategory.CREATURE).m_20699_(1.7F,2.4F).m_20702_(128).m_20717_(2).m_20719_());
    public static final RegistryObject<EntityType<LegendaryCarEntity>> LEGENDARY_CAR=reg("legendary_car",EntityType.Builder.<LegendaryCarEntity>m_20704_(LegendaryCarEntity::new, net.minecraft.world.entity.MobCategory.CREATURE).m_20699_(2.1F,1.25F).m_20702_(96).m_20717_(1));
    public static final RegistryObject<EntityType<VastoAvatarEntity>> VASTO_AVATAR=reg("vasto_avatar",EntityType.Builder.<VastoAvatarEntity>m_20704_(VastoAvatarEntity::new, net.minecraft.world.entity.MobCategory.MONSTER).m_20699_(1.25F,2.7F).m_20702_(128).m_20717_(1).m_20719_());
    /**
     * POKE_BALL is MISC and has no attribute entry, so it must not be given a category that
     * V6EntitySetup would be expected to cover without also adding a put there.
     */
    public static final RegistryObject<EntityType<PokeBallProjectile>> POKE_BALL=reg("poke_ball",EntityType.Builder.<PokeBallProjectile>m_20704_(PokeBallProjectile::new, net.minecraft.world.entity.MobCategory.MISC).m_20699_(0.35F,0.35F).m_20702_(96).m_20717_(1));
    public static final RegistryObject<EntityType<RimuruMegiddoBubbleEntity>> RIMURU_MEGIDDO_BUBBLE=reg("rimuru_megiddo_bubble",EntityType.Builder.<RimuruMegiddoBubbleEntity>m_20704_(RimuruMegiddoBubbleEntity::new, net.minecraft.world.entity.MobCategory.MISC).m_20699_(1.0F,1.0F).m_20702_(160).m_20717_(1).m_20719_());
    public static final RegistryObject<EntityType<BeelzebuthBlackHoleEntity>> BEELZEBUTH_BLACK_HOLE=reg("beelzebuth_black_hole",EntityType.Builder.<BeelzebuthBlackHoleEntity>m_20704_(BeelzebuthBlackHoleEntity::new, net.minecraft.world.entity.MobCategory.MISC).m_20699_(1.0F,1.0F).m_20702_(160).m_20717_(1).m_20719_());
    public static final RegistryObject<EntityType<BeelzebuthMistEntity>> BEELZEBUTH_MIST=reg("beelzebuth_mist",EntityType.Builder.<BeelzebuthMistEntity>m_20704_(BeelzebuthMistEntity::new, net.minecraft.world.entity.MobCategory.MISC).m_20699_(0.1F,0.1F).m_20702_(160).m_20717_(1).m_20719_());
    public static final RegistryObject<EntityType<RimuruSlimeEntity>> RIMURU_SLIME=reg("rimuru_slime",EntityType.Builder.<RimuruSlimeEntity>m_20704_(RimuruSlimeEntity::new, net.minecraft.world.entity.MobCategory.CREATURE).m_20699_(1.1F,0.85F).m_20702_(96).m_20717_(1));
    /**
     * The last entry follows the same pattern as all the others. Any new entry goes below ENTITIES
     * with a fresh lowercase id that has not been used before.
     */
    public static final RegistryObject<EntityType<SelectedPowerProjectile>> SELECTED_POWER_PROJECTILE=reg("selected_power_projectile",EntityType.Builder.<SelectedPowerProjectile>m_20704_(SelectedPowerProjectile::new, net.minecraft.world.entity.MobCategory.MISC).m_20699_(0.55F,0.55F).m_20702_(160).m_20717_(1).m_20719_());

    /**
     * Private constructor, because the class is used only through its static members.
     */
    private V6Entities(){}
    /**
     * Queues a supplier under id and returns its RegistryObject immediately. The builder is
     * captured by the lambda, and m_20712_ is called with the same id only when Forge fires the
     * registry event, producing the EntityType. For example, reg("poke_ball", ...) yields the
     * entry voidscythe:poke_ball. Forge's DeferredRegister rejects a second registration under an
     * id it already holds, and every id must be a valid lowercase resource-location path.
     */
    private static <T extends Entity> RegistryObject<EntityType<T>> reg(String id, EntityType.Builder<T> builder){ return ENTITIES.register(id, () -> builder.m_20712_(id)); }
    /**
     * Must be called with the mod event bus during mod construction. If it is not called, the
     * queued suppliers never run and every RegistryObject above stays empty, so their get() calls
     * fail.
     */
    public static void register(IEventBus bus){ ENTITIES.register(bus); }
}
