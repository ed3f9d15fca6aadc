/*
 * Keeps a player's taijutsu progression in the player's persistent NBT: combat XP, the level
 * derived from it, skill points, unlocked skills and the selected style. XP comes in from landed
 * hits (awardHit) and from striking blocks (awardBlockTraining, which has a cooldown, a repeat
 * decay and a per-window cap), and both paths end in addCombatXp. addCombatXp announces level-ups
 * and new points, refreshes combat stats through NYCombatManager and sends a sync packet. Skill
 * flags and the style feed modifiers, movementDashSpeedMultiplier and runtimeStats, which combine
 * combat level, ninja level and style tuning into clamped combat, stamina and dash values. Most
 * state changes are followed by syncToClient so the client copy matches the server tag.
 */
package net.quavivel.combat.progression;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.network.PacketDistributor;
import net.quavivel.PlayerTracker;
import net.quavivel.combat.action.CombatActionKind;
import net.quavivel.combat.action.CombatAuthoredActionTags;
import net.quavivel.combat.attack.CombatAttack;
import net.quavivel.combat.core.NYCombatManager;
import net.quavivel.combat.guard.GuardResult;
import net.quavivel.combat.network.NYCombatProgressionSyncMessage;
import net.quavivel.entity.EntityBijuManager;
import net.quavivel.init.ModItems;
import net.quavivel.init.ModSounds;
import net.quavivel.item.ItemTaijutsu;
import net.quavivel.network.QuavivelNetwork;
import net.quavivel.system.clan.ClanData;

public final class NYCombatProgression {
    /**
     * XP is stored as a double and every writer here clamps it to at most 1,000,000, so the level,
     * which is its square root, tops out at 1,000.
     */
    public static final String XP_KEY = "NYCombatXp";
    public static final String STYLE_KEY = "NYCombatStyle";
    /**
     * Each owned skill is a boolean flag stored under this prefix followed by the skill id; a
     * missing key reads as not owned.
     */
    public static final String SKILL_PREFIX = "NYCombatSkill.";
    /**
     * Extra points added on top of the level-derived ones; the setter never stores a value below
     * zero.
     */
    public static final String BONUS_POINTS_KEY = "NYCombatBonusSkillPoints";
    /**
     * The six block-training keys hold the last accepted tick for the 8-tick cooldown, the packed
     * position, repeat count and expiry tick for repeat decay, and the start tick and XP total of
     * the current cap window.
     */
    private static final String BLOCK_TRAIN_LAST_TICK = "NYCombatBlockTrainLastTick";
    private static final String BLOCK_TRAIN_LAST_POS = "NYCombatBlockTrainLastPos";
    private static final String BLOCK_TRAIN_REPEAT_COUNT = "NYCombatBlockTrainRepeatCount";
    private static final String BLOCK_TRAIN_REPEAT_EXPIRES = "NYCombatBlockTrainRepeatExpires";
    private static final String BLOCK_TRAIN_WINDOW_START = "NYCombatBlockTrainWindowStart";
    private static final String BLOCK_TRAIN_WINDOW_XP = "NYCombatBlockTrainWindowXp";
    /**
     * Each rolled unit is worth 0.18 XP before the style and repeat multipliers, so the 18-unit
     * maximum gives at most 3.24 XP per strike at multipliers of 1.
     */
    private static final double BLOCK_TRAINING_XP_SCALE = 0.18D;
    private static final int BLOCK_TRAINING_MAX_XP_UNITS = 18;
    /**
     * Block training grants at most 72 XP per 1,200-tick window, which is one minute at the normal
     * 20 ticks per second.
     */
    private static final double BLOCK_TRAINING_WINDOW_XP_CAP = 72.0D;
    private static final long BLOCK_TRAINING_WINDOW_TICKS = 1_200L;
    /**
     * A strike on the same block more than 80 ticks after the previous accepted strike resets the
     * repeat count.
     */
    private static final long BLOCK_TRAINING_REPEAT_RESET_TICKS = 80L;
    /**
     * Lower bound for 1 - 0.075 * repeats; from 8 repeats on (1 - 0.6 = 0.40) the multiplier stays
     * at 0.42.
     */
    private static final double BLOCK_TRAINING_REPEAT_FLOOR = 0.42D;
    /**
     * Combat level at which level-based scaling saturates; level 160 needs 25,600 XP.
     */
    private static final double MAX_COMBAT_LEVEL_FOR_SCALING = 160.0D;
    private static final double MAX_NINJA_LEVEL_FOR_SIDE_BOOST = 260.0D;
    /**
     * Maximum stamina starts here; the combat-level share added to it is capped at
     * MAX_STAMINA_FROM_TAIJUTSU.
     */
    private static final int BASE_STAMINA = 100;
    private static final int MAX_STAMINA_FROM_TAIJUTSU = 125;

    public static double getCombatXp(Player player) {
        // A null player or a missing key gives 0, and a negative stored value is read as 0.
        return player == null ? 0.0D : Math.max(0.0D, player.getPersistentData().m_128459_(XP_KEY));
    }

    public static double getCombatLevel(Player player) {
        // Level is the square root of XP, for example 400 XP is level 20 and 1,600 XP is level 40;
        // callers cast to int when they need a whole level.
        return Math.sqrt(getCombatXp(player));
    }

    public static void addCombatXp(ServerPlayer player, double amount) {
        // Ignores zero and negative amounts, so this method can only raise XP; setCombatXp is the
        // way to lower it.
        if (player == null || amount <= 0.0D) return;
        CompoundTag tag = player.getPersistentData();
        // Level and earned points are taken before the write so the checks below can spot a
        // crossed threshold.
        double beforeLevel = getCombatLevel(player);
        var beforeEarnedPoints = earnedSkillPoints(player);
        tag.m_128347_(XP_KEY, Math.min(1_000_000.0D, getCombatXp(player) + amount));
        int reachedLevel = (int) getCombatLevel(player);
        // Compares whole levels: going from 399 XP (level 19.97) to 401 XP (level 20.02) announces
        // level 20; a gain crossing several levels announces only the final one.
        if (reachedLevel > (int) beforeLevel) {
            player.m_5661_(Component.m_237110_("chattext.quavivel.nycombat.taijutsu_level", reachedLevel), true);
            // Pitch rises 0.003 per level from 0.92 and reaches its 1.30 cap at level 127; the
            // second sound plays 0.28 higher, capped at 1.55.
            float levelPitch = (float) Math.min(1.30D, 0.92D + reachedLevel * 0.003D);
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12275_, SoundSource.PLAYERS, 0.72F, levelPitch);
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11871_, SoundSource.PLAYERS, 0.34F, Math.min(1.55F, levelPitch + 0.28F));
        }
        // A point is earned every four levels, so it is detected by comparing earned totals; the
        // message shows the unspent balance, not the earned total.
        if (earnedSkillPoints(player) > beforeEarnedPoints) {
            player.m_5661_(Component.m_237110_("chattext.quavivel.nycombat.skill_point_gained", availableSkillPoints(player)), true);
        }
        // Stats are invalidated first so the refresh recomputes from the new XP; syncState runs
        // only when refreshProgressionStats returns true, while the progression packet is always
        // sent.
        NYCombatManager.invalidateProgressionStats(player);
        if (NYCombatManager.refreshProgressionStats(player)) {
            NYCombatManager.syncState(player);
        }
        syncToClient(player);
    }

    /**
     * Unlike addCombatXp this can lower XP and sends no level or point messages; the value is
     * clamped to 0 through 1,000,000.
     */
    public static void setCombatXp(ServerPlayer player, double amount) {
        if (player == null) return;
        player.getPersistentData().m_128347_(XP_KEY, Math.max(0.0D, Math.min(1_000_000.0D, amount)));
        NYCombatManager.invalidateProgressionStats(player);
        if (NYCombatManager.refreshProgressionStats(player)) {
            NYCombatManager.syncState(player);
        }
        syncToClient(player);
    }

    /**
     * Removes every progression key, including block-training state and the flag of each
     * TaijutsuSkill value, so the player starts again from zero XP, the default style and no
     * skills.
     */
    public static void clearForNewNinjaLife(ServerPlayer player) {
        if (player == null) return;
        CompoundTag tag = player.getPersistentData();
        tag.m_128473_(XP_KEY);
        tag.m_128473_(STYLE_KEY);
        tag.m_128473_(BONUS_POINTS_KEY);
        tag.m_128473_(BLOCK_TRAIN_LAST_TICK);
        tag.m_128473_(BLOCK_TRAIN_LAST_POS);
        tag.m_128473_(BLOCK_TRAIN_REPEAT_COUNT);
        tag.m_128473_(BLOCK_TRAIN_REPEAT_EXPIRES);
        tag.m_128473_(BLOCK_TRAIN_WINDOW_START);
        tag.m_128473_(BLOCK_TRAIN_WINDOW_XP);
        for (TaijutsuSkill skill : TaijutsuSkill.values()) {
            tag.m_128473_(SKILL_PREFIX + skill.id());
        }
        NYCombatManager.invalidateStyleCache(player);
        syncToClient(player);
    }

    /**
     * Falls back to basic_taijutsu when the stored id is missing, unknown or fails canUseStyle;
     * eligibility is checked on each call, so losing it reverts the style without rewriting the
     * tag.
     */
    public static String selectedStyle(Player player) {
        if (player == null) return "basic_taijutsu";
        String selected = player.getPersistentData().m_128461_(STYLE_KEY);
        return TaijutsuStyleTree.exists(selected) && canUseStyle(player, selected) ? selected : "basic_taijutsu";
    }

    public static boolean selectStyle(ServerPlayer player, String styleId) {
        // canUseStyle also rejects unknown and future styles, so the TaijutsuStyleTree.get call
        // below finds a definition.
        if (player == null || !canUseStyle(player, styleId)) return false;
        player.getPersistentData().m_128359_(STYLE_KEY, styleId);
        NYCombatManager.invalidateStyleCache(player);
        player.m_5661_(Component.m_237110_("chattext.quavivel.nycombat.style_selected", TaijutsuStyleTree.get(styleId).title()), true);
        syncToClient(player);
        NYCombatManager.syncVisualState(player);
        return true;
    }

    /**
     * Uchiha and Hyuga are decided only by clan and HyugaEligibility and skip the later checks;
     * other styles need an exact tail-count match when one is required, then either default
     * unlocking or the unlock skill.
     */
    public static boolean canUseStyle(Player player, String styleId) {
        TaijutsuStyleDefinition style = TaijutsuStyleTree.get(styleId);
        if (style == null || style.future()) return false;
        if ("uchiha".equals(style.id())) {
            return "uchiha".equals(ClanData.getClanId(player));
        }
        if ("hyuga".equals(style.id())) {
            return HyugaEligibility.isEligible(player);
        }
        if (style.requiredJinchurikiTails() > 0
                && EntityBijuManager.getTails(player) != style.requiredJinchurikiTails()) {
            return false;
        }
        return style.unlockedByDefault() || hasSkill(player, style.unlockSkill());
    }

    /**
     * Checks run in order: unknown or already-owned skills fail silently, then level,
     * prerequisite, style and points each fail with a chat message.
     */
    public static boolean unlockSkill(ServerPlayer player, String skillId) {
        TaijutsuSkill skill = TaijutsuSkill.byId(skillId);
        if (player == null || skill == null || hasSkill(player, skill.id())) return false;
        // Compares the truncated level, so level 11.9 does not meet a requirement of 12.
        if ((int) getCombatLevel(player) < skill.requiredLevel()) {
            player.m_5661_(Component.m_237110_("chattext.quavivel.nycombat.skill_level_required", skill.requiredLevel()), true);
            return false;
        }
        if (!skill.prerequisite().isBlank() && !hasSkill(player, skill.prerequisite())) {
            player.m_5661_(Component.m_237115_("chattext.quavivel.nycombat.skill_prerequisite"), true);
            return false;
        }
        if (!"basic_taijutsu".equals(skill.styleId()) && !canUseStyle(player, skill.styleId())) {
            player.m_5661_(Component.m_237115_("chattext.quavivel.nycombat.style_locked"), true);
            return false;
        }
        // There is no deduction step: setting the flag below raises spentSkillPoints by the
        // skill's cost, which lowers the available balance.
        if (availableSkillPoints(player) < skill.cost()) {
            player.m_5661_(Component.m_237115_("chattext.quavivel.nycombat.skill_points_missing"), true);
            return false;
        }
        player.getPersistentData().m_128379_(SKILL_PREFIX + skill.id(), true);
        if (skill == TaijutsuSkill.HYUGA_STYLE) {
            giveHyugaTaijutsuItem(player);
        }
        player.m_5661_(Component.m_237110_("chattext.quavivel.nycombat.skill_unlocked", skill.title()), true);
        // A skill that unlocks a non-future style also selects that style, replacing the current
        // choice.
        TaijutsuStyleDefinition unlockedStyle = TaijutsuStyleTree.byUnlockSkill(skill.id());
        if (unlockedStyle != null && !unlockedStyle.future()) {
            player.getPersistentData().m_128359_(STYLE_KEY, unlockedStyle.id());
            player.m_5661_(Component.m_237110_("chattext.quavivel.nycombat.style_selected", unlockedStyle.title()), true);
        }
        NYCombatManager.invalidateStyleCache(player);
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), ModSounds.SKILL_PURCHASE.get(), SoundSource.PLAYERS, 0.82F, 1.0F);
        syncToClient(player);
        NYCombatManager.syncVisualState(player);
        return true;
    }

    public static boolean hasSkill(Player player, String skillId) {
        // Null or blank ids are never owned; a missing flag reads as false.
        return player != null && skillId != null && !skillId.isBlank()
                && player.getPersistentData().m_128471_(SKILL_PREFIX + skillId);
    }

    public static int earnedSkillPoints(Player player) {
        // For example 900 XP is level 30, floor(30 / 4) = 7 points, plus 2 bonus points gives 9.
        return Math.max(0, (int) Math.floor(getCombatLevel(player) / 4.0D) + getBonusSkillPoints(player));
    }

    /**
     * Spent points are rebuilt from the skill flags on each call rather than stored, so skills
     * added by debugUnlockSkill also count against the balance.
     */
    public static int spentSkillPoints(Player player) {
        int spent = 0;
        for (TaijutsuSkill skill : TaijutsuSkill.values()) {
            if (hasSkill(player, skill.id())) spent += skill.cost();
        }
        return spent;
    }

    public static int availableSkillPoints(Player player) {
        // Floored at zero because spent can exceed earned, for example after setCombatXp lowers
        // the level; owned skills stay owned in that case.
        return Math.max(0, earnedSkillPoints(player) - spentSkillPoints(player));
    }

    public static int getBonusSkillPoints(Player player) {
        return player == null ? 0 : Math.max(0, player.getPersistentData().m_128451_(BONUS_POINTS_KEY));
    }

    public static void addBonusSkillPoints(ServerPlayer player, int amount) {
        // Negative amounts are allowed and remove points; the setter clamps the result to zero.
        if (player == null || amount == 0) return;
        setBonusSkillPoints(player, getBonusSkillPoints(player) + amount);
    }

    public static void setBonusSkillPoints(ServerPlayer player, int amount) {
        if (player == null) return;
        player.getPersistentData().m_128405_(BONUS_POINTS_KEY, Math.max(0, amount));
        syncToClient(player);
    }

    /**
     * Sets the flag with no level, prerequisite, style or point checks and no chat message or
     * item, but still selects a style that the skill unlocks.
     */
    public static boolean debugUnlockSkill(ServerPlayer player, String skillId) {
        TaijutsuSkill skill = TaijutsuSkill.byId(skillId);
        if (player == null || skill == null) return false;
        player.getPersistentData().m_128379_(SKILL_PREFIX + skill.id(), true);
        TaijutsuStyleDefinition unlockedStyle = TaijutsuStyleTree.byUnlockSkill(skill.id());
        if (unlockedStyle != null && !unlockedStyle.future()) {
            player.getPersistentData().m_128359_(STYLE_KEY, unlockedStyle.id());
        }
        NYCombatManager.invalidateStyleCache(player);
        syncToClient(player);
        NYCombatManager.syncVisualState(player);
        return true;
    }

    public static List<String> unlockedSkillIds(Player player) {
        List<String> ids = new ArrayList<>();
        // Ids come out in TaijutsuSkill declaration order.
        for (TaijutsuSkill skill : TaijutsuSkill.values()) {
            if (hasSkill(player, skill.id())) ids.add(skill.id());
        }
        return ids;
    }

    public static List<String> availableStyleIds(Player player) {
        List<String> ids = new ArrayList<>();
        // Order follows TaijutsuStyleTree.all(), skipping null entries.
        for (TaijutsuStyleDefinition style : TaijutsuStyleTree.all()) {
            if (style != null && canUseStyle(player, style.id())) ids.add(style.id());
        }
        return ids;
    }

    /**
     * Copies only XP, style, bonus points and owned skill flags, and only keys present on the
     * source; block-training state is not copied, and flags are only set to true, never cleared on
     * the replacement. No sync packet is sent here.
     */
    public static void copyToClone(Player original, Player replacement) {
        if (original == null || replacement == null) return;
        CompoundTag source = original.getPersistentData();
        CompoundTag target = replacement.getPersistentData();
        if (source.m_128441_(XP_KEY)) target.m_128347_(XP_KEY, Math.max(0.0D, source.m_128459_(XP_KEY)));
        if (source.m_128441_(STYLE_KEY)) target.m_128359_(STYLE_KEY, source.m_128461_(STYLE_KEY));
        if (source.m_128441_(BONUS_POINTS_KEY)) target.m_128405_(BONUS_POINTS_KEY, Math.max(0, source.m_128451_(BONUS_POINTS_KEY)));
        for (TaijutsuSkill skill : TaijutsuSkill.values()) {
            String key = SKILL_PREFIX + skill.id();
            if (source.m_128471_(key)) target.m_128379_(key, true);
        }
    }

    public static boolean awardBlockTraining(ServerPlayer player, BlockState state) {
        // Without an explicit position the player's own block position is used; a null player
        // passes the origin constant and is rejected by the overload.
        return awardBlockTraining(player, state, player == null ? BlockPos.f_121853_ : player.m_20183_());
    }

    public static boolean awardBlockTraining(ServerPlayer player, BlockState state, BlockPos pos) {
        // Returns false for a null player, a null state or an air state.
        if (player == null || state == null || state.m_60795_()) return false;
        long now = player.m_9236_().m_46467_();
        CompoundTag tag = player.getPersistentData();
        long last = tag.m_128454_(BLOCK_TRAIN_LAST_TICK);
        // At most one accepted strike per 8 ticks; the tick is recorded before classification, so
        // penalised strikes also restart the cooldown.
        if (now - last < 8L) return false;
        tag.m_128356_(BLOCK_TRAIN_LAST_TICK, now);
        BlockPos safePos = pos == null ? player.m_20183_() : pos;
        BlockTrainingReward reward = classifyBlockTraining(player, state, safePos);
        // The penalty path deals damage and plays effects but leaves XP, the repeat counter and
        // the window untouched, and still reports the strike as handled.
        if (reward.penaltyDamage() > 0.0F) {
            player.m_6469_(player.m_269291_().m_269264_(), reward.penaltyDamage());
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11668_, SoundSource.PLAYERS, 0.42F, 1.45F);
            spawnBlockTrainingParticles(player, state, safePos, true);
            return true;
        }
        if (reward.xpUnits() <= 0) return false;
        // Computed before the window cap, so strikes made after the window is used up still
        // advance the repeat count.
        double repeatedBlockMultiplier = repeatedBlockMultiplier(tag, safePos, now);
        // For example 10 units * 0.18 * a style multiplier of 1.0 * 1.0 gives 1.8 XP; on the third
        // repeat (0.775) it is 1.395 XP.
        double requestedXp = reward.xpUnits()
                * BLOCK_TRAINING_XP_SCALE
                * CombatStyleTuningRegistry.get(selectedStyle(player)).xpGainMultiplier()
                * repeatedBlockMultiplier;
        double grantedXp = takeTrainingWindowXp(tag, now, requestedXp);
        if (grantedXp > 0.0D) {
            addCombatXp(player, grantedXp);
        }
        // A strike that got no XP because the window is used up still counts as handled, but plays
        // quieter at a fixed 0.72 pitch.
        player.m_9236_().m_6263_(null, safePos.m_123341_() + 0.5D, safePos.m_123342_() + 0.65D, safePos.m_123343_() + 0.5D, SoundEvents.f_12318_, SoundSource.PLAYERS, grantedXp > 0.0D ? 0.30F : 0.16F, grantedXp > 0.0D ? reward.pitch() : 0.72F);
        spawnBlockTrainingParticles(player, state, safePos, false);
        return true;
    }

    /**
     * The first matching profile wins, so a block carrying several listed tags takes the earliest
     * one: wood, then three tag groups, then hardness of at least 6 or the state's m_60834_ check,
     * then the fallback.
     */
    private static BlockTrainingReward classifyBlockTraining(ServerPlayer player, BlockState state, BlockPos pos) {
        double level = getCombatLevel(player);
        float hardness = state.m_60800_(player.m_9236_(), pos);
        // Unbreakable blocks always hurt
        if (hardness < 0.0F) {
            // A base of 6.2 with the random factor becomes about 5.46 to 6.94 damage.
            return new BlockTrainingReward(0, randomPenalty(player, 6.2F), 0.62F);
        }
        BlockTrainingProfile profile;
        if (isWoodTrainingBlock(state)) {
            // Profiles with a recommended level of 0 can never penalise; wood rolls 3 to 6 units.
            profile = new BlockTrainingProfile(0, 3, 6, 0.0F, 1.20F);
        } else if (state.m_204336_(BlockTags.f_144284_)) {
            profile = new BlockTrainingProfile(72, 14, 18, 6.0F, 0.80F);
        } else if (state.m_204336_(BlockTags.f_144285_)) {
            profile = new BlockTrainingProfile(36, 9, 14, 4.2F, 0.90F);
        } else if (state.m_204336_(BlockTags.f_144282_)
                || state.m_204336_(BlockTags.f_13061_)
                || state.m_204336_(BlockTags.f_144266_)
                || state.m_204336_(BlockTags.f_144267_)) {
            profile = new BlockTrainingProfile(12, 5, 9, 2.6F, 1.0F);
        } else if (hardness >= 6.0F || state.m_60834_()) {
            profile = new BlockTrainingProfile(24, 7, 12, 3.4F, 0.92F);
        } else {
            // Everything else rolls 1 to 3 units, or 1 to 4 when hardness is at least 1.
            int upperReward = hardness >= 1.0F ? 4 : 3;
            profile = new BlockTrainingProfile(0, 1, upperReward, 0.0F, 1.16F);
        }
        // Below the recommended level the player takes damage instead of gaining XP
        if (level < profile.recommendedLevel()) {
            // Example: recommended 36 at level 18 gives deficit 0.5 and 4.2 * (0.70 + 0.275) =
            // 4.095 before the random factor; at level 0 the 72 profile gives 6.0 * 1.25 = 7.5,
            // which randomPenalty caps at 7. A level exactly at the recommendation passes.
            double deficit = (profile.recommendedLevel() - level) / (double) profile.recommendedLevel();
            float penalty = profile.basePenalty() * (float) (0.70D + 0.55D * deficit);
            return new BlockTrainingReward(0, randomPenalty(player, penalty), profile.pitch());
        }
        int rewardRange = profile.maxXpUnits() - profile.minXpUnits() + 1;
        // The bound passed to the random call is exclusive, so a 9-to-14 profile has range 6 and
        // rolls 9 through 14 inclusive.
        int rolledUnits = profile.minXpUnits() + player.m_217043_().m_188503_(Math.max(1, rewardRange));
        // Adds 0.018 per point of hardness, up to 0.22; rolling 14 on hardness 3 gives 14 * 0.994
        // = 13.9, rounded to 14, and the result is kept within 1 to 18 units.
        double hardnessBonus = Math.min(0.22D, Math.max(0.0D, hardness) * 0.018D);
        int xpUnits = Math.min(BLOCK_TRAINING_MAX_XP_UNITS, Math.max(1, (int) Math.round(rolledUnits * (0.94D + hardnessBonus))));
        // Adds up to 0.05 either way to the profile pitch.
        float pitchJitter = (player.m_217043_().m_188501_() - 0.5F) * 0.10F;
        return new BlockTrainingReward(xpUnits, 0.0F, profile.pitch() + pitchJitter);
    }

    private static float randomPenalty(ServerPlayer player, float basePenalty) {
        // Scales the base by a factor from 0.88 to 1.12, then keeps the damage within 0.5 to 7.
        float jitter = 0.88F + player.m_217043_().m_188501_() * 0.24F;
        return Math.min(7.0F, Math.max(0.5F, basePenalty * jitter));
    }

    // Hitting the same block again within a short time gives less XP
    private static double repeatedBlockMultiplier(CompoundTag tag, BlockPos pos, long now) {
        // The count rises by one per accepted strike on the same packed position within 80 ticks
        // of the last, up to 12: 1 repeat gives 0.925, 4 give 0.70, and 8 or more hit the 0.42
        // floor. The expiry moves forward on every strike, so steady strikes never reset it, while
        // a different block resets the count to zero.
        long packedPos = pos.m_121878_();
        boolean sameBlock = tag.m_128441_(BLOCK_TRAIN_LAST_POS) && tag.m_128454_(BLOCK_TRAIN_LAST_POS) == packedPos
                && now <= tag.m_128454_(BLOCK_TRAIN_REPEAT_EXPIRES);
        int repeats = sameBlock ? Math.min(12, tag.m_128451_(BLOCK_TRAIN_REPEAT_COUNT) + 1) : 0;
        tag.m_128356_(BLOCK_TRAIN_LAST_POS, packedPos);
        tag.m_128405_(BLOCK_TRAIN_REPEAT_COUNT, repeats);
        tag.m_128356_(BLOCK_TRAIN_REPEAT_EXPIRES, now + BLOCK_TRAINING_REPEAT_RESET_TICKS);
        return Math.max(BLOCK_TRAINING_REPEAT_FLOOR, 1.0D - repeats * 0.075D);
    }

    // Caps the XP that block training can grant within one time window
    private static double takeTrainingWindowXp(CompoundTag tag, long now, double requestedXp) {
        long windowStart = tag.m_128454_(BLOCK_TRAIN_WINDOW_START);
        // Fixed, not sliding, window: it restarts when unset, when the clock reads earlier than
        // its start, or once 1,200 ticks have passed, and the XP total resets with it.
        if (windowStart <= 0L || now < windowStart || now - windowStart >= BLOCK_TRAINING_WINDOW_TICKS) {
            windowStart = now;
            tag.m_128356_(BLOCK_TRAIN_WINDOW_START, windowStart);
            tag.m_128347_(BLOCK_TRAIN_WINDOW_XP, 0.0D);
        }
        double earned = Math.max(0.0D, tag.m_128459_(BLOCK_TRAIN_WINDOW_XP));
        // Grants what is left under the cap: with 71 XP already earned a request of 1.8 yields
        // 1.0, and later requests in that window yield 0.
        double granted = Math.min(Math.max(0.0D, requestedXp), Math.max(0.0D, BLOCK_TRAINING_WINDOW_XP_CAP - earned));
        if (granted > 0.0D) {
            tag.m_128347_(BLOCK_TRAIN_WINDOW_XP, earned + granted);
        }
        return granted;
    }

    private static boolean isWoodTrainingBlock(BlockState state) {
        // A block counts as wood when it carries any one of these six tags; it then uses the
        // profile that never penalises.
        return state.m_204336_(BlockTags.f_13106_)
                || state.m_204336_(BlockTags.f_13090_)
                || state.m_204336_(BlockTags.f_13098_)
                || state.m_204336_(BlockTags.f_13055_)
                || state.m_204336_(BlockTags.f_13095_)
                || state.m_204336_(BlockTags.f_13102_);
    }

    private static void spawnBlockTrainingParticles(ServerPlayer player, BlockState state, BlockPos safePos, boolean punished) {
        // Runs only on a server level; penalised strikes spawn more particles and spread them
        // faster.
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, state), safePos.m_123341_() + 0.5D, safePos.m_123342_() + 0.65D, safePos.m_123343_() + 0.5D, punished ? 16 : 10, 0.22D, 0.20D, 0.22D, punished ? 0.04D : 0.025D);
        level.m_8767_(punished ? ParticleTypes.f_123762_ : ParticleTypes.f_123797_, safePos.m_123341_() + 0.5D, safePos.m_123342_() + 0.75D, safePos.m_123343_() + 0.5D, punished ? 8 : 3, 0.18D, 0.15D, 0.18D, punished ? 0.035D : 0.02D);
    }

    /**
     * xpUnits is zero whenever penaltyDamage is positive; classifyBlockTraining never sets both.
     */
    private record BlockTrainingReward(int xpUnits, float penaltyDamage, float pitch) {}

    /**
     * A level below recommendedLevel turns the strike into basePenalty damage; otherwise units are
     * rolled from minXpUnits to maxXpUnits.
     */
    private record BlockTrainingProfile(int recommendedLevel, int minXpUnits, int maxXpUnits, float basePenalty, float pitch) {}

    public static CombatModifiers modifiers(ServerPlayer player, String styleId) {
        CombatStyleTuning style = CombatStyleTuningRegistry.get(styleId);
        // Both levels are normalised to 0 through 1, so combat level 80 gives 0.5 and ninja level
        // 130 gives 0.5.
        double combat = Math.min(1.0D, getCombatLevel(player) / MAX_COMBAT_LEVEL_FOR_SCALING);
        double ninja = Math.min(1.0D, Math.max(0.0D, PlayerTracker.getNinjaLevel(player)) / MAX_NINJA_LEVEL_FOR_SIDE_BOOST);
        float skillDamage = 0.0F;
        float skillCooldown = 0.0F;
        float skillSpeed = 0.0F;
        double skillPrecision = 0.0D;
        for (TaijutsuSkill skill : TaijutsuSkill.values()) {
            // Only owned skills that apply to this style add bonuses; FOUNDATION and FOOTWORK
            // apply to every style.
            if (!hasSkill(player, skill.id()) || !skillAppliesToStyle(skill, styleId)) continue;
            skillDamage += skill.damageBonus();
            skillCooldown += skill.cooldownBonus();
            skillSpeed += skill.speedBonus();
            skillPrecision += skill.precisionBonus();
        }
        // With the default 0.10 scaling at those levels: 1 + 0.05 + 0.0125 = 1.0625 plus skill
        // bonuses, times the style's damage multiplier, then kept within 0.50 and the style cap.
        float damage = (float) (style.damageMultiplier() * (1.0D + damageLevelScaling(styleId) * combat + 0.025D * ninja + skillDamage));
        // Level and ninja level subtract from the cooldown factor while skill cooldownBonus values
        // are added as stored; the result stays within the style floor and 1.60.
        float cooldown = (float) (style.cooldownMultiplier() * (1.0D - cooldownLevelRelief(styleId) * combat - 0.035D * ninja + skillCooldown));
        float speed = (float) (style.actionSpeedMultiplier() * (1.0D + actionSpeedLevelScaling(styleId) * combat + 0.020D * ninja + skillSpeed));
        double precision = style.precisionMultiplier() * (1.0D + precisionLevelScaling(styleId) * combat + 0.025D * ninja + skillPrecision);
        // Tracking uses 45 percent of the summed precision skill bonus.
        double tracking = style.trackingMultiplier() * (1.0D + trackingLevelScaling(styleId) * combat + 0.025D * ninja + skillPrecision * 0.45D);
        return new CombatModifiers(
                clamp(damage, 0.50F, damageCap(styleId)),
                clamp(cooldown, cooldownFloor(styleId), 1.60F),
                clamp(speed, 0.86F, actionSpeedCap(styleId)),
                Math.max(0.65D, Math.min(precisionCap(styleId), precision)),
                Math.max(0.55D, Math.min(trackingCap(styleId), tracking)),
                clamp(style.repeatPressureMultiplier(), 0.45F, 1.65F),
                clamp(style.xpGainMultiplier(), 0.25F, 2.00F)
        );
    }

    public static double tenketsuPrecisionMultiplier(Player player) {
        // Uses the Hyuga precision slope and combat level only, with no style multiplier or
        // skills: level 160 or higher gives 1 + 0.24 = 1.24.
        double combat = Math.min(1.0D, getCombatLevel(player) / MAX_COMBAT_LEVEL_FOR_SCALING);
        return 1.0D + precisionLevelScaling("hyuga") * combat;
    }

    public static double movementDashSpeedMultiplier(Player player, String styleId) {
        CombatStyleTuning tuning = CombatStyleTuningRegistry.get(styleId);
        double combat = Math.min(1.0D, getCombatLevel(player) / MAX_COMBAT_LEVEL_FOR_SCALING);
        double ninja = player == null ? 0.0D : Math.min(1.0D, Math.max(0.0D, PlayerTracker.getNinjaLevel(player)) / MAX_NINJA_LEVEL_FOR_SIDE_BOOST);
        double skillSpeed = 0.0D;
        for (TaijutsuSkill skill : TaijutsuSkill.values()) {
            if (!hasSkill(player, skill.id()) || !skillAppliesToStyle(skill, styleId)) continue;
            // Skill speed bonuses count at 22 percent for dashing.
            skillSpeed += skill.speedBonus() * 0.22D;
        }
        double dash = tuning.dashSpeedMultiplier() * (1.0D + dashSpeedLevelScaling(styleId) * combat + 0.012D * ninja + skillSpeed);
        // Kept between 0.70 and the per-style dash cap.
        return clamp(dash, 0.70D, dashSpeedCap(styleId));
    }

    public static int maxStamina(Player player, String styleId) {
        // Each of these four wrappers recomputes runtimeStats, which loops over every skill, on
        // every call.
        return runtimeStats(player, styleId).maxStamina();
    }

    public static int maxDashCharges(Player player, String styleId) {
        return runtimeStats(player, styleId).maxDashCharges();
    }

    public static int staminaRegenDelayTicks(Player player, String styleId, int baseDelayTicks) {
        return runtimeStats(player, styleId).staminaRegenDelayTicks(baseDelayTicks);
    }

    public static int staminaRegenIntervalTicks(Player player, String styleId, int baseIntervalTicks) {
        return runtimeStats(player, styleId).staminaRegenIntervalTicks(baseIntervalTicks);
    }

    public static RuntimeStats runtimeStats(Player player, String styleId) {
        // A null or blank style id falls back to basic_taijutsu before the tuning lookup and skill
        // matching.
        String safeStyleId = styleId == null || styleId.isBlank() ? "basic_taijutsu" : styleId;
        CombatStyleTuning tuning = CombatStyleTuningRegistry.get(safeStyleId);
        double combatLevel = getCombatLevel(player);
        double cappedCombatLevel = Math.min(MAX_COMBAT_LEVEL_FOR_SCALING, combatLevel);
        double ninjaLevel = player == null ? 0.0D : Math.min(MAX_NINJA_LEVEL_FOR_SIDE_BOOST, Math.max(0.0D, PlayerTracker.getNinjaLevel(player)));
        int skillStamina = 0;
        int skillDashCharges = 0;
        int skillRegenRelief = 0;
        boolean hasLeeThreeDodges = false;
        for (TaijutsuSkill skill : TaijutsuSkill.values()) {
            if (!hasSkill(player, skill.id()) || !skillAppliesToStyle(skill, safeStyleId)) continue;
            skillStamina += skill.staminaBonus();
            skillDashCharges += skill.dashChargeBonus();
            skillRegenRelief += skill.regenBonus();
            hasLeeThreeDodges |= skill == TaijutsuSkill.LEE_THREE_DODGES;
        }
        // At level 100 and ninja level 200: 100 + round(82) + round(5) = 187 plus tuning and skill
        // stamina. The combat share reaches its 125 cap near level 152.4, the ninja share tops out
        // at round(6.5) = 7, and the total is kept within 100 to 245.
        int maxStamina = BASE_STAMINA
                + (int) Math.round(Math.min(MAX_STAMINA_FROM_TAIJUTSU, cappedCombatLevel * 0.82D))
                + (int) Math.round(ninjaLevel * 0.025D)
                + tuning.maxStaminaBonus()
                + skillStamina;
        // Starts at two charges; LEE_THREE_DODGES guarantees three only while rock_lee is the
        // style, and the result is kept at 2 or 3.
        int maxDashCharges = 2 + skillDashCharges;
        if ("rock_lee".equals(safeStyleId) && hasLeeThreeDodges) {
            maxDashCharges = Math.max(maxDashCharges, 3);
        }
        return new RuntimeStats(
                Math.max(100, Math.min(245, maxStamina)),
                Math.max(2, Math.min(3, maxDashCharges)),
                combatLevel,
                skillRegenRelief,
                tuning
        );
    }

    /**
     * Holds the computed stamina and dash values and derives regeneration timings from the
     * uncapped combat level, the summed regen relief and the tuning.
     */
    public record RuntimeStats(int maxStamina, int maxDashCharges, double combatLevel, int skillRegenRelief, CombatStyleTuning tuning) {
        public int staminaRegenDelayTicks(int baseDelayTicks) {
            // Example: base 40 at multiplier 1 and level 80 gives floor(40 * 0.18 * 0.5) = 3, plus
            // floor(80 / 38) = 2 level relief, plus skill relief capped at 5; with no skill relief
            // the delay is 35, and it never drops below 4.
            int styledBaseDelay = Math.max(1, Math.round(baseDelayTicks * tuning.regenDelayMultiplier()));
            double combat = Math.min(1.0D, combatLevel / MAX_COMBAT_LEVEL_FOR_SCALING);
            int levelRelief = Math.min(4, (int) Math.floor(combatLevel / 38.0D));
            int relief = (int) Math.floor(styledBaseDelay * 0.18D * combat) + Math.min(5, skillRegenRelief) + levelRelief;
            return Math.max(4, styledBaseDelay - relief);
        }

        public int staminaRegenIntervalTicks(int baseIntervalTicks) {
            // Example: base 10 at level 80 loses 1 because combat is at least 0.35 (level 56 or
            // higher), 1 more for floor(80 / 58), and 1 if skill relief is at least 4, giving 7 at
            // best; never below 1.
            int styledBaseInterval = Math.max(1, Math.round(baseIntervalTicks * tuning.regenIntervalMultiplier()));
            double combat = Math.min(1.0D, combatLevel / MAX_COMBAT_LEVEL_FOR_SCALING);
            int levelRelief = Math.min(2, (int) Math.floor(combatLevel / 58.0D));
            int interval = styledBaseInterval - (combat >= 0.35D ? 1 : 0) - levelRelief - (skillRegenRelief >= 4 ? 1 : 0);
            return Math.max(1, interval);
        }
    }

    private static boolean skillAppliesToStyle(TaijutsuSkill skill, String styleId) {
        if (skill == null) return false;
        // Skills bound to another style do not apply; blank ids are treated as basic_taijutsu.
        String safeStyle = styleId == null || styleId.isBlank() ? "basic_taijutsu" : styleId;
        if (skill.styleId().equals(safeStyle)) return true;
        return skill == TaijutsuSkill.FOUNDATION || skill == TaijutsuSkill.FOOTWORK;
    }

    public static void awardHit(ServerPlayer player, String styleId, CombatActionKind kind, CombatAttack attack, LivingEntity target, GuardResult guard) {
        // Players always count as targets; guard is used without a null check, so callers must
        // pass one.
        if (player == null || attack == null || target == null || !validTrainingTarget(target)) return;
        styleId = styleId == null || styleId.isBlank() ? "basic_taijutsu" : styleId;
        // Scales by the target's max health over 24, kept in 0.55 to 1.55: a 20-health target
        // gives 0.833.
        double targetScale = Math.min(1.55D, Math.max(0.55D, target.m_21233_() / 24.0D));
        double base;
        if (attack.heavy()) {
            base = 1.35D;
        } else if (attack.dashImpulse() > 0.0D) {
            base = 1.12D;
        } else {
            base = 0.82D;
        }
        // A broken guard raises the XP by 15 percent; a block that holds cuts it to 55 percent.
        if (guard.blocked()) {
            base *= guard.broken() ? 1.15D : 0.55D;
        }
        // Example: an unblocked heavy hit on a 20-health target with multipliers of 1 gives 1.35 *
        // 0.833 = 1.125 XP.
        addCombatXp(player, base * targetScale * CombatStyleTuningRegistry.get(styleId).xpGainMultiplier() * skillXpMultiplier(player, styleId, kind, attack));
    }

    public static void syncToClient(ServerPlayer player) {
        if (player == null) return;
        // Sent only to this player; every field is recomputed at send time and the style already
        // has the fallback applied.
        QuavivelNetwork.PACKET_HANDLER.send(
                PacketDistributor.PLAYER.with(() -> player),
                new NYCombatProgressionSyncMessage(getCombatXp(player), getCombatLevel(player), selectedStyle(player), availableSkillPoints(player), unlockedSkillIds(player), availableStyleIds(player))
        );
    }

    /**
     * Bonuses add to a base of 1; FOUNDATION counts in any style, the others only in their named
     * style, and the total is capped at 1.55.
     */
    private static double skillXpMultiplier(Player player, String styleId, CombatActionKind kind, CombatAttack attack) {
        double multiplier = 1.0D;
        if (hasSkill(player, TaijutsuSkill.FOUNDATION.id())) multiplier += 0.04D;
        if ("basic_taijutsu".equals(styleId)
                && hasSkill(player, TaijutsuSkill.COMBO_FLOW.id())
                && CombatAuthoredActionTags.isLight(kind)) multiplier += 0.06D;
        if ("basic_taijutsu".equals(styleId)
                && hasSkill(player, TaijutsuSkill.POWER_STRIKES.id())
                && attack.heavy()) multiplier += 0.08D;
        if ("basic_taijutsu".equals(styleId)
                && hasSkill(player, TaijutsuSkill.PRECISION_STANCE.id())
                && !attack.heavy()) multiplier += 0.04D;
        // Example: with FOUNDATION, LEE_FOUNDATION and LEE_LEAF_HURRICANE on a leaf hurricane
        // attack, 1 + 0.04 + 0.08 + 0.12 = 1.24.
        if ("rock_lee".equals(styleId)) {
            if (hasSkill(player, TaijutsuSkill.LEE_FOUNDATION.id())) multiplier += 0.08D;
            if (hasSkill(player, TaijutsuSkill.LEE_LEAF_HURRICANE.id())
                    && CombatAuthoredActionTags.isRockLeeLeafHurricane(attack.id())) multiplier += 0.12D;
            if (hasSkill(player, TaijutsuSkill.LEE_DYNAMIC_ENTRY.id())
                    && CombatAuthoredActionTags.isRockLeeDynamicEntry(attack.id())) multiplier += 0.12D;
            if (hasSkill(player, TaijutsuSkill.LEE_RELENTLESS_COMBO.id())
                    && CombatAuthoredActionTags.isLight(kind)) multiplier += 0.10D;
        }
        if ("naruto".equals(styleId)) {
            if (hasSkill(player, TaijutsuSkill.NARUTO_FOUNDATION.id())) multiplier += 0.08D;
            if (hasSkill(player, TaijutsuSkill.NARUTO_CENTERLINE.id())
                    && CombatAuthoredActionTags.isLight(kind)) multiplier += 0.07D;
            if (hasSkill(player, TaijutsuSkill.NARUTO_BARRAGE.id())
                    && CombatAuthoredActionTags.isNarutoBarrage(attack.id())) multiplier += 0.13D;
            if (hasSkill(player, TaijutsuSkill.NARUTO_UNPREDICTABLE_RUSH.id())
                    && CombatAuthoredActionTags.isDash(kind)) multiplier += 0.11D;
            if (hasSkill(player, TaijutsuSkill.NARUTO_OVERWHELM.id())
                    && attack.maxTargets() > 1) multiplier += 0.08D;
        }
        if ("matatabi".equals(styleId)) {
            if (hasSkill(player, TaijutsuSkill.MATATABI_INSTINCT.id())) multiplier += 0.08D;
            if (hasSkill(player, TaijutsuSkill.MATATABI_CLAWS.id())
                    && CombatAuthoredActionTags.isLight(kind)) multiplier += 0.08D;
            if (hasSkill(player, TaijutsuSkill.MATATABI_POUNCE.id())
                    && CombatAuthoredActionTags.isDash(kind)) multiplier += 0.12D;
            if (hasSkill(player, TaijutsuSkill.MATATABI_BLUE_FLAME.id())
                    && CombatAuthoredActionTags.isMatatabiBlueFlame(attack.id())) multiplier += 0.10D;
        }
        // Two Uchiha skills both reward light attacks, so a light hit with both owned adds 0.14
        // together.
        if ("uchiha".equals(styleId)) {
            if (hasSkill(player, TaijutsuSkill.UCHIHA_INSIGHT.id())) multiplier += 0.08D;
            if (hasSkill(player, TaijutsuSkill.UCHIHA_PREDICTION.id())
                    && CombatAuthoredActionTags.isLight(kind)) multiplier += 0.08D;
            if (hasSkill(player, TaijutsuSkill.UCHIHA_INTERCEPT.id())
                    && CombatAuthoredActionTags.isDash(kind)) multiplier += 0.11D;
            if (hasSkill(player, TaijutsuSkill.UCHIHA_LION_COMBO.id())
                    && CombatAuthoredActionTags.isUchihaLionCombo(attack.id())) multiplier += 0.13D;
            if (hasSkill(player, TaijutsuSkill.UCHIHA_COPY_FLOW.id())
                    && CombatAuthoredActionTags.isLight(kind)) multiplier += 0.06D;
        }
        if ("hyuga".equals(styleId)) {
            if (hasSkill(player, TaijutsuSkill.HYUGA_GENTLE_STEP.id())) multiplier += 0.08D;
            if (hasSkill(player, TaijutsuSkill.HYUGA_TENKETSU_STRIKE.id())
                    && CombatAuthoredActionTags.isLight(kind)) multiplier += 0.09D;
            if (hasSkill(player, TaijutsuSkill.HYUGA_SIXTYFOUR.id())
                    && CombatAuthoredActionTags.isHyugaSixtyFour(attack.id())) multiplier += 0.15D;
        }
        return Math.min(1.55D, multiplier);
    }

    private static void giveHyugaTaijutsuItem(ServerPlayer player) {
        // Gives nothing when the player already has a taijutsu stack; otherwise the stack goes to
        // the inventory and is dropped in the world when it does not fit.
        if (player == null || !ItemTaijutsu.findTaijutsuStack(player).m_41619_()) return;
        ItemStack stack = new ItemStack(ModItems.TAIJUTSU.get());
        if (!player.m_150109_().m_36054_(stack)) {
            player.m_36176_(stack, false);
        }
    }

    private static boolean validTrainingTarget(LivingEntity target) {
        if (target instanceof Player) return true;
        // Mobs count unless m_21525_ returns true; living entities that are neither players nor
        // mobs give no XP.
        return target instanceof Mob mob && !mob.m_21525_();
    }

    private static double damageLevelScaling(String styleId) {
        // Styles not listed here, basic_taijutsu included, use the default slope.
        return switch (safeStyleId(styleId)) {
            case "rock_lee" -> 0.060D;
            case "naruto" -> 0.100D;
            case "hyuga" -> 0.040D;
            case "matatabi" -> 0.110D;
            case "uchiha" -> 0.090D;
            case "weapon" -> 0.070D;
            case "toad_sage" -> 0.120D;
            case "eight_gates" -> 0.080D;
            default -> 0.10D;
        };
    }

    private static double cooldownLevelRelief(String styleId) {
        // Level-based cooldown reduction per style at full combat level.
        return switch (safeStyleId(styleId)) {
            case "rock_lee" -> 0.220D;
            case "naruto" -> 0.180D;
            case "hyuga" -> 0.240D;
            case "matatabi" -> 0.190D;
            case "uchiha" -> 0.120D;
            case "weapon" -> 0.090D;
            case "eight_gates" -> 0.240D;
            default -> 0.160D;
        };
    }

    private static double actionSpeedLevelScaling(String styleId) {
        // Level-based action speed slope per style; the default is 0.080.
        return switch (safeStyleId(styleId)) {
            case "rock_lee" -> 0.150D;
            case "naruto" -> 0.120D;
            case "hyuga" -> 0.180D;
            case "matatabi" -> 0.110D;
            case "uchiha" -> 0.090D;
            case "weapon" -> 0.035D;
            case "eight_gates" -> 0.160D;
            default -> 0.080D;
        };
    }

    private static double precisionLevelScaling(String styleId) {
        // toad_sage and eight_gates are not listed here, so they use the 0.120 default.
        return switch (safeStyleId(styleId)) {
            case "rock_lee" -> 0.160D;
            case "naruto" -> 0.120D;
            case "hyuga" -> 0.240D;
            case "matatabi" -> 0.070D;
            case "uchiha" -> 0.220D;
            case "weapon" -> 0.040D;
            default -> 0.120D;
        };
    }

    private static double trackingLevelScaling(String styleId) {
        // Level-based tracking slope per style; unlisted styles get 0.120.
        return switch (safeStyleId(styleId)) {
            case "rock_lee" -> 0.150D;
            case "naruto" -> 0.150D;
            case "hyuga" -> 0.080D;
            case "matatabi" -> 0.200D;
            case "uchiha" -> 0.180D;
            case "weapon" -> 0.040D;
            default -> 0.120D;
        };
    }

    private static double dashSpeedLevelScaling(String styleId) {
        // Level-based dash speed slope per style; unlisted styles get 0.040.
        return switch (safeStyleId(styleId)) {
            case "rock_lee" -> 0.055D;
            case "naruto" -> 0.050D;
            case "hyuga" -> 0.030D;
            case "matatabi" -> 0.075D;
            case "uchiha" -> 0.035D;
            case "weapon" -> 0.018D;
            case "eight_gates" -> 0.070D;
            default -> 0.040D;
        };
    }

    private static float damageCap(String styleId) {
        // Upper damage multiplier per style; the lower bound is 0.50 for all.
        return switch (safeStyleId(styleId)) {
            case "rock_lee" -> 1.48F;
            case "naruto" -> 1.60F;
            case "hyuga" -> 1.30F;
            case "matatabi" -> 1.68F;
            case "uchiha" -> 1.70F;
            case "weapon" -> 1.86F;
            case "toad_sage" -> 1.82F;
            case "eight_gates" -> 1.74F;
            default -> 1.62F;
        };
    }

    private static float cooldownFloor(String styleId) {
        // Lowest cooldown multiplier per style; the upper bound is 1.60 for all.
        return switch (safeStyleId(styleId)) {
            case "rock_lee" -> 0.48F;
            case "naruto" -> 0.52F;
            case "hyuga" -> 0.46F;
            case "matatabi" -> 0.52F;
            case "uchiha" -> 0.60F;
            case "weapon" -> 0.66F;
            case "eight_gates" -> 0.46F;
            default -> 0.58F;
        };
    }

    private static float actionSpeedCap(String styleId) {
        // Highest action speed multiplier per style; the lower bound is 0.86 for all.
        return switch (safeStyleId(styleId)) {
            case "rock_lee" -> 1.34F;
            case "naruto" -> 1.30F;
            case "hyuga" -> 1.42F;
            case "matatabi" -> 1.28F;
            case "uchiha" -> 1.24F;
            case "weapon" -> 1.12F;
            case "eight_gates" -> 1.35F;
            default -> 1.22F;
        };
    }

    private static double precisionCap(String styleId) {
        // Highest precision multiplier per style; the lower bound is 0.65 for all.
        return switch (safeStyleId(styleId)) {
            case "rock_lee" -> 1.85D;
            case "naruto" -> 1.68D;
            case "hyuga" -> 2.00D;
            case "matatabi" -> 1.52D;
            case "uchiha" -> 1.90D;
            case "weapon" -> 1.34D;
            default -> 1.65D;
        };
    }

    private static double trackingCap(String styleId) {
        // Highest tracking multiplier per style; the lower bound is 0.55 for all.
        return switch (safeStyleId(styleId)) {
            case "rock_lee" -> 1.88D;
            case "naruto" -> 1.82D;
            case "hyuga" -> 1.55D;
            case "matatabi" -> 1.95D;
            case "uchiha" -> 1.85D;
            case "weapon" -> 1.32D;
            default -> 1.70D;
        };
    }

    private static double dashSpeedCap(String styleId) {
        // Highest dash speed multiplier per style; the lower bound is 0.70 for all.
        return switch (safeStyleId(styleId)) {
            case "rock_lee" -> 1.26D;
            case "naruto" -> 1.24D;
            case "hyuga" -> 1.12D;
            case "matatabi" -> 1.32D;
            case "uchiha" -> 1.16D;
            case "weapon" -> 1.02D;
            case "eight_gates" -> 1.30D;
            default -> 1.18D;
        };
    }

    private static String safeStyleId(String styleId) {
        // The same null or blank fallback used by runtimeStats and skillAppliesToStyle.
        return styleId == null || styleId.isBlank() ? "basic_taijutsu" : styleId;
    }

    private static float clamp(float value, float min, float max) {
        // If min were above max this would return min; every call here passes min below max.
        return Math.max(min, Math.min(max, value));
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * The class holds only static members, so it is never instantiated.
     */
    private NYCombatProgression() {
    }
}
