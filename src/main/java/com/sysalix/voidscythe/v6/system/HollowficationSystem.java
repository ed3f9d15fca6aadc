/*
 * Tracks a player's Hollow mask state in the player's persistent NBT and turns it into status
 * effects, bonus hits, generated power items and a temporary Vasto Lorde form. A Hogyoku use calls
 * beginAwakening, and the player tick later rolls or keeps a mask in finishAwakening. After that,
 * toggle equips or dismisses it. The damage, death, clone, login and tracking handlers keep that
 * NBT and the clients consistent. Holding the Blood Chain sword swaps in the Horn of Salvation
 * mask and restores the saved mask on release. Every state change ends with sync so the owner and
 * everyone tracking them see the same mask, active and Vasto flags.
 */
package com.sysalix.voidscythe.v6.system;

import com.sysalix.voidscythe.registry.ModItems;
import com.sysalix.voidscythe.v6.entity.VastoAvatarEntity;
import com.sysalix.voidscythe.v6.network.HollowMaskSyncMessage;
import com.sysalix.voidscythe.v6.network.V6Network;
import com.sysalix.voidscythe.v6.registry.V6Items;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class HollowficationSystem {
    /**
     * Keys into the player's persistent NBT, except GENERATED_TAG and OWNER_TAG, which are written
     * on item stacks so isOwned can recognise the power items this class hands out.
     */
    public static final String MASK_TAG = "voidscythe:hollow_mask";
    public static final String ACTIVE_TAG = "voidscythe:hollow_mask_active";
    public static final String AWAKEN_END_TAG = "voidscythe:hollow_awakening_end";
    public static final String OVERRIDE_TAG = "voidscythe:hollow_mask_override";
    public static final String GENERATED_TAG = "voidscythe:hollow_generated";
    public static final String OWNER_TAG = "voidscythe:hollow_owner";
    public static final String VASTO_ACTIVE_TAG = "voidscythe:vasto_active";
    public static final String VASTO_CONTROLLED_TAG = "voidscythe:vasto_controlled";
    public static final String VASTO_MASTERED_TAG = "voidscythe:vasto_mastered";
    public static final String VASTO_UNTIL_TAG = "voidscythe:vasto_until";
    public static final String VASTO_AVATAR_TAG = "voidscythe:vasto_avatar";
    private static final String VASTO_ENDING_TAG = "voidscythe:vasto_ending";

    /**
     * Sword-form keys hold the mask and active flag from before the sword was held, so
     * updateSwordForm can put them back on release.
     */
    private static final String SWORD_FORM_TAG = "voidscythe:blood_chain_sword_form";
    private static final String SWORD_PREVIOUS_MASK_TAG = "voidscythe:blood_chain_previous_mask";
    private static final String SWORD_PREVIOUS_ACTIVE_TAG = "voidscythe:blood_chain_previous_active";
    private static final String SWORD_HAD_MASK_TAG = "voidscythe:blood_chain_had_mask";
    /**
     * Parallel arrays: the same index gives a mask's display name and its command id, and that
     * index is the value stored under MASK_TAG.
     */
    public static final String[] MASK_NAMES = {"Dark", "Fire", "Ice", "Mind", "Poison", "Power", "Speed", "Wind", "Light", "Horn of Salvation"};
    public static final String[] MASK_IDS = {"dark", "fire", "ice", "mind", "poison", "power", "speed", "wind", "light", "horn_of_salvation"};
    public static final int HORN_OF_SALVATION = 9;
    /**
     * Only indices 0 to 7 can come from a random roll, so Light (8) and Horn of Salvation (9) are
     * reachable only through the command override or sword form.
     */
    private static final int RANDOM_MASK_COUNT = 8;
    /**
     * Fraction of max health at or below which a hit on an active mask wearer forces Vasto, e.g.
     * max health 20 gives a threshold of 4.
     */
    private static final float VASTO_TRIGGER_RATIO = 0.20F;
    /**
     * 1200 ticks, which is 60 seconds at 20 ticks per second, before an uncontrolled Vasto ends by
     * itself and counts as survived.
     */
    private static final int UNCONTROLLED_VASTO_DURATION = 20 * 60;
    /**
     * The four items ensurePowerItems keeps in the inventory while the mask is active, each tagged
     * with this player's UUID.
     */
    private static final List<RegistryObject<Item>> POWER_ITEMS = List.of(
            ModItems.CERO_MANIFEST, ModItems.GRAN_REY_CERO_MANIFEST, ModItems.BALA_MANIFEST, ModItems.SONIDO_MANIFEST);

    public static boolean beginAwakening(ServerPlayer player) {
        // A positive awakening end time means an awakening is already pending; zero is the "none
        // pending" value used everywhere else in this class.
        if (player.getPersistentData().m_128454_(AWAKEN_END_TAG) > 0L) {
            player.m_5661_(Component.m_237113_("The Hogyoku is already reshaping your soul.").m_130940_(ChatFormatting.DARK_PURPLE), true);
            return false;
        }
        // The mask is dismissed silently before awakening, so its generated power items are
        // removed before a new mask is chosen.
        deactivate(player, false);
        // The end time is absolute game time plus 200 ticks, e.g. game time 1000 gives 1200, and
        // the tick handler finishes the awakening once that time is reached.
        player.getPersistentData().m_128356_(AWAKEN_END_TAG, player.m_284548_().m_46467_() + 10L * 20L);
        player.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 200, 0, false, false, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 200, 2, false, false, true));
        player.m_5661_(Component.m_237113_("The Hogyoku is reshaping your soul...").m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD), false);
        return true;
    }

    public static void toggle(ServerPlayer player) {
        toggle(player, false);
    }

    public static void toggle(ServerPlayer player, boolean requestControlledVasto) {
        if (player.getPersistentData().m_128454_(AWAKEN_END_TAG) > 0L) {
            player.m_5661_(Component.m_237113_("Your Hollowfication is still forming.").m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        // A player with no MASK_TAG gets -1 from getMask, so anyone who has never awakened lands
        // in this rejection.
        int mask = getMask(player);
        if (mask < 0 || mask >= MASK_NAMES.length) {
            player.m_5661_(Component.m_237113_("Use a Hogyoku to awaken Hollowfication first.").m_130940_(ChatFormatting.GRAY), true);
            return;
        }

        // Controlled mode requires that Vasto was mastered earlier. The same request also ends a
        // controlled Vasto, but it cannot end an uncontrolled one.
        if (requestControlledVasto) {
            if (isVastoActive(player)) {
                if (player.getPersistentData().m_128471_(VASTO_CONTROLLED_TAG)) {
                    finishVasto(player, false);
                } else {
                    player.m_5661_(Component.m_237113_("Your Hollow is still in control. Survive it to master Vasto Lorde.")
                            .m_130940_(ChatFormatting.RED), true);
                }
                return;
            }
            if (!player.getPersistentData().m_128471_(VASTO_MASTERED_TAG)) {
                player.m_5661_(Component.m_237113_("You must survive your first uncontrolled Vasto Lorde awakening.")
                        .m_130940_(ChatFormatting.GRAY), true);
                return;
            }
            // A mastered player starts controlled Vasto from either state; the mask is equipped
            // first so the active flag and power items are present.
            if (!isActive(player)) {
                activate(player);
            }
            startVasto(player, true);
            return;
        }

        // While any Vasto is running, the plain toggle does nothing, so dismissing the mask cannot
        // cut a Vasto short.
        if (isVastoActive(player)) {
            player.m_5661_(Component.m_237113_("Use Shift + M to leave controlled Vasto Lorde.").m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        if (isActive(player)) {
            deactivate(player, true);
        } else {
            activate(player);
        }
    }

    @SubscribeEvent
    public static void commands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("hollowmask")
                .then(Commands.m_82127_("get").requires(source -> source.m_81373_() instanceof ServerPlayer)
                        .executes(context -> showSelection(context.getSource().m_81375_())))
                .then(Commands.m_82127_("set")
                        .then(Commands.m_82129_("mask", StringArgumentType.word())
                                .suggests((context, builder) -> SharedSuggestionProvider.m_82967_(MASK_IDS, builder))
                                .executes(context -> setSelection(context.getSource().m_81375_(),
                                        StringArgumentType.getString(context, "mask"), false)))
                        .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                .requires(source -> source.m_6761_(2))
                                .then(Commands.m_82129_("mask", StringArgumentType.word())
                                        .suggests((context, builder) -> SharedSuggestionProvider.m_82967_(MASK_IDS, builder))
                                        .executes(context -> {
                                            // The command result is the number of targets whose
                                            // mask was set; targets given an unknown id add 0.
                                            int changed = 0;
                                            for (ServerPlayer target : EntityArgument.m_91477_(context, "targets")) {
                                                changed += setSelection(target,
                                                        StringArgumentType.getString(context, "mask"), true);
                                            }
                                            return changed;
                                        }))))
                .then(Commands.m_82127_("random").requires(source -> source.m_81373_() instanceof ServerPlayer)
                        .executes(context -> clearSelection(context.getSource().m_81375_(), false))
                        .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                .requires(source -> source.m_6761_(2))
                                .executes(context -> {
                                    // clearSelection always returns 1, so this count equals the
                                    // number of resolved targets.
                                    int changed = 0;
                                    for (ServerPlayer target : EntityArgument.m_91477_(context, "targets")) {
                                        changed += clearSelection(target, true);
                                    }
                                    return changed;
                                }))));
    }

    private static int showSelection(ServerPlayer player) {
        int mask = getMask(player);
        // A missing or out-of-range index is shown as "none" and the mode line still reports
        // whether the override flag is set.
        String name = mask >= 0 && mask < MASK_NAMES.length ? MASK_NAMES[mask] : "none";
        String mode = player.getPersistentData().m_128471_(OVERRIDE_TAG)
                ? "command override" : "normal Hogyoku random";
        player.m_5661_(Component.m_237113_("Hollow mask: " + name + " (" + mode + ")")
                .m_130940_(ChatFormatting.LIGHT_PURPLE), false);
        return mask >= 0 ? 1 : 0;
    }

    private static int setSelection(ServerPlayer player, String requested, boolean isOperator) {
        // Unknown names are rejected before any state is touched, so a typo leaves the current
        // mask and any pending awakening as they were.
        int mask = maskIndex(requested);
        if (mask < 0) {
            player.m_5661_(Component.m_237113_("Unknown Hollow mask. Use: " + String.join(", ", MASK_IDS))
                    .m_130940_(ChatFormatting.RED), false);
            return 0;
        }
        // The current mask is dismissed first so its generated power items are removed before the
        // index changes.
        deactivate(player, false);
        // Zeroing the end time cancels a pending awakening, so finishAwakening will not replace
        // the chosen mask a few seconds later.
        player.getPersistentData().m_128356_(AWAKEN_END_TAG, 0L);
        player.getPersistentData().m_128405_(MASK_TAG, mask);
        // In sword form the chosen mask is also written to the saved slot, otherwise releasing the
        // sword would restore the old one.
        keepAfterSwordForm(player, mask);
        // The override flag makes the next finishAwakening keep this mask instead of rolling a new
        // one.
        player.getPersistentData().m_128379_(OVERRIDE_TAG, true);
        sync(player);
        player.m_5661_(Component.m_237113_(MASK_NAMES[mask] + " selected. Press M to equip it.")
                .m_130944_(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD), false);
        if (isOperator) {
            player.m_5661_(Component.m_237113_("A server operator selected this mask.")
                    .m_130940_(ChatFormatting.GRAY), false);
        }
        return 1;
    }

    private static int clearSelection(ServerPlayer player, boolean isOperator) {
        // Only the flag is removed; the current mask stays until the next awakening rolls again.
        player.getPersistentData().m_128473_(OVERRIDE_TAG);
        player.m_5661_(Component.m_237113_("Mask override cleared. Your next Hogyoku use will choose normally at random.")
                .m_130940_(ChatFormatting.GRAY), false);
        // Only the operator path syncs, although removing the flag changes none of the fields that
        // sync sends.
        if (isOperator) {
            sync(player);
        }
        return 1;
    }

    public static int maskIndex(String requested) {
        // Lower-cases the name and turns dashes and spaces into underscores, so "Horn
        // of-Salvation" becomes "horn_of_salvation" and returns 9.
        String normalized = requested.toLowerCase(Locale.ROOT).replace('-', '_').replace(' ', '_');
        // Short aliases for the only multi-word mask.
        if (normalized.equals("horn") || normalized.equals("hos")) {
            normalized = "horn_of_salvation";
        }
        for (int i = 0; i < MASK_IDS.length; i++) {
            if (MASK_IDS[i].equals(normalized)) return i;
        }
        return -1;
    }

    private static void activate(ServerPlayer player) {
        // Sets the flag first, then grants the power items, syncs, plays the sound and finally
        // names the mask, which assumes getMask is a valid index.
        player.getPersistentData().m_128379_(ACTIVE_TAG, true);
        ensurePowerItems(player);
        sync(player);
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11767_, SoundSource.PLAYERS, 1.0F, 0.65F);
        player.m_5661_(Component.m_237113_(MASK_NAMES[getMask(player)] + " Hollow Mask equipped")
                .m_130944_(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD), true);
    }

    private static void deactivate(ServerPlayer player, boolean announce) {
        // The sound plays only on a real change from active to inactive. Removal of owned items
        // and the sync happen even when the mask was already off.
        boolean wasActive = isActive(player);
        player.getPersistentData().m_128379_(ACTIVE_TAG, false);
        removePowerItems(player);
        sync(player);
        if (wasActive) {
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11824_, SoundSource.PLAYERS, 0.8F, 0.8F);
        }
        if (announce) player.m_5661_(Component.m_237113_("Hollow Mask dismissed").m_130940_(ChatFormatting.GRAY), true);
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick after the player's own update, on the server only; client-side player
        // objects are skipped.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_
                || !(event.player instanceof ServerPlayer player)) return;

        // Sword form is checked first, so the mask and active flag can change before the
        // awakening, Vasto and buff checks below read them.
        updateSwordForm(player);

        long end = player.getPersistentData().m_128454_(AWAKEN_END_TAG);
        // Fires on the first tick at or after the stored end time; finishAwakening zeroes the time
        // so it runs only once.
        if (end > 0L && player.m_284548_().m_46467_() >= end) {
            finishAwakening(player);
        }
        // During Vasto the normal mask buffs and item checks are skipped and tickVasto applies its
        // stronger effects instead.
        if (isVastoActive(player)) {
            tickVasto(player);
            return;
        }
        if (!isActive(player)) return;
        // Buffs last 30 ticks and are reapplied every 10, so they never lapse while the mask stays
        // on; they run out within 30 ticks after it is removed.
        if (player.f_19797_ % 10 == 0) applyBuffs(player);
        // Missing power items are regranted every 40 ticks, but not in sword form.
        if (player.f_19797_ % 40 == 0 && !player.getPersistentData().m_128471_(SWORD_FORM_TAG)) {
            ensurePowerItems(player);
        }
    }

    private static void finishAwakening(ServerPlayer player) {
        int old = getMask(player);
        // The override is honoured only if the stored mask is a valid index; otherwise a random
        // mask is rolled as if no override existed.
        boolean overridden = player.getPersistentData().m_128471_(OVERRIDE_TAG)
                && old >= 0 && old < MASK_NAMES.length;
        int selected = overridden ? old : player.m_217043_().m_188503_(RANDOM_MASK_COUNT);
        // Rerolls to a different random mask: with old 3 and a roll of 3, selected becomes (3 + 1
        // + r) % 8 with r from 0 to 6, giving 4, 5, 6, 7, 0, 1 or 2, so each of the other seven is
        // equally likely.
        if (!overridden && old >= 0 && old < RANDOM_MASK_COUNT && selected == old) {
            selected = (selected + 1 + player.m_217043_().m_188503_(RANDOM_MASK_COUNT - 1)) % RANDOM_MASK_COUNT;
        }
        // Clearing the end time first marks the awakening as done before the new mask is stored.
        player.getPersistentData().m_128356_(AWAKEN_END_TAG, 0L);
        player.getPersistentData().m_128405_(MASK_TAG, selected);
        keepAfterSwordForm(player, selected);
        // A fresh mask always starts unequipped; the player has to press M to equip it.
        player.getPersistentData().m_128379_(ACTIVE_TAG, false);
        sync(player);
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12563_, SoundSource.PLAYERS, 0.7F, 1.45F);
        player.m_5661_(Component.m_237113_("Hollowfication awakened: " + MASK_NAMES[selected] + " Mask")
                .m_130944_(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD), false);
        player.m_5661_(Component.m_237113_("Press M to equip it and receive your Hollow powers.")
                .m_130940_(ChatFormatting.GRAY), false);
    }

    /**
     * While in sword form, a newly chosen mask replaces the saved one, so release keeps it
     * unequipped.
     */
    private static void keepAfterSwordForm(ServerPlayer player, int mask) {
        // Outside sword form the caller already wrote MASK_TAG directly, so nothing needs saving.
        if (!player.getPersistentData().m_128471_(SWORD_FORM_TAG)) return;
        player.getPersistentData().m_128379_(SWORD_HAD_MASK_TAG, true);
        player.getPersistentData().m_128405_(SWORD_PREVIOUS_MASK_TAG, mask);
        player.getPersistentData().m_128379_(SWORD_PREVIOUS_ACTIVE_TAG, false);
    }

    private static void applyBuffs(ServerPlayer player) {
        // Every mask gets these two effects at level 0; the per-mask cases either add another
        // effect or repeat one of them at a higher amplifier.
        add(player, MobEffects.f_19600_, 0);
        add(player, MobEffects.f_19606_, 0);
        switch (getMask(player)) {
            case 0 -> add(player, MobEffects.f_19611_, 0);
            case 1 -> add(player, MobEffects.f_19607_, 0);
            // Mask 2 repeats the second base effect at amplifier 1, and masks 5 and 9 repeat the
            // first at amplifier 2.
            case 2 -> add(player, MobEffects.f_19606_, 1);
            case 3 -> add(player, MobEffects.f_19617_, 0);
            // Mask 4 first removes an effect and then grants another, so that effect is cleared
            // again every 10 ticks.
            case 4 -> { player.m_21195_(MobEffects.f_19614_); add(player, MobEffects.f_19605_, 0); }
            case 5 -> add(player, MobEffects.f_19600_, 2);
            case 6 -> { add(player, MobEffects.f_19596_, 2); add(player, MobEffects.f_19603_, 1); }
            case 7 -> { add(player, MobEffects.f_19596_, 1); add(player, MobEffects.f_19591_, 0); }
            case 8 -> { add(player, MobEffects.f_19611_, 0); add(player, MobEffects.f_19605_, 0); }
            case HORN_OF_SALVATION -> { add(player, MobEffects.f_19600_, 2); add(player, MobEffects.f_19605_, 1); }
            default -> { }
        }
    }

    private static void add(ServerPlayer player, MobEffect effect, int amplifier) {
        // Ambient, with no particles but with an icon; the 30-tick duration gives the 10-tick
        // refresh in tick a 20-tick margin.
        player.m_7292_(new MobEffectInstance(effect, 30, amplifier, true, false, true));
    }

    @SubscribeEvent
    public static void damage(LivingDamageEvent event) {
        // Forces Vasto when this hit would leave an active mask wearer at or below 20% of max
        // health, unless they are in sword form, already in Vasto or in creative mode; e.g. max 20
        // and health 10 taking 7 leaves 3, which is at or below 4, so it triggers.
        if (event.getEntity() instanceof ServerPlayer victim && isActive(victim)
                && !victim.getPersistentData().m_128471_(SWORD_FORM_TAG)
                && !isVastoActive(victim)
                && !victim.m_7500_()
                && victim.m_21223_() - event.getAmount() <= victim.m_21233_() * VASTO_TRIGGER_RATIO) {
            // The hit is replaced by current health minus one, floored at zero, and startVasto
            // then raises health to at least 35% of max.
            event.setAmount(Math.max(0.0F, victim.m_21223_() - 1.0F));
            startVasto(victim, false);
            // A forced Vasto skips the attacker's mask bonuses below for this hit.
            return;
        }
        // Attacker bonuses apply whenever the attacker is a player with an active mask, whatever
        // the victim is.
        if (event.getSource().m_7639_() instanceof Player attacker && isActive(attacker)) {
            int mask = getMask(attacker);
            if (mask == 1) event.getEntity().m_20254_(4);
            else if (mask == 2) event.getEntity().m_7292_(new MobEffectInstance(MobEffects.f_19597_, 80, 1));
            else if (mask == 4) event.getEntity().m_7292_(new MobEffectInstance(MobEffects.f_19614_, 80, 1));
            else if (mask == 0) event.getEntity().m_7292_(new MobEffectInstance(MobEffects.f_216964_, 60, 0));
            // Mask 5 scales the hit by 1.25, e.g. 8 damage becomes 10.
            if (mask == 5) event.setAmount(event.getAmount() * 1.25F);
        }
    }

    @SubscribeEvent
    public static void death(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // On death a running Vasto ends without counting as mastery, and the mask is then
            // dismissed, so the power items are removed.
            if (isVastoActive(player)) {
                finishVasto(player, false);
            }
            deactivate(player, false);
        }
    }

    @SubscribeEvent
    public static void clone(PlayerEvent.Clone event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        CompoundTag original = event.getOriginal().getPersistentData();
        // In sword form the visible mask is the forced Horn of Salvation, so the mask saved before
        // the sword was held is carried over instead; if no mask was saved, none is copied.
        int mask = !original.m_128471_(SWORD_FORM_TAG) ? getMask(event.getOriginal())
                : original.m_128471_(SWORD_HAD_MASK_TAG) ? original.m_128451_(SWORD_PREVIOUS_MASK_TAG) : -1;
        if (mask >= 0) player.getPersistentData().m_128405_(MASK_TAG, mask);
        // The override and mastery flags are the only ones copied across, and only when they are
        // true.
        if (event.getOriginal().getPersistentData().m_128471_(OVERRIDE_TAG)) {
            player.getPersistentData().m_128379_(OVERRIDE_TAG, true);
        }
        if (event.getOriginal().getPersistentData().m_128471_(VASTO_MASTERED_TAG)) {
            player.getPersistentData().m_128379_(VASTO_MASTERED_TAG, true);
        }
        // Temporary power states never carry over to the new player. The chosen
        // mask stays, but the mask powers and Vasto only return once the player
        // equips or triggers them again.
        player.getPersistentData().m_128379_(ACTIVE_TAG, false);
        // Cleared explicitly in case the new player's data already holds these keys.
        player.getPersistentData().m_128379_(VASTO_ACTIVE_TAG, false);
        player.getPersistentData().m_128379_(VASTO_CONTROLLED_TAG, false);
        player.getPersistentData().m_128379_(SWORD_FORM_TAG, false);
        player.getPersistentData().m_128473_(SWORD_PREVIOUS_MASK_TAG);
        player.getPersistentData().m_128473_(SWORD_PREVIOUS_ACTIVE_TAG);
        player.getPersistentData().m_128473_(SWORD_HAD_MASK_TAG);
        player.getPersistentData().m_128356_(AWAKEN_END_TAG, 0L);
        // The new player's inventory is stripped of any power items owned by this player.
        removePowerItems(player);
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        // On login the player and anyone already tracking them receive the stored mask state.
        if (event.getEntity() instanceof ServerPlayer player) sync(player);
    }

    @SubscribeEvent
    public static void tracking(PlayerEvent.StartTracking event) {
        // Sends the target's state only to the new watcher, so a player coming into view shows the
        // right mask without waiting for the next change.
        if (event.getEntity() instanceof ServerPlayer watcher && event.getTarget() instanceof ServerPlayer target) {
            V6Network.CHANNEL.send(PacketDistributor.PLAYER.with(() -> watcher),
                    new HollowMaskSyncMessage(target.m_19879_(), getMask(target), isActive(target), isVastoActive(target)));
        }
    }

    public static int getMask(Player player) {
        // Returns -1 when no mask is stored; callers treat any value outside 0 to 9 as no mask.
        return player.getPersistentData().m_128441_(MASK_TAG) ? player.getPersistentData().m_128451_(MASK_TAG) : -1;
    }

    public static boolean isActive(Player player) {
        return player.getPersistentData().m_128471_(ACTIVE_TAG);
    }

    public static boolean isVastoActive(Player player) {
        return player.getPersistentData().m_128471_(VASTO_ACTIVE_TAG);
    }

    private static void updateSwordForm(ServerPlayer player) {
        // Either hand counts as holding the sword.
        boolean holding = player.m_21205_().m_150930_(V6Items.BLOOD_CHAIN_ZANGETSU.get())
                || player.m_21206_().m_150930_(V6Items.BLOOD_CHAIN_ZANGETSU.get());
        boolean active = player.getPersistentData().m_128471_(SWORD_FORM_TAG);
        if (holding && !active) {
            player.getPersistentData().m_128379_(SWORD_FORM_TAG, true);
            // Records whether a mask existed at all, since getMask's -1 alone would be restored as
            // an invalid index.
            player.getPersistentData().m_128379_(SWORD_HAD_MASK_TAG,
                    player.getPersistentData().m_128441_(MASK_TAG));
            player.getPersistentData().m_128405_(SWORD_PREVIOUS_MASK_TAG, getMask(player));
            player.getPersistentData().m_128379_(SWORD_PREVIOUS_ACTIVE_TAG, isActive(player));
            // Sword form forces Horn of Salvation and marks it active without granting power
            // items; tick skips regranting them while this flag is set.
            player.getPersistentData().m_128405_(MASK_TAG, HORN_OF_SALVATION);
            player.getPersistentData().m_128379_(ACTIVE_TAG, true);
            sync(player);
            player.m_5661_(Component.m_237113_("Blood Chain Ichigo manifested.")
                    .m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD), true);
        } else if (!holding && active) {
            player.getPersistentData().m_128379_(SWORD_FORM_TAG, false);
            // Without a saved mask, MASK_TAG is removed instead, so the player returns to having
            // no mask.
            if (player.getPersistentData().m_128471_(SWORD_HAD_MASK_TAG)) {
                player.getPersistentData().m_128405_(MASK_TAG,
                        player.getPersistentData().m_128451_(SWORD_PREVIOUS_MASK_TAG));
            } else {
                player.getPersistentData().m_128473_(MASK_TAG);
            }
            // The active flag returns to its pre-sword value, and the saved keys are then removed
            // so a later sword form starts clean.
            player.getPersistentData().m_128379_(ACTIVE_TAG,
                    player.getPersistentData().m_128471_(SWORD_PREVIOUS_ACTIVE_TAG));
            player.getPersistentData().m_128473_(SWORD_PREVIOUS_MASK_TAG);
            player.getPersistentData().m_128473_(SWORD_PREVIOUS_ACTIVE_TAG);
            player.getPersistentData().m_128473_(SWORD_HAD_MASK_TAG);
            sync(player);
        }
    }

    private static void startVasto(ServerPlayer player, boolean controlled) {
        // A second call while Vasto runs is ignored, so an uncontrolled timer cannot be restarted.
        if (isVastoActive(player)) return;

        // Any earlier avatar is discarded and the player dismounted before the new Vasto state is
        // written.
        VastoAvatarEntity oldAvatar = currentAvatar(player);
        player.m_8127_();
        if (oldAvatar != null && !oldAvatar.m_213877_()) oldAvatar.m_146870_();
        player.m_6842_(false);
        if (!player.m_150110_().f_35934_) player.m_20331_(false);

        player.getPersistentData().m_128379_(VASTO_ACTIVE_TAG, true);
        player.getPersistentData().m_128379_(VASTO_CONTROLLED_TAG, controlled);
        // A controlled Vasto gets the maximum long as its end time and never expires; an
        // uncontrolled one ends 1200 ticks after the current game time.
        player.getPersistentData().m_128356_(VASTO_UNTIL_TAG,
                controlled ? Long.MAX_VALUE
                        : player.m_284548_().m_46467_() + UNCONTROLLED_VASTO_DURATION);
        // The avatar link is cleared here, so currentAvatar returns null until a new avatar UUID
        // is stored.
        player.getPersistentData().m_128473_(VASTO_AVATAR_TAG);
        player.getPersistentData().m_128379_(VASTO_ENDING_TAG, false);
        // Health is raised to at least 35% of max, e.g. 7 for a max of 20, and is never lowered.
        player.m_21153_(Math.max(player.m_21223_(), player.m_21233_() * 0.35F));

        player.m_284548_().m_8767_(ParticleTypes.f_123745_,
                player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(),
                120, 1.3D, 1.6D, 1.3D, 0.13D);
        // Uses the mod's own sound when it is registered, otherwise a built-in sound; the pitch
        // differs between controlled and uncontrolled.
        SoundEvent transform = ForgeRegistries.SOUND_EVENTS.getValue(
                new ResourceLocation("voidscythe", "bleach_vasto_lorde"));
        player.m_9236_().m_5594_(null, player.m_20183_(), transform == null
                        ? SoundEvents.f_12563_ : transform,
                SoundSource.PLAYERS, 1.2F, controlled ? 1.05F : 0.82F);
        String form = getMask(player) == HORN_OF_SALVATION
                ? "Blood Chain Ichigo — Horn of Salvation" : "Vasto Lorde";
        player.m_5661_(Component.m_237113_(controlled
                        ? form + " controlled."
                        : "Your Hollow has taken control — " + form + "!")
                .m_130944_(controlled ? ChatFormatting.AQUA : ChatFormatting.DARK_RED,
                        ChatFormatting.BOLD), false);
        sync(player);
    }

    private static void tickVasto(ServerPlayer player) {
        player.m_6842_(false);
        // Fall distance is reset every tick, so no fall damage builds up during Vasto.
        player.f_19789_ = 0.0F;
        // The first two effects last 230 ticks and the rest 30, all reapplied every tick;
        // finishVasto removes one of the long ones directly.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19611_, 230, 0, true, false, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19616_, 230, 9, true, false, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 30, 5, true, false, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 30, 3, true, false, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 30, 4, true, false, true));

        // Only an uncontrolled Vasto expires by time, and ending it this way counts as survival,
        // which grants mastery.
        if (!player.getPersistentData().m_128471_(VASTO_CONTROLLED_TAG)
                && player.m_284548_().m_46467_() >= player.getPersistentData().m_128454_(VASTO_UNTIL_TAG)) {
            finishVasto(player, true);
        }
    }

    private static VastoAvatarEntity currentAvatar(ServerPlayer player) {
        // Null when no avatar UUID is stored, when the entity is not loaded in the player's
        // current level, or when it is not an avatar.
        if (!player.getPersistentData().m_128403_(VASTO_AVATAR_TAG)) return null;
        Entity entity = player.m_284548_().m_8791_(player.getPersistentData().m_128342_(VASTO_AVATAR_TAG));
        return entity instanceof VastoAvatarEntity avatar ? avatar : null;
    }

    public static void avatarEnded(VastoAvatarEntity avatar) {
        if (avatar.m_9236_().f_46443_ || avatar.ownerId().isEmpty()) return;
        ServerPlayer owner = avatar.m_9236_().m_7654_().m_6846_().m_11259_(avatar.ownerId().get());
        // Ignores avatars whose owner is offline, already inside finishVasto or no longer linked
        // to an avatar.
        if (owner == null || owner.getPersistentData().m_128471_(VASTO_ENDING_TAG)
                || !owner.getPersistentData().m_128403_(VASTO_AVATAR_TAG)) return;
        // Only the avatar whose UUID matches the owner's stored link ends Vasto, so an older
        // avatar disappearing has no effect.
        if (owner.getPersistentData().m_128403_(VASTO_AVATAR_TAG)
                && owner.getPersistentData().m_128342_(VASTO_AVATAR_TAG).equals(avatar.m_20148_())) {
            // The avatar ending counts as surviving, so it can grant mastery.
            finishVasto(owner, true);
        }
    }

    private static void finishVasto(ServerPlayer player, boolean masteredBySurvival) {
        if (!isVastoActive(player)) return;
        // The ending flag is set before the avatar is discarded, so that if discarding leads to
        // avatarEnded, it returns early instead of finishing Vasto a second time.
        player.getPersistentData().m_128379_(VASTO_ENDING_TAG, true);
        VastoAvatarEntity avatar = currentAvatar(player);
        player.m_8127_();
        if (avatar != null && !avatar.m_213877_()) avatar.m_146870_();

        // Mastery is announced only the first time; later survivals still set the flag but show
        // the plain "ended" message.
        boolean newlyMastered = masteredBySurvival
                && !player.getPersistentData().m_128471_(VASTO_MASTERED_TAG);
        if (masteredBySurvival) {
            player.getPersistentData().m_128379_(VASTO_MASTERED_TAG, true);
        }

        player.getPersistentData().m_128379_(VASTO_ACTIVE_TAG, false);
        player.getPersistentData().m_128379_(VASTO_CONTROLLED_TAG, false);
        player.getPersistentData().m_128379_(VASTO_ENDING_TAG, false);
        player.getPersistentData().m_128473_(VASTO_UNTIL_TAG);
        player.getPersistentData().m_128473_(VASTO_AVATAR_TAG);
        player.m_6842_(false);
        if (!player.m_150110_().f_35934_) player.m_20331_(false);
        // One of the long Vasto effects is removed directly; the 30-tick ones simply run out.
        player.m_21195_(MobEffects.f_19616_);
        // Vasto always ends at full health and with the mask dismissed, so the player has to equip
        // it again.
        player.m_21153_(player.m_21233_());
        deactivate(player, false);
        player.m_284548_().m_8767_(ParticleTypes.f_123746_,
                player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(),
                70, 1.0D, 1.2D, 1.0D, 0.08D);
        player.m_5661_(Component.m_237113_(newlyMastered
                ? "You survived and mastered Vasto Lorde. Shift + M can now control it."
                : "Vasto Lorde ended.")
                .m_130944_(newlyMastered ? ChatFormatting.GOLD : ChatFormatting.GRAY,
                        newlyMastered ? ChatFormatting.BOLD : ChatFormatting.RESET), false);
        sync(player);
    }

    public static void sync(ServerPlayer player) {
        // Sends to the player and everyone tracking them; the message carries the entity id, mask
        // index and both active flags.
        V6Network.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new HollowMaskSyncMessage(player.m_19879_(), getMask(player),
                        isActive(player), isVastoActive(player)));
    }

    private static void ensurePowerItems(ServerPlayer player) {
        UUID owner = player.m_20148_();
        for (RegistryObject<Item> entry : POWER_ITEMS) {
            Item item = entry.get();
            // Only the main inventory list is searched, and only stacks tagged as generated for
            // this player count, so an untagged copy of the same item does not stop a grant.
            boolean found = player.m_150109_().f_35974_.stream()
                    .anyMatch(candidate -> candidate.m_150930_(item) && isOwned(candidate, owner));
            if (found) continue;
            ItemStack stack = new ItemStack(item);
            stack.m_41784_().m_128379_(GENERATED_TAG, true);
            stack.m_41784_().m_128362_(OWNER_TAG, owner);
            // If the inventory cannot take the stack, it is dropped into the world.
            if (!player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false);
        }
    }

    private static void removePowerItems(ServerPlayer player) {
        UUID owner = player.m_20148_();
        // Removes every matching stack with no count limit, including ones in the player's
        // crafting grid, and leaves other players' generated items alone.
        player.m_150109_().m_36022_(stack -> isOwned(stack, owner), Integer.MAX_VALUE, player.f_36095_.m_39730_());
    }

    public static boolean isOwned(ItemStack stack, UUID owner) {
        CompoundTag tag = stack.m_41783_();
        // A stack counts only when both the generated flag and the owner UUID are present and the
        // UUID matches.
        return tag != null && tag.m_128471_(GENERATED_TAG) && tag.m_128403_(OWNER_TAG)
                && owner.equals(tag.m_128342_(OWNER_TAG));
    }

    /**
     * Only static members; the class is never instantiated.
     */
    private HollowficationSystem() { }
}
