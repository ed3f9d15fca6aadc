/*
 * Implements a family of unbreakable netherite-tier melee items whose right-click abilities,
 * on-hit effects and tooltip depend on a Style constant fixed at construction. A server-side use
 * checks access, then goes through usePrimary or useSecondary. The non-Yamato styles run one area
 * attack and start a cooldown keyed by the style name. Yamato instead reads an eleven-way move
 * index stored in the stack's tag and runs the matching move, whose finishUse starts a cooldown
 * keyed by that move's name. Several moves schedule follow-up hits into a static list of delayed
 * actions; the Forge server-tick handler counts these down and runs each one against the player,
 * found again by dimension and UUID.
 */
package com.sysalix.voidscythe.item;

import com.sysalix.voidscythe.access.LegendaryAccess;
import com.sysalix.voidscythe.registry.ModItems;
import com.sysalix.voidscythe.registry.ModSounds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(
        modid = "voidscythe",
        bus = Mod.EventBusSubscriber.Bus.FORGE
)
public class DmcMeleeWeaponItem extends SwordItem implements LegendaryAbilityItem {

    /**
     * Dust colours for per-style hit particles and ability trails. spawnHitParticles maps each
     * Style to one of these four, so a new Style needs a matching case there.
     */
    private static final DustParticleOptions RED_DUST = new DustParticleOptions(new Vector3f(1.0F, 0.05F, 0.0F), 1.35F);
    private static final DustParticleOptions BLUE_DUST = new DustParticleOptions(new Vector3f(0.35F, 0.65F, 1.0F), 1.15F);
    private static final DustParticleOptions SILVER_DUST = new DustParticleOptions(new Vector3f(0.85F, 0.9F, 1.0F), 1.1F);
    private static final DustParticleOptions GOLD_DUST = new DustParticleOptions(new Vector3f(1.0F, 0.75F, 0.1F), 1.2F);

    /**
     * NBT int key on the stack holding the selected Yamato move. It is always read through
     * currentMode, so a missing key counts as move 0 (Dash Slash) and any out-of-range value
     * wraps.
     */
    private static final String YAMATO_MODE_TAG = "YamatoMode";
    /**
     * Must equal the number of distinct moves handled by useYamato and yamatoModeName: 0 as the
     * default plus cases 1 to 10. Raising it without adding cases makes the extra indices fall
     * through to Dash Slash in both switches.
     */
    private static final int YAMATO_MODE_COUNT = 11;

    // Follow-up effects that run a number of server ticks after an ability is used.
    private static final List<DelayedAction> DELAYED_ACTIONS = new ArrayList<>();

    /**
     * Chosen per item instance. It decides which ability, on-hit effect, particle colour, hit
     * sound volume and pitch, and non-Yamato cooldown this item uses.
     */
    private final Style style;
    /**
     * Resolved with get() at each hit or ability, so the sound must be registered before any of
     * these run.
     */
    private final RegistryObject<SoundEvent> swingSound;
    /**
     * Colour of the first tooltip line only; the style line below it is always gray.
     */
    private final ChatFormatting tooltipColor;

    public DmcMeleeWeaponItem(Style style, RegistryObject<SoundEvent> swingSound, float attackDamage, ChatFormatting tooltipColor) {
        // The (int) cast truncates before 10 is added, so an attackDamage of 7.9 passes 17 to
        // SwordItem. The tier and the -2.4 attack speed are the same for every style.
        super(Tiers.NETHERITE, (int) attackDamage + 10, -2.4F, new Properties().m_41487_(1).m_41486_().m_41497_(Rarity.EPIC));
        this.style = style;
        this.swingSound = swingSound;
        this.tooltipColor = tooltipColor;
    }

    /**
     * Entry point for a right-click. The client side returns at once, so abilities, damage and
     * cooldowns happen only on the server. A denied player gets the message here without reaching
     * either ability path. Sneaking routes to useSecondary, which cycles the Yamato move or falls
     * back to usePrimary for other styles, and the boolean it returns picks the result handed back
     * to the game.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) return InteractionResultHolder.m_19090_(stack);

        if (!(player instanceof ServerPlayer serverPlayer)) return InteractionResultHolder.m_19098_(stack);
        if (!LegendaryAccess.isAllowed(serverPlayer)) {
            LegendaryAccess.denyWithMessage(serverPlayer);
            return InteractionResultHolder.m_19100_(stack);
        }

        boolean success = player.m_6144_()
                ? useSecondary(serverPlayer, hand, stack)
                : usePrimary(serverPlayer, hand, stack);
        return success ? InteractionResultHolder.m_19096_(stack) : InteractionResultHolder.m_19100_(stack);
    }

    /**
     * Yamato cooldowns are keyed by the selected move name, so each of the eleven moves has its
     * own timer. Other styles use the enum constant's name and the Style's cooldownTicks. A use
     * while on cooldown returns false before the arm swing, which m_7203_ turns into a failure
     * result.
     */
    @Override
    public boolean usePrimary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        if (!LegendaryAccess.isAllowed(player)) return LegendaryAccess.denyWithMessage(player);

        // Computed before the ability runs. For Yamato it equals the key that finishUse later
        // starts, because no move changes the stored mode.
        String abilityKey = style == Style.YAMATO ? yamatoModeName(currentMode(stack, YAMATO_MODE_TAG, YAMATO_MODE_COUNT)) : style.name();
        if (AbilityCooldowns.isOnCooldown(player, stack, abilityKey)) {
            return false;
        }

        // The swing is shown only after the cooldown check passes.
        player.m_21011_(hand, true);
        ServerLevel level = player.m_284548_();
        switch (style) {
            case YAMATO -> useYamato(player, hand, stack);
            case RED_QUEEN -> flameDrive(level, player);
            case REBELLION -> shockwave(level, player);
            case DEVIL_SWORD_DANTE -> danteCleave(level, player);
            case DEVIL_SWORD_SPARDA -> spardaWave(level, player);
        }
        // Yamato moves start their own per-move cooldowns.
        if (!style.usesModeMoves()) {
            AbilityCooldowns.start(player, stack, abilityKey, style.cooldownTicks);
        }
        return true;
    }

    /**
     * For Yamato, sneaking is read again here to choose the direction. m_7203_ reaches this method
     * only while sneaking, so that path always steps backward, for example from move 0 to move 10.
     * Cycling neither checks nor starts a cooldown. For every other style a secondary use is the
     * same as a primary one.
     */
    @Override
    public boolean useSecondary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        if (style == Style.YAMATO) {
            if (!LegendaryAccess.isAllowed(player)) return LegendaryAccess.denyWithMessage(player);
            cycleMode(player, stack, player.m_6144_());
            return true;
        }
        return usePrimary(player, hand, stack);
    }

    /**
     * Only Yamato exposes selectable abilities. Other styles report zero, an empty name for any
     * index and a selected index of 0.
     */
    @Override
    public int getAbilityCount(ItemStack stack) {
        return style == Style.YAMATO ? YAMATO_MODE_COUNT : 0;
    }

    /**
     * An index outside 0 to 10 yields an empty string rather than wrapping, unlike currentMode.
     */
    @Override
    public String getAbilityName(ItemStack stack, int index) {
        return style == Style.YAMATO && index >= 0 && index < YAMATO_MODE_COUNT ? yamatoModeName(index) : "";
    }

    @Override
    public int getSelectedAbilityIndex(ItemStack stack) {
        return style == Style.YAMATO ? currentMode(stack, YAMATO_MODE_TAG, YAMATO_MODE_COUNT) : 0;
    }

    /**
     * Direct selection path: the index is stored unchanged after the range check, so the values
     * written here always lie within 0 to 10. Unlike cycleMode it rejects an out-of-range index
     * instead of wrapping it. Non-Yamato items return false before the access check, so their
     * holders get no denial message.
     */
    @Override
    public boolean selectAbility(ServerPlayer player, InteractionHand hand, ItemStack stack, int index) {
        if (style != Style.YAMATO) return false;
        if (!LegendaryAccess.isAllowed(player)) return LegendaryAccess.denyWithMessage(player);
        if (index < 0 || index >= YAMATO_MODE_COUNT) return false;

        stack.m_41784_().m_128405_(YAMATO_MODE_TAG, index);
        player.m_5661_(Component.m_237113_("Yamato form: " + yamatoModeName(index)).m_130940_(ChatFormatting.AQUA), true);
        return true;
    }

    /**
     * Runs on each melee hit. A non-player attacker gets only the base sword behaviour, and a
     * denied player gets false without the super call. For an allowed player, the extras stack on
     * the normal hit, and each extra damage value passes through boostDamage, so Yamato's 5
     * becomes 15 and Red Queen's 4 becomes 14. Rebellion adds knockback but no damage.
     */
    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        if (!(attacker instanceof ServerPlayer player)) return super.m_7579_(stack, target, attacker);
        if (!LegendaryAccess.isAllowed(player)) return false;

        ServerLevel level = player.m_284548_();
        DamageSource source = level.m_269111_().m_269075_(player);
        level.m_5594_(null, target.m_20183_(), swingSound.get(), SoundSource.PLAYERS, style.hitVolume, style.hitPitch);
        spawnHitParticles(level, target);

        // Zeroes the target's hurt-immunity counter before the extra damage call, so the added hit
        // is not swallowed right after the swing. Only the two styles with an extra direct hit do
        // this. Dante and Sparda go through damageNearby without it.
        if (style == Style.YAMATO || style == Style.RED_QUEEN) target.f_19802_ = 0;
        switch (style) {
            case YAMATO -> target.m_6469_(source, boostDamage(5.0F));
            case RED_QUEEN -> {
                target.m_20254_(5);
                target.m_6469_(source, boostDamage(4.0F));
            }
            case REBELLION -> {
                // Adds 0.6 of the attacker's view vector plus 0.35 upward to the target's current
                // motion. The flag set next makes the changed motion get sent to clients.
                target.m_20256_(target.m_20184_().m_82549_(player.m_20252_(1.0F).m_82490_(0.6)).m_82520_(0.0, 0.35, 0.0));
                target.f_19864_ = true;
            }
            // Hits each damageable entity in a 3.5 cube around the struck target, the target
            // included, for 6 + 10 = 16. The knockback points away from the target's position, so
            // the target itself, sitting at the centre, gets no push (its distance is not above
            // 0.001).
            case DEVIL_SWORD_DANTE -> damageNearby(level, player, target.m_20182_(), 3.5, 6.0F, true);
            case DEVIL_SWORD_SPARDA -> damageNearby(level, player, target.m_20182_(), 3.5, 6.0F, true);
        }
        return super.m_7579_(stack, target, attacker);
    }

    /**
     * Durability never drops for any style.
     */
    @Override
    public boolean isDamageable(ItemStack stack) {
        return false;
    }

    /**
     * True only for the two devil sword styles.
     */
    @Override
    public boolean m_5812_(ItemStack stack) {
        return style == Style.DEVIL_SWORD_DANTE || style == Style.DEVIL_SWORD_SPARDA;
    }

    /**
     * For Yamato, the move line reads the stack through currentMode, so it names exactly the move
     * usePrimary would run next.
     */
    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.voidscythe.dmc_weapon.tooltip").m_130940_(tooltipColor));
        tooltip.add(Component.m_237115_(style.tooltipKey).m_130940_(ChatFormatting.GRAY));
        if (style == Style.YAMATO) {
            tooltip.add(Component.m_237113_("Move: " + yamatoModeName(currentMode(stack, YAMATO_MODE_TAG, YAMATO_MODE_COUNT)))
                    .m_130940_(ChatFormatting.AQUA));
            tooltip.add(Component.m_237113_("Secondary or sneak use: switch Yamato move").m_130940_(ChatFormatting.DARK_GRAY));
        }
    }

    /**
     * Dispatches on the stored move index; 0 and any unmatched value run dashSlash. Each move
     * calls finishUse itself, and that call is where the Yamato cooldown starts. The voice-line
     * moves do nothing but play their sound and start their cooldown.
     */
    private boolean useYamato(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        return switch (currentMode(stack, YAMATO_MODE_TAG, YAMATO_MODE_COUNT)) {
            case 1 -> yamatoJudgementCut(player, stack);
            case 2 -> yamatoJudgementCutEnd(player, stack);
            case 3 -> rapidIaidoCombo(player, stack);
            case 4 -> voidSlash(player, stack);
            case 5 -> teleportStrike(player, stack);
            case 6 -> voiceLine(player, stack, 140, ModSounds.YAMATO_WHERES_YOUR_MOTIVATION.get());
            case 7 -> voiceLine(player, stack, 140, ModSounds.YAMATO_ITS_AN_OBLIGATION.get());
            case 8 -> voiceLine(player, stack, 160, ModSounds.YAMATO_STORM_APPROACHING.get());
            case 9 -> voiceLine(player, stack, 160, ModSounds.YAMATO_CHECK_YOUR_BALLS.get());
            case 10 -> toggleVergilArmor(player, stack);
            default -> dashSlash(player, stack);
        };
    }

    /**
     * Teleports the player up to 11 blocks along the look direction, damages everything in the
     * travelled corridor, and queues two area slashes at the landing point. The collision check is
     * repeated because findSafeDashDestination returns its two-block fallback without checking it.
     * If that spot is blocked the player stays put, but the trail, corridor and slashes still use
     * the computed destination.
     */
    private boolean dashSlash(ServerPlayer player, ItemStack stack) {
        Vec3 start = player.m_20182_();
        Vec3 look = player.m_20154_().m_82541_();
        Vec3 destination = findSafeDashDestination(player, look, 11.0);

        if (player.m_9236_().m_45756_(player, player.m_20191_().m_82383_(destination.m_82546_(start)))) {
            player.m_6021_(destination.f_82479_, destination.f_82480_, destination.f_82481_);
        }

        ServerLevel serverLevel = player.m_284548_();
        serverLevel.m_5594_(null, BlockPos.m_274446_(start), SoundEvents.f_11867_, SoundSource.PLAYERS, 1.55F, 1.85F);
        serverLevel.m_5594_(null, BlockPos.m_274446_(start), SoundEvents.f_11865_, SoundSource.PLAYERS, 1.45F, 1.05F);

        // The inclusive loop gives 13 samples from t = 0 to t = 1, so the trail touches both ends.
        // Each sample is lifted 1 block to body height.
        for (int index = 0; index <= 12; index++) {
            Vec3 step = start.m_165921_(destination, index / 12.0);
            serverLevel.m_8767_(ParticleTypes.f_123766_, step.f_82479_, step.f_82480_ + 1.0, step.f_82481_, 1, 0.08, 0.06, 0.08, 0.0);
            serverLevel.m_8767_(ParticleTypes.f_123809_, step.f_82479_, step.f_82480_ + 1.0, step.f_82481_, 2, 0.12, 0.2, 0.12, 0.01);
            serverLevel.m_8767_(new DustParticleOptions(new Vector3f(0.2F, 0.78F, 1.0F), 1.05F), step.f_82479_, step.f_82480_ + 1.0, step.f_82481_, 2, 0.12, 0.08, 0.12, 0.0);
        }
        spawnStrikeRing(serverLevel, destination.m_82520_(0.0, 1.0, 0.0), 3.2, 40, false);

        // The box spans start to destination and is widened 2.6 horizontally and 1.8 vertically.
        // Everything inside takes a flat 12.5 (not boosted), a push along the look's horizontal
        // part, and a 34-tick effect.
        AABB corridor = new AABB(start, destination).m_82377_(2.6, 1.8, 2.6);
        for (LivingEntity target : player.m_9236_().m_6443_(LivingEntity.class, corridor, entity -> canDamage(player, entity))) {
            target.m_6469_(player.m_269291_().m_269075_(player), 12.5F);
            target.m_5997_(look.f_82479_ * 0.72, 0.16, look.f_82481_ * 0.72);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 34, 0));
        }

        // Captured once, so the slashes at ticks 2 and 4 land where the dash ended even if the
        // player moves. Their radius grows from 3.4 to 3.8 and their damage from 7 to 8, each with
        // a slow effect.
        Vec3 slashCenter = destination.m_82520_(0.0, 1.0, 0.0);
        queue(player, 2, p -> applySlashDamageAround(p, slashCenter, 3.4, 7.0F, 22, 0));
        queue(player, 4, p -> applySlashDamageAround(p, slashCenter, 3.8, 8.0F, 28, 0));

        beamParticles(player, destination, 0.72F, 0.9F, 1.0F);
        // Starts the 120-tick cooldown under the Dash Slash key.
        finishUse(player, stack, 120, SoundEvents.f_12317_);
        return true;
    }

    /**
     * Centres on the nearest damageable entity up to 12 blocks ahead (search box inflated 3.6), at
     * that entity's position raised 1 block. With no entity it uses a point 3 blocks in front.
     * Three hits land: at once (radius 4.6, damage 12), at tick 6 (5.4, 8.5) and at tick 12 (6.0,
     * 9.5, plus a second ring and sound). All three use the same fixed centre, so a target that
     * leaves the area escapes the later hits.
     */
    private boolean yamatoJudgementCut(ServerPlayer player, ItemStack stack) {
        LivingEntity focus = findTarget(player, 12.0, 3.6);
        Vec3 center = focus != null
                ? focus.m_20182_().m_82520_(0.0, 1.0, 0.0)
                : player.m_20182_().m_82549_(player.m_20154_().m_82541_().m_82490_(3.0)).m_82520_(0.0, 1.0, 0.0);

        applySlashDamageAround(player, center, 4.6, 12.0F, 70, 0);

        ServerLevel serverLevel = player.m_284548_();
        spawnStrikeRing(serverLevel, center, 5.6, 64, true);
        serverLevel.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_11887_, SoundSource.PLAYERS, 1.35F, 1.48F);
        serverLevel.m_8767_(ParticleTypes.f_235902_, center.f_82479_, center.f_82480_, center.f_82481_, 6, 1.7, 0.6, 1.7, 0.0);

        queue(player, 6, p -> {
            applySlashDamageAround(p, center, 5.4, 8.5F, 36, 0);
        });
        queue(player, 12, p -> {
            spawnStrikeRing(p.m_284548_(), center, 6.4, 56, false);
            p.m_284548_().m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_11686_, SoundSource.PLAYERS, 1.0F, 1.72F);
            applySlashDamageAround(p, center, 6.0, 9.5F, 42, 0);
        });

        // 260-tick cooldown under the Judgement Cut key.
        finishUse(player, stack, 260, SoundEvents.f_12317_);
        return true;
    }

    /**
     * Every damageable entity within 11 blocks horizontally and 3 vertically of the player's
     * hitbox takes 24 and two effects, all in this tick. The calls queued for ticks 4 and 8 are
     * only visual, drawing 16 and then 12 more random lines around wherever the player then
     * stands. At 620 ticks this is the longest cooldown of any move.
     */
    private boolean yamatoJudgementCutEnd(ServerPlayer player, ItemStack stack) {
        double radius = 11.0;
        for (LivingEntity target : player.m_9236_().m_6443_(LivingEntity.class, player.m_20191_().m_82377_(radius, 3.0, radius), entity -> canDamage(player, entity))) {
            target.m_6469_(player.m_269291_().m_269104_(player, player), 24.0F);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19620_, 28, 0));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 120, 1));
        }

        slashFieldParticles(player, radius, 112, 0.85F, 0.95F, 1.0F);
        randomWhiteSlashLines(player, radius, 20);
        queue(player, 4, p -> randomWhiteSlashLines(p, radius, 16));
        queue(player, 8, p -> randomWhiteSlashLines(p, radius, 12));
        finishUse(player, stack, 620, SoundEvents.f_12317_);
        return true;
    }

    /**
     * Locks onto the nearest target up to 12 blocks ahead. With no target the move still draws
     * particles and starts the full 280-tick cooldown, so a missed use is not refunded.
     */
    private boolean rapidIaidoCombo(ServerPlayer player, ItemStack stack) {
        LivingEntity target = findTarget(player, 12.0, 2.8);
        if (target == null) {
            slashFieldParticles(player, 3.0, 20, 0.8F, 0.95F, 1.0F);
            finishUse(player, stack, 280, SoundEvents.f_12317_);
            return true;
        }

        // Four 5.5 damage calls are issued in the same tick through the same loop, followed by one
        // slow effect.
        for (int hit = 0; hit < 4; hit++) {
            target.m_6469_(player.m_269291_().m_269075_(player), 5.5F);
        }
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 80, 1));
        beamParticles(player, target.m_20182_(), 0.8F, 0.95F, 1.0F);
        slashFieldParticles(player, 3.0, 20, 0.8F, 0.95F, 1.0F);
        finishUse(player, stack, 280, SoundEvents.f_12317_);
        return true;
    }

    /**
     * Opens 2.7 blocks in front at body height and hits everything within 4 horizontally and 2.5
     * vertically for 8, with a slow. Only the entities hit in this first tick are recorded, so a
     * newcomer to the area later takes neither the pull nor the second hit. The follow-ups are a
     * pull at tick 1, a 15-damage hit at tick 30, and particles only at tick 35.
     */
    private boolean voidSlash(ServerPlayer player, ItemStack stack) {
        Vec3 look = player.m_20154_().m_82541_();
        Vec3 center = player.m_20182_().m_82549_(look.m_82490_(2.7)).m_82520_(0.0, 1.0, 0.0);

        ServerLevel serverLevel = player.m_284548_();
        spawnVoidSlashSigil(serverLevel, center, look);
        serverLevel.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_11858_, SoundSource.PLAYERS, 1.95F, 0.72F);
        serverLevel.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_11860_, SoundSource.PLAYERS, 1.8F, 1.75F);
        serverLevel.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_12288_, SoundSource.PLAYERS, 1.65F, 1.0F);
        serverLevel.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_12376_, SoundSource.PLAYERS, 1.55F, 0.84F);

        // Stored as UUIDs rather than entity references. Each follow-up looks the entity up in the
        // player's level at that time and skips any that are gone or dead.
        List<UUID> slicedTargets = new ArrayList<>();
        for (LivingEntity target : player.m_9236_().m_6443_(LivingEntity.class, new AABB(center, center).m_82377_(4.0, 2.5, 4.0), entity -> canDamage(player, entity))) {
            target.m_6469_(player.m_269291_().m_269104_(player, player), 8.0F);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 1));
            slicedTargets.add(target.m_20148_());
        }

        // Pull the sliced targets toward the centre, then hit them again once the slash closes.
        queue(player, 1, p -> {
            for (UUID targetId : slicedTargets) {
                Entity entity = p.m_284548_().m_8791_(targetId);
                if (entity instanceof LivingEntity target && target.m_6084_()) {
                    Vec3 pull = center.m_82546_(target.m_20182_());
                    // Skips an entity already at the centre, where the pull vector is too short to
                    // give a direction.
                    if (pull.m_82556_() > 0.0001) {
                        Vec3 pullDir = pull.m_82541_();
                        target.m_5997_(pullDir.f_82479_ * 0.68, 0.08, pullDir.f_82481_ * 0.68);
                    }
                }
            }
            spawnStrikeRing(p.m_284548_(), center, 3.8, 48, false);
        });
        queue(player, 30, p -> {
            for (UUID targetId : slicedTargets) {
                Entity entity = p.m_284548_().m_8791_(targetId);
                if (entity instanceof LivingEntity target && target.m_6084_()) {
                    target.m_6469_(p.m_269291_().m_269104_(p, p), 15.0F);
                    target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 80, 1));
                }
            }
            p.m_284548_().m_8767_(ParticleTypes.f_235902_, center.f_82479_, center.f_82480_ + 0.2, center.f_82481_, 8, 2.0, 0.8, 2.0, 0.0);
            p.m_284548_().m_8767_(ParticleTypes.f_123813_, center.f_82479_, center.f_82480_ + 0.15, center.f_82481_, 10, 1.7, 0.65, 1.7, 0.0);
            p.m_284548_().m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_11860_, SoundSource.PLAYERS, 1.8F, 0.7F);
        });
        queue(player, 35, p -> {
            p.m_284548_().m_8767_(ParticleTypes.f_123789_, center.f_82479_, center.f_82480_, center.f_82481_, 56, 1.5, 1.1, 1.5, 0.08);
        });

        finishUse(player, stack, 180, SoundEvents.f_11860_);
        return true;
    }

    /**
     * Looks up to 24 blocks ahead for the nearest target. Without one it tries a plain 8-block
     * blink that is skipped when the spot collides, with no stepping back as dashSlash does. Both
     * branches end with the same 240-tick cooldown.
     */
    private boolean teleportStrike(ServerPlayer player, ItemStack stack) {
        LivingEntity target = findTarget(player, 24.0, 2.5);
        if (target == null) {
            Vec3 look = player.m_20154_().m_82541_();
            Vec3 destination = player.m_20182_().m_82549_(look.m_82490_(8.0));
            if (player.m_9236_().m_45756_(player, player.m_20191_().m_82383_(destination.m_82546_(player.m_20182_())))) {
                player.m_6021_(destination.f_82479_, destination.f_82480_, destination.f_82481_);
            }
            player.m_284548_().m_8767_(ParticleTypes.f_123789_, destination.f_82479_, destination.f_82480_ + 1.0, destination.f_82481_, 24, 0.3, 0.6, 0.3, 0.06);
            finishUse(player, stack, 240, SoundEvents.f_12317_);
            return true;
        }

        // Subtracts 1.8 times the target's own look vector. A target at (0, 64, 0) facing +z puts
        // the player at (0, 64, -1.8). Because the look includes pitch, a target looking down also
        // shifts the spot upward. The 15 damage below is dealt whether or not the teleport
        // happened.
        Vec3 behind = target.m_20182_().m_82546_(target.m_20154_().m_82541_().m_82490_(1.8));
        if (player.m_9236_().m_45756_(player, player.m_20191_().m_82383_(behind.m_82546_(player.m_20182_())))) {
            player.m_6021_(behind.f_82479_, behind.f_82480_, behind.f_82481_);
        }
        target.m_6469_(player.m_269291_().m_269075_(player), 15.0F);
        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 100, 0));
        player.m_284548_().m_8767_(ParticleTypes.f_123789_, behind.f_82479_, behind.f_82480_ + 1.0, behind.f_82481_, 24, 0.3, 0.6, 0.3, 0.06);
        finishUse(player, stack, 240, SoundEvents.f_12317_);
        return true;
    }

    /**
     * No effect beyond the sound and a cooldown of the given length under the current move's name.
     */
    private boolean voiceLine(ServerPlayer player, ItemStack stack, int cooldown, SoundEvent sound) {
        finishUse(player, stack, cooldown, sound);
        return true;
    }

    /**
     * When armours are disabled it returns false before any cooldown starts. Wearing even one
     * matching piece counts as equipped, so the toggle removes the set. Otherwise it equips all
     * four pieces, displacing whatever is worn. The particle kind shows which way the toggle went,
     * and the cooldown is 200 ticks.
     */
    private boolean toggleVergilArmor(ServerPlayer player, ItemStack stack) {
        if (!ModItems.armorsEnabled()) return false;

        boolean unequip = hasAnyVergilArmor(player);
        if (unequip) {
            unequipVergilArmor(player);
        } else {
            equipVergilArmor(player);
        }

        ServerLevel level = player.m_284548_();
        level.m_8767_(unequip ? ParticleTypes.f_123759_ : BLUE_DUST, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 42, 0.45, 0.8, 0.45, 0.04);
        finishUse(player, stack, 200, SoundEvents.f_11679_);
        return true;
    }

    /**
     * floorMod keeps the result in 0 to forms - 1 for both negative and large stored values; with
     * 11 forms, -1 gives 10 and 13 gives 2. A stack without the key reads 0.
     */
    private static int currentMode(ItemStack stack, String tag, int forms) {
        return Math.floorMod(stack.m_41784_().m_128451_(tag), forms);
    }

    /**
     * Writes the wrapped index back to the tag and shows the new name on the action bar. At move
     * 10, forward gives floorMod(11, 11) = 0 (Dash Slash); at move 0, backward gives 10.
     */
    private void cycleMode(ServerPlayer player, ItemStack stack, boolean backward) {
        String tag = YAMATO_MODE_TAG;
        int forms = YAMATO_MODE_COUNT;
        int next = Math.floorMod(currentMode(stack, tag, forms) + (backward ? -1 : 1), forms);
        stack.m_41784_().m_128405_(tag, next);
        player.m_5661_(Component.m_237113_("Yamato form: " + yamatoModeName(next)).m_130940_(ChatFormatting.AQUA), true);
    }

    /**
     * These strings are the cooldown keys as well as the display names, so renaming a case here
     * changes which cooldown entry that move uses.
     */
    private static String yamatoModeName(int mode) {
        return switch (mode) {
            case 1 -> "Judgement Cut";
            case 2 -> "Judgement Cut End";
            case 3 -> "Rapid Iaido Combo";
            case 4 -> "Void Slash";
            case 5 -> "Teleport Strike";
            case 6 -> "Where's Your Motivation";
            case 7 -> "It's an Obligation";
            case 8 -> "I Am The Storm That Is Approaching";
            case 9 -> "Vergil, Check Your Balls";
            case 10 -> "Vergil Armor";
            default -> "Dash Slash";
        };
    }

    private void judgementCut(ServerLevel level, ServerPlayer player) {
        Vec3 eye = player.m_146892_();
        Vec3 forward = player.m_20252_(1.0F).m_82541_();
        Vec3 center = findTargetCenter(level, player, 24.0, 2.0);
        DamageSource source = level.m_269111_().m_269075_(player);

        for (int ring = 0; ring < 5; ring++) {
            double radius = 0.7 + ring * 0.45;
            for (int i = 0; i < 18; i++) {
                double angle = i * Math.PI * 2.0 / 18.0 + ring * 0.7;
                Vec3 pos = center.m_82520_(Math.cos(angle) * radius, Math.sin(angle * 1.7) * 0.8, Math.sin(angle) * radius);
                level.m_8767_(SILVER_DUST, pos.f_82479_, pos.f_82480_, pos.f_82481_, 0, forward.f_82479_ * 0.28, forward.f_82480_ * 0.28, forward.f_82481_ * 0.28, 1.0);
            }
        }

        for (LivingEntity living : level.m_6443_(LivingEntity.class, new AABB(center, center).m_82400_(3.2), LivingEntity::m_6084_)) {
            if (canDamage(player, living)) {
                living.m_6469_(source, boostDamage(24.0F));
                living.m_20256_(living.m_20184_().m_82520_(0.0, 0.25, 0.0));
                living.f_19864_ = true;
            }
        }

        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, swingSound.get(), SoundSource.PLAYERS, 1.2F, 0.9F);
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_12317_, SoundSource.PLAYERS, 1.0F, 1.45F);
        level.m_8767_(ParticleTypes.f_123766_, center.f_82479_, center.f_82480_, center.f_82481_, 3, 1.1, 0.7, 1.1, 0.0);
        drawLine(level, eye, center, SILVER_DUST, 18);
    }

    /**
     * Hits each damageable entity whose centre lies within 3.2 blocks (plus its width) of the
     * 13-block line from the eye. Each one takes 22 + 10 = 32, is set on fire for 8 seconds, and
     * gets 0.9 of forward push plus 0.18 upward added to its motion.
     */
    private void flameDrive(ServerLevel level, ServerPlayer player) {
        Vec3 eye = player.m_146892_();
        Vec3 forward = player.m_20252_(1.0F).m_82541_();
        DamageSource source = level.m_269111_().m_269075_(player);

        for (LivingEntity living : entitiesInCone(level, player, eye, forward, 13.0, 3.2)) {
            living.m_6469_(source, boostDamage(22.0F));
            living.m_20254_(8);
            living.m_20256_(living.m_20184_().m_82549_(forward.m_82490_(0.9)).m_82520_(0.0, 0.18, 0.0));
            living.f_19864_ = true;
        }

        // Steps 0.7 from 1.0, so the last sample sits near 12.9, just short of the full 13.
        for (double distance = 1.0; distance <= 13.0; distance += 0.70) {
            Vec3 center = eye.m_82549_(forward.m_82490_(distance));
            level.m_8767_(ParticleTypes.f_123744_, center.f_82479_, center.f_82480_, center.f_82481_, 5, 0.55, 0.35, 0.55, 0.05);
            level.m_8767_(RED_DUST, center.f_82479_, center.f_82480_, center.f_82481_, 2, 0.45, 0.25, 0.45, 0.03);
        }
        level.m_5594_(null, player.m_20183_(), swingSound.get(), SoundSource.PLAYERS, 1.3F, 1.0F);
        level.m_5594_(null, player.m_20183_(), ModSounds.DMC_MAX_ACT.get(), SoundSource.PLAYERS, 1.0F, 1.05F);
    }

    /**
     * Same cylinder test as flameDrive but 11.5 long and 4.0 wide. Each hit deals 20 + 10 = 30 and
     * adds 1.1 forward plus 0.55 upward to the target's motion.
     */
    private void shockwave(ServerLevel level, ServerPlayer player) {
        Vec3 eye = player.m_146892_();
        Vec3 forward = player.m_20252_(1.0F).m_82541_();
        DamageSource source = level.m_269111_().m_269075_(player);

        for (LivingEntity living : entitiesInCone(level, player, eye, forward, 11.5, 4.0)) {
            living.m_6469_(source, boostDamage(20.0F));
            living.m_20256_(living.m_20184_().m_82549_(forward.m_82490_(1.1)).m_82520_(0.0, 0.55, 0.0));
            living.f_19864_ = true;
        }

        // Steps 0.9 from 1.0, giving samples up to about 10.9; the ground-level particles sit 0.3
        // below the line.
        for (double distance = 1.0; distance <= 11.5; distance += 0.90) {
            Vec3 center = eye.m_82549_(forward.m_82490_(distance));
            level.m_8767_(ParticleTypes.f_123797_, center.f_82479_, center.f_82480_ - 0.3, center.f_82481_, 7, 0.9, 0.2, 0.9, 0.08);
            level.m_8767_(SILVER_DUST, center.f_82479_, center.f_82480_, center.f_82481_, 3, 0.8, 0.4, 0.8, 0.04);
        }
        level.m_5594_(null, player.m_20183_(), swingSound.get(), SoundSource.PLAYERS, 1.4F, 0.85F);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.65F, 1.35F);
    }

    /**
     * A sphere-like area around the player rather than a cone: a cube of half-size 6 around the
     * point 1 block above the feet. Each entity in it takes 26 + 10 = 36 and is pushed 1.0 away
     * from the player's feet plus 0.25 upward. The push is skipped for an entity at the same spot.
     */
    private void danteCleave(ServerLevel level, ServerPlayer player) {
        Vec3 center = player.m_20182_().m_82520_(0.0, 1.0, 0.0);
        DamageSource source = level.m_269111_().m_269075_(player);
        for (LivingEntity living : level.m_6443_(LivingEntity.class, new AABB(center, center).m_82400_(6.0), LivingEntity::m_6084_)) {
            if (canDamage(player, living)) {
                living.m_6469_(source, boostDamage(26.0F));
                Vec3 away = living.m_20182_().m_82546_(player.m_20182_());
                if (away.m_82556_() > 0.001) living.m_20256_(living.m_20184_().m_82549_(away.m_82541_().m_82490_(1.0)).m_82520_(0.0, 0.25, 0.0));
                living.f_19864_ = true;
            }
        }
        // 96 dust points on a 5.4 ring, inside the 6-block damage cube. Count 0 makes the three
        // offsets act as velocity, here tangent to the circle, so the ring appears to spin.
        for (int i = 0; i < 96; i++) {
            double angle = i * Math.PI * 2.0 / 96.0;
            Vec3 pos = center.m_82520_(Math.cos(angle) * 5.4, Math.sin(angle * 2.0) * 0.55, Math.sin(angle) * 5.4);
            level.m_8767_(RED_DUST, pos.f_82479_, pos.f_82480_, pos.f_82481_, 0, -Math.sin(angle) * 0.25, 0.04, Math.cos(angle) * 0.25, 1.0);
        }
        level.m_5594_(null, player.m_20183_(), swingSound.get(), SoundSource.PLAYERS, 1.5F, 0.9F);
        level.m_8767_(ParticleTypes.f_123766_, center.f_82479_, center.f_82480_, center.f_82481_, 8, 3.0, 0.8, 3.0, 0.0);
    }

    /**
     * The widest cone: 20 blocks long and 5.2 wide. Each hit deals 32 + 10 = 42 and adds 1.4
     * forward plus 0.35 upward to the target's motion.
     */
    private void spardaWave(ServerLevel level, ServerPlayer player) {
        Vec3 eye = player.m_146892_();
        Vec3 forward = player.m_20252_(1.0F).m_82541_();
        Vec3 end = eye.m_82549_(forward.m_82490_(20.0));
        DamageSource source = level.m_269111_().m_269075_(player);

        for (LivingEntity living : entitiesInCone(level, player, eye, forward, 20.0, 5.2)) {
            living.m_6469_(source, boostDamage(32.0F));
            living.m_20256_(living.m_20184_().m_82549_(forward.m_82490_(1.4)).m_82520_(0.0, 0.35, 0.0));
            living.f_19864_ = true;
        }

        for (double distance = 1.0; distance <= 20.0; distance += 0.85) {
            Vec3 center = eye.m_82549_(forward.m_82490_(distance));
            level.m_8767_(GOLD_DUST, center.f_82479_, center.f_82480_, center.f_82481_, 5, 1.4, 0.8, 1.4, 0.04);
            level.m_8767_(ParticleTypes.f_123808_, center.f_82479_, center.f_82480_, center.f_82481_, 3, 1.0, 0.45, 1.0, 0.05);
        }
        // The blast always sits exactly 20 blocks along the view, wherever blocks are. It is
        // attributed to the player, and ExplosionInteraction.NONE leaves blocks intact.
        level.m_254849_(player, end.f_82479_, end.f_82480_, end.f_82481_, 2.4F, Level.ExplosionInteraction.NONE);
        level.m_5594_(null, player.m_20183_(), swingSound.get(), SoundSource.PLAYERS, 1.6F, 0.78F);
    }

    private void spawnHitParticles(ServerLevel level, LivingEntity target) {
        Vec3 pos = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.55, 0.0);
        // A switch expression over the enum must cover every constant, so adding a Style will not
        // compile until it is given a colour here.
        DustParticleOptions dust = switch (style) {
            case YAMATO -> BLUE_DUST;
            case RED_QUEEN, DEVIL_SWORD_DANTE -> RED_DUST;
            case REBELLION -> SILVER_DUST;
            case DEVIL_SWORD_SPARDA -> GOLD_DUST;
        };
        level.m_8767_(dust, pos.f_82479_, pos.f_82480_, pos.f_82481_, 16, 0.5, 0.45, 0.5, 0.06);
        level.m_8767_(ParticleTypes.f_123797_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 8, 0.45, 0.35, 0.45, 0.08);
    }

    /**
     * Among entities in the cylinder, it picks the one whose centre projects nearest the eye along
     * the view, not the nearest in straight-line distance. With none, it returns the point at full
     * range. Because bestAlong starts at range and the test is strict, an entity exactly at range
     * along the axis is not chosen.
     */
    private static Vec3 findTargetCenter(ServerLevel level, ServerPlayer player, double range, double radius) {
        Vec3 eye = player.m_146892_();
        Vec3 forward = player.m_20252_(1.0F).m_82541_();
        LivingEntity best = null;
        double bestAlong = range;
        for (LivingEntity living : entitiesInCone(level, player, eye, forward, range, radius)) {
            Vec3 target = living.m_20182_().m_82520_(0.0, living.m_20206_() * 0.5, 0.0);
            double along = target.m_82546_(eye).m_82526_(forward);
            if (along < bestAlong) {
                bestAlong = along;
                best = living;
            }
        }
        return best == null ? eye.m_82549_(forward.m_82490_(range)) : best.m_20182_().m_82520_(0.0, best.m_20206_() * 0.5, 0.0);
    }

    // Living entities inside a cylinder of the given radius along the forward direction.
    private static List<LivingEntity> entitiesInCone(ServerLevel level, ServerPlayer player, Vec3 start, Vec3 forward, double range, double radius) {
        // The box from start to the far end, inflated by radius + 2, encloses the whole cylinder;
        // the filter then projects each centre onto forward. forward must be unit length for along
        // to be a distance, and every caller normalizes it. For example, with forward (1, 0, 0), a
        // centre offset of (5, 0, 3), radius 3.2 and width 0.6, along is 5 and side is 3 ≤ 3.8, so
        // the entity is kept.
        AABB area = new AABB(start, start.m_82549_(forward.m_82490_(range))).m_82400_(radius + 2.0);
        return level.m_6443_(LivingEntity.class, area, living -> {
            if (!canDamage(player, living)) return false;
            Vec3 center = living.m_20182_().m_82520_(0.0, living.m_20206_() * 0.5, 0.0).m_82546_(start);
            double along = center.m_82526_(forward);
            if (along < 0.0 || along > range) return false;
            double side = center.m_82546_(forward.m_82490_(along)).m_82553_();
            return side <= radius + living.m_20205_();
        });
    }

    /**
     * Excludes the user and dead entities, and other players are accepted only when the server
     * allows PvP. Each targeting and area helper filters its candidates through this single rule.
     */
    private static boolean canDamage(ServerPlayer player, LivingEntity target) {
        return target != player && target.m_6084_() && (!(target instanceof Player) || player.f_8924_.m_129799_());
    }

    /**
     * Each piece is a fresh stack, so any existing gear in those four slots is displaced.
     */
    private static void equipVergilArmor(ServerPlayer player) {
        equipArmor(player, EquipmentSlot.HEAD, ModItems.VERGIL_ARMOR_HELMET.get());
        equipArmor(player, EquipmentSlot.CHEST, ModItems.VERGIL_ARMOR_CHESTPLATE.get());
        equipArmor(player, EquipmentSlot.LEGS, ModItems.VERGIL_ARMOR_LEGGINGS.get());
        equipArmor(player, EquipmentSlot.FEET, ModItems.VERGIL_ARMOR_BOOTS.get());
    }

    /**
     * Clears only the slots that hold the matching piece; other gear stays. The removed pieces are
     * replaced by an empty stack, not moved to the inventory.
     */
    private static void unequipVergilArmor(ServerPlayer player) {
        clearVergilArmor(player, EquipmentSlot.HEAD, ModItems.VERGIL_ARMOR_HELMET.get());
        clearVergilArmor(player, EquipmentSlot.CHEST, ModItems.VERGIL_ARMOR_CHESTPLATE.get());
        clearVergilArmor(player, EquipmentSlot.LEGS, ModItems.VERGIL_ARMOR_LEGGINGS.get());
        clearVergilArmor(player, EquipmentSlot.FEET, ModItems.VERGIL_ARMOR_BOOTS.get());
    }

    /**
     * True if any single slot holds its matching piece, which is what makes a partial set toggle
     * off.
     */
    private static boolean hasAnyVergilArmor(ServerPlayer player) {
        return player.m_6844_(EquipmentSlot.HEAD).m_150930_(ModItems.VERGIL_ARMOR_HELMET.get())
                || player.m_6844_(EquipmentSlot.CHEST).m_150930_(ModItems.VERGIL_ARMOR_CHESTPLATE.get())
                || player.m_6844_(EquipmentSlot.LEGS).m_150930_(ModItems.VERGIL_ARMOR_LEGGINGS.get())
                || player.m_6844_(EquipmentSlot.FEET).m_150930_(ModItems.VERGIL_ARMOR_BOOTS.get());
    }

    private static void clearVergilArmor(ServerPlayer player, EquipmentSlot slot, Item item) {
        ItemStack current = player.m_6844_(slot);
        if (current.m_150930_(item)) {
            player.m_8061_(slot, ItemStack.f_41583_);
        }
    }

    /**
     * Replaces whatever is in the slot, returning it to the inventory, and marks the new piece
     * Unbreakable.
     */
    private static void equipArmor(ServerPlayer player, EquipmentSlot slot, Item item) {
        ItemStack stack = new ItemStack(item);
        stack.m_41784_().m_128379_("Unbreakable", true);
        ItemStack previous = player.m_6844_(slot);
        player.m_8061_(slot, stack);
        // Only a non-empty previous item is handed to the inventory.
        if (!previous.m_41619_()) player.m_150109_().m_150079_(previous);
    }

    /**
     * The search box is the player's hitbox stretched along the look by range, then grown by
     * radius. Candidates whose eye lies behind the player's eye, or beyond range along the look,
     * are skipped. The one closest by squared distance from the player's position then wins.
     * bestDistance starts at range squared (144 for range 12), so anything farther than range in a
     * straight line is dropped even inside the box. Returns null when nothing qualifies, and each
     * caller has a fallback.
     */
    private static LivingEntity findTarget(ServerPlayer player, double range, double radius) {
        Vec3 start = player.m_146892_();
        Vec3 look = player.m_20154_().m_82541_();
        AABB box = player.m_20191_().m_82369_(look.m_82490_(range)).m_82400_(radius);
        LivingEntity nearest = null;
        double bestDistance = range * range;
        for (LivingEntity candidate : player.m_9236_().m_6443_(LivingEntity.class, box, entity -> canDamage(player, entity))) {
            Vec3 toCandidate = candidate.m_146892_().m_82546_(start);
            double along = toCandidate.m_82526_(look);
            if (along < 0.0 || along > range) continue;
            double distance = player.m_20280_(candidate);
            if (distance < bestDistance) {
                bestDistance = distance;
                nearest = candidate;
            }
        }
        return nearest;
    }

    // Farthest free spot along the look direction, stepping back one block at a time.
    private static Vec3 findSafeDashDestination(ServerPlayer player, Vec3 look, double maxDistance) {
        Vec3 start = player.m_20182_();
        // With maxDistance 11 it tries 11, 10, down to 2 (ten candidates) and takes the first
        // whose shifted hitbox has no collision, so the longest free dash wins. Only the candidate
        // box is tested, not the path leading to it.
        for (double distance = maxDistance; distance >= 2.0; distance -= 1.0) {
            Vec3 candidate = start.m_82549_(look.m_82490_(distance));
            if (player.m_9236_().m_45756_(player, player.m_20191_().m_82383_(candidate.m_82546_(start)))) {
                return candidate;
            }
        }
        // This fallback is returned without a collision check, which is why dashSlash tests the
        // spot again before teleporting.
        return start.m_82549_(look.m_82490_(2.0));
    }

    /**
     * The box is radius wide horizontally and 2.2 vertically. The squared-distance test then trims
     * its corners, measured from each entity's feet. For radius 4.6 the limit is 4.6² × 1.3 ≈
     * 27.5, about 5.24 blocks. Damage is not boosted and uses a source attributed to the player.
     * The count of entities hit is returned.
     */
    private static int applySlashDamageAround(ServerPlayer player, Vec3 center, double radius, float damage, int slowTicks, int slowAmplifier) {
        int hits = 0;
        AABB area = new AABB(center, center).m_82377_(radius, 2.2, radius);
        for (LivingEntity target : player.m_9236_().m_6443_(LivingEntity.class, area, entity -> canDamage(player, entity))) {
            if (target.m_20182_().m_82557_(center) > radius * radius * 1.3) continue;
            target.m_6469_(player.m_269291_().m_269104_(player, player), damage);
            if (slowTicks > 0) {
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, slowTicks, slowAmplifier));
            }
            hits++;
        }
        // Particle count scales with hits but never drops below 4.
        player.m_284548_().m_8767_(ParticleTypes.f_123766_, center.f_82479_, center.f_82480_, center.f_82481_, Math.max(4, hits + 2), radius * 0.25, 0.35, radius * 0.25, 0.0);
        return hits;
    }

    /**
     * 22 samples with t = i / 21, so both the eye and the target point get a particle.
     */
    private static void beamParticles(ServerPlayer player, Vec3 target, float red, float green, float blue) {
        Vec3 from = player.m_146892_();
        ServerLevel serverLevel = player.m_284548_();
        for (int stepIndex = 0; stepIndex < 22; stepIndex++) {
            Vec3 step = from.m_165921_(target, stepIndex / 21.0);
            serverLevel.m_8767_(new DustParticleOptions(new Vector3f(red, green, blue), 1.15F), step.f_82479_, step.f_82480_, step.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    /**
     * Each line's centre falls within ±0.8 × radius horizontally (±8.8 for radius 11) and 0.35 to
     * 2.75 above the player's feet. The direction's vertical part stays between -0.12 and 0.23, so
     * lines run mostly flat. Each line is 1.2 to 4.0 long.
     */
    private static void randomWhiteSlashLines(ServerPlayer player, double radius, int lineCount) {
        ServerLevel serverLevel = player.m_284548_();
        for (int index = 0; index < lineCount; index++) {
            double cx = player.m_20185_() + (player.m_217043_().m_188500_() - 0.5) * radius * 1.6;
            double cy = player.m_20186_() + 0.35 + player.m_217043_().m_188500_() * 2.4;
            double cz = player.m_20189_() + (player.m_217043_().m_188500_() - 0.5) * radius * 1.6;
            Vec3 direction = new Vec3(
                    player.m_217043_().m_188500_() - 0.5,
                    (player.m_217043_().m_188500_() * 0.35) - 0.12,
                    player.m_217043_().m_188500_() - 0.5
            );
            // Replaces a near-zero random direction with the x axis so the normalize below always
            // has a direction to work with.
            if (direction.m_82556_() < 0.0001) {
                direction = new Vec3(1.0, 0.0, 0.0);
            }
            direction = direction.m_82541_();
            double length = 1.2 + player.m_217043_().m_188500_() * 2.8;
            for (int step = 0; step <= 10; step++) {
                // t runs from -0.5 to 0.5, so the 11 points are centred on (cx, cy, cz) rather
                // than starting there.
                double t = ((step / 10.0) - 0.5);
                Vec3 point = new Vec3(cx, cy, cz).m_82549_(direction.m_82490_(t * length));
                serverLevel.m_8767_(new DustParticleOptions(new Vector3f(1.0F, 1.0F, 1.0F), 1.15F), point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.015, 0.015, 0.015, 0.0);
            }
            serverLevel.m_8767_(ParticleTypes.f_123810_, cx, cy, cz, 1, 0.01, 0.01, 0.01, 0.0);
            serverLevel.m_8767_(ParticleTypes.f_123766_, cx, cy, cz, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    /**
     * Points are evenly spaced in angle, at a random distance of 15 % to 100 % of radius and a
     * height of 0.3 to 2.1. The closing burst uses count / 16 with integer division: 112 gives 7,
     * and 20 gives 1, which is raised to 4.
     */
    private static void slashFieldParticles(ServerPlayer player, double radius, int count, float red, float green, float blue) {
        ServerLevel serverLevel = player.m_284548_();
        for (int index = 0; index < count; index++) {
            double angle = (Math.PI * 2.0 * index) / count;
            double inner = radius * (0.15 + player.m_217043_().m_188500_() * 0.85);
            double x = player.m_20185_() + Math.cos(angle) * inner;
            double y = player.m_20186_() + 0.3 + player.m_217043_().m_188500_() * 1.8;
            double z = player.m_20189_() + Math.sin(angle) * inner;
            serverLevel.m_8767_(new DustParticleOptions(new Vector3f(red, green, blue), 1.1F), x, y, z, 1, 0.18, 0.02, 0.18, 0.0);
        }
        serverLevel.m_8767_(ParticleTypes.f_123766_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), Math.max(4, count / 16), radius * 0.22, 0.5, radius * 0.22, 0.0);
    }

    /**
     * Heights alternate between 0.25 and 0.95 above the centre from one point to the next. Every
     * third point adds a third particle, and with sonicLayer every fourth adds another. With 64
     * points that is 22 and 16 extras, plus max(8, 32) = 32 closing dust.
     */
    private static void spawnStrikeRing(ServerLevel serverLevel, Vec3 center, double radius, int points, boolean sonicLayer) {
        for (int index = 0; index < points; index++) {
            double angle = (Math.PI * 2.0 * index) / points;
            double x = center.f_82479_ + Math.cos(angle) * radius;
            double z = center.f_82481_ + Math.sin(angle) * radius;
            double y = center.f_82480_ + (((index & 1) == 0) ? 0.25 : 0.95);
            serverLevel.m_8767_(ParticleTypes.f_123809_, x, y, z, 1, 0.03, 0.03, 0.03, 0.0);
            serverLevel.m_8767_(ParticleTypes.f_123810_, x, y + 0.08, z, 1, 0.01, 0.01, 0.01, 0.0);
            if (index % 3 == 0) {
                serverLevel.m_8767_(ParticleTypes.f_123747_, x, y + 0.03, z, 1, 0.0, 0.0, 0.0, 0.0);
            }
            if (sonicLayer && index % 4 == 0) {
                serverLevel.m_8767_(ParticleTypes.f_235902_, x, y + 0.06, z, 1, 0.0, 0.0, 0.0, 0.0);
            }
        }
        serverLevel.m_8767_(new DustParticleOptions(new Vector3f(0.22F, 0.82F, 1.0F), 1.15F), center.f_82479_, center.f_82480_, center.f_82481_, Math.max(8, points / 2), radius * 0.22, 0.45, radius * 0.22, 0.0);
    }

    /**
     * right is the horizontal perpendicular of look, built as (-z, 0, x). The 9 points run ±2.8
     * sideways, pushed 2.2 forward at the middle and 0.25 less per step out to 1.2 at the ends,
     * forming an arrowhead that points along the look.
     */
    private static void spawnVoidSlashSigil(ServerLevel serverLevel, Vec3 center, Vec3 look) {
        Vec3 right = new Vec3(-look.f_82481_, 0.0, look.f_82479_).m_82541_();
        for (int index = -4; index <= 4; index++) {
            Vec3 offset = right.m_82490_(index * 0.7).m_82549_(look.m_82490_(2.2 - Math.abs(index) * 0.25));
            Vec3 point = center.m_82549_(offset);
            serverLevel.m_8767_(ParticleTypes.f_123809_, point.f_82479_, point.f_82480_, point.f_82481_, 3, 0.06, 0.08, 0.06, 0.01);
            serverLevel.m_8767_(new DustParticleOptions(new Vector3f(0.12F, 0.55F, 1.0F), 1.2F), point.f_82479_, point.f_82480_, point.f_82481_, 2, 0.04, 0.06, 0.04, 0.0);
        }
        spawnStrikeRing(serverLevel, center, 2.9, 36, true);
    }

    /**
     * The cooldown key is read from the currently stored move, which is the same key usePrimary
     * checked. The sound plays at the player's block at volume 0.85.
     */
    private static void finishUse(ServerPlayer player, ItemStack stack, int cooldown, SoundEvent sound) {
        AbilityCooldowns.start(player, stack, yamatoModeName(currentMode(stack, YAMATO_MODE_TAG, YAMATO_MODE_COUNT)), cooldown);
        player.m_284548_().m_5594_(null, BlockPos.m_274446_(player.m_20182_()), sound, SoundSource.PLAYERS, 0.85F, 1.0F);
    }

    /**
     * Stores the dimension key and UUID rather than the player object. The action later receives
     * whichever live player matches them, so follow-ups are aimed from the player's position at
     * run time. The list is static and shared by every instance and every player.
     */
    private static void queue(ServerPlayer player, int delayTicks, Consumer<ServerPlayer> action) {
        DELAYED_ACTIONS.add(new DelayedAction(player.m_9236_().m_46472_(), player.m_20148_(), delayTicks, action));
    }

    /**
     * Counts down only on the END phase, so each action loses exactly one tick per server tick.
     * Finished actions are removed through the iterator while the list is being walked.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || DELAYED_ACTIONS.isEmpty()) return;
        MinecraftServer server = event.getServer();
        Iterator<DelayedAction> iterator = DELAYED_ACTIONS.iterator();
        while (iterator.hasNext()) {
            DelayedAction delayed = iterator.next();
            if (delayed.tick(server)) iterator.remove();
        }
    }

    /**
     * One pending follow-up: where and for whom to run it, how many server ticks remain, and the
     * callback to run.
     */
    private static final class DelayedAction {
        private final ResourceKey<Level> dimension;
        private final UUID playerId;
        private int ticksLeft;
        private final Consumer<ServerPlayer> action;

        private DelayedAction(ResourceKey<Level> dimension, UUID playerId, int ticksLeft, Consumer<ServerPlayer> action) {
            this.dimension = dimension;
            this.playerId = playerId;
            this.ticksLeft = ticksLeft;
            this.action = action;
        }

        // Returns true once the action is due and should be removed, whether or not it could run.
        private boolean tick(MinecraftServer server) {
            // Decrements before testing, so a delay of N runs on the Nth end-of-tick after
            // queueing. A delay of 1 runs on the very next one, and zero or a negative delay also
            // run then.
            ticksLeft--;
            if (ticksLeft > 0) return false;
            ServerLevel level = server.m_129880_(dimension);
            // If the dimension is no longer loaded, the action is dropped without running.
            if (level == null) return true;
            Entity entity = level.m_8791_(playerId);
            // The player is looked up only in the dimension recorded when the action was queued.
            // One who has since changed dimension, logged out or died is not found, and the action
            // is discarded unrun.
            if (entity instanceof ServerPlayer player && player.m_6084_()) {
                action.accept(player);
            }
            return true;
        }
    }

    /**
     * Uses a cube of half-size radius around center and applies boostDamage. With knockback on,
     * the push is 0.45 away from center plus 0.12 upward. An entity exactly at the centre gets
     * neither the push nor the motion flag.
     */
    private static void damageNearby(ServerLevel level, ServerPlayer player, Vec3 center, double radius, float damage, boolean knockback) {
        DamageSource source = level.m_269111_().m_269075_(player);
        for (LivingEntity living : level.m_6443_(LivingEntity.class, new AABB(center, center).m_82400_(radius), LivingEntity::m_6084_)) {
            if (canDamage(player, living)) {
                living.m_6469_(source, boostDamage(damage));
                if (knockback) {
                    Vec3 away = living.m_20182_().m_82546_(center);
                    if (away.m_82556_() > 0.001) {
                        living.m_20256_(living.m_20184_().m_82549_(away.m_82541_().m_82490_(0.45)).m_82520_(0.0, 0.12, 0.0));
                        living.f_19864_ = true;
                    }
                }
            }
        }
    }

    /**
     * Inclusive loop: points + 1 samples, so 18 gives 19 dust particles covering both ends.
     */
    private static void drawLine(ServerLevel level, Vec3 start, Vec3 end, DustParticleOptions dust, int points) {
        for (int i = 0; i <= points; i++) {
            Vec3 pos = start.m_165921_(end, (double) i / points);
            level.m_8767_(dust, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.02, 0.02, 0.02, 0.0);
        }
    }

    /**
     * A flat +10 added to the style abilities and on-hit extras; 20 becomes 30. The Yamato moves
     * pass their raw numbers and do not use it.
     */
    private static float boostDamage(float damage) {
        return damage + 10.0F;
    }

    /**
     * Each constant carries the primary-use cooldown in ticks for non-Yamato styles, the on-hit
     * sound volume and pitch, and the tooltip translation key. Sparda's 110 ticks is 5.5 seconds
     * at 20 ticks per second.
     */
    public enum Style {
        YAMATO(40, 0.30F, 1.0F, "item.voidscythe.yamato_sword.tooltip"),
        RED_QUEEN(55, 0.50F, 1.0F, "item.voidscythe.red_queen_sword.tooltip"),
        REBELLION(65, 1.0F, 1.0F, "item.voidscythe.rebellion_sword.tooltip"),
        DEVIL_SWORD_DANTE(90, 0.70F, 0.90F, "item.voidscythe.devil_sword_dante_sword.tooltip"),
        DEVIL_SWORD_SPARDA(110, 1.0F, 1.0F, "item.voidscythe.devil_sword_sparda_sword.tooltip");

        private final int cooldownTicks;
        private final float hitVolume;
        private final float hitPitch;
        private final String tooltipKey;

        Style(int cooldownTicks, float hitVolume, float hitPitch, String tooltipKey) {
            this.cooldownTicks = cooldownTicks;
            this.hitVolume = hitVolume;
            this.hitPitch = hitPitch;
            this.tooltipKey = tooltipKey;
        }

        /**
         * True only for YAMATO; usePrimary uses it to skip the per-style cooldown, because each
         * Yamato move starts its own.
         */
        private boolean usesModeMoves() {
            return this == YAMATO;
        }
    }
}
