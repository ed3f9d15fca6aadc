/*
 * Collects a server player's ninja progression, clan, jutsu, eye-slot, tailed-beast, equipment and
 * statistic values into one NinjaCardData. build reads each source from the live player and
 * derives a few summaries: per-jutsu best progress, rank and active-mode translation keys, and the
 * main-hand additive damage. It feeds the numeric values to NinjaCardStatCalculator and passes
 * both the raw values and the returned scores to the NinjaCardData constructor. The class has no
 * state, and its private constructor leaves it as static helpers only.
 */
package net.quavivel.ninjacard;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stat;
import net.minecraft.stats.Stats;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.quavivel.Chakra;
import net.quavivel.PlayerTracker;
import net.quavivel.SageModeState;
import net.quavivel.SenninkaState;
import net.quavivel.biju.NYDOBijuNames;
import net.quavivel.biju.bond.NYDOBijuFinalBond;
import net.quavivel.combat.progression.CombatModifiers;
import net.quavivel.combat.progression.NYCombatProgression;
import net.quavivel.entity.EntityBijuManager;
import net.quavivel.init.ModEffects;
import net.quavivel.item.DojutsuSlotInventory;
import net.quavivel.item.ItemBijuCloak;
import net.quavivel.item.ItemJutsu;
import net.quavivel.item.ItemSenjutsu;
import net.quavivel.item.JutsuPouchInventory;
import net.quavivel.mission.NinjaMissionManager;
import net.quavivel.progression.dna.DnaData;
import net.quavivel.progression.dna.DnaPotential;
import net.quavivel.progression.dna.DnaSampleProfile;
import net.quavivel.progression.nature.NatureOwnership;
import net.quavivel.system.clan.ClanData;
import net.quavivel.system.clan.ClanDefinition;
import net.quavivel.system.clan.ClanSavedData;
import net.quavivel.system.clan.MiniClan;

public final class NinjaCardStatsProvider {
    private NinjaCardStatsProvider() {}

    /**
     * Returns NinjaCardData.EMPTY for a null player. Otherwise every value is read at call time,
     * so the card reflects the player at the moment it is built. The style is read before the
     * modifier lookup because that lookup uses it, and the jutsu and nature results must exist
     * before the calculator runs.
     */
    public static NinjaCardData build(ServerPlayer player) {
        if (player == null) return NinjaCardData.EMPTY;
        boolean ninja = PlayerTracker.isNinja(player);
        boolean powers = PlayerTracker.hasUnlockedPowers(player);
        double xp = PlayerTracker.getBattleXp(player);
        double level = PlayerTracker.getNinjaLevel(player);
        Chakra.PathwayPlayer pathway = Chakra.pathway(player);
        double chakra = pathway.getAmount();
        double chakraMax = pathway.getMax();
        boolean sage = SageModeState.isActive(player);
        ItemSenjutsu.Type sageType = SageModeState.getActiveType(player);
        double senjutsu = SageModeState.getSenjutsuAmount(player);
        double senjutsuMax = SageModeState.getSenjutsuMax(player);
        ClanDefinition blood = ClanData.getClan(player);
        // When the clan definition resolves, its id is used. Otherwise the raw stored clan id is
        // still shown, while the name and bloodline stay empty.
        String clanId = blood != null ? blood.id() : safe(ClanData.getClanId(player));
        String clanName = blood != null ? safe(blood.nombre()) : "";
        // The translation key is only formed when there is a clan id. Otherwise it is empty rather
        // than a dangling "clan.quavivel." key.
        String clanNameKey = clanId.isBlank() ? "" : "clan.quavivel." + clanId;
        String kekkei = blood != null ? safe(blood.bloodlineId()) : "";
        String village = player.getPersistentData().m_128461_("quavivel:village");
        String title = player.getPersistentData().m_128461_("quavivel:title");
        // The mini-clan lookup needs the server handle from m_20194_. When that handle is null,
        // the subclan is blank instead of the lookup failing.
        MiniClan mini = player.m_20194_() == null ? null : ClanSavedData.get(player.m_20194_()).getMiniClanOf(player.m_20148_());
        String subclan = mini != null ? safe(mini.nombre) : "";
        NatureOwnership.Result natureScan = NatureOwnership.scan(player, blood);
        List<String> natures = natureScan.ownedIds();
        List<DnaSampleProfile> dnaSampleProfiles = DnaData.availableProfiles(player);
        List<String> dnas = dnaSampleProfiles.stream().map(DnaSampleProfile::dnaId).toList();
        // DnaPotential.getOrCreate is only reached for ninjas. A civilian's card carries a seed of
        // 0 and never calls it.
        long dnaPotentialSeed = ninja ? DnaPotential.getOrCreate(player) : 0L;
        String style = NYCombatProgression.selectedStyle(player);
        double combatXp = NYCombatProgression.getCombatXp(player);
        double combatLevel = NYCombatProgression.getCombatLevel(player);
        int combatPoints = NYCombatProgression.availableSkillPoints(player);
        int learnedTechniques = NYCombatProgression.unlockedSkillIds(player).size();
        JutsuStats jutsu = jutsuStats(player);
        ItemStack activeEye = DojutsuSlotInventory.getActiveDojutsu(player);
        ItemStack left = DojutsuSlotInventory.getLeftDojutsu(player);
        ItemStack right = DojutsuSlotInventory.getRightDojutsu(player);
        // The player counts as having a dojutsu when any of the three eye slots holds a stack, not
        // only the active one.
        boolean dojutsu = !activeEye.m_41619_() || !left.m_41619_() || !right.m_41619_();
        int tails = EntityBijuManager.getTails(player);
        // A biju translation key is only formed for a positive tail count. Zero or negative tails
        // give an empty string.
        String biju = tails > 0 ? NYDOBijuNames.translationKey(tails) : "";
        int cloak = EntityBijuManager.cloakLevel(player);
        // A negative cloak XP total is shown as 0.
        int cloakXp = Math.max(0, EntityBijuManager.getTotalCloakXp(player));
        ItemStack weapon = player.m_21205_();
        String weaponId = weapon.m_41619_() ? "" : weapon.m_41778_();
        double weaponDamage = weaponAttackDamage(weapon);
        double attack = player.m_21133_(Attributes.f_22281_);
        double armor = player.m_21133_(Attributes.f_22284_);
        double toughness = player.m_21133_(Attributes.f_22285_);
        double speed = player.m_21133_(Attributes.f_22279_);
        MobEffectInstance strength = player.m_21124_(MobEffects.f_19600_);
        MobEffectInstance chakraStrength = player.m_21124_(ModEffects.CHAKRA_ENHANCED_STRENGTH.get());
        // Strength level is the higher amplifier of the two effects. When neither is present it is
        // -1 (see amplifier), which keeps "no effect" distinct from an amplifier of 0.
        int strengthLevel = maxAmplifier(strength, chakraStrength);
        int resistanceLevel = amplifier(player.m_21124_(MobEffects.f_19606_));
        int speedLevel = amplifier(player.m_21124_(MobEffects.f_19596_));
        // The use count is only looked up for a held stack. Otherwise it is 0 without touching the
        // statistics.
        int ownedWeaponUses = weapon.m_41619_() ? 0 : stat(player, Stats.f_12982_.m_12902_(weapon.m_41720_()));
        int damageDealt = stat(player, Stats.f_12988_.m_12902_(Stats.f_12928_));
        int damageTaken = stat(player, Stats.f_12988_.m_12902_(Stats.f_12931_));
        int mobsKilled = stat(player, Stats.f_12988_.m_12902_(Stats.f_12936_));
        int deaths = stat(player, Stats.f_12988_.m_12902_(Stats.f_12935_));
        int timePlayed = stat(player, Stats.f_12988_.m_12902_(Stats.f_144255_));
        // Distance is the plain sum of four counters, each read through stat and therefore already
        // clamped at 0.
        int distance = stat(player, Stats.f_12988_.m_12902_(Stats.f_12994_))
                + stat(player, Stats.f_12988_.m_12902_(Stats.f_12996_))
                + stat(player, Stats.f_12988_.m_12902_(Stats.f_12995_))
                + stat(player, Stats.f_12988_.m_12902_(Stats.f_13000_));

        // Both multipliers start at a neutral 1.0. Non-ninjas keep 1.0, and so does any lookup
        // that throws, because every Throwable is swallowed so a failing progression call cannot
        // stop the card from being built. If the damage multiplier is read and then the dash
        // lookup throws, damage keeps its new value and dash stays at 1.0.
        double modifierDamage = 1.0;
        double dashSpeed = 1.0;
        if (ninja) {
            try {
                CombatModifiers modifiers = NYCombatProgression.modifiers(player, style);
                modifierDamage = modifiers.damageMultiplier();
                dashSpeed = NYCombatProgression.movementDashSpeedMultiplier(player, style);
            } catch (Throwable ignored) {}
        }

        // The calculator receives the raw values gathered above. Max health from m_21233_ is
        // passed here and again to the card itself.
        NinjaCardStatCalculator.Scores scores = NinjaCardStatCalculator.calculate(new NinjaCardStatCalculator.Inputs(
                ninja, attack, weaponDamage, strengthLevel, combatLevel, modifierDamage, damageDealt,
                armor, toughness, player.m_21233_(), resistanceLevel, damageTaken, speed, speedLevel, dashSpeed,
                distance, chakra, chakraMax, senjutsu, senjutsuMax, level, combatXp, learnedTechniques,
                jutsu.learned(), jutsu.mastered(), jutsu.totalXp(), natures.size(), dojutsu));

        // Argument order must match the NinjaCardData constructor exactly. A null sage type is
        // sent as "none" here, while activeModeKey handles it separately.
        return new NinjaCardData(
                player.m_36316_().getName(), player.m_20148_(), ninja, powers, rankKey(ninja, level), xp, level, player.m_21223_(), player.m_21233_(),
                chakra, chakraMax, senjutsu, senjutsuMax, sage, sageType == null ? "none" : sageType.getSerializedName(), activeModeKey(player, sage, sageType, cloak),
                clanId, clanName, clanNameKey, subclan, village, title, kekkei, natures, dnas, dnaSampleProfiles, dnaPotentialSeed, NinjaMissionManager.views(player),
                style, combatXp, combatLevel, combatPoints, learnedTechniques,
                jutsu.learned(), jutsu.mastered(), jutsu.totalXp(), natures.size(),
                itemKey(activeEye), itemKey(left), itemKey(right),
                tails, biju, cloak, cloakXp,
                weaponId, attack, weaponDamage, armor, toughness, speed, strengthLevel, resistanceLevel, speedLevel,
                ownedWeaponUses, damageDealt, damageTaken, mobsKilled, deaths, timePlayed, distance,
                scores.attack(), scores.defense(), scores.speed(), scores.chakra(), scores.taijutsu(), scores.technique(), natureScan.progress());
    }

    /**
     * Walks every pouch stack reference and skips stacks whose item is not an ItemJutsu.Base.
     * Ownerless stacks count, but stacks owned by another player do not. The key combines the
     * item's registry id with the jutsu translation key, so the same jutsu on two different item
     * types is counted twice.
     */
    private static JutsuStats jutsuStats(Player player) {
        // One technique can exist in several of the player's pouches. The card counts
        // the technique once and keeps its best mastery, not every duplicate item instance.
        Map<String, int[]> bestByJutsu = new HashMap<>();
        for (JutsuPouchInventory.StackRef ref : JutsuPouchInventory.allRefs(player)) {
            ItemStack stack = ref.get();
            if (stack.m_41619_() || !(stack.m_41720_() instanceof ItemJutsu.Base base)) continue;
            UUID owner = base.getOwnerId(stack);
            if (owner != null && !owner.equals(player.m_20148_())) continue;
            String itemId = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).toString();
            for (ItemJutsu.JutsuEnum jutsu : base.getJutsuList()) {
                if (!base.isJutsuEnabled(stack, jutsu)) continue;
                // Negative XP and requirement values are clamped to 0 before comparing.
                int xp = Math.max(0, base.getJutsuXpExternal(stack, jutsu));
                int req = Math.max(0, base.getJutsuRequiredXpExternal(stack, jutsu));
                // The entry is created before the requirement check. A jutsu whose requirement is
                // 0 therefore still counts as learned, with a {0, 0} pair, but can never be
                // counted as mastered.
                int[] best = bestByJutsu.computeIfAbsent(itemId + "#" + jutsu.getTranslationKey(), ignored -> new int[2]);
                if (req <= 0) continue;
                if (isBetterPairedProgress(xp, req, best[0], best[1])) { best[0] = xp; best[1] = req; }
            }
        }
        int learned = 0; int mastered = 0; long total = 0;
        for (int[] best : bestByJutsu.values()) {
            // The long accumulator is capped at Integer.MAX_VALUE, so the final int cast cannot
            // wrap around.
            total = Math.min(Integer.MAX_VALUE, total + best[0]); learned++;
            if (best[1] > 0 && best[0] >= best[1]) mastered++;
        }
        return new JutsuStats(learned, mastered, (int) total);
    }

    /**
     * Decides whether the candidate xp/req pair should replace the stored best. An unset slot (req
     * 0) loses to anything, and mastered beats unmastered. Otherwise the higher ratio wins,
     * compared by long cross-multiplication with no division: candidate 30/100 against current
     * 20/50 gives 30*50=1500 against 20*100=2000, so 20/50 stays. Equal ratios prefer the smaller
     * requirement.
     */
    private static boolean isBetterPairedProgress(int candidateXp, int candidateReq, int currentXp, int currentReq) {
        if (currentReq <= 0) return true;
        boolean candidateMastered = candidateXp >= candidateReq;
        boolean currentMastered = currentXp >= currentReq;
        if (candidateMastered != currentMastered) return candidateMastered;
        long candidateScaled = (long) candidateXp * currentReq;
        long currentScaled = (long) currentXp * candidateReq;
        if (candidateScaled != currentScaled) return candidateScaled > currentScaled;
        return candidateReq < currentReq;
    }

    /**
     * Modes are checked in priority order: final bond, biju cloak (controlled or unstable), sage,
     * senninka, then none. An active sage mode with no type falls back to the toad key.
     */
    private static String activeModeKey(Player player, boolean sage, ItemSenjutsu.Type sageType, int cloak) {
        if (NYDOBijuFinalBond.isActive(player)) return "gui.quavivel.ninja_card.mode.biju_final_bond";
        if (cloak > 0) return ItemBijuCloak.isCloakControlled(player, cloak) ? "gui.quavivel.ninja_card.mode.biju_cloak_controlled" : "gui.quavivel.ninja_card.mode.biju_cloak_unstable";
        if (sage) return "gui.quavivel.ninja_card.mode.sage." + (sageType == null ? "toad" : sageType.getSerializedName());
        if (SenninkaState.isActive(player)) return "gui.quavivel.ninja_card.mode.senninka";
        return "gui.quavivel.ninja_card.mode.none";
    }

    /**
     * Upper bounds are exclusive. For example, level 44.9 maps to chunin, 45 maps to jonin, and
     * 100 or more maps to kage. A non-ninja is civilian whatever the level.
     */
    private static String rankKey(boolean ninja, double level) {
        if (!ninja) return "gui.quavivel.ninja_card.rank.civilian";
        if (level < 10) return "gui.quavivel.ninja_card.rank.academy";
        if (level < 25) return "gui.quavivel.ninja_card.rank.genin";
        if (level < 45) return "gui.quavivel.ninja_card.rank.chunin";
        if (level < 70) return "gui.quavivel.ninja_card.rank.jonin";
        if (level < 100) return "gui.quavivel.ninja_card.rank.anbu";
        return "gui.quavivel.ninja_card.rank.kage";
    }

    /**
     * Gives an empty key for a null stack or a stack reporting m_41619_, so the eye-slot fields
     * are never null.
     */
    private static String itemKey(ItemStack stack) { return stack == null || stack.m_41619_() ? "" : stack.m_41778_(); }


    /**
     * Sums only ADDITION-operation modifiers on the f_22281_ attribute for the main hand. Other
     * operations are ignored. A negative total is reported as 0, and a null stack or a stack
     * reporting m_41619_ gives 0.
     */
    private static double weaponAttackDamage(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return 0.0D;
        double total = 0.0D;
        var modifiers = stack.m_41638_(EquipmentSlot.MAINHAND);
        for (AttributeModifier modifier : modifiers.get(Attributes.f_22281_)) {
            if (modifier.m_22217_() == AttributeModifier.Operation.ADDITION) total += modifier.m_22218_();
        }
        return Math.max(0.0D, total);
    }

    /**
     * Reads one counter through m_8951_. Any throw gives 0, and negative values are clamped, so
     * the card never shows a negative statistic.
     */
    private static int stat(ServerPlayer player, Stat<?> stat) {
        try {
            return Math.max(0, player.m_8951_().m_13015_(stat));
        } catch (Throwable ignored) {
            return 0;
        }
    }

    private static int maxAmplifier(MobEffectInstance first, MobEffectInstance second) {
        return Math.max(amplifier(first), amplifier(second));
    }

    /**
     * Returns -1 for an absent effect and at least 0 for a present one.
     */
    private static int amplifier(MobEffectInstance effect) {
        return effect == null ? -1 : Math.max(0, effect.m_19564_());
    }

    /**
     * Turns null into an empty string so the card fields never hold null text.
     */
    private static String safe(String value) {
        return value == null ? "" : value;
    }

    /**
     * Holds the learned count, mastered count and capped total XP produced by jutsuStats.
     */
    private record JutsuStats(int learned, int mastered, int totalXp) {}
}
