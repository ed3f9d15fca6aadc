/*
 * Decides when a server player awakens a bloodline ability, and hands out the matching
 * advancement, affinity or eye item. tryDistribute is the periodic entry point. It clears a
 * leftover tag and acts only when the tick count is a multiple of 20. It then either grants the
 * clan bloodline outright or runs a 0.1% roll into a tiered weighted table. The public Mangekyo
 * methods are event hooks: they gate on Sharingan ownership and recorded emotional triggers, and
 * for clan deaths on a cooldown kept in persistent data. Grants go through shared helpers that
 * award advancement criteria, add affinities or place eye items in the dojutsu slot, then play a
 * sound.
 */
package net.quavivel.procedure;

import java.util.List;
import java.util.UUID;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.RegistryObject;
import net.quavivel.PlayerTracker;
import net.quavivel.entity.EntityBijuManager;
import net.quavivel.init.ModItems;
import net.quavivel.item.DojutsuSlotInventory;
import net.quavivel.item.ItemDojutsu;
import net.quavivel.item.ItemJutsu;
import net.quavivel.item.JutsuPouchInventory;
import net.quavivel.progression.nature.BaseNatureProgression;
import net.quavivel.progression.nature.NatureGrant;
import net.quavivel.progression.nature.NatureItems;
import net.quavivel.system.SharinganProgression;
import net.quavivel.system.clan.ClanBloodlineProgression;
import net.quavivel.system.clan.ClanData;
import net.quavivel.system.clan.ClanDefinition;

public final class ProcedureKGDistribution {

    /**
     * Namespace used to build every advancement ResourceLocation in grantAdvancement and
     * hasAdvancement.
     */
    private static final String MODID = "quavivel";

    /**
     * When true, JINCHURIKI_WEIGHT is added to the roll base. With it false the base is 155, which
     * the literal offsets in the elemental tiers are measured against.
     */
    private static final boolean ENABLE_JINCHURIKI_ROLL = false;

    /**
     * tryDistribute continues only when the player's tick count is a multiple of this, so
     * everything after that gate runs once per 20 ticks.
     */
    private static final int ADVANCED_ROLL_INTERVAL_TICKS = 20;
    /**
     * tryDistribute removes this key on every call, before the interval gate, so any stored value
     * is gone after the player's first call.
     */
    private static final String LEGACY_NEXT_ADVANCED_ROLL_TICK_TAG = "quavivel:NextAdvancedKGRollTick";

    /**
     * A float in [0,1) above this value aborts, so roughly one gated check in a thousand reaches
     * the weighted roll.
     */
    private static final float ADVANCED_ROLL_CHANCE = 0.001F;
    /**
     * The fifteen weights from here to SWIFT_RELEASE sum to 150. The elemental tiers subtract
     * literal running totals (40 to 140) that match only while each of these stays 10.
     */
    private static final double SHARINGAN_WEIGHT = 10;
    private static final double BYAKUGAN_WEIGHT = 10;
    private static final double SHIKOTSUMYAKU_WEIGHT = 10;
    private static final double SENNINKA_WEIGHT = 10;
    private static final double YOOTON_WEIGHT = 10;
    private static final double SHAKUTON_WEIGHT = 10;
    private static final double HYOTON_WEIGHT = 10;
    private static final double JITON_WEIGHT = 10;
    private static final double BAKUTON_WEIGHT = 10;
    private static final double RANTON_WEIGHT = 10;
    private static final double FUTTON_WEIGHT = 10;
    private static final double SHOTON_WEIGHT = 10;
    private static final double KOTON_WEIGHT = 10;
    private static final double MEITON_WEIGHT = 10;
    private static final double SWIFT_RELEASE_WEIGHT = 10;
    private static final double KEKKEI_TOTA_WEIGHT = 5;
    private static final double JINCHURIKI_WEIGHT = 5;
    /**
     * Any of these counts as a prior awakening in hasAnyAdvancedAwakening, unless
     * ClanBloodlineProgression recorded it as clan-granted.
     */
    private static final String[] AWAKENING_ADVANCEMENTS = {
            "byakuganopened",
            "sharinganopened",
            "shikotsumyaku_acquired",
            "senninka_acquired",
            "yooton_acquired",
            "shakuton_acquired",
            "hyoton_acquired",
            "jiton_acquired",
            "bakuton_acquired",
            "ranton_acquired",
            "futton_acquired",
            "shoton_acquired",
            "koton_acquired",
            "meiton_acquired",
            "swift_release_acquired",
            "kekkei_tota_awakened"
    };

    private ProcedureKGDistribution() {
    }

    /**
     * Call on the server for each player. Null players and client-side levels are ignored. The
     * clan check runs before the eligibility check, so a clan bloodline can awaken without any
     * base nature affinity.
     */
    public static void tryDistribute(ServerPlayer player) {
        if (player == null || player.m_9236_().m_5776_()) {
            return;
        }

        CompoundTag persistentData = player.getPersistentData();
        if (persistentData.m_128441_(LEGACY_NEXT_ADVANCED_ROLL_TICK_TAG)) {
            persistentData.m_128473_(LEGACY_NEXT_ADVANCED_ROLL_TICK_TAG);
        }

        if (player.f_19797_ % ADVANCED_ROLL_INTERVAL_TICKS != 0) {
            return;
        }

        // A clan with a bloodline awakens it once the player qualifies, bypassing the random roll.
        ClanDefinition clan = ClanData.getClan(player);
        // Needs the same ninja, powers and 300 battle XP gates as the random roll. Once record()
        // stores the advancement, or the player owns the bloodline item, this stays false on later
        // checks.
        boolean guaranteedClanKg = clan != null
                && clan.hasBloodline()
                && PlayerTracker.isNinja(player)
                && PlayerTracker.hasUnlockedPowers(player)
                && PlayerTracker.getBattleXp(player) >= 300.0D
                && !ClanBloodlineProgression.isRecordedAdvancement(player, clan.advancementId())
                && !hasOwnerMatchingItem(player, clan.bloodlineItem());
        if (guaranteedClanKg) {
            awakenClanBloodline(player, clan);
            return;
        }

        // Players who fail the clan conditions fall through to the random path, which has its own
        // stricter requirements.
        if (!isEligibleForAdvancedRoll(player)) {
            return;
        }

        if (player.m_217043_().m_188501_() > ADVANCED_ROLL_CHANCE) {
            return;
        }

        executeOriginalWeightedRoll(player);
    }

    /**
     * Adds two conditions to the clan gates: at least one base nature affinity, and no non-clan
     * awakening so far. tryAwakenJinchuriki reuses this.
     */
    private static boolean isEligibleForAdvancedRoll(ServerPlayer player) {
        if (player.m_9236_().m_5776_()) return false;
        if (!PlayerTracker.isNinja(player)) return false;
        if (!PlayerTracker.hasUnlockedPowers(player)) return false;
        if (PlayerTracker.getBattleXp(player) < 300.0D) return false;
        if (!hasAnyOwnedBaseNature(player)) return false;
        return !hasAnyAdvancedAwakening(player);
    }

    /**
     * Walks the tiers top to bottom, drawing a fresh random double per tier, and stops at the
     * first success. Example with the flag off: the first tier passes at 10/155 ≈ 0.065, the
     * second at 10/145 ≈ 0.069, then 10/135 ≈ 0.074 and 10/125 = 0.08. If every tier fails,
     * nothing is granted.
     */
    private static void executeOriginalWeightedRoll(ServerPlayer player) {
        double tot = SHARINGAN_WEIGHT + BYAKUGAN_WEIGHT + SHIKOTSUMYAKU_WEIGHT + SENNINKA_WEIGHT
                + YOOTON_WEIGHT + SHAKUTON_WEIGHT + HYOTON_WEIGHT + JITON_WEIGHT + BAKUTON_WEIGHT
                + RANTON_WEIGHT + FUTTON_WEIGHT + SHOTON_WEIGHT + KOTON_WEIGHT + MEITON_WEIGHT
                + SWIFT_RELEASE_WEIGHT;

        // 150 + 5 = 155 while the jinchuriki roll is disabled.
        double rngbase = tot + KEKKEI_TOTA_WEIGHT + (ENABLE_JINCHURIKI_ROLL ? JINCHURIKI_WEIGHT : 0);

        // Each tier rolls independently against its weight over the weight left after the earlier tiers.
        if (player.m_217043_().m_188500_() <= (SHARINGAN_WEIGHT / rngbase)) {
            awakenDojutsu(player, ModItems.BYAKUGAN_HELMET.get(), "byakuganopened");
        } else if (player.m_217043_().m_188500_() <= (BYAKUGAN_WEIGHT / (rngbase - SHARINGAN_WEIGHT))) {
            awakenDojutsu(player, ModItems.SHARINGAN_HELMET.get(), "sharinganopened");
        } else if (player.m_217043_().m_188500_() <= (SHIKOTSUMYAKU_WEIGHT / (rngbase - SHARINGAN_WEIGHT - BYAKUGAN_WEIGHT))) {
            awakenJutsu(player, ModItems.SHIKOTSUMYAKU.get(), "shikotsumyaku_acquired");
        } else if (player.m_217043_().m_188500_() <= (SENNINKA_WEIGHT / (rngbase - SHARINGAN_WEIGHT - BYAKUGAN_WEIGHT - SHIKOTSUMYAKU_WEIGHT))) {
            awakenJutsu(player, ModItems.SENNINKA.get(), "senninka_acquired");
        } else if (hasAnyOwned(player, ModItems.DOTON.get(), ModItems.KATON.get())
                && (player.m_217043_().m_188500_() <= ((YOOTON_WEIGHT / (rngbase - 40.0)) / 0.40))) {
            // From here each tier first needs one of its two parent affinities; with none, no
            // random number is drawn for it. This one passes at (10/115)/0.40 ≈ 0.217. The bases
            // then shrink by 10 per tier: Koton is ≈ 0.714, Meiton exactly 1.0, and Swift Release
            // ≈ 1.67. The last two therefore pass whenever their affinity check does.
            awakenElementalKg(player, "yooton_acquired", ModItems.YOOTON.get(), ModItems.KATON.get(), ModItems.DOTON.get());
        } else if (hasAnyOwned(player, ModItems.FUTON.get(), ModItems.KATON.get())
                && (player.m_217043_().m_188500_() <= ((SHAKUTON_WEIGHT / (rngbase - 50.0)) / 0.40))) {
            awakenElementalKg(player, "shakuton_acquired", ModItems.SHAKUTON.get(), ModItems.FUTON.get(), ModItems.KATON.get());
        } else if (hasAnyOwned(player, ModItems.FUTON.get(), ModItems.SUITON.get())
                && (player.m_217043_().m_188500_() <= ((HYOTON_WEIGHT / (rngbase - 60.0)) / 0.40))) {
            awakenElementalKg(player, "hyoton_acquired", ModItems.HYOTON.get(), ModItems.FUTON.get(), ModItems.SUITON.get());
        } else if (hasAnyOwned(player, ModItems.FUTON.get(), ModItems.DOTON.get())
                && (player.m_217043_().m_188500_() <= ((JITON_WEIGHT / (rngbase - 70.0)) / 0.40))) {
            awakenElementalKg(player, "jiton_acquired", ModItems.JITON.get(), ModItems.FUTON.get(), ModItems.DOTON.get());
        } else if (hasAnyOwned(player, ModItems.RAITON.get(), ModItems.DOTON.get())
                && (player.m_217043_().m_188500_() <= ((BAKUTON_WEIGHT / (rngbase - 80.0)) / 0.40))) {
            awakenElementalKg(player, "bakuton_acquired", ModItems.BAKUTON.get(), ModItems.RAITON.get(), ModItems.DOTON.get());
        } else if (hasAnyOwned(player, ModItems.RAITON.get(), ModItems.SUITON.get())
                && (player.m_217043_().m_188500_() <= ((RANTON_WEIGHT / (rngbase - 90.0)) / 0.40))) {
            awakenElementalKg(player, "ranton_acquired", ModItems.RANTON.get(), ModItems.RAITON.get(), ModItems.SUITON.get());
        } else if (hasAnyOwned(player, ModItems.SUITON.get(), ModItems.KATON.get())
                && (player.m_217043_().m_188500_() <= ((FUTTON_WEIGHT / (rngbase - 100.0)) / 0.40))) {
            awakenElementalKg(player, "futton_acquired", ModItems.FUTTON.get(), ModItems.SUITON.get(), ModItems.KATON.get());
        } else if (hasAnyOwned(player, ModItems.RAITON.get(), ModItems.FUTON.get())
                && (player.m_217043_().m_188500_() <= ((SHOTON_WEIGHT / (rngbase - 110.0)) / 0.40))) {
            awakenElementalKg(player, "shoton_acquired", ModItems.SHOTON.get(), ModItems.RAITON.get(), ModItems.FUTON.get());
        } else if (hasAnyOwned(player, ModItems.DOTON.get(), ModItems.KATON.get())
                && (player.m_217043_().m_188500_() <= ((KOTON_WEIGHT / (rngbase - 120.0)) / 0.40))) {
            awakenElementalKg(player, "koton_acquired", ModItems.KOTON.get(), ModItems.DOTON.get(), ModItems.KATON.get());
        } else if (hasAnyOwned(player, ModItems.SUITON.get(), ModItems.INTON.get())
                && (player.m_217043_().m_188500_() <= ((MEITON_WEIGHT / (rngbase - 130.0)) / 0.40))) {
            awakenElementalKg(player, "meiton_acquired", ModItems.MEITON.get(), ModItems.SUITON.get(), ModItems.INTON.get());
        } else if (hasAnyOwned(player, ModItems.FUTON.get(), ModItems.RAITON.get())
                && (player.m_217043_().m_188500_() <= ((SWIFT_RELEASE_WEIGHT / (rngbase - 140.0)) / 0.40))) {
            awakenElementalKg(player, "swift_release_acquired", ModItems.SWIFT_RELEASE.get(), ModItems.FUTON.get(), ModItems.RAITON.get());
        } else if (hasAtLeastAffinityParents(player, 2, ModItems.KATON.get(), ModItems.DOTON.get(), ModItems.FUTON.get())
                && (player.m_217043_().m_188500_() <= ((KEKKEI_TOTA_WEIGHT / (rngbase - tot)) / 0.60))) {
            // Threshold is (5/(155−150))/0.60 ≈ 1.67, so once this branch is reached it succeeds
            // whenever two of Katon, Doton and Futon are owned.
            awakenKekkeiTota(player);
        }
    }

    /**
     * Shared by the random roll and the Mangekyo hooks. It grants the advancement, gives the item
     * only if not already owned, and stores the current game time under mostRecentlyHadAnyDojutsu.
     */
    private static void awakenDojutsu(ServerPlayer player, Item item, String advancementId) {
        grantAdvancement(player, advancementId);
        giveDojutsuIfMissing(player, item);
        player.getPersistentData().m_128356_("mostRecentlyHadAnyDojutsu", player.m_9236_().m_46467_());
        playAwakeningToastSound(player);
    }

    /**
     * Dojutsu bloodlines get an owned item marked with the clan id; other bloodlines get the
     * affinity via NatureGrant. The record() call is what stops tryDistribute repeating this and
     * lets hasAnyAdvancedAwakening ignore the clan advancement.
     */
    private static void awakenClanBloodline(ServerPlayer player, ClanDefinition clan) {
        if (player == null || clan == null || !clan.hasBloodline()) {
            return;
        }

        grantAdvancement(player, clan.advancementId());
        if (clan.isDojutsuBloodline()) {
            giveDojutsuIfMissing(player, clan.bloodlineItem(), clan.id());
            player.getPersistentData().m_128356_("mostRecentlyHadAnyDojutsu", player.m_9236_().m_46467_());
        } else {
            NatureGrant.ensureAffinityFromClan(player, clan.bloodlineItem(), clan.id());
        }
        ClanBloodlineProgression.record(player, clan.id(), clan.advancementId());
        playAwakeningToastSound(player);
    }

    /**
     * Returns true only if the player owns a Sharingan, recordEmotionalTrigger returns true for a
     * named pet death, and canReceiveBaseMangekyo passes. The player then gets a random base
     * Mangekyo.
     */
    public static boolean tryAwakenMangekyoFromPetDeath(ServerPlayer player) {
        if (!hasOwnerMatchingItem(player, ModItems.SHARINGAN_HELMET.get()))
            return false;
        if (!SharinganProgression.recordEmotionalTrigger(player, SharinganProgression.EmotionalTrigger.NAMED_PET_DEATH))
            return false;
        if (!canReceiveBaseMangekyo(player))
            return false;
        awakenDojutsu(player, chooseBaseMangekyo(player), "mangekyosharinganopened");
        return true;
    }

    /**
     * Without a killer, the witness-is-killer check is skipped.
     */
    public static boolean tryAwakenMangekyoFromClanMemberDeath(ServerPlayer witness, ServerPlayer dead) {
        return tryAwakenMangekyoFromClanMemberDeath(witness, dead, null);
    }

    /**
     * Beyond the pet-death gates, this needs ninja status, at least 1500 battle XP, a witness
     * other than the dead player, and the two per-witness timers below.
     */
    public static boolean tryAwakenMangekyoFromClanMemberDeath(ServerPlayer witness, ServerPlayer dead, ServerPlayer killer) {
        if (witness == null || dead == null || witness == dead) {
            return false;
        }
        if (!hasOwnerMatchingItem(witness, ModItems.SHARINGAN_HELMET.get())) {
            return false;
        }
        if (!PlayerTracker.isNinja(witness) || PlayerTracker.getBattleXp(witness) < 1500.0D) {
            return false;
        }
        // Compared by UUID, so a witness who killed the clan member is refused.
        if (killer != null && killer.m_20148_().equals(witness.m_20148_())) {
            return false;
        }
        if (!SharinganProgression.recordEmotionalTrigger(witness, SharinganProgression.EmotionalTrigger.UCHIHA_CLAN_DEATH)) {
            return false;
        }
        if (!canReceiveBaseMangekyo(witness)) {
            return false;
        }
        // Both timers use game time. getLong returns 0 for an absent key, so a first-time witness
        // always passes the cooldown.
        long now = witness.m_9236_().m_46467_();
        var data = witness.getPersistentData();
        long cooldownUntil = data.m_128454_("quavivel:mangekyo_clan_trauma_cooldown");
        if (cooldownUntil > now) {
            return false;
        }
        // Refuses the same dead player again within 144000 ticks (20·60·60·2) of the last clan
        // trauma, independently of the general cooldown.
        if (data.m_128403_("quavivel:mangekyo_last_clan_trauma_dead")
                && data.m_128342_("quavivel:mangekyo_last_clan_trauma_dead").equals(dead.m_20148_())
                && data.m_128454_("quavivel:mangekyo_last_clan_trauma_tick") + 20L * 60L * 60L * 2L > now) {
            return false;
        }
        // At game time 1000, for example, the cooldown ends at 145000. The dead player's UUID and
        // the tick are stored for the repeat check above.
        data.m_128356_("quavivel:mangekyo_clan_trauma_cooldown", now + 20L * 60L * 60L * 2L);
        data.m_128362_("quavivel:mangekyo_last_clan_trauma_dead", dead.m_20148_());
        data.m_128356_("quavivel:mangekyo_last_clan_trauma_tick", now);
        awakenDojutsu(witness, chooseBaseMangekyo(witness), "mangekyosharinganopened");
        witness.m_213846_(Component.m_237115_("chattext.quavivel.mangekyo.clan_trauma"));
        return true;
    }

    /**
     * Requires a held Sharingan, three tomoe per SharinganProgression, and no Mangekyo of any
     * kind.
     */
    private static boolean canReceiveBaseMangekyo(ServerPlayer player) {
        if (player == null)
            return false;
        if (!hasOwnerMatchingItem(player, ModItems.SHARINGAN_HELMET.get()))
            return false;
        return SharinganProgression.hasThreeTomoe(player) && !hasAnyMangekyo(player);
    }

    /**
     * Thirteen variants to pick from. The eternal helmets are not listed, so they are never
     * rolled, but hasAnyMangekyo still checks them.
     */
    private static final List<RegistryObject<Item>> BASE_MANGEKYO = List.of(
            ModItems.MANGEKYO_SHARINGAN_HELMET,
            ModItems.MANGEKYO_SHARINGAN_OBITO_HELMET,
            ModItems.MANGEKYO_NAKA,
            ModItems.MANGEKYO_NAORI,
            ModItems.MANGEKYO_RAI,
            ModItems.MANGEKYO_BARU,
            ModItems.MANGEKYO_ITACHI,
            ModItems.MANGEKYO_MADARA,
            ModItems.MANGEKYO_IZUNA,
            ModItems.MANGEKYO_SHISUI,
            ModItems.MANGEKYO_INDRA,
            ModItems.MANGEKYO_FUGAKU,
            ModItems.MANGEKYO_NANASHI);

    private static boolean hasAnyMangekyo(ServerPlayer player) {
        if (hasOwnerMatchingItem(player, ModItems.MANGEKYO_SHARINGAN_ETERNAL_HELMET.get())
                || hasOwnerMatchingItem(player, ModItems.MANGEKYO_MADARA_EMS.get())) {
            return true;
        }
        for (RegistryObject<Item> ro : BASE_MANGEKYO) {
            if (hasOwnerMatchingItem(player, ro.get()))
                return true;
        }
        return false;
    }

    /**
     * Uniform choice: nextInt(size) returns an index from 0 to 12.
     */
    private static Item chooseBaseMangekyo(ServerPlayer player) {
        return BASE_MANGEKYO.get(player.m_217043_().m_188503_(BASE_MANGEKYO.size())).get();
    }

    /**
     * Used for non-elemental bloodlines; the affinity goes through NatureGrant instead of an item
     * stack.
     */
    private static void awakenJutsu(ServerPlayer player, Item item, String advancementId) {
        grantAdvancement(player, advancementId);
        NatureGrant.ensureAffinity(player, item, true);
        playAwakeningToastSound(player);
    }

    /**
     * Grants the advancement, then fills in whichever parent natures are missing, then adds the
     * combined nature's affinity.
     */
    private static void awakenElementalKg(ServerPlayer player, String advancementId, Item kgItem, Item natureA, Item natureB) {
        grantAdvancement(player, advancementId);
        grantMissingParent(player, natureA);
        grantMissingParent(player, natureB);
        NatureGrant.ensureAffinity(player, kgItem, true);
        playAwakeningToastSound(player);
    }

    /**
     * Same order as awakenElementalKg, with three parents and Jinton as the result.
     */
    private static void awakenKekkeiTota(ServerPlayer player) {
        grantAdvancement(player, "kekkei_tota_awakened");
        grantMissingParent(player, ModItems.KATON.get());
        grantMissingParent(player, ModItems.DOTON.get());
        grantMissingParent(player, ModItems.FUTON.get());
        NatureGrant.ensureAffinity(player, ModItems.JINTON.get(), true);
        playAwakeningToastSound(player);
    }

    /**
     * Tries three routes in order: an existing affinity is kept; otherwise BaseNatureProgression
     * may grant it as a kekkei parent. Only a non-basic nature with a known id falls back to
     * NatureGrant, so a basic nature refused by grantKekkeiParent stays missing.
     */
    private static void grantMissingParent(ServerPlayer player, Item item) {
        if (BaseNatureProgression.hasAffinity(player, item))
            return;
        if (BaseNatureProgression.grantKekkeiParent(player, item))
            return;
        if (!BaseNatureProgression.isBasicNature(item) && NatureItems.idForItem(item) != null) {
            NatureGrant.ensureAffinity(player, item, true);
        }
    }

    /**
     * A null source player in playSound means nobody is excluded, so the awakened player hears it
     * as well.
     */
    private static void playAwakeningToastSound(ServerPlayer player) {
        player.m_284548_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12496_, SoundSource.NEUTRAL, 1.0F, 1.0F);
    }

    /**
     * Returns false when the id has no loaded advancement or it is already complete. Otherwise it
     * awards each remaining criterion, which completes it.
     */
    private static boolean grantAdvancement(ServerPlayer player, String id) {
        Advancement adv = player.f_8924_.m_129889_()
                .m_136041_(new ResourceLocation(MODID, id));
        if (adv == null) return false;

        AdvancementProgress progress = player.m_8960_().m_135996_(adv);
        if (progress.m_8193_()) return false;

        for (String criterion : progress.m_8219_()) {
            player.m_8960_().m_135988_(adv, criterion);
        }
        return true;
    }

    /**
     * False for unknown ids as well as unfinished advancements.
     */
    private static boolean hasAdvancement(ServerPlayer player, String id) {
        Advancement adv = player.f_8924_.m_129889_()
                .m_136041_(new ResourceLocation(MODID, id));
        return adv != null && player.m_8960_().m_135996_(adv).m_8193_();
    }

    private static void giveDojutsuIfMissing(ServerPlayer player, Item item) {
        giveDojutsuIfMissing(player, item, null);
    }

    /**
     * Skips players who already own the item. Dojutsu stacks get the player as owner and
     * optionally a clan mark, then go to the dojutsu slot, where an index of 0 or more means
     * success and triggers a client sync. If the item is not a dojutsu or the slot is full, the
     * stack goes to the main inventory, or is dropped at the player's feet when that is full too.
     */
    private static void giveDojutsuIfMissing(ServerPlayer player, Item item, String clanId) {
        if (hasOwnerMatchingItem(player, item)) {
            return;
        }

        ItemStack stack = new ItemStack(item);
        if (stack.m_41720_() instanceof ItemDojutsu.Base dojutsu) {
            dojutsu.setOwner(stack, player);
            if (clanId != null) {
                ClanBloodlineProgression.markItem(stack, clanId);
            }
            if (DojutsuSlotInventory.insert(player, stack, true) >= 0) {
                DojutsuSlotInventory.syncToClient(player);
                return;
            }
        }
        if (!player.m_36356_(stack)) {
            player.m_36176_(stack, false);
        }
    }

    private static boolean hasAnyOwnedBaseNature(ServerPlayer player) {
        return hasAnyOwned(player,
                ModItems.KATON.get(),
                ModItems.SUITON.get(),
                ModItems.RAITON.get(),
                ModItems.FUTON.get(),
                ModItems.DOTON.get());
    }

    /**
     * True on the first item with an affinity; false for an empty argument list.
     */
    private static boolean hasAnyOwned(ServerPlayer player, Item... items) {
        for (Item item : items) {
            if (BaseNatureProgression.hasAffinity(player, item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The count rises only when the affinity check passes. For example, with required 2 and the
     * player holding Katon and Futon, it returns true at Futon; with Katon alone it returns false.
     */
    private static boolean hasAtLeastAffinityParents(ServerPlayer player, int required, Item... items) {
        int found = 0;
        for (Item item : items) {
            if (BaseNatureProgression.hasAffinity(player, item) && ++found >= required) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clan-recorded advancements are ignored, so a clan bloodline never blocks the random roll.
     * Held awakening items and a positive jinchuriki tail count do block it.
     */
    private static boolean hasAnyAdvancedAwakening(ServerPlayer player) {
        for (String id : AWAKENING_ADVANCEMENTS) {
            if (hasAdvancement(player, id) && !ClanBloodlineProgression.isRecordedAdvancement(player, id)) {
                return true;
            }
        }
        return hasOriginalRouteItem(player, ModItems.BYAKUGAN_HELMET.get())
                || hasOriginalRouteItem(player, ModItems.SHARINGAN_HELMET.get())
                || hasOriginalRouteItem(player, ModItems.MANGEKYO_SHARINGAN_HELMET.get())
                || hasOriginalRouteItem(player, ModItems.MANGEKYO_SHARINGAN_ETERNAL_HELMET.get())
                || hasOriginalRouteItem(player, ModItems.MANGEKYO_SHARINGAN_OBITO_HELMET.get())
                || hasOriginalRouteItem(player, ModItems.SHIKOTSUMYAKU.get())
                || hasOriginalRouteItem(player, ModItems.SENNINKA.get())
                || hasOriginalRouteItem(player, ModItems.YOOTON.get())
                || hasOriginalRouteItem(player, ModItems.SHAKUTON.get())
                || hasOriginalRouteItem(player, ModItems.HYOTON.get())
                || hasOriginalRouteItem(player, ModItems.JITON.get())
                || hasOriginalRouteItem(player, ModItems.BAKUTON.get())
                || hasOriginalRouteItem(player, ModItems.RANTON.get())
                || hasOriginalRouteItem(player, ModItems.FUTTON.get())
                || hasOriginalRouteItem(player, ModItems.SHOTON.get())
                || hasOriginalRouteItem(player, ModItems.KOTON.get())
                || hasOriginalRouteItem(player, ModItems.MEITON.get())
                || hasOriginalRouteItem(player, ModItems.SWIFT_RELEASE.get())
                || hasOriginalRouteItem(player, ModItems.JINTON.get())
                || isJinchurikiPlaceholder(player);
    }

    /**
     * Pouch matches are counted unless they are empty, tagged as a DNA progression grant, or
     * clan-granted. A stack with no owner is claimed for this player and saved before returning
     * true, so this check can change stored items. A stack owned by someone else is skipped, and
     * non-jutsu items count without an owner check.
     */
    private static boolean hasOriginalRouteItem(ServerPlayer player, Item item) {
        for (JutsuPouchInventory.StackRef ref : JutsuPouchInventory.findAll(player, item)) {
            ItemStack stack = ref.get();
            if (stack.m_41619_()) {
                continue;
            }
            if (stack.m_41782_() && stack.m_41783_().m_128471_("quavivel:dna_progression_grant")) {
                continue;
            }
            if (ClanBloodlineProgression.isClanGrantedStack(stack)) {
                continue;
            }
            if (stack.m_41720_() instanceof ItemJutsu.Base base) {
                UUID owner = base.getOwnerId(stack);
                if (owner == null) {
                    base.setOwner(stack, player);
                    ref.set(stack);
                    ref.save();
                    return true;
                }
                if (owner.equals(player.m_20148_())) {
                    return true;
                }
            } else {
                return true;
            }
        }
        // Dojutsu slots are scanned in full, so the item match is done here. Ownerless stacks are
        // claimed the same way as in the pouch loop.
        for (DojutsuSlotInventory.StackRef ref : DojutsuSlotInventory.allRefs(player)) {
            ItemStack stack = ref.get();
            if (!stack.m_41619_() && stack.m_41720_() == item) {
                if (ClanBloodlineProgression.isClanGrantedStack(stack)) {
                    continue;
                }
                if (stack.m_41720_() instanceof ItemDojutsu.Base base) {
                    UUID owner = base.getOwnerId(stack);
                    if (owner == null) {
                        base.setOwner(stack, player);
                        ref.set(stack);
                        ref.save();
                        return true;
                    }
                    if (owner.equals(player.m_20148_())) {
                        return true;
                    }
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Ownership in either the jutsu pouch or the dojutsu slots is enough.
     */
    private static boolean hasOwnerMatchingItem(ServerPlayer player, Item item) {
        return JutsuPouchInventory.hasOwnerMatchingItem(player, item)
                || DojutsuSlotInventory.hasOwnerMatchingItem(player, item);
    }

    private static int availableBijus() {
        return 0;
    }

    /**
     * Exposes the compile-time flag; the random roll only includes the jinchuriki weight when it
     * is true.
     */
    public static boolean isJinchurikiRollEnabled() {
        return ENABLE_JINCHURIKI_ROLL;
    }

    public static boolean isNaturalRollCandidate(int tails) {
        return false;
    }

    /**
     * Skips the flag and the roll chance, but still goes through every eligibility and biju check
     * in tryAwakenJinchuriki with one tail.
     */
    public static boolean debugAwakenShukaku(ServerPlayer player) {
        return tryAwakenJinchuriki(player, 1);
    }

    private static boolean tryAwakenJinchuriki(ServerPlayer player) {
        return false;
    }

    /**
     * Fails when the player is not eligible for the advanced roll, already hosts or is linked to a
     * biju, or has any awakening. It also fails when tails is not positive, or the biju for that
     * count is missing, sealed or already has a vessel.
     */
    private static boolean tryAwakenJinchuriki(ServerPlayer player, int tails) {
        if (player == null || player.m_9236_().m_5776_()) {
            return false;
        }
        if (!isEligibleForAdvancedRoll(player)) {
            return false;
        }

        if (EntityBijuManager.getBijuManagerFrom(player) != null
                || EntityBijuManager.isJinchuriki(player)
                || isJinchurikiPlaceholder(player)
                || hasAnyAdvancedAwakening(player)) {
            return false;
        }

        if (tails <= 0) {
            return false;
        }

        EntityBijuManager<?> manager = EntityBijuManager.getManagerByTails(tails);
        if (manager == null || manager.isSealed() || manager.getVesselUuid() != null) {
            return false;
        }

        // findLoadedEntity may refresh the manager from a loaded entity, so the sealed and vessel
        // checks run again afterwards.
        MinecraftServer server = player.m_20194_();
        if (server != null) {
            manager.findLoadedEntity(server);
        }
        if (manager.isSealed() || manager.getVesselUuid() != null) {
            return false;
        }

        if (!EntityBijuManager.setVesselByTails(player, tails)) {
            return false;
        }

        playAwakeningToastSound(player);
        Component message = Component.m_237110_(
                "chattext.biju.playerisjinchuriki",
                player.m_7755_().getString(),
                EntityBijuManager.getNameOfJinchurikisBiju(player));
        // With a server the message is broadcast to every player; otherwise only this player sees
        // it.
        if (server != null) {
            server.m_6846_().m_240416_(message, false);
        } else {
            player.m_5661_(message, false);
        }
        return true;
    }

    private static boolean tryAwakenJinchurikiOldDisabled(ServerPlayer player) {
        return false;
    }

    /**
     * True only when the JinchurikiTails key exists and holds a positive int.
     */
    private static boolean isJinchurikiPlaceholder(ServerPlayer player) {
        return player.getPersistentData().m_128441_("JinchurikiTails")
                && player.getPersistentData().m_128451_("JinchurikiTails") > 0;
    }
}
