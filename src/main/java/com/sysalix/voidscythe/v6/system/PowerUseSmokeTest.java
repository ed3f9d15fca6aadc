/*
 * Drives a fixed sequence of power activations against a fake player once the server has started,
 * but only when the voidscythe.powerSmokeTest system property is true. serverStarted checks that
 * property and wraps the run. run goes through each scenario in turn, either building real Forge
 * events and handing them to the power systems' handlers or calling those systems directly.
 * require turns each failed expectation into an IllegalStateException that stops the rest. Every
 * scenario shares one fake player, one zombie attacker and the player's persistent data, so each
 * block resets the tags, equipment and entities it depends on.
 */
package com.sysalix.voidscythe.v6.system;

import com.sysalix.voidscythe.registry.ModItems;
import com.sysalix.voidscythe.v6.embedded.gilgamesh.LegendaryTechniqueBridge;
import com.sysalix.voidscythe.v6.entity.NineMaskedBeastEntity;
import com.sysalix.voidscythe.v6.entity.TenShadowsSummonEntity;
import com.sysalix.voidscythe.v6.item.MenmaReleaseItem;
import com.sysalix.voidscythe.v6.registry.V6Items;
import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.quavivel.entity.EntityKageBunshin;
import net.quavivel.entity.EntityRasengan;
import net.quavivel.entity.EntityRasenshuriken;
import net.quavivel.entity.EntityTailedBeast;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Opt-in activation smoke test for the manifest powers. */
public final class PowerUseSmokeTest
{
    /**
     * The logger is named with a fixed string rather than the class, so the POWER_SMOKE_TEST_PASS
     * and POWER_SMOKE_TEST_FAIL lines can be searched for under that name.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("LegendaryPowerSmokeTest");

    @SubscribeEvent
    public static void serverStarted(final ServerStartedEvent event)
    {
        // Boolean.getBoolean is true only when the system property exists and equals "true",
        // ignoring case, as with -Dvoidscythe.powerSmokeTest=true. If the property is absent or
        // has any other value, the handler does nothing.
        if (!Boolean.getBoolean("voidscythe.powerSmokeTest"))
            return;
        // Catching Throwable rather than Exception also routes errors thrown by the power systems
        // through the FAIL log line before they are rethrown.
        try
        {
            // The whole scenario runs synchronously inside this handler, on the level the server
            // returns. The pass line is reached only if run returns without any require throwing.
            run(event.getServer().m_129783_());
            LOGGER.info("POWER_SMOKE_TEST_PASS: Great Sage commands, Hakai, transformations, Menma, Shun Shun Rikka, Idle Transfiguration, imported techniques, and Hollowfication manifest grants completed without errors");
        }
        catch (final Throwable throwable)
        {
            LOGGER.error("POWER_SMOKE_TEST_FAIL", throwable);
            // Wrapping keeps the original throwable as the cause, so the first failing require
            // message, or the underlying crash, stays in the stack trace.
            throw new IllegalStateException("Legendary power smoke test failed", throwable);
        }
    }

    /**
     * Order matters here: head slot, hands, persistent tags and nearby entities carry over from
     * one scenario to the next. A failing require stops the method at once, so the cleanup at its
     * end is skipped for that run.
     */
    private static void run(final ServerLevel level)
    {
        // A fixed GameProfile gives the probe the same UUID and name on every run. The Hollow
        // manifest ownership check later compares against that UUID.
        final var player = FakePlayerFactory.get(level,
                new GameProfile(UUID.fromString("6da82415-3f65-4f7d-a0c8-3de49372cd42"), "LegendaryPowerProbe"));
        // The probe is offset from a position read from the level by 0.5 on x and z and 4.0 on y.
        player.m_6034_(level.m_220360_().m_123341_() + 0.5, level.m_220360_().m_123342_() + 4.0,
                level.m_220360_().m_123343_() + 0.5);
        // This zombie is the damage source for the MUI, Ultra Ego, Hakai, Shun Shun Rikka and
        // Mahoraga checks. It stays in the level until the final cleanup removes it.
        final Zombie attacker = new Zombie(EntityType.f_20501_, level);
        attacker.m_6034_(player.m_20185_() + 2.0, player.m_20186_(), player.m_20189_());
        require(level.m_7967_(attacker), "could not add MUI/Ultra Ego attacker");

        // MUI must cancel the hit and spend 10 stamina.
        player.getPersistentData().m_128473_("V6MUIStamina");
        // Removing both stamina keys lets the system fall back to its defaults. The asserts below
        // expect 90 current and 101 maximum, so they assume a default of 100: 100 - 10 = 90, and
        // 100 + 1 = 101.
        player.getPersistentData().m_128473_("V6MUIStaminaMax");
        // The MUI item goes in the head slot before dodge is called directly. Ultra Ego later
        // replaces it in that same slot.
        player.m_8061_(EquipmentSlot.HEAD, new ItemStack(V6Items.MASTERED_ULTRA_INSTINCT.get()));
        final LivingAttackEvent muiHit = new LivingAttackEvent(player, level.m_269111_().m_269333_(attacker), 6.0F);
        TransformationSystem.dodge(muiHit);
        require(muiHit.isCanceled(), "MUI did not cancel a real LivingAttackEvent");
        require(player.getPersistentData().m_128451_("V6MUIStamina") == 90,
                "MUI did not spend exactly 10 stamina");
        // Mastery raises the maximum stamina by one.
        require(player.getPersistentData().m_128451_("V6MUIStaminaMax") == 101,
                "MUI mastery did not raise maximum stamina");
        // Forcing stamina to 0 makes the next dodge a boundary case: the hit must pass through
        // uncanceled, and stamina must stay at 0 instead of going negative.
        player.getPersistentData().m_128405_("V6MUIStamina", 0);
        final LivingAttackEvent exhaustedHit = new LivingAttackEvent(player,
                level.m_269111_().m_269333_(attacker), 6.0F);
        TransformationSystem.dodge(exhaustedHit);
        require(!exhaustedHit.isCanceled(), "exhausted MUI incorrectly canceled the incoming hit");
        require(player.getPersistentData().m_128451_("V6MUIStamina") == 0,
                "exhausted MUI changed stamina below zero");
        // The full damage pipeline must be equally safe at zero stamina.
        player.m_6469_(level.m_269111_().m_269333_(attacker), 2.0F);
        // Unlike the synthetic events above, this hit went through the entity's own damage call.
        // Stamina is therefore rechecked after whatever handlers that path fires.
        require(player.getPersistentData().m_128451_("V6MUIStamina") == 0,
                "exhausted MUI real hit changed stamina below zero");

        // Verify Ultra Ego's hit count, its 10% boost and its death reset.
        player.getPersistentData().m_128405_("V6UltraEgoHits", 0);
        // Swapping the head item leaves MUI inactive for the Ultra Ego checks. The hit counter was
        // zeroed first, so the expected counts are absolute.
        player.m_8061_(EquipmentSlot.HEAD, new ItemStack(V6Items.ULTRA_EGO.get()));
        final LivingHurtEvent egoTaken = new LivingHurtEvent(player,
                level.m_269111_().m_269333_(attacker), 4.0F);
        TransformationSystem.hurt(egoTaken);
        require(player.getPersistentData().m_128451_("V6UltraEgoHits") == 1,
                "Ultra Ego did not record an incoming hit");
        // The roles reverse here: the zombie is hurt and the player is the source, so this tests
        // damage dealt under Ultra Ego. The expected value is 10.0 × 1.1 = 11.0, compared with a
        // 0.001 tolerance because of float rounding.
        final LivingHurtEvent egoGiven = new LivingHurtEvent(attacker,
                level.m_269111_().m_269075_(player), 10.0F);
        TransformationSystem.hurt(egoGiven);
        require(Math.abs(egoGiven.getAmount() - 11.0F) < 0.001F,
                "Ultra Ego did not apply its 10% first-hit boost");
        // A death event built on the player must clear the counter that the incoming hit raised to
        // 1.
        TransformationSystem.death(new net.minecraftforge.event.entity.living.LivingDeathEvent(player,
                level.m_269111_().m_269264_()));
        require(player.getPersistentData().m_128451_("V6UltraEgoHits") == 0,
                "Ultra Ego did not reset on death");

        // Hakai must run the complete 88-tick channel, protect the victim
        // meanwhile, and leave it removed.
        final Cow hakaiTarget = new Cow(EntityType.f_20557_, level);
        hakaiTarget.m_6034_(player.m_20185_() + 3.0, player.m_20186_(), player.m_20189_());
        require(level.m_7967_(hakaiTarget), "could not add Hakai target");
        // beginOnTarget must return true before the protection and tick checks below mean
        // anything.
        require(HakaiSystem.beginOnTarget(player, hakaiTarget), "Hakai refused a valid living target");
        final LivingAttackEvent protectedHakaiHit = new LivingAttackEvent(hakaiTarget,
                level.m_269111_().m_269333_(attacker), 2.0F);
        // While the erasure is running, HakaiSystem.attack is expected to cancel any attack on the
        // target.
        HakaiSystem.attack(protectedHakaiHit);
        require(protectedHakaiHit.isCanceled(), "Hakai target was not protected during erasure");
        // tick runs from 0 to 88 inclusive, which fires 89 tick events: one more than the 88-tick
        // channel, so the completing tick is covered.
        for (int tick = 0; tick <= 88; tick++)
            HakaiSystem.livingTick(new net.minecraftforge.event.entity.living.LivingEvent.LivingTickEvent(hakaiTarget));
        require(hakaiTarget.m_213877_(), "Hakai target survived the complete 88-tick erasure sequence");

        // The player wears no Biju armor, so this must be a negative case.
        require(!EntityRasengan.EC.isBijuPhase1Rasengan(player),
                "selective-port Rasengan unexpectedly detected unavailable Biju armor");

        // Each projectile is added, updated once and then removed. The check therefore shows only
        // that construction, spawning and one step do not throw.
        final var shuriken = new EntityRasenshuriken.EC(player, 1.8F);
        require(level.m_7967_(shuriken), "could not add Rasenshuriken smoke entity");
        shuriken.m_8119_();
        shuriken.m_146870_();

        final var tailBomb = new EntityTailedBeast.EntityTailBeastBall(player, 3.25F, 650.0F);
        require(level.m_7967_(tailBomb), "could not add Tailed Beast Bomb smoke entity");
        tailBomb.m_8119_();
        tailBomb.m_146870_();

        // Menma's clone must be registered to its caster.
        require(MenmaReleaseItem.spawnShadowClone(player), "could not spawn Menma Shadow Clone");
        // Exactly one live clone is expected. A leftover clone or a second registration would fail
        // this check.
        final var clones = EntityKageBunshin.getLiveClones(player);
        require(clones.size() == 1, "Menma Shadow Clone was not registered to its caster");
        clones.get(0).m_8119_();
        clones.get(0).m_146870_();
        // The KageBunshinEntityId tag is cleared once the clone has been removed, so no clone
        // reference stays on the player for later steps.
        player.getPersistentData().m_128473_("KageBunshinEntityId");

        // Variants 0 to 8 are each built and placed at x offset variant - 4.0, giving -4.0 to +4.0
        // in a row at z + 4.0. Each is then updated once and removed, and a failed add names the
        // variant.
        for (int variant = 0; variant < 9; variant++)
        {
            final var beast = new NineMaskedBeastEntity(level, player, variant);
            beast.m_6034_(player.m_20185_() + variant - 4.0, player.m_20186_(), player.m_20189_() + 4.0);
            require(level.m_7967_(beast), "could not add Nine Masked Beast variant " + variant);
            beast.m_8119_();
            beast.m_146870_();
        }

        // Exercise the four Shun Shun Rikka techniques and their damage rejection.
        final Cow orihimeTarget = new Cow(EntityType.f_20557_, level);
        orihimeTarget.m_6034_(player.m_20185_() + 3.0, player.m_20186_(), player.m_20189_());
        require(level.m_7967_(orihimeTarget), "could not add Shun Shun Rikka target");
        // Turning the player's eyes toward the cow gives the aimed technique at index 2 a target
        // to acquire.
        player.m_7618_(EntityAnchorArgument.Anchor.EYES, orihimeTarget.m_146892_());
        require(OrihimePowerSystem.use(player, 0), "Santen Kesshun failed");
        final LivingAttackEvent barrierAttack = new LivingAttackEvent(player,
                level.m_269111_().m_269333_(attacker), 4.0F);
        OrihimePowerSystem.onAttack(barrierAttack);
        require(barrierAttack.isCanceled(), "Santen Kesshun did not reject damage");
        // The value passed is the larger of 1 and the max reading minus 8. For a max of 20 that is
        // 12, and the heal check then needs the current reading to exceed 12.
        player.m_21153_(Math.max(1.0F, player.m_21233_() - 8.0F));
        require(OrihimePowerSystem.use(player, 1), "Soten Kisshun failed");
        require(player.m_21223_() > player.m_21233_() - 8.0F, "Soten Kisshun did not heal");
        require(OrihimePowerSystem.use(player, 2), "Koten Zanshun failed to acquire its target");
        require(OrihimePowerSystem.use(player, 3), "Shiten Koshun failed");
        // The attack is repeated after index 3, so damage rejection must hold with Shiten Koshun
        // active as well as with Santen Kesshun.
        final LivingAttackEvent counterAttack = new LivingAttackEvent(player,
                level.m_269111_().m_269333_(attacker), 4.0F);
        OrihimePowerSystem.onAttack(counterAttack);
        require(counterAttack.isCanceled(), "Shiten Koshun did not reject damage");
        orihimeTarget.m_146870_();

        // Exercise all eight Idle Transfiguration moves against a stocked item.
        final var transfigurationStack = new ItemStack(V6Items.IDLE_TRANSFIGURATION.get());
        // Twenty units of TransfiguredHumanStock are written into the stack's tag. Afterwards, any
        // stock value below 20 counts as consumption.
        transfigurationStack.m_41784_().m_128405_("TransfiguredHumanStock", 20);
        player.m_21008_(InteractionHand.MAIN_HAND, transfigurationStack);
        final Cow soulTarget = new Cow(EntityType.f_20557_, level);
        soulTarget.m_6034_(player.m_20185_() + 3.0, player.m_20186_(), player.m_20189_());
        require(level.m_7967_(soulTarget), "could not add Idle Transfiguration target");
        player.m_7618_(EntityAnchorArgument.Anchor.EYES, soulTarget.m_146892_());
        // Moves 0 to 7 all run with this stack in the main hand while the player faces the cow,
        // and each move must return true.
        for (int move = 0; move < 8; move++)
            require(IdleTransfigurationSystem.use(player, transfigurationStack, move),
                    "Idle Transfiguration move " + move + " failed");
        require(IdleTransfigurationSystem.stock(transfigurationStack) < 20,
                "stored-human moves did not consume stock");
        // Mobs tagged voidscythe:transfigured_summon inside a box grown by 64 around the player
        // are removed. The cow is removed only if that has not already happened.
        final var transfiguredSummons = level.m_6443_(Mob.class,
                player.m_20191_().m_82400_(64.0),
                entity -> entity.getPersistentData().m_128471_("voidscythe:transfigured_summon"));
        transfiguredSummons.forEach(net.minecraft.world.entity.Entity::m_146870_);
        if (!soulTarget.m_213877_())
            soulTarget.m_146870_();

        // Exercise the Limitless, Shrine and hybrid techniques, including
        // opening and closing each domain.
        final var hybrid = new ItemStack(V6Items.MALEVOLENT_LIMITLESS.get());
        player.m_21008_(InteractionHand.MAIN_HAND, hybrid);
        // Maximum and current chakra are both set to 50000 before the technique calls.
        player.getPersistentData().m_128405_("V6ChakraMaximum", 50000);
        player.getPersistentData().m_128405_("V6Chakra", 50000);
        // Limitless indices 0, 1, 2, 4 and 5 are single activations. Index 3 is called twice
        // further down, once to open and once to close.
        require(LegendaryTechniqueBridge.limitless(player, 0), "Limitless Red failed");
        require(LegendaryTechniqueBridge.limitless(player, 1), "Limitless Blue failed");
        require(LegendaryTechniqueBridge.limitless(player, 2), "Hollow Purple failed");
        require(LegendaryTechniqueBridge.limitless(player, 4), "Normal Blue failed");
        require(LegendaryTechniqueBridge.limitless(player, 5), "Blue Amplified Palm failed");
        require(LegendaryTechniqueBridge.shrine(player, 0), "Dismantle failed");
        // Dismantle runs before any target exists. This cow is then placed in the line of sight
        // for Cleave and hybrids 8 and 11.
        Cow techniqueTarget = new Cow(EntityType.f_20557_, level);
        techniqueTarget.m_21557_(true);
        techniqueTarget.m_6034_(player.m_20185_() + 3.0, player.m_20186_(), player.m_20189_());
        require(level.m_7967_(techniqueTarget), "could not add technique smoke target");
        player.m_7618_(EntityAnchorArgument.Anchor.EYES, techniqueTarget.m_146892_());
        require(LegendaryTechniqueBridge.shrine(player, 1), "Cleave failed");
        require(LegendaryTechniqueBridge.hybrid(player, 8), "Divine Flames failed");
        require(LegendaryTechniqueBridge.hybrid(player, 11), "Red Dismantle failed");
        techniqueTarget.m_146870_();
        // A fresh cow, set up the same way, serves as the target for hybrids 12 and 13.
        techniqueTarget = new Cow(EntityType.f_20557_, level);
        techniqueTarget.m_21557_(true);
        techniqueTarget.m_6034_(player.m_20185_() + 3.0, player.m_20186_(), player.m_20189_());
        require(level.m_7967_(techniqueTarget), "could not add Blue Cleave smoke target");
        player.m_7618_(EntityAnchorArgument.Anchor.EYES, techniqueTarget.m_146892_());
        require(LegendaryTechniqueBridge.hybrid(player, 12), "Blue Cleave failed");
        require(LegendaryTechniqueBridge.hybrid(player, 13), "Hollow Supernova failed");
        // Each domain index acts as a toggle: the first call must open it and the second must
        // close it, both returning true. Each domain is closed before the next one opens.
        require(LegendaryTechniqueBridge.limitless(player, 3), "Unlimited Void did not open");
        require(LegendaryTechniqueBridge.limitless(player, 3), "Unlimited Void did not close");
        require(LegendaryTechniqueBridge.shrine(player, 3), "Malevolent Shrine did not open");
        require(LegendaryTechniqueBridge.shrine(player, 3), "Malevolent Shrine did not close");
        require(LegendaryTechniqueBridge.hybrid(player, 14), "Malevolent Void did not open");
        require(LegendaryTechniqueBridge.hybrid(player, 14), "Malevolent Void did not close");
        techniqueTarget.m_146870_();

        // Exercise the Great Sage voice path, then clear the technique
        // entities it and the calls above left behind.
        final int discoveredForAnalysis = GreatSageSystem.handleVoice(player, "abilities");
        // handleVoice returns a count, and "abilities" must find at least one item. The Malevolent
        // Limitless stack is still in the main hand at this point.
        require(discoveredForAnalysis > 0, "Great Sage did not discover a carried LegendaryAbilityItem");
        require(GreatSageSystem.handleVoice(player, "use normal blue") > 0,
                "Great Sage did not activate an owned technique through its natural-language path");
        // The filter compares one string from each entity's type to "voidscythe" and requires
        // another to contain limitless, shrine or divine_flames. Only entities like that, inside a
        // box grown by 256 around the player, are removed.
        level.m_6443_(net.minecraft.world.entity.Entity.class, player.m_20191_().m_82400_(256.0),
                entity -> entity.m_6095_().m_204041_().m_205785_().m_135782_().m_135827_().equals("voidscythe") &&
                        (entity.m_6095_().m_204041_().m_205785_().m_135782_().m_135815_().contains("limitless") ||
                         entity.m_6095_().m_204041_().m_205785_().m_135782_().m_135815_().contains("shrine") ||
                         entity.m_6095_().m_204041_().m_205785_().m_135782_().m_135815_().contains("divine_flames")))
                .forEach(net.minecraft.world.entity.Entity::m_146870_);

        // Ten Shadows: each shikigami must first be exorcised as a hostile
        // trial, then resummoned as an ally that fights and can be dismissed.
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(V6Items.TEN_SHADOWS.get()));
        // Holding Ten Shadows in the main hand must make chakra usable before any summon is
        // attempted.
        require(ChakraSystem.canUseChakra(player), "Ten Shadows did not activate chakra");
        // The exorcised record lives in the PlayerPersisted compound. Removing the key and writing
        // the compound back means each variant starts unexorcised, so every first summon must be a
        // hostile trial.
        final var persisted = player.getPersistentData().m_128469_("PlayerPersisted");
        persisted.m_128473_("voidscythe:ten_shadows_exorcised");
        player.getPersistentData().m_128365_("PlayerPersisted", persisted);
        for (final var variant : TenShadowsSummonEntity.Variant.values())
        {
            require(TenShadowsSystem.summon(player, variant), "Ten Shadows summon failed: " + variant);
            TenShadowsSummonEntity trial = TenShadowsSystem.owned(player).stream()
                    .filter(owned -> owned.variant() == variant).findFirst().orElseThrow();
            require(trial.isExorcismTrial(), "first Ten Shadows summon was not hostile: " + variant);
            // Running 0 through summonDuration inclusive gives summonDuration + 1 updates, one
            // past the animation length, after which isSummoning must be false.
            for (int tick = 0; tick <= trial.summonDuration(); tick++)
                trial.m_8119_();
            require(!trial.isSummoning(), "Ten Shadows summon animation did not complete: " + variant);
            // A lethal hit from the player performs the exorcism.
            trial.m_6469_(level.m_269111_().m_269075_(player), Float.MAX_VALUE);
            require(TenShadowsSystem.isExorcised(player, variant), "Ten Shadows exorcism was not saved: " + variant);

            // Dismissal happens only if something is still owned after the exorcism. The resummon
            // that follows must then produce a non-hostile shikigami.
            if (!TenShadowsSystem.owned(player).isEmpty())
                TenShadowsSystem.dismiss(player);
            require(TenShadowsSystem.summon(player, variant), "mastered Ten Shadows resummon failed: " + variant);
            final Cow shikigamiTarget = new Cow(EntityType.f_20557_, level);
            shikigamiTarget.m_20331_(true);
            shikigamiTarget.m_6034_(player.m_20185_() + 5.0, player.m_20186_(), player.m_20189_());
            require(level.m_7967_(shikigamiTarget), "could not add target for " + variant);
            TenShadowsSummonEntity summon = TenShadowsSystem.owned(player).stream()
                    .filter(candidate -> candidate.variant() == variant).findFirst().orElseThrow();
            require(!summon.isExorcismTrial(), "mastered Ten Shadows summon remained hostile: " + variant);
            // The summon is handed the target directly. Mahoraga alone also takes a 5.0 hit from
            // the zombie; then 70 updates run before the target is removed, and dismiss must
            // return true.
            summon.m_6710_(shikigamiTarget);
            if (variant == TenShadowsSummonEntity.Variant.MAHORAGA)
                summon.m_6469_(level.m_269111_().m_269333_(attacker), 5.0F);
            for (int tick = 0; tick < 70; tick++)
                summon.m_8119_();
            shikigamiTarget.m_146870_();
            require(TenShadowsSystem.dismiss(player), "Ten Shadows dismiss failed: " + variant);
        }

        // Equipping the Hollow mask must grant the four Hollow manifests.
        player.getPersistentData().m_128405_("voidscythe:hollow_mask", 5);
        // Mask value 5 is written before the first toggle. Calling toggle with false equips the
        // mask, and a second call with false must dismiss it.
        HollowficationSystem.toggle(player, false);
        require(HollowficationSystem.isActive(player), "Hollow mask did not equip");
        final Item[] hollowManifests = {
                ModItems.CERO_MANIFEST.get(), ModItems.GRAN_REY_CERO_MANIFEST.get(),
                ModItems.BALA_MANIFEST.get(), ModItems.SONIDO_MANIFEST.get()
        };
        // Each of the four items must be found in the inventory list as a stack owned by the
        // player's UUID. The failure message names the missing item.
        for (final var manifest : hollowManifests)
            require(player.m_150109_().f_35974_.stream().anyMatch(stack -> stack.m_150930_(manifest) &&
                            HollowficationSystem.isOwned(stack, player.m_20148_())),
                    "Hollowfication did not grant existing manifest: " + manifest);
        HollowficationSystem.toggle(player, false);
        require(!HollowficationSystem.isActive(player), "Hollow mask did not dismiss");

        // Mastered Vasto Lorde: each toggle either enters or exits the
        // controlled state, which keeps the player unmounted.
        player.getPersistentData().m_128379_("voidscythe:vasto_mastered", true);
        // With the mastered flag set, toggle with true must enter Vasto Lorde while the player has
        // no vehicle and the mask value stays 5. The second call must exit.
        HollowficationSystem.toggle(player, true);
        require(HollowficationSystem.isVastoActive(player), "controlled Vasto Lorde did not activate");
        require(player.m_20202_() == null && HollowficationSystem.getMask(player) == 5,
                "controlled Vasto Lorde did not stay attached to the player");
        HollowficationSystem.toggle(player, true);
        require(!HollowficationSystem.isVastoActive(player), "controlled Vasto Lorde did not dismiss");

        // Sin Devil Trigger must swap Yamato for Devil Sword Vergil and its
        // off-hand sheath, and revert both on deactivation.
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.YAMATO_SWORD.get()));
        // Emptying the off hand first means the sheath check sees only what activation put there.
        // The final empty check then shows that the sheath was taken back.
        player.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
        // The meter is set to 1000 before the toggle, which is the full-meter case the activation
        // check expects.
        player.getPersistentData().m_128350_("voidscythe:vergil_sdt_meter", 1000F);
        VergilSdtSystem.toggle(player);
        require(VergilSdtSystem.isActive(player), "Sin Devil Trigger did not activate at full meter");
        require(player.m_21205_().m_150930_(V6Items.DEVIL_SWORD_VERGIL.get()),
                "Yamato did not transform into Devil Sword Vergil");
        require(player.m_21206_().m_150930_(V6Items.DEVIL_SWORD_VERGIL_SHEATH.get()),
                "Devil Sword Vergil did not inject its off-hand sheath");
        VergilSdtSystem.toggle(player);
        require(!VergilSdtSystem.isActive(player), "Sin Devil Trigger did not deactivate");
        require(player.m_21205_().m_150930_(ModItems.YAMATO_SWORD.get()),
                "Devil Sword Vergil did not revert to Yamato");
        require(player.m_21206_().m_41619_(), "injected sheath remained after reversion");

        // Clearing the head slot and removing the zombie ends the run. A failed require anywhere
        // earlier skips this step.
        player.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
        attacker.m_146870_();
    }

    /**
     * Every expectation passes through here. The first false condition throws
     * IllegalStateException with its message, which ends the run.
     */
    private static void require(final boolean condition, final String message)
    {
        if (!condition)
            throw new IllegalStateException(message);
    }

    /**
     * The private constructor means the class is used only through its static members.
     */
    private PowerUseSmokeTest()
    {
    }
}
