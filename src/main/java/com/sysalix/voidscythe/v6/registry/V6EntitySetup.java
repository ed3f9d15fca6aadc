/*
 * Supplies Forge with the attribute set for each living entity type declared in V6Entities.
 * attributes handles EntityAttributeCreationEvent and reads each type through
 * RegistryObject.get(). That call works only once the ENTITIES register has filled its entries,
 * which Forge's loading order provides before this event fires.
 */
package com.sysalix.voidscythe.v6.registry;

import com.sysalix.voidscythe.v6.entity.LegendaryCarEntity;
import com.sysalix.voidscythe.v6.entity.NineMaskedBeastEntity;
import com.sysalix.voidscythe.v6.entity.RimuruSlimeEntity;
import com.sysalix.voidscythe.v6.entity.TenShadowsSummonEntity;
import com.sysalix.voidscythe.v6.entity.VastoAvatarEntity;

import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.quavivel.entity.EntityGiantBird;
import net.quavivel.entity.EntityGiantChameleon;
import net.quavivel.entity.EntityGiantDog2h;
import net.quavivel.entity.EntityKageBunshin;
import net.quavivel.entity.EntityKingOfHell;
import net.quavivel.entity.EntityPainAnimal;
import net.quavivel.entity.EntityPainAsura;
import net.quavivel.entity.EntityPainDeva;
import net.quavivel.entity.EntityPainHuman;
import net.quavivel.entity.EntityPainNaraka;
import net.quavivel.entity.EntityPainPreta;
import net.quavivel.entity.EntitySharinganCrow;
import net.quavivel.entity.EntityShieldBase;
import net.quavivel.entity.EntitySusanooClothed;
import net.quavivel.entity.EntitySusanooSkeleton;
import net.quavivel.entity.EntitySusanooWinged;

public final class V6EntitySetup {
    private V6EntitySetup(){}
    /**
     * This method carries no subscription of its own, so it runs only if it is added as a listener
     * on the mod event bus. Each put pairs one type with the supplier that m_22265_ builds from
     * that class's static createAttributes(). The 21 lines cover every CREATURE and MONSTER type
     * in V6Entities plus PRETA_SHIELD.
     */
    public static void attributes(EntityAttributeCreationEvent event){
        event.put(V6Entities.SHARINGAN_CROW.get(), EntitySharinganCrow.createAttributes().m_22265_());
        event.put(V6Entities.SUSANOO_SKELETON.get(), EntitySusanooSkeleton.EntityCustom.createAttributes().m_22265_());
        event.put(V6Entities.SUSANOO_CLOTHED.get(), EntitySusanooClothed.EntityCustom.createAttributes().m_22265_());
        event.put(V6Entities.SUSANOO_WINGED.get(), EntitySusanooWinged.EntityCustom.createAttributes().m_22265_());
        // PRETA_SHIELD takes its attributes from EntityShieldBase's factory rather than from its
        // own EntityCustom class, and it is the only MISC-category type in this list.
        event.put(V6Entities.PRETA_SHIELD.get(), EntityShieldBase.createAttributes().m_22265_());
        event.put(V6Entities.KING_OF_HELL.get(), EntityKingOfHell.EntityCustom.createAttributes().m_22265_());
        event.put(V6Entities.GIANT_DOG_2H.get(), EntityGiantDog2h.EntityCustom.createAttributes().m_22265_());
        event.put(V6Entities.GIANT_CHAMELEON.get(), EntityGiantChameleon.EntityCustom.createAttributes().m_22265_());
        event.put(V6Entities.GIANT_BIRD.get(), EntityGiantBird.EntityCustom.createAttributes().m_22265_());

        // Second group: the six Pain types, then KAGE_BUNSHIN, then the five types whose classes
        // come from the v6.entity package.
        event.put(V6Entities.PAIN_DEVA.get(), EntityPainDeva.EntityCustom.createAttributes().m_22265_());
        event.put(V6Entities.PAIN_ASURA.get(), EntityPainAsura.EntityCustom.createAttributes().m_22265_());
        event.put(V6Entities.PAIN_ANIMAL.get(), EntityPainAnimal.EntityCustom.createAttributes().m_22265_());
        event.put(V6Entities.PAIN_PRETA.get(), EntityPainPreta.EntityCustom.createAttributes().m_22265_());
        event.put(V6Entities.PAIN_NARAKA.get(), EntityPainNaraka.EntityCustom.createAttributes().m_22265_());
        event.put(V6Entities.PAIN_HUMAN.get(), EntityPainHuman.EntityCustom.createAttributes().m_22265_());
        event.put(V6Entities.KAGE_BUNSHIN.get(), EntityKageBunshin.EC.createAttributes().m_22265_());
        event.put(V6Entities.TEN_SHADOWS_SUMMON.get(), TenShadowsSummonEntity.createAttributes().m_22265_());
        event.put(V6Entities.NINE_MASKED_BEAST.get(), NineMaskedBeastEntity.createAttributes().m_22265_());
        event.put(V6Entities.LEGENDARY_CAR.get(), LegendaryCarEntity.createAttributes().m_22265_());
        event.put(V6Entities.VASTO_AVATAR.get(), VastoAvatarEntity.createAttributes().m_22265_());
        event.put(V6Entities.RIMURU_SLIME.get(), RimuruSlimeEntity.createAttributes().m_22265_());
    }
}
