/*
 * Runs the server side of a multi-move item. cast turns a move number into one ability method. The
 * abilities read and write the item stack's tag and the player's persistent data, and they report
 * through ciel chat lines. Timed work is kept in two static maps keyed by player UUID, STRIKES and
 * PENDING_MEGIDDO, and playerTick drains them at the end of each tick, so a delayed ability only
 * schedules and a later tick completes it. Mimicry state lives in the player's persistent data, is
 * copied across respawn clones and is pushed to clients by syncMimic. Captured forms sit in a
 * catalogue list on the stack, and the selected entry is mirrored into flat keys that mimicry and
 * applyMimicAttributes read.
 */
package com.sysalix.voidscythe.v6.system;

import com.sysalix.voidscythe.v6.entity.BeelzebuthBlackHoleEntity;
import com.sysalix.voidscythe.v6.entity.BeelzebuthMistEntity;
import com.sysalix.voidscythe.v6.entity.RimuruMegiddoBubbleEntity;
import com.sysalix.voidscythe.v6.network.RimuruMimicSyncMessage;
import com.sysalix.voidscythe.v6.network.V6Network;
import com.sysalix.voidscythe.v6.registry.V6Items;
import com.sysalix.voidscythe.v6.registry.V6Sounds;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Vector3f;

/**
 * Holds only static state and static methods; the private constructor at the end prevents
 * instances.
 */
public final class RimuruReleaseSystem {
    /**
     * Stack-tag keys for the selected form; catalogue entries use the same keys, so
     * applyStoredForm can copy an entry onto the stack key for key.
     */
    public static final String FORM_ID = "RimuruMimicEntity";
    public static final String FORM_NAME = "RimuruMimicName";
    public static final String FORM_PLAYER = "RimuruMimicPlayer";
    /**
     * Player persistent-data flag, unlike the stack keys above; mimicry toggles it and the tick
     * handlers test it.
     */
    public static final String MIMIC_ACTIVE = "voidscythe:RimuruMimicActive";
    /**
     * Game time up to which playerTick keeps slowing nearby enemies and other players'
     * projectiles; the comparison there is inclusive.
     */
    private static final String PRECOGNITION_UNTIL = "voidscythe:RimuruPrecognitionUntil";
    /**
     * Earliest game time for the next periodic report; the paired key holds the last report text
     * so an unchanged status is not repeated.
     */
    private static final String CIEL_NEXT = "voidscythe:CielNextReport";
    private static final String CIEL_LAST = "voidscythe:CielLastReport";
    /**
     * Copied from the stack's FORM_ID and FORM_PLAYER when mimicry turns on, and read by
     * syncMimic.
     */
    private static final String MIMIC_ENTITY = "voidscythe:RimuruMimicEntity";
    private static final String MIMIC_PLAYER = "voidscythe:RimuruMimicPlayer";
    /**
     * Marks that updateWingFlight granted flight, so it only revokes flight it granted itself.
     */
    private static final String RIMURU_FLIGHT = "voidscythe:RimuruFlightGranted";
    /**
     * Dust colours given as RGB fractions plus a particle scale.
     */
    private static final DustParticleOptions MEGIDDO_BLUE = new DustParticleOptions(new Vector3f(.25F, .75F, 1F), 1.2F);
    private static final DustParticleOptions MEGIDDO_WHITE = new DustParticleOptions(new Vector3f(1F, 1F, 1F), 1.5F);
    private static final DustParticleOptions VOID = new DustParticleOptions(new Vector3f(.12F, .02F, .25F), 1.45F);
    /**
     * Scheduled beam hits per player UUID, filled by megiddo and drained by processStrikes. The
     * map is static and in memory only, so pending strikes do not outlive the server process.
     */
    private static final Map<UUID, List<PendingStrike>> STRIKES = new HashMap<>();

    /**
     * At most one pending delayed cast per player; a new donorMegiddo put replaces any earlier one
     * before it fires.
     */
    private static final Map<UUID, PendingMegiddo> PENDING_MEGIDDO = new HashMap<>();
    /**
     * Maps moves 0 to 18 to abilities and returns each ability's own success flag. Moves 9 and 15
     * share gluttonousDarkness with isolation off and on, and moves 16 and 17 share donorMegiddo
     * with autonomous off and on. Any other number returns false without side effects.
     */
    public static boolean cast(ServerPlayer player, ItemStack stack, int move) {
        return switch (move) {
            case 0 -> precognition(player); case 1 -> appraisal(player, stack);
            case 2 -> analysis(player, stack); case 3 -> refining(player);
            case 4 -> integration(player); case 5 -> recon(player);
            case 6 -> alteration(player); case 7 -> soulConsumption(player, stack);
            case 8 -> donorPredation(player, stack); case 9 -> gluttonousDarkness(player, false, stack);
            case 10 -> imaginarySpace(player);
            case 11 -> mimicry(player, stack); case 12 -> corrosion(player);
            case 13 -> soulSteal(player, stack); case 14 -> foodChain(player);
            case 15 -> gluttonousDarkness(player, true, stack); case 16 -> donorMegiddo(player, false);
            case 17 -> donorMegiddo(player, true); case 18 -> slimeForm(player, stack);
            default -> false;
        };
    }
    /**
     * Falls back to the empty string when the stack carries no tag at all, and never creates one.
     */
    public static String storedFormName(ItemStack stack) { return stack.m_41782_() ? stack.m_41783_().m_128461_(FORM_NAME) : ""; }

    /**
     * Runs only while the stack is ticked in an inventory. Every 20th tick of the player's own
     * counter it renews the 45-tick mimic effects if mimicry is active, so each renewal lands
     * before the last one runs out. It then reports once game time reaches CIEL_NEXT.
     */
    public static void inventoryTick(ServerPlayer player, ItemStack stack) {
        long now = player.m_284548_().m_46467_();
        if (player.f_19797_ % 20 == 0 && player.getPersistentData().m_128471_(MIMIC_ACTIVE)) applyMimicAttributes(player, stack);
        // A CIEL_NEXT that was never written reads as 0, so the first tick always reports.
        if (now < player.getPersistentData().m_128454_(CIEL_NEXT)) return;
        // The next report comes 300 ticks plus a random offset below 201 later, so the gap is 300
        // to 500 ticks.
        player.getPersistentData().m_128356_(CIEL_NEXT, now + 300L + player.m_217043_().m_188503_(201));
        report(player);
    }

    /**
     * Toggles a fixed slime form through mimicry. When slime is already the active form, the call
     * only switches mimicry off. Otherwise it writes slime stats over the stack's selected form
     * and switches mimicry on.
     */
    private static boolean slimeForm(ServerPlayer player, ItemStack stack) {
        var tag = stack.m_41784_();
        boolean alreadySlime = player.getPersistentData().m_128471_(MIMIC_ACTIVE)
                && "voidscythe:rimuru_slime".equals(player.getPersistentData().m_128461_(MIMIC_ENTITY));
        if (alreadySlime) return mimicry(player, stack);
        // Any other active form is switched off first. mimicry flips the flag, so without this the
        // final call would turn the old form off instead of putting on the slime.
        if (player.getPersistentData().m_128471_(MIMIC_ACTIVE)) {
            player.getPersistentData().m_128379_(MIMIC_ACTIVE, false);
        }
        // Overwrites only the flat keys and leaves the catalogue and its index alone, so the next
        // cycleMimicForm moves on from the previously selected entry.
        tag.m_128359_(FORM_ID, "voidscythe:rimuru_slime");
        tag.m_128359_(FORM_NAME, "Slime");
        tag.m_128473_(FORM_PLAYER);
        // Through applyMimicAttributes these give speed .42 tier 2, damage 18 tier 2 and health
        // 300 tier 3.
        tag.m_128347_("RimuruMimicHealth", 300.0D);
        tag.m_128347_("RimuruMimicSpeed", .42D);
        tag.m_128347_("RimuruMimicDamage", 18.0D);
        return mimicry(player, stack);
    }

    /**
     * Picks one status in priority order: critical health, then hostiles within 18 blocks, then
     * all clear. Example: with 6 health of 20 the check 6 <= 6.0 holds, so the warning wins even
     * if enemies are near.
     */
    private static void report(ServerPlayer player) {
        var threats = enemies(player, player.m_20191_().m_82400_(18.0D));
        String message;
        if (player.m_21223_() <= player.m_21233_() * .3F) {
            message = "Warning. Vitality is critical: " + Math.round(player.m_21223_()) + "/" + Math.round(player.m_21233_()) + ".";
        } else if (!threats.isEmpty()) {
            // Picks the enemy with the largest maximum health, but the number printed is its
            // current health.
            var strongest = threats.stream().max(Comparator.comparingDouble(LivingEntity::m_21233_)).orElse(threats.get(0));
            message = "Threat analysis complete. " + threats.size() + " hostile signature" + (threats.size() == 1 ? "" : "s") + "; highest vitality: " + strongest.m_7755_().getString() + " (" + Math.round(strongest.m_21223_()) + ").";
        } else message = "Report. No immediate hostile signatures detected.";
        // An identical message to the last one is dropped silently, so a steady state produces one
        // report and not one every few hundred ticks.
        if (message.equals(player.getPersistentData().m_128461_(CIEL_LAST))) return;
        player.getPersistentData().m_128359_(CIEL_LAST, message);
        ciel(player, message, false);
    }

    /**
     * When actionBar is true the text goes to the action bar instead of chat; either way a short
     * sound plays at the player.
     */
    public static void ciel(ServerPlayer player, String message, boolean actionBar) {
        player.m_5661_(Component.m_237113_("《Ciel》 " + message).m_130944_(ChatFormatting.AQUA, ChatFormatting.BOLD), actionBar);
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_144243_, SoundSource.PLAYERS, .45F, 1.55F);
    }

    private static boolean precognition(ServerPlayer player) {
        // The stored expiry makes playerTick keep up the per-tick slowing for 140 ticks after the
        // cast.
        long until = player.m_284548_().m_46467_() + 140L;
        player.getPersistentData().m_128356_(PRECOGNITION_UNTIL, until);
        player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 140, 3, false, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 140, 1, false, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19611_, 180, 0, false, false));
        // Enemies within 18 blocks get two 140-tick effects once; the continuous slowing is done
        // in playerTick.
        for (LivingEntity target : enemies(player, player.m_20191_().m_82400_(18.0D))) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 140, 5, false, true));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 140, 2, false, true));
        }
        ciel(player, "Future Attack Prediction engaged. Local perception accelerated.", false);
        return true;
    }

    private static boolean appraisal(ServerPlayer player, ItemStack stack) {
        // floorMod keeps the mode in 0 to 2 even for negative stored values, so -1 becomes 2. Mode
        // 0 tries an entity first and falls back to the block in view, mode 1 only looks for an
        // entity, and mode 2 only looks at the block.
        int mode = Math.floorMod(stack.m_41784_().m_128451_("RaphaelAnalysisMode"), 3);
        Optional<LivingEntity> target = mode == 2 ? Optional.empty() : target(player, 36.0D);
        // The block branch runs when no entity was found, except in mode 1; mode 2 always lands
        // here because its target is forced empty.
        if (target.isEmpty() && mode != 1) {
            var hit = (BlockHitResult) player.m_19907_(36.0D, 0.0F, false);
            var pos = hit.m_82425_();
            String block = player.m_9236_().m_8055_(pos).m_60734_().m_49954_().getString();
            ciel(player, "Analytical Appraisal: " + block + " at " + pos.m_123344_() + ".", false);
            return true;
        }
        // Only mode 1 can get here with no entity, and it reports failure with false.
        if (target.isEmpty()) { ciel(player, "Analytical Appraisal found no entity in range.", false); return false; }
        var entity = target.get();
        entity.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 240, 0, false, false));
        // Armor is read as an attribute value and rounded for display, along with current and
        // maximum health and the distance.
        double armor = entity.m_21133_(Attributes.f_22284_);
        ciel(player, "Analysis complete: " + entity.m_7755_().getString() + ", vitality " + Math.round(entity.m_21223_()) + "/" + Math.round(entity.m_21233_()) + ", armor " + Math.round(armor) + ", distance " + Math.round(player.m_20270_(entity)) + ".", false);
        return true;
    }

    /**
     * Plays the start sound before checking for a target, so a failed analysis plays both the
     * start and failure sounds.
     */
    private static boolean analysis(ServerPlayer player, ItemStack stack) {
        var target = target(player, 30.0D);
        player.m_9236_().m_5594_(null, player.m_20183_(), V6Sounds.SAGE_ANALYSIS_START.get(), SoundSource.PLAYERS, 1F, 1F);
        if (target.isEmpty()) {
            player.m_9236_().m_5594_(null, player.m_20183_(), V6Sounds.SAGE_FAILURE.get(), SoundSource.PLAYERS, 1F, 1F);
            ciel(player, "Analysis failed. No valid phenomenon is within range.", false);
            return false;
        }
        var subject = target.get();
        // capture adds the subject to the catalogue and makes it the selected form, so a
        // successful analysis also changes what mimicry will become.
        capture(stack, subject);
        subject.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 300, 0, false, false));
        stack.m_41784_().m_128359_("RaphaelLastAnalysis", ForgeRegistries.ENTITY_TYPES.getKey(subject.m_6095_()).toString());
        player.m_9236_().m_5594_(null, player.m_20183_(), V6Sounds.SAGE_ANALYSIS_COMPLETE.get(), SoundSource.PLAYERS, 1F, 1F);
        ciel(player, "Analysis complete. Intrinsic form and combat parameters have been recorded.", false);
        return true;
    }

    private static boolean refining(ServerPlayer player) {
        var held = player.m_21205_();
        // Rejects an empty main hand and the release item itself; any other item passes, whether
        // or not it is damaged or enchanted.
        if (held.m_41619_() || held.m_150930_(V6Items.RIMURU_RELEASE.get())) {
            ciel(player, "Refining requires a damaged or enchanted item in the main hand.", false);
            return false;
        }
        // Repairs a third of the maximum damage, at least 1, and never goes below 0. Example: with
        // maximum 250 the repair is 83, so damage 100 becomes 17 and damage 50 becomes 0.
        if (held.m_41763_()) held.m_41721_(Math.max(0, held.m_41773_() - Math.max(1, held.m_41776_() / 3)));
        // Adds the enchantment at level 1 only to items that carry no enchantment yet.
        if (!held.m_41793_()) held.m_41663_(Enchantments.f_44986_, 1);
        player.m_9236_().m_5594_(null, player.m_20183_(), V6Sounds.SAGE_SUCCESS.get(), SoundSource.PLAYERS, .9F, 1F);
        ciel(player, "Refining complete. The target's structure has been optimized and recorded for repeat processing.", false);
        return true;
    }

    private static boolean integration(ServerPlayer player) {
        // Four fixed 400-tick effects; unlike alteration there is no toggle and the ability always
        // succeeds.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 400, 2, false, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 400, 5, false, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 400, 2, false, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 400, 2, false, true));
        ciel(player, "Integration complete. Parallel bodily control and optimized resistances are active.", false);
        return true;
    }

    private static boolean recon(ServerPlayer player) {
        // The count and the choice of sound both come from the same 24-block scan; an empty scan
        // plays the acknowledge sound instead of the danger sound.
        var scanned = enemies(player, player.m_20191_().m_82400_(24.0D));
        for (var living : scanned) living.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 240, 0, false, false));
        ciel(player, "Reconnaissance complete. " + scanned.size() + " hostile signatures mapped within twenty-four blocks.", false);
        player.m_9236_().m_5594_(null, player.m_20183_(), scanned.isEmpty() ? V6Sounds.SAGE_ACKNOWLEDGE.get() : V6Sounds.SAGE_DANGER.get(), SoundSource.PLAYERS, 1F, 1F);
        return true;
    }

    private static boolean alteration(ServerPlayer player) {
        // Flips a persistent boolean that starts false. Only enabling applies the 1200-tick
        // effects; releasing just flips the flag, and the effects already applied run out on their
        // own.
        boolean enabled = !player.getPersistentData().m_128471_("voidscythe:RaphaelAlteration");
        player.getPersistentData().m_128379_("voidscythe:RaphaelAlteration", enabled);
        if (enabled) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 1200, 3, false, true));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 1200, 3, false, true));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 1200, 2, false, true));
        }
        ciel(player, enabled ? "Alteration applied to the current body." : "Alteration profile released.", false);
        return true;
    }

    private static boolean donorPredation(ServerPlayer player, ItemStack stack) {
        // The 15F is passed to the mist factory, and the block mode is read from the stack with 0
        // when unset.
        var mist = BeelzebuthMistEntity.create(player.m_284548_(), player, 15F);
        mist.setBlockMode(stack.m_41784_().m_128451_("PredationBlockMode"));
        player.m_284548_().m_7967_(mist);
        player.m_9236_().m_5594_(null, player.m_20183_(), V6Sounds.PREDATION.get(), SoundSource.PLAYERS, 1F, 1F);
        player.m_9236_().m_5594_(null, player.m_20183_(), V6Sounds.SAGE_BEELZEBUTH.get(), SoundSource.PLAYERS, .85F, 1F);
        return true;
    }

    private static boolean gluttonousDarkness(ServerPlayer player, boolean isolation, ItemStack stack) {
        // Isolation centres the hole on the nearest targeted enemy's bounding-box centre.
        // Otherwise, or with no target, the centre is 8 blocks along the look vector from the
        // eyes. target runs twice here, once to test and once to read.
        Vec3 center = isolation && target(player, 30D).isPresent()
                ? target(player, 30D).get().m_20191_().m_82399_()
                : player.m_146892_().m_82549_(player.m_20154_().m_82490_(8D));
        int configured = stack.m_41784_().m_128451_("GluttonousDarknessSize");
        // Isolation is fixed at size 5. Otherwise the configured size is clamped to 3 to 8, and an
        // unset 0 becomes 3. Example: 12 gives 8, 1 gives 3 and 6 stays 6.
        float size = isolation ? 5F : Math.max(3F, Math.min(8F, configured == 0 ? 3 : configured));
        var hole = BeelzebuthBlackHoleEntity.create(player.m_284548_(), player, size, !isolation);
        // The position is set before the entity is added to the level; isolation holes live 100
        // ticks and the others 60.
        hole.m_146884_(center); hole.setLife(isolation ? 100 : 60);
        player.m_284548_().m_7967_(hole);
        player.m_9236_().m_5594_(null, player.m_20183_(), V6Sounds.SAGE_BEELZEBUTH.get(), SoundSource.PLAYERS, 1F, 1F);
        return true;
    }

    private static boolean imaginarySpace(ServerPlayer player) {
        int collected = 0;
        for (var item : player.m_284548_().m_45976_(ItemEntity.class, player.m_20191_().m_82400_(15D))) {
            // Collect only what can be added now; the remainder stays in the world.
            if (player.m_36356_(item.m_32055_())) { item.m_146870_(); collected++; }
        }
        // Projectiles owned by the caster are kept; every other projectile within 15 blocks is
        // removed and counted with the collected items.
        for (var projectile : player.m_284548_().m_6443_(Projectile.class, player.m_20191_().m_82400_(15D), p -> p.m_19749_() != player)) {
            projectile.m_146870_(); collected++;
        }
        ciel(player, "Imaginary Space opened. " + collected + " objects isolated and stored.", false);
        return true;
    }

    private static boolean corrosion(ServerPlayer player) {
        // Hits every enemy within 12 blocks for 50 damage plus two 300-tick effects, and fails
        // only when no enemy is in range.
        List<LivingEntity> targets = enemies(player, player.m_20191_().m_82400_(12.0D));
        for (LivingEntity victim : targets) {
            victim.m_6469_(player.m_269291_().m_269425_(), 50F);
            victim.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 300, 2, true, true));
            victim.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 300, 2, true, true));
        }
        return !targets.isEmpty();
    }

    private static boolean soulSteal(ServerPlayer player, ItemStack stack) {
        // Scans 60 blocks and takes only non-player enemies whose current health is at most
        // max(20, 20% of maximum). Example: maximum 50 gives a threshold of 20, and maximum 500
        // gives 100.
        var targets = enemies(player, player.m_20191_().m_82400_(60D));
        int stolen = 0;
        for (var victim : targets) {
            if (victim.m_21223_() > Math.max(20F, victim.m_21233_() * .2F) || victim instanceof Player) continue;
            // The form is captured before the 10x-maximum-health hit, so the catalogue records the
            // victim even though the hit is meant to kill it. After several victims the last one
            // processed is the selected form.
            capture(stack, victim);
            victim.m_6469_(player.m_269291_().m_269425_(), victim.m_21233_() * 10F);
            stolen++;
        }
        if (stolen > 0) {
            // Each victim gives 4 health and 10 chakra, and neither is granted when nothing was
            // taken.
            player.m_5634_(stolen * 4F);
            ChakraSystem.restore(player, stolen * 10);
        }
        ciel(player, "Soul Steal acquired " + stolen + " weakened soul" + (stolen == 1 ? "" : "s") + ".", false);
        return stolen > 0;
    }

    private static boolean foodChain(ServerPlayer player) {
        int linked = 0;
        for (var animal : player.m_284548_().m_45976_(TamableAnimal.class, player.m_20191_().m_82400_(24D))) {
            // Only animals whose owner check passes for the caster get the three 1200-tick
            // effects. The ability returns true even when none are linked.
            if (!animal.m_21830_(player)) continue;
            animal.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 1200, 3));
            animal.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 1200, 2));
            animal.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 1200, 1));
            linked++;
        }
        ciel(player, "Food Chain synchronized with " + linked + " subordinate" + (linked == 1 ? "" : "s") + ".", false);
        return true;
    }

    private static boolean predation(ServerPlayer player, ItemStack stack) {
        ServerLevel level = player.m_284548_(); Vec3 eye = player.m_146892_(); Vec3 look = player.m_20154_().m_82541_();
        // Marks the look line from 1.5 to 18 blocks in 0.75-block steps, with every third point a
        // different particle.
        for (int i = 2; i <= 24; i++) {
            Vec3 p = eye.m_82549_(look.m_82490_(i * .75D));
            level.m_8767_(i % 3 == 0 ? ParticleTypes.f_123789_ : VOID, p.f_82479_, p.f_82480_, p.f_82481_, 3, .25, .25, .25, .03);
        }
        // Sweeps the caster's box 20 blocks along the look vector and widens it by 4, removing
        // projectiles the caster does not own.
        for (var projectile : level.m_6443_(Projectile.class, player.m_20191_().m_82369_(look.m_82490_(20D)).m_82400_(4D), shot -> shot.m_19749_() != player))
            projectile.m_146870_();
        for (var item : level.m_45976_(ItemEntity.class, player.m_20191_().m_82369_(look.m_82490_(18D)).m_82400_(4D))) {
            if (item.m_32055_().m_41619_()) continue;
            // Items that go fully into the inventory give an empty remainder, and only those
            // entities are removed; the rest stay in the world.
            ItemStack remaining = player.m_150109_().m_36054_(item.m_32055_()) ? ItemStack.f_41583_ : item.m_32055_();
            if (remaining.m_41619_()) item.m_146870_();
        }
        Optional<LivingEntity> selected = target(player, 22D);
        if (selected.isEmpty()) return true;
        LivingEntity victim = selected.get();
        // Pulls the target horizontally toward the caster at 1.7 with a fixed 0.25 upward push.
        Vec3 pull = player.m_20182_().m_82546_(victim.m_20182_()).m_82541_().m_82490_(1.7D);
        victim.m_5997_(pull.f_82479_, .25D, pull.f_82481_);
        // Dragons and anything with 250 or more maximum health count as bosses; they take 20
        // instead of 34 and are consumed at 12% instead of 38% of maximum health.
        boolean boss = victim instanceof EnderDragon || victim.m_21233_() >= 250F;
        float threshold = victim.m_21233_() * (boss ? .12F : .38F);
        victim.m_6469_(player.m_269291_().m_269425_(), boss ? 20F : 34F);
        // Example: a 40-maximum mob has threshold 15.2 and drops to 6 after the 34 hit, so it is
        // consumed. Players are never consumed.
        if (!(victim instanceof Player) && (victim.m_21224_() || victim.m_21223_() <= threshold)) {
            capture(stack, victim);
            // The reward is 25% of maximum health clamped to 12 to 80. A 40-maximum victim gives
            // 12, so it heals 3 and restores 12 chakra.
            float value = Math.min(80F, Math.max(12F, victim.m_21233_() * .25F));
            Vec3 at = victim.m_20191_().m_82399_(); victim.m_146870_();
            player.m_5634_(value * .25F); ChakraSystem.restore(player, Math.round(value));
            level.m_8767_(ParticleTypes.f_123746_, at.f_82479_, at.f_82480_, at.f_82481_, 80, .8, 1, .8, .08);
            ciel(player, "Predation successful. Form and biological information stored: " + storedFormName(stack) + ".", false);
        }
        return true;
    }

    // Stores the form in a catalogue while also keeping the single-form NBT keys current.
    private static void capture(ItemStack stack, LivingEntity victim) {
        // Creates the stack tag if needed, but returns without any change when the entity type has
        // no registry key.
        var tag = stack.m_41784_();
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(victim.m_6095_());
        if (id == null) return;
        var form = new CompoundTag();
        form.m_128359_(FORM_ID, id.toString());
        form.m_128359_(FORM_NAME, victim.m_7755_().getString());
        form.m_128347_("RimuruMimicHealth", victim.m_21233_());
        form.m_128347_("RimuruMimicSpeed", victim.m_21133_(Attributes.f_22279_));
        form.m_128347_("RimuruMimicDamage", victim.m_21133_(Attributes.f_22281_));
        // A UUID is recorded only for player victims, and applyStoredForm removes any older one
        // when the new form has none.
        if (victim instanceof Player targetPlayer) form.m_128362_(FORM_PLAYER, targetPlayer.m_20148_());
        // Reads the catalogue as a list of compound tags, type id 10.
        var catalog = tag.m_128437_("RimuruMimicCatalog", 10);
        // Removes every earlier entry with the same entity id. The loop walks backwards so
        // removals do not shift entries it has yet to check. Example: [zombie, skeleton] plus a
        // zombie capture becomes [skeleton, zombie] with index 1.
        for (int i = catalog.size() - 1; i >= 0; i--) if (catalog.m_128728_(i).m_128461_(FORM_ID).equals(id.toString())) catalog.remove(i);
        catalog.add(form.m_6426_());
        tag.m_128365_("RimuruMimicCatalog", catalog);
        // The new entry is always last, so the index points at it and the flat keys are then set
        // from the same form.
        tag.m_128405_("RimuruMimicCatalogIndex", catalog.size() - 1);
        applyStoredForm(tag, form);
    }

    /**
     * Copies the five form values onto the destination. The player UUID is either copied or
     * removed, so a mob form never keeps a previous player form's UUID.
     */
    private static void applyStoredForm(CompoundTag destination, CompoundTag form) {
        destination.m_128359_(FORM_ID, form.m_128461_(FORM_ID));
        destination.m_128359_(FORM_NAME, form.m_128461_(FORM_NAME));
        destination.m_128347_("RimuruMimicHealth", form.m_128459_("RimuruMimicHealth"));
        destination.m_128347_("RimuruMimicSpeed", form.m_128459_("RimuruMimicSpeed"));
        destination.m_128347_("RimuruMimicDamage", form.m_128459_("RimuruMimicDamage"));
        if (form.m_128403_(FORM_PLAYER)) destination.m_128362_(FORM_PLAYER, form.m_128342_(FORM_PLAYER)); else destination.m_128473_(FORM_PLAYER);
    }

    public static boolean cycleMimicForm(ServerPlayer player, ItemStack stack) {
        var tag = stack.m_41784_(); var catalog = tag.m_128437_("RimuruMimicCatalog", 10);
        if (catalog.isEmpty()) { ciel(player, "No analyzed forms are stored.", false); return false; }
        // Advances the index and wraps it. Example: with 3 entries, index 2 goes to 0; an unset
        // index reads 0, so the first cycle selects entry 1.
        int index = Math.floorMod(tag.m_128451_("RimuruMimicCatalogIndex") + 1, catalog.size());
        tag.m_128405_("RimuruMimicCatalogIndex", index); applyStoredForm(tag, catalog.m_128728_(index));
        // With mimicry active, the client-visible form changes at once through syncMimic. The stat
        // effects are not reapplied here, so they follow at the next 20-tick renewal in
        // inventoryTick.
        if (player.getPersistentData().m_128471_(MIMIC_ACTIVE)) {
            player.getPersistentData().m_128359_(MIMIC_ENTITY, tag.m_128461_(FORM_ID));
            if (tag.m_128403_(FORM_PLAYER)) player.getPersistentData().m_128362_(MIMIC_PLAYER, tag.m_128342_(FORM_PLAYER)); else player.getPersistentData().m_128473_(MIMIC_PLAYER);
            syncMimic(player);
        }
        player.m_9236_().m_5594_(null, player.m_20183_(), V6Sounds.SAGE_MIMICRY.get(), SoundSource.PLAYERS, 1F, 1F);
        // Shows the 1-based position on the action bar instead of in chat.
        ciel(player, "Mimicry form selected: " + tag.m_128461_(FORM_NAME) + " (" + (index + 1) + "/" + catalog.size() + ").", true);
        return true;
    }

    /**
     * Non-server-player owners are ignored. The form goes into the first release stack of the
     * first inventory list, or failing that the second list, and only into that one stack.
     */
    public static void captureForm(LivingEntity owner, LivingEntity victim) {
        if (!(owner instanceof ServerPlayer player)) return;
        for (var candidate : player.m_150109_().f_35974_) if (candidate.m_150930_(V6Items.RIMURU_RELEASE.get())) { capture(candidate, victim); return; }
        for (var candidate : player.m_150109_().f_35976_) if (candidate.m_150930_(V6Items.RIMURU_RELEASE.get())) { capture(candidate, victim); return; }
    }

    private static boolean soulConsumption(ServerPlayer player, ItemStack stack) {
        // Scans 18 blocks and returns false only when no enemy is found; with targets it returns
        // true even if none are consumed.
        List<LivingEntity> targets = enemies(player, player.m_20191_().m_82400_(18.0D));
        if (targets.isEmpty()) return false;
        int consumed = 0;
        for (LivingEntity victim : targets) {
            boolean boss = victim instanceof EnderDragon || victim.m_21233_() >= 250.0F;
            // The consume threshold comes from maximum health: 8% for bosses and 30% otherwise,
            // with 14 or 24 damage. Example: a 20-maximum mob has threshold 6 and dies to the 24
            // hit, so it is captured and removed.
            float severe = victim.m_21233_() * (boss ? 0.08F : 0.30F);
            victim.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 100, 3));
            victim.m_6469_(player.m_269291_().m_269425_(), boss ? 14F : 24F);
            Vec3 at = victim.m_20191_().m_82399_(); player.m_284548_().m_8767_(ParticleTypes.f_123746_, at.f_82479_, at.f_82480_, at.f_82481_, 30, .45D, .6D, .45D, .05D);
            // Players are damaged but never captured or removed.
            if (!(victim instanceof Player) && (victim.m_21224_() || victim.m_21223_() <= severe)) { capture(stack, victim); victim.m_146870_(); consumed++; }
        }
        // Only fully consumed targets restore chakra and health.
        if (consumed > 0) { ChakraSystem.restore(player, consumed * 20); player.m_5634_(consumed * 2F); }
        ciel(player, "Soul Consumption processed " + targets.size() + " target" + (targets.size() == 1 ? "" : "s") + "; " + consumed + " fully consumed.", false);
        return true;
    }

    /**
     * Toggles mimicry of the stack's selected form. It fails only when no form id has been stored,
     * and every successful call ends with a client sync.
     */
    private static boolean mimicry(ServerPlayer player, ItemStack stack) {
        var tag = stack.m_41784_();
        if (!tag.m_128441_(FORM_ID)) { ciel(player, "Mimicry unavailable. Predate and analyze a living form first.", false); return false; }
        // The new state is the inverse of the stored flag, so repeated casts alternate on and off.
        boolean active = !player.getPersistentData().m_128471_(MIMIC_ACTIVE);
        player.getPersistentData().m_128379_(MIMIC_ACTIVE, active);
        if (active) {
            player.getPersistentData().m_128359_(MIMIC_ENTITY, tag.m_128461_(FORM_ID));
            if (tag.m_128403_(FORM_PLAYER)) player.getPersistentData().m_128362_(MIMIC_PLAYER, tag.m_128342_(FORM_PLAYER)); else player.getPersistentData().m_128473_(MIMIC_PLAYER);
            // Applies the stats at once instead of waiting for the 20-tick renewal in
            // inventoryTick.
            applyMimicAttributes(player, stack);
            ciel(player, "Universal Mimicry complete: " + tag.m_128461_(FORM_NAME) + ".", false);
        } else {
            // Removes the same three effect types that applyMimicAttributes adds. This also ends
            // effects of those types that came from integration or alteration.
            player.m_21195_(MobEffects.f_19596_); player.m_21195_(MobEffects.f_19600_); player.m_21195_(MobEffects.f_19606_);
            ciel(player, "Mimicry released. Original form restored.", false);
        }
        syncMimic(player); return true;
    }

    private static boolean donorMegiddo(ServerPlayer player, boolean autonomous) {
        ServerLevel level = player.m_284548_();
        // Any of the level or dimension-type checks, or sky light below 14 twenty blocks above the
        // player, refuses the cast with the sunlight message.
        if (level.m_6042_().f_63857_() || level.m_46471_() || level.m_46470_() || !level.m_46461_()
                || level.m_6042_().m_63967_() || level.m_45517_(LightLayer.SKY, player.m_20183_().m_6630_(20)) < 14) {
            ciel(player, "Megiddo cannot establish its optical path without direct sunlight.", false); return false;
        }
        if (!autonomous) {
            // A manual cast with an owned, following lens within 96 blocks only retargets that
            // lens at the nearest target within 60, with no new cast. It returns false when
            // nothing is targeted.
            var existing = level.m_6443_(RimuruMegiddoBubbleEntity.class, player.m_20191_().m_82400_(96D), b -> b.getOwner() == player && b.followsOwner());
            if (!existing.isEmpty()) {
                var victim = target(player, 60D);
                if (victim.isEmpty()) return false;
                return existing.get(0).startNewBeam(victim.get());
            }
        }
        // Otherwise completion is scheduled 7 x 20 = 140 ticks ahead, and playerTick finishes it.
        // An autonomous cast always takes this path.
        long finish = level.m_46467_() + 7L * 20L;
        PENDING_MEGIDDO.put(player.m_20148_(), new PendingMegiddo(finish, autonomous));
        level.m_5594_(null, player.m_20183_(), V6Sounds.SAGE_TARGET_CONFIRMED.get(), SoundSource.PLAYERS, 1F, 1F);
        ciel(player, "Megiddo calculation begun. Cast completes in seven seconds.", false); return true;
    }

    /**
     * The charge is the same 10 for every lens. A manual cast makes one following lens 20 blocks
     * above the player and aims it at once at the nearest target within 64, if there is one.
     */
    private static void completeMegiddo(ServerPlayer player, boolean autonomous) {
        ServerLevel level = player.m_284548_(); int charge = 10;
        if (!autonomous) {
            var bubble = RimuruMegiddoBubbleEntity.create(level, player, charge, 3F, 6000, true, 0);
            bubble.m_6034_(player.m_20185_(), player.m_20186_() + 20D, player.m_20189_());
            level.m_7967_(bubble);
            target(player, 64D).ifPresent(bubble::startNewBeam);
        } else {
            double y = player.m_20186_() + 20D;
            var center = RimuruMegiddoBubbleEntity.create(level, player, charge, 3F, 600, false, 3);
            center.m_6034_(player.m_20185_(), y, player.m_20189_()); level.m_7967_(center);
            // Autonomous mode adds eight lenses on a 12-block circle at 45-degree steps around the
            // centre one, nine in all. Example: i = 2 gives angle pi/2, so the offset is (0, 12)
            // along x and z.
            for (int i = 0; i < 8; i++) {
                double angle = Math.PI * 2D * i / 8D;
                var bubble = RimuruMegiddoBubbleEntity.create(level, player, charge, 2F, 600, false, 3);
                bubble.m_6034_(player.m_20185_() + Math.cos(angle) * 12D, y, player.m_20189_() + Math.sin(angle) * 12D);
                level.m_7967_(bubble);
            }
        }
        level.m_5594_(null, player.m_20183_(), V6Sounds.MEGIDDO.get(), SoundSource.PLAYERS, 1F, 1F);
        level.m_5594_(null, player.m_20183_(), V6Sounds.SAGE_SUCCESS.get(), SoundSource.PLAYERS, 1F, 1F);
        ciel(player, autonomous ? "Autonomous Megiddo array deployed: nine lenses." : "Single-target Megiddo lens deployed.", false);
    }

    private static void applyMimicAttributes(ServerPlayer player, ItemStack stack) {
        var tag = stack.m_41784_();
        // Missing values read as 0, which puts each stat in its lowest tier, amplifier 1.
        double speed = tag.m_128459_("RimuruMimicSpeed");
        double damage = tag.m_128459_("RimuruMimicDamage");
        double health = tag.m_128459_("RimuruMimicHealth");

        // Mirror the absorbed body as abstractly as the engine allows. These
        // effects are renewed while Mimicry is active and removed when it ends.
        int speedAmp = speed >= .45D ? 3 : speed >= .3D ? 2 : 1;
        // Each stat maps to a three-tier amplifier. Example: a form with speed .23, damage 3 and
        // health 20 gets 1, 1, 1, and the slime values .42, 18 and 300 get 2, 2, 3.
        int damageAmp = damage >= 20D ? 3 : damage >= 10D ? 2 : 1;
        int resistance = health >= 200D ? 3 : health >= 60D ? 2 : 1;
        // The 45-tick duration is longer than the 20-tick renewal, so the effects stay on while
        // active and lapse within 45 ticks after the renewals stop.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 45, speedAmp, false, false));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 45, damageAmp, false, false));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 45, resistance, false, false));
    }

    private static boolean megiddo(ServerPlayer player, boolean maximum) {
        // Gets or creates this player's strike list before any check, so the map entry exists even
        // when the cast then finds no target.
        List<PendingStrike> pending = STRIKES.computeIfAbsent(player.m_20148_(), ignored -> new ArrayList<>());
        long now = player.m_284548_().m_46467_();
        if (maximum) {
            // Takes up to 32 enemies within 34 blocks, nearest first, and staggers their strikes 2
            // ticks apart starting at 30. Example: the 32nd strike lands at now + 92.
            List<LivingEntity> targets = enemies(player, player.m_20191_().m_82400_(34D)).stream()
                    .sorted(Comparator.comparingDouble(player::m_20280_)).limit(32).toList();
            if (targets.isEmpty()) return false;
            int delay = 30;
            for (var target : targets) {
                pending.add(new PendingStrike(now + delay, target.m_20148_(), target.m_20182_(), 48F, 2.5F));
                delay += 2;
            }
            ciel(player, "Maximum Megiddo acquired " + targets.size() + " autonomous targets.", false);
        } else {
            // The single strike tracks the targeted entity if there is one; otherwise the target
            // UUID stays null and the strike falls on the point the look ray hits within 64
            // blocks.
            Optional<LivingEntity> target = target(player, 64D);
            UUID id = null; Vec3 point;
            if (target.isPresent()) { id = target.get().m_20148_(); point = target.get().m_20182_(); }
            else point = player.m_19907_(64D, 0F, false).m_82450_();
            pending.add(new PendingStrike(now + 28L, id, point, 62F, 2.2F));
            ciel(player, "Megiddo optical path calculated. Firing solution established.", false);
        }
        // The particle lens is drawn 14 blocks above the caster, at radius 8 for maximum and 3 for
        // single.
        summonLens(player.m_284548_(), player.m_20182_().m_82520_(0, 14, 0), maximum ? 8.0D : 3.0D);
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11739_, SoundSource.PLAYERS, 1.2F, 1.7F);
        return true;
    }

    /**
     * Four 400-tick effects plus a 100-point particle ring of radius 3.2, one block above the
     * feet.
     */
    private static boolean universalBarrier(ServerPlayer player) {
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 400, 4, false, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 400, 9, false, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 400, 0, false, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 400, 1, false, true));
        ring(player.m_284548_(), player.m_20182_().m_82520_(0, 1, 0), 3.2D, 100, MEGIDDO_BLUE);
        return true;
    }

    private static boolean infiniteRegeneration(ServerPlayer player) {
        // Sets health to its maximum before anything else, then applies three 600-tick effects and
        // sets two food-data values to 20.
        player.m_21153_(player.m_21233_()); player.m_21219_();
        player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 600, 4, false, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 600, 5, false, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 600, 0, false, true));
        player.m_36324_().m_38705_(20); player.m_36324_().m_38717_(20F);
        player.m_284548_().m_8767_(ParticleTypes.f_123767_, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), 120, .8D, 1D, .8D, .2D);
        return true;
    }

    private static boolean imaginaryCollapse(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        // The collapse centre is 12 blocks along the normalised look vector from the eyes, and
        // enemies within 14 blocks of it are hit.
        Vec3 center = player.m_146892_().m_82549_(player.m_20154_().m_82541_().m_82490_(12D));
        List<LivingEntity> targets = enemies(player, new AABB(center, center).m_82400_(14D));
        for (LivingEntity target : targets) {
            Vec3 pull = center.m_82546_(target.m_20182_());
            // Targets within 0.1 blocks of the centre (squared length 0.01) are not pulled, which
            // avoids normalising a near-zero vector.
            if (pull.m_82556_() > .01D) target.m_5997_(pull.m_82541_().f_82479_ * 2.4D, .35D, pull.m_82541_().f_82481_ * 2.4D);
            target.m_6469_(player.m_269291_().m_269425_(), target instanceof EnderDragon ? 45F : 75F);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 180, 5));
        }
        // Eight rings from 1.4 to 11.2 blocks in 1.4-block steps, alternating void and blue dust.
        for (int shell = 1; shell <= 8; shell++) ring(level, center, shell * 1.4D, 48, shell % 2 == 0 ? VOID : MEGIDDO_BLUE);
        // ExplosionInteraction.NONE makes an explosion of power 7 that leaves blocks intact.
        level.m_254849_(player, center.f_82479_, center.f_82480_, center.f_82481_, 7F, Level.ExplosionInteraction.NONE);
        ciel(player, "Azathoth has isolated and collapsed local imaginary space.", false);
        return true;
    }

    @SubscribeEvent
    public static void playerTick(TickEvent.PlayerTickEvent event) {
        // Runs only in the END phase and only for server players, so this logic never runs on the
        // client.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        long now = player.m_284548_().m_46467_();
        updateWingFlight(player);
        // While precognition lasts, each tick enemies within 18 blocks get an 8-tick effect, so it
        // lapses shortly after expiry. Other players' projectiles have their velocity scaled to
        // 18% every tick, which compounds to about 3.2% after two ticks.
        if (player.getPersistentData().m_128454_(PRECOGNITION_UNTIL) >= now) {
            for (LivingEntity target : enemies(player, player.m_20191_().m_82400_(18D)))
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 8, 5, false, false));
            for (var projectile : player.m_284548_().m_6443_(Projectile.class, player.m_20191_().m_82400_(18D), shot -> shot.m_19749_() != player))
                projectile.m_20256_(projectile.m_20184_().m_82490_(.18D));
        }
        processStrikes(player, now);
        var pendingMegiddo = PENDING_MEGIDDO.get(player.m_20148_());
        // The pending cast completes on the first tick at or after its due time, and it is removed
        // only after completeMegiddo returns.
        if (pendingMegiddo != null && now >= pendingMegiddo.at()) { completeMegiddo(player, pendingMegiddo.autonomous()); PENDING_MEGIDDO.remove(player.m_20148_()); }
        // Re-syncs every 40 ticks while active, so clients that start tracking the player later
        // still receive the form.
        if (player.f_19797_ % 40 == 0 && player.getPersistentData().m_128471_(MIMIC_ACTIVE)) syncMimic(player);
    }

    private static void updateWingFlight(ServerPlayer player) {
        // Holding the release item in either hand turns the ability flag on. The update is sent
        // only when the flag changes, but the marker is written every tick.
        boolean holding = player.m_21205_().m_150930_(V6Items.RIMURU_RELEASE.get()) || player.m_21206_().m_150930_(V6Items.RIMURU_RELEASE.get());
        boolean granted = player.getPersistentData().m_128471_(RIMURU_FLIGHT);
        if (holding) {
            if (!player.m_150110_().f_35936_) { player.m_150110_().f_35936_ = true; player.m_6885_(); }
            player.getPersistentData().m_128379_(RIMURU_FLIGHT, true);
        } else if (granted) {
            player.getPersistentData().m_128473_(RIMURU_FLIGHT);
            if (!player.m_7500_() && !player.m_5833_() && !player.getPersistentData().m_128471_("voidscythe:NarutoAdminFlight")) {
                player.m_150110_().f_35935_ = false; player.m_150110_().f_35936_ = false; player.m_6885_();
            }
        }
    }

    private static void processStrikes(ServerPlayer player, long now) {
        List<PendingStrike> pending = STRIKES.get(player.m_20148_());
        if (pending == null || pending.isEmpty()) return;
        Iterator<PendingStrike> iterator = pending.iterator();
        while (iterator.hasNext()) {
            PendingStrike strike = iterator.next();
            // Strikes that are not yet due are skipped and stay in the list for a later tick.
            if (strike.at > now) continue;
            Vec3 point = strike.fallback;
            // The strike aims at a living target's current bounding-box centre. When the target is
            // missing or dead it falls back to the point stored at scheduling.
            if (strike.target != null) {
                Entity entity = player.m_284548_().m_8791_(strike.target);
                if (entity instanceof LivingEntity living && living.m_6084_()) point = living.m_20191_().m_82399_();
            }
            fireMegiddo(player, point, strike.damage, strike.radius);
            // Removing through the iterator avoids a concurrent modification while walking the
            // list.
            iterator.remove();
        }
        // The map entry is dropped once the list empties, so players with nothing pending do not
        // keep a key.
        if (pending.isEmpty()) STRIKES.remove(player.m_20148_());
    }

    private static void fireMegiddo(ServerPlayer player, Vec3 point, float damage, float radius) {
        ServerLevel level = player.m_284548_();
        // The beam top is 24 blocks above the point, capped at 2 below the level's maximum build
        // height.
        double topY = Math.min(level.m_151558_() - 2D, point.f_82480_ + 24D);
        Vec3 top = new Vec3(point.f_82479_, topY, point.f_82481_);
        beam(level, top, point, 90);
        // Every enemy within radius of the point takes the strike damage, and each is given a
        // further call with 5.
        for (LivingEntity target : enemies(player, new AABB(point, point).m_82400_(radius))) {
            target.m_6469_(player.m_269291_().m_269425_(), damage); target.m_20254_(5);
        }
        level.m_8767_(ParticleTypes.f_123747_, point.f_82479_, point.f_82480_ + .5D, point.f_82481_, 4, .15D, .15D, .15D, 0D);
        level.m_8767_(ParticleTypes.f_123810_, point.f_82479_, point.f_82480_ + .5D, point.f_82481_, 55, radius * .25D, .7D, radius * .25D, .12D);
        level.m_5594_(null, BlockPos.m_274446_(point), SoundEvents.f_12089_, SoundSource.PLAYERS, 1.4F, 1.8F);
    }

    private static void summonLens(ServerLevel level, Vec3 center, double radius) {
        // Three rings stacked 1.4 blocks apart, each 1 block narrower than the one below,
        // alternating blue and white. Example: radius 3 gives rings of 3, 2 and 1.
        for (int layer = 0; layer < 3; layer++) ring(level, center.m_82520_(0, layer * 1.4D, 0), radius - layer, 64, layer % 2 == 0 ? MEGIDDO_BLUE : MEGIDDO_WHITE);
    }

    private static void beam(ServerLevel level, Vec3 from, Vec3 to, int count) {
        // Places count + 1 points, including both ends. Every 5th point is white, and every 4th
        // point emits 3 particles instead of 1.
        Vec3 delta = to.m_82546_(from);
        for (int i = 0; i <= count; i++) {
            Vec3 p = from.m_82549_(delta.m_82490_((double) i / count));
            level.m_8767_(i % 5 == 0 ? MEGIDDO_WHITE : MEGIDDO_BLUE, p.f_82479_, p.f_82480_, p.f_82481_, i % 4 == 0 ? 3 : 1, .035D, .035D, .035D, 0D);
        }
    }

    private static void ring(ServerLevel level, Vec3 center, double radius, int count, DustParticleOptions particle) {
        // Spaces count points evenly on a horizontal circle at the centre's height, with no
        // particle spread.
        for (int i = 0; i < count; i++) {
            double angle = Math.PI * 2D * i / count;
            level.m_8767_(particle, center.f_82479_ + Math.cos(angle) * radius, center.f_82480_, center.f_82481_ + Math.sin(angle) * radius, 1, 0D, 0D, 0D, 0D);
        }
    }

    private static Optional<LivingEntity> target(ServerPlayer player, double range) {
        Vec3 eye = player.m_146892_(), look = player.m_20154_().m_82541_();
        // Sweeps the caster's box along the look vector by range and widens it by 2.5. It keeps
        // only enemies whose box centre lies within range of the eyes and within the cone where
        // the cosine with the look vector exceeds .965, about 15 degrees, and returns the nearest
        // by distance to the player.
        return enemies(player, player.m_20191_().m_82369_(look.m_82490_(range)).m_82400_(2.5D)).stream()
                .filter(entity -> {
                    Vec3 delta = entity.m_20191_().m_82399_().m_82546_(eye);
                    return delta.m_82556_() <= range * range && delta.m_82541_().m_82526_(look) > .965D;
                }).min(Comparator.comparingDouble(player::m_20280_));
    }

    private static List<LivingEntity> enemies(ServerPlayer owner, AABB box) {
        // Keeps living entities other than the owner that fail the owner's ally check, so other
        // players count as enemies unless allied.
        return owner.m_284548_().m_6443_(LivingEntity.class, box, entity -> entity.m_6084_() && entity != owner && !owner.m_7307_(entity));
    }

    private static ItemStack release(ServerPlayer player) {
        // Returns the first release stack in the first inventory list, then in the second list, or
        // the empty stack when the player has none.
        for (ItemStack stack : player.m_150109_().f_35974_) if (stack.m_150930_(V6Items.RIMURU_RELEASE.get())) return stack;
        for (ItemStack stack : player.m_150109_().f_35976_) if (stack.m_150930_(V6Items.RIMURU_RELEASE.get())) return stack;
        return ItemStack.f_41583_;
    }

    private static void syncMimic(ServerPlayer player) {
        boolean active = player.getPersistentData().m_128471_(MIMIC_ACTIVE);
        String entity = player.getPersistentData().m_128461_(MIMIC_ENTITY);
        // A null UUID is sent when no player form is stored, so the message always carries all
        // four fields.
        UUID copiedPlayer = player.getPersistentData().m_128403_(MIMIC_PLAYER) ? player.getPersistentData().m_128342_(MIMIC_PLAYER) : null;
        V6Network.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), new RimuruMimicSyncMessage(player.m_20148_(), active, entity, copiedPlayer));
    }

    @SubscribeEvent
    public static void clonePlayer(PlayerEvent.Clone event) {
        if (!(event.getOriginal() instanceof ServerPlayer original) || !(event.getEntity() instanceof ServerPlayer replacement)) return;
        // The original's capabilities may already be invalidated; revive them
        // briefly so its persistent data can be copied to the replacement.
        original.reviveCaps();
        // Copies each mimic key only when the original has it, so an unset key stays unset on the
        // replacement. The boolean and string keys are read with matching getters, and the
        // precognition, report and flight keys are not copied.
        for (String key : List.of(MIMIC_ACTIVE, MIMIC_ENTITY))
            if (original.getPersistentData().m_128441_(key))
                if (key.equals(MIMIC_ACTIVE)) replacement.getPersistentData().m_128379_(key, original.getPersistentData().m_128471_(key));
                else replacement.getPersistentData().m_128359_(key, original.getPersistentData().m_128461_(key));
        if (original.getPersistentData().m_128403_(MIMIC_PLAYER)) replacement.getPersistentData().m_128362_(MIMIC_PLAYER, original.getPersistentData().m_128342_(MIMIC_PLAYER));
        // Invalidates the revived capabilities again once the copy is done.
        original.invalidateCaps();
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) { if (event.getEntity() instanceof ServerPlayer player) syncMimic(player); }

    /**
     * A scheduled beam: the game time to fire, an optional target UUID that may be null, the
     * fallback point, and the strike's damage and radius.
     */
    private record PendingStrike(long at, UUID target, Vec3 fallback, float damage, float radius) {}

    /**
     * A delayed Megiddo cast: the game time it completes and which mode to deploy.
     */
    private record PendingMegiddo(long at, boolean autonomous) {}

    private RimuruReleaseSystem() {}
}
