/*
 * Defines a held ability item that moves a player through a ladder of forms, each with its own
 * list of moves, passives and on-hit damage. The form and selected move live on the ItemStack and
 * are read and changed through NarutoFormManager. Right-click on the server goes through an access
 * check, then sneaking changes form and a normal click fires the selected move. A successful move
 * starts a per-move cooldown, shortened in higher forms. While the stack is held, a per-tick hook
 * reapplies the form's effects, clears fall distance and draws an aura, and a Forge fall listener
 * cancels fall damage.
 */
package com.sysalix.voidscythe.item;

import com.sysalix.voidscythe.access.LegendaryAccess;
import com.sysalix.voidscythe.event.LegendaryTrueDamageEvents;
import com.sysalix.voidscythe.item.NarutoFormManager.Form;
import com.sysalix.voidscythe.item.NarutoFormManager.Move;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class NineTailsChakraItem extends Item implements LegendaryAbilityItem {

    public NineTailsChakraItem(Properties props) {
        super(props.m_41487_(1).m_41486_().m_41497_(Rarity.EPIC));
    }

    /**
     * Entry point for right-click; it returns early unless this is the server side with a
     * ServerPlayer who passes LegendaryAccess.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The client gets the stack back at once and no ability logic runs there, so effects,
        // cooldowns and state changes happen only on the server.
        if (level.f_46443_) return InteractionResultHolder.m_19090_(stack);
        if (!(player instanceof ServerPlayer sp)) return InteractionResultHolder.m_19098_(stack);
        if (!LegendaryAccess.isAllowed(sp)) {
            LegendaryAccess.denyWithMessage(sp);
            return InteractionResultHolder.m_19100_(stack);
        }
        // This branch is only reached while m_6144_ is true, so useSwap computes a direction of -1
        // on this path.
        if (sp.m_6144_()) {
            return useSwap(sp, hand, stack) ? InteractionResultHolder.m_19090_(stack) : InteractionResultHolder.m_19100_(stack);
        }

        return usePrimary(sp, hand, stack)
                ? InteractionResultHolder.m_19096_(stack)
                : InteractionResultHolder.m_19100_(stack);
    }

    /**
     * Runs the move at the stack's selected index for its current form; the cooldown key is the
     * move's name, so moves sharing a name share one cooldown.
     */
    @Override
    public boolean usePrimary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        // On denial this returns whatever denyWithMessage returns rather than a fixed false.
        if (!LegendaryAccess.isAllowed(player)) return LegendaryAccess.denyWithMessage(player);
        Form form = NarutoFormManager.form(stack);
        Move move = NarutoFormManager.selectedMove(stack);
        // A move still on cooldown fails silently here, without using the move or sending a
        // message.
        if (AbilityCooldowns.isOnCooldown(player, stack, move.name())) return false;
        boolean ok = useMove(player.m_284548_(), player, form, NarutoFormManager.selectedMoveIndex(stack));
        // Cooldown and the action-bar name are applied only when useMove reports success, so an
        // unmapped index starts no cooldown.
        if (ok) {
            AbilityCooldowns.start(player, stack, move.name(), adjustedCooldown(form, move.cooldownTicks()));
            player.m_5661_(Component.m_237113_(move.name()).m_130944_(form.color(), ChatFormatting.BOLD), true);
        }
        return ok;
    }

    /**
     * Advances the selected move; it reports true whenever access passes, whether or not cycleMove
     * changed anything.
     */
    @Override
    public boolean useSecondary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        if (!LegendaryAccess.isAllowed(player)) return LegendaryAccess.denyWithMessage(player);
        NarutoFormManager.cycleMove(player, stack);
        return true;
    }

    /**
     * Shifts the form by one step, backward while m_6144_ is true and forward otherwise; the burst
     * effect plays only if changeForm reports a change.
     */
    @Override
    public boolean useSwap(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        if (!LegendaryAccess.isAllowed(player)) return LegendaryAccess.denyWithMessage(player);
        int direction = player.m_6144_() ? -1 : 1;
        boolean changed = NarutoFormManager.changeForm(player, stack, direction);
        if (changed) transformBurst(player.m_284548_(), player, NarutoFormManager.form(stack));
        return changed;
    }

    @Override
    public int getAbilityCount(ItemStack stack) {
        return NarutoFormManager.form(stack).moves().size();
    }

    /**
     * Out-of-range indices give an empty string instead of throwing, so callers can probe past the
     * list's end.
     */
    @Override
    public String getAbilityName(ItemStack stack, int index) {
        Form form = NarutoFormManager.form(stack);
        return index >= 0 && index < form.moves().size() ? form.moves().get(index).name() : "";
    }

    @Override
    public int getSelectedAbilityIndex(ItemStack stack) {
        return NarutoFormManager.selectedMoveIndex(stack);
    }

    /**
     * Bounds and validity of the index are left to NarutoFormManager.selectMove, whose result is
     * returned unchanged.
     */
    @Override
    public boolean selectAbility(ServerPlayer player, InteractionHand hand, ItemStack stack, int index) {
        if (!LegendaryAccess.isAllowed(player)) return LegendaryAccess.denyWithMessage(player);
        return NarutoFormManager.selectMove(player, stack, index);
    }

    /**
     * Per-tick hook for the stack wherever it sits; the work below runs only for a server player.
     */
    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slotId, boolean selected) {
        super.m_6883_(stack, level, entity, slotId, selected);
        // Continues only when this stack is in the selected slot or is the very same object as the
        // offhand stack; the offhand test compares references, not item type.
        if (!(entity instanceof ServerPlayer player) || (!selected && player.m_21206_() != stack)) return;
        if (!LegendaryAccess.isAllowed(player)) return;

        Form form = NarutoFormManager.form(stack);
        applyPassives(player, form);
        // Zeroing fall distance every held tick keeps it from building up, alongside the
        // LivingFallEvent cancel below.
        player.f_19789_ = 0f;

        // The aura is drawn every auraRate ticks, e.g. rate 3 draws on ticks 0, 3, 6 and so on, so
        // lower rates mean denser aura.
        if (level instanceof ServerLevel sl && player.f_19797_ % auraRate(form) == 0) {
            NarutoChakraSystems.drawAura(sl, player, form);
        }
    }

    /**
     * On a melee hit by a permitted server player, adds a fixed true-damage amount per form
     * through LegendaryTrueDamageEvents, then still runs the normal hit handling.
     */
    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        if (attacker instanceof ServerPlayer player && target.m_9236_() instanceof ServerLevel sl && LegendaryAccess.isAllowed(player)) {
            Form form = NarutoFormManager.form(stack);
            float hit = switch (form) {
                case BASE -> 8f;
                case NINE_TAILS -> 14f;
                case KCM -> 22f;
                case KCM2 -> 32f;
                case SIX_PATHS -> 46f;
            };
            LegendaryTrueDamageEvents.hurt(player, target, sl.m_269111_().m_269075_(player), hit);
            // Forms whose ordinal is at or after KCM get gold particles and earlier ones get
            // orange; 16 particles are spread around 55 percent of the target's height.
            sl.m_8767_(form.ordinal() >= Form.KCM.ordinal() ? NarutoChakraSystems.GOLD : NarutoChakraSystems.ORANGE,
                    target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.55, target.m_20189_(), 16, 0.28, 0.30, 0.28, 0.05);
        }
        return super.m_7579_(stack, target, attacker);
    }

    @Override
    public boolean m_5812_(ItemStack stack) { return true; }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        Form form = NarutoFormManager.form(stack);
        tooltip.add(Component.m_237115_("item.voidscythe.nine_tails_chakra.tooltip").m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237113_("Current Form: " + form.displayName()).m_130940_(form.color()));
        tooltip.add(Component.m_237113_("Move: " + NarutoFormManager.selectedMove(stack).name()).m_130940_(ChatFormatting.YELLOW));
        tooltip.add(Component.m_237113_("Primary: use move. Secondary: switch move. R: next form. Shift+R: previous form.")
                .m_130940_(ChatFormatting.DARK_GRAY));
    }

    /**
     * Cancels the fall and also zeroes the multiplier for a server player holding the item in
     * either hand, so no fall damage applies even if a later handler uncancels the event.
     */
    @SubscribeEvent
    public static void onLivingFall(LivingFallEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp && isHolding(sp)) {
            event.setCanceled(true);
            event.setDamageMultiplier(0f);
        }
    }

    /**
     * Checks item type in either hand, so any stack of this item counts, unlike the exact-stack
     * offhand check in the tick hook.
     */
    public static boolean isHolding(ServerPlayer player) {
        return player.m_21205_().m_41720_() instanceof NineTailsChakraItem
                || player.m_21206_().m_41720_() instanceof NineTailsChakraItem;
    }

    /**
     * Dispatches to the form's own move table; each table returns false for an index it does not
     * map, which usePrimary treats as failure.
     */
    private static boolean useMove(ServerLevel level, ServerPlayer p, Form form, int index) {
        return switch (form) {
            case BASE -> useBase(level, p, index);
            case NINE_TAILS -> useNineTails(level, p, index);
            case KCM -> useKcm(level, p, index);
            case KCM2 -> useKcm2(level, p, index);
            case SIX_PATHS -> useSixPaths(level, p, index);
        };
    }

    /**
     * Indices 0 through 5 are mapped here; the numeric arguments to NarutoChakraSystems are the
     * tuning values for each move.
     */
    private static boolean useBase(ServerLevel level, ServerPlayer p, int index) {
        switch (index) {
            case 0 -> NarutoChakraSystems.rasengan(level, p, 4.5, 1.5, 34f, 1.0, false, false);
            case 1 -> NarutoChakraSystems.shadowClones(level, p, 3, 5.5, 20f);
            case 2 -> NarutoChakraSystems.rasengan(level, p, 5.5, 2.4, 58f, 1.45, true, false);
            case 3 -> NarutoChakraSystems.shadowCloneRasenganAssault(level, p, 5, 7.0, 22f);
            case 4 -> sexyJutsu(level, p);
            case 5 -> NarutoChakraSystems.shadowClones(level, p, 12, 7.0, 22f);
            default -> { return false; }
        }
        return true;
    }

    private static boolean useNineTails(ServerLevel level, ServerPlayer p, int index) {
        switch (index) {
            case 0 -> NarutoChakraSystems.rasengan(level, p, 5.5, 1.8, 48f, 1.25, false, false);
            case 1 -> NarutoChakraSystems.rasengan(level, p, 6.5, 3.0, 76f, 1.8, true, false);
            case 2 -> NarutoChakraSystems.launchProjectile(level, p, NarutoChakraSystems.ProjectileType.TAILED_BEAST_BOMB, 1.25, 2.3, 96f, 70, true);
            case 3 -> NarutoChakraSystems.chakraArms(level, p, 11.0, 1.7, 48f, false);
            case 4 -> NarutoChakraSystems.roar(level, p, 8.0, 32f);
            case 5 -> NarutoChakraSystems.spiralingRing(level, p, 3.0, 5, 30f, 86f);
            default -> { return false; }
        }
        return true;
    }

    private static boolean useKcm(ServerLevel level, ServerPlayer p, int index) {
        switch (index) {
            case 0 -> NarutoChakraSystems.spiralingRing(level, p, 2.6, 4, 42f, 102f);
            case 1 -> NarutoChakraSystems.launchProjectile(level, p, NarutoChakraSystems.ProjectileType.RASENSHURIKEN, 1.45, 2.2, 104f, 88, false);
            case 2 -> NarutoChakraSystems.launchProjectile(level, p, NarutoChakraSystems.ProjectileType.TAILED_BEAST_BOMB, 1.35, 2.7, 124f, 80, true);
            case 3 -> NarutoChakraSystems.shadowCloneRasenganAssault(level, p, 8, 10.0, 34f);
            case 4 -> NarutoChakraSystems.chakraArms(level, p, 14.0, 2.2, 72f, true);
            case 5 -> NarutoChakraSystems.spiralingRing(level, p, 5.0, 8, 38f, 145f);
            default -> { return false; }
        }
        return true;
    }

    private static boolean useKcm2(ServerLevel level, ServerPlayer p, int index) {
        switch (index) {
            case 0 -> NarutoChakraSystems.launchProjectile(level, p, NarutoChakraSystems.ProjectileType.RASENSHURIKEN, 1.55, 3.2, 155f, 100, false);
            case 1 -> bombBarrage(level, p, 5, 1.25, 2.4, 105f);
            case 2 -> NarutoChakraSystems.chakraArms(level, p, 16.0, 3.0, 104f, true);
            case 3 -> NarutoChakraSystems.roar(level, p, 12.0, 54f);
            case 4 -> NarutoChakraSystems.chakraArms(level, p, 20.0, 3.8, 132f, true);
            case 5 -> NarutoChakraSystems.spiralingRing(level, p, 7.0, 10, 48f, 190f);
            default -> { return false; }
        }
        return true;
    }

    /**
     * This form maps eight indices, 0 through 7, while the other forms map six.
     */
    private static boolean useSixPaths(ServerLevel level, ServerPlayer p, int index) {
        switch (index) {
            case 0 -> NarutoChakraSystems.launchProjectile(level, p, NarutoChakraSystems.ProjectileType.RASENSHURIKEN, 1.75, 3.8, 210f, 110, false);
            case 1 -> NarutoChakraSystems.launchProjectile(level, p, NarutoChakraSystems.ProjectileType.LAVA_RASENSHURIKEN, 1.60, 4.0, 225f, 105, true);
            case 2 -> magnetRasengan(level, p);
            case 3 -> NarutoChakraSystems.spiralingRing(level, p, 3.5, 6, 62f, 170f);
            case 4 -> massiveTailedBeastBomb(level, p);
            case 5 -> truthOrbBarrage(level, p);
            case 6 -> NarutoChakraSystems.truthOrbShield(level, p);
            case 7 -> NarutoChakraSystems.chakraArms(level, p, 24.0, 4.2, 165f, true);
            default -> { return false; }
        }
        return true;
    }

    /**
     * Effects last 30 ticks and are reapplied every held tick, so they stay active while held and
     * lapse shortly after the item leaves the hand; amplifiers rise with each form.
     */
    private static void applyPassives(ServerPlayer player, Form form) {
        switch (form) {
            case BASE -> {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 30, 0, true, false, true));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 30, 0, true, false, true));
            }
            case NINE_TAILS -> {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 30, 1, true, false, true));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 30, 0, true, false, true));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 30, 0, true, false, true));
            }
            case KCM -> {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 30, 2, true, false, true));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 30, 1, true, false, true));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 30, 1, true, false, true));
            }
            case KCM2 -> {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 30, 3, true, false, true));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 30, 2, true, false, true));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 30, 2, true, false, true));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 30, 1, true, false, true));
            }
            case SIX_PATHS -> {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 30, 4, true, false, true));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 30, 3, true, false, true));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 30, 3, true, false, true));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 30, 2, true, false, true));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 30, 0, true, false, true));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 30, 4, true, false, true));
            }
        }
    }

    /**
     * Scales the move's base cooldown for higher forms and rounds to whole ticks, e.g. base 100
     * gives 85 in KCM and 78 in KCM2, and base 90 gives 64.8, rounded to 65, in SIX_PATHS; BASE
     * and NINE_TAILS keep the base.
     */
    private static int adjustedCooldown(Form form, int base) {
        if (form == Form.KCM) return Math.round(base * 0.85f);
        if (form == Form.KCM2) return Math.round(base * 0.78f);
        if (form == Form.SIX_PATHS) return Math.round(base * 0.72f);
        return base;
    }

    private static int auraRate(Form form) {
        return switch (form) {
            case BASE -> 6;
            case NINE_TAILS -> 4;
            case KCM -> 3;
            case KCM2, SIX_PATHS -> 2;
        };
    }

    /**
     * Effect size grows with the form's ordinal: for ordinal 2 it sends 230 particles with a
     * horizontal spread of 1.5 and plays the sound at pitch 1.6 - 0.28 = 1.32.
     */
    private static void transformBurst(ServerLevel level, ServerPlayer p, Form form) {
        level.m_8767_(form == Form.SIX_PATHS ? NarutoChakraSystems.GOLD : NarutoChakraSystems.ORANGE,
                p.m_20185_(), p.m_20186_() + 1.0, p.m_20189_(), 150 + form.ordinal() * 40, 1.0 + form.ordinal() * 0.25, 1.2, 1.0 + form.ordinal() * 0.25, 0.18);
        level.m_8767_(ParticleTypes.f_123813_, p.m_20185_(), p.m_20186_() + 0.8, p.m_20189_(), 2 + form.ordinal(), 0.2, 0.2, 0.2, 0);
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_11736_, SoundSource.PLAYERS, 1.0f, 1.6f - form.ordinal() * 0.14f);
        // Only SIX_PATHS also draws truth orbs on transformation.
        if (form == Form.SIX_PATHS) NarutoChakraSystems.drawTruthOrbs(level, p);
    }

    /**
     * Affects every live entity in the player's box expanded by 6.0, except the user.
     */
    private static void sexyJutsu(ServerLevel level, ServerPlayer p) {
        for (LivingEntity e : level.m_6443_(LivingEntity.class, p.m_20191_().m_82400_(6.0), LivingEntity::m_6084_)) {
            // Players are skipped unless the server's m_129799_ flag is true; other living
            // entities are always affected.
            if (e == p || (e instanceof Player && !level.m_7654_().m_129799_())) continue;
            e.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 100, 0, false, true, true));
            e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 1, false, true, true));
        }
        level.m_8767_(ParticleTypes.f_123750_, p.m_20185_(), p.m_20186_() + 1.0, p.m_20189_(), 30, 0.8, 0.9, 0.8, 0.03);
        level.m_8767_(ParticleTypes.f_123759_, p.m_20185_(), p.m_20186_() + 1.0, p.m_20189_(), 45, 0.7, 0.8, 0.7, 0.04);
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_11928_, SoundSource.PLAYERS, 0.7f, 1.9f);
    }

    /**
     * Fires count bombs in one call, each slightly faster and with a longer final argument, e.g.
     * count 5 gives speeds 1.25 to 1.41 and values 55 to 71.
     */
    private static void bombBarrage(ServerLevel level, ServerPlayer p, int count, double speed, double radius, float damage) {
        for (int i = 0; i < count; i++) {
            NarutoChakraSystems.launchProjectile(level, p, NarutoChakraSystems.ProjectileType.TAILED_BEAST_BOMB, speed + i * 0.04, radius, damage, 55 + i * 4, true);
        }
    }

    /**
     * Particles are sent before the launch, and this single bomb carries far larger radius, damage
     * and final argument than the other bombs.
     */
    private static void massiveTailedBeastBomb(ServerLevel level, ServerPlayer p) {
        level.m_8767_(NarutoChakraSystems.BLACK, p.m_20185_(), p.m_20186_() + 3.4, p.m_20189_(), 220, 1.6, 1.2, 1.6, 0.10);
        level.m_8767_(NarutoChakraSystems.PURPLE, p.m_20185_(), p.m_20186_() + 3.0, p.m_20189_(), 120, 1.4, 1.0, 1.4, 0.08);
        NarutoChakraSystems.launchProjectile(level, p, NarutoChakraSystems.ProjectileType.TAILED_BEAST_BOMB, 1.10, 6.5, 420f, 180, true);
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_12563_, SoundSource.PLAYERS, 1.2f, 0.55f);
    }

    /**
     * Launches seven orbs with speeds stepping by 0.03, from 1.55 to 1.73, so they spread along
     * the path instead of overlapping.
     */
    private static void truthOrbBarrage(ServerLevel level, ServerPlayer p) {
        for (int i = 0; i < 7; i++) {
            NarutoChakraSystems.launchProjectile(level, p, NarutoChakraSystems.ProjectileType.TRUTH_ORB, 1.55 + i * 0.03, 1.45, 92f, 80, true);
        }
    }

    /**
     * After the rasengan call, every other live entity within the player's box expanded by 7.0
     * gets a 100-tick effect at amplifier 5, with players included only when m_129799_ is true.
     */
    private static void magnetRasengan(ServerLevel level, ServerPlayer p) {
        NarutoChakraSystems.rasengan(level, p, 7.0, 2.5, 115f, 0.35, true, true);
        for (LivingEntity e : level.m_6443_(LivingEntity.class, p.m_20191_().m_82400_(7.0), LivingEntity::m_6084_)) {
            if (e == p || (e instanceof Player && !level.m_7654_().m_129799_())) continue;
            e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 5, false, true, true));
        }
    }
}
