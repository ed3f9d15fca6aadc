/*
 * Implements a held weapon with a gun form and a sword form, each offering seven named moves; the
 * form and each form's selected move are stored as integers in the stack's tag. A use reaches
 * usePrimary, which checks access, suppression and that move's cooldown, runs the move and then
 * starts its cooldown. Multi-step moves push closures onto a static delayed-action queue, and
 * summoned wolves are tracked per owner in a static map; the server-tick handler drains both after
 * updating every player. While a pistol is held, the same tick keeps a tagged pair in both hands
 * and swaps worn armor for a generated outfit, restoring it when the pair breaks.
 */
package com.sysalix.voidscythe.item;

import com.sysalix.voidscythe.access.LegendaryAccess;
import com.sysalix.voidscythe.client.renderer.LosLobosItemRenderer;
import com.sysalix.voidscythe.event.LegendaryTrueDamageEvents;
import com.sysalix.voidscythe.registry.ModItems;
import com.sysalix.voidscythe.registry.ModSounds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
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
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class LosLobosItem extends Item implements LegendaryAbilityItem, GeoItem {
    /**
     * Legacy gun-form move index. Each gun-index write in this class also writes this key, and
     * getSelectedAbilityIndex falls back to it when GUN_MODE_TAG is absent.
     */
    private static final String MODE_TAG = "VoidScytheLosLobosMode";
    /**
     * Holds Form.id; a missing key reads as 0, which Form.byId maps to GUN.
     */
    private static final String FORM_TAG = "VoidScytheLosLobosForm";
    private static final String GUN_MODE_TAG = "VoidScytheLosLobosGunMode";
    private static final String SWORD_MODE_TAG = "VoidScytheLosLobosSwordMode";
    /**
     * PAIR_TAG holds a random UUID string shared by both pistols of one active pair. GENERATED_TAG
     * marks copies this code created; those are swept from storage and deleted when thrown.
     */
    private static final String PAIR_TAG = "VoidScytheLosLobosPair";
    private static final String GENERATED_TAG = "VoidScytheLosLobosGenerated";
    /**
     * Name of the compound under the player's persisted data that holds ACTIVE_TAG,
     * ACTIVE_PAIR_TAG and the four serialized armor stacks.
     */
    private static final String ROOT_TAG = "VoidScytheLosLobosState";
    private static final String ACTIVE_TAG = "Active";
    private static final String ACTIVE_PAIR_TAG = "Pair";
    private static final String STORED_HEAD_TAG = "StoredHead";
    private static final String STORED_CHEST_TAG = "StoredChest";
    private static final String STORED_LEGS_TAG = "StoredLegs";
    private static final String STORED_FEET_TAG = "StoredFeet";
    /**
     * Marks outfit pieces made by generatedArmor so they can be told apart from the player's real
     * gear.
     */
    private static final String ARMOR_GENERATED_TAG = "VoidScytheLosLobosArmor";
    /**
     * Wolf persistent-data keys: the owner UUID, the game time after which tickWolves discards the
     * wolf, and whether the wolf bursts on contact.
     */
    private static final String WOLF_OWNER_TAG = "LosLobosOwner";
    private static final String WOLF_EXPIRE_TAG = "LosLobosExpire";
    private static final String WOLF_EXPLOSIVE_TAG = "LosLobosExplosive";
    /**
     * Cooldown key for quickShot. It differs from every move name, so its cooldown is tracked
     * separately from the selected move's.
     */
    private static final String QUICK_SHOT = "Los Lobos Shot";

    /**
     * Gun-form moves in selection order, with cooldowns in ticks; each index matches the gun
     * switch in usePrimary.
     */
    private static final Move[] MOVES = new Move[] {
        new Move("Blue Cero", 90),
        new Move("Cero Metralleta", 160),
        new Move("Cero Oscuras", 320),
        new Move("Los Lobos Summon", 420),
        new Move("Exploding Wolves", 360),
        new Move("Sonido", 50),
        new Move("Los Lobos: Final Hunt", 1000)
    };
    /**
     * Sword-form moves; index 0 reaches fangedStrike through the default arm of the sword switch.
     */
    private static final Move[] SWORD_MOVES = new Move[] {
        new Move("Fanged Strike", 50),
        new Move("Blade Dance", 150),
        new Move("Crescent Fang", 90),
        new Move("Twin Fang Cross", 120),
        new Move("Sonido Fang", 75),
        new Move("Wolf-Fang Barrage", 220),
        new Move("Spirit Wolves", 300)
    };

    /**
     * Cero Metralleta waits a 120-tick charge and then pulses every 3 ticks for 120 ticks. That
     * gives 40 pulses, queued at delays 120, 123, ..., 237.
     */
    private static final int METRALLETA_CHARGE_TICKS = 120;
    private static final int METRALLETA_DURATION_TICKS = 120;
    private static final int METRALLETA_INTERVAL_TICKS = 3;

    /**
     * Ticks between quick shots. quickShot's side choice uses a literal 40 as well, so shots fired
     * one cooldown apart come from alternating sides.
     */
    private static final int QUICK_SHOT_COOLDOWN_TICKS = 40;

    /**
     * Dust colors shared by the effects; each is an RGB vector in 0..1 plus a particle scale.
     */
    private static final DustParticleOptions BLUE = new DustParticleOptions(new Vector3f(0.10f, 0.58f, 1.00f), 1.10f);
    private static final DustParticleOptions PALE_BLUE = new DustParticleOptions(new Vector3f(0.55f, 0.90f, 1.00f), 1.00f);
    private static final DustParticleOptions DARK_BLUE = new DustParticleOptions(new Vector3f(0.02f, 0.08f, 0.28f), 1.35f);
    private static final DustParticleOptions BLACK_BLUE = new DustParticleOptions(new Vector3f(0.00f, 0.01f, 0.08f), 1.45f);

    /**
     * Pending timed steps from all players; onServerTick advances every entry once per server
     * tick.
     */
    private static final ConcurrentLinkedQueue<DelayedAction> DELAYED_ACTIONS = new ConcurrentLinkedQueue<>();
    /**
     * Maps an owner UUID to the UUIDs of wolves it summoned. cleanupOwner and tickWolves prune the
     * lists and remove an owner key once its list is empty.
     */
    private static final ConcurrentMap<UUID, List<UUID>> SUMMONED_WOLVES = new ConcurrentHashMap<>();

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public LosLobosItem(Properties properties) {
        super(properties.m_41487_(1).m_41486_().m_41497_(Rarity.EPIC));
    }

    /**
     * Runs the move only when level.m_5776_() is false and the player is a ServerPlayer; either
     * way the same stack goes back in the result holder.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!level.m_5776_() && player instanceof ServerPlayer serverPlayer) {
            usePrimary(serverPlayer, hand, stack);
        }
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }

    /**
     * The gates run in order: access, then suppression, then cooldown. Only a move that returns
     * true swings the hand and starts its cooldown, so a failed move can be retried at once.
     */
    @Override
    public boolean usePrimary(ServerPlayer sp, InteractionHand hand, ItemStack stack) {
        if (!LegendaryAccess.isAllowed(sp)) {
            return LegendaryAccess.denyWithMessage(sp);
        }
        if (TechniqueSuppressionSystem.isSuppressed(sp)) {
            sp.m_5661_(Component.m_237113_("Los Lobos is suppressed.").m_130940_(ChatFormatting.YELLOW), true);
            return false;
        }

        // getSelectedAbilityIndex has already folded index into range, so the array lookup that
        // starts the cooldown stays in bounds.
        Form form = form(stack);
        int index = getSelectedAbilityIndex(stack);
        String moveName = getAbilityName(stack, index);
        if (AbilityCooldowns.isOnCooldown(sp, stack, moveName)) {
            return false;
        }

        // Each switch maps indices 1 to 6 explicitly and lets index 0 fall to default, matching
        // the order of SWORD_MOVES and MOVES.
        boolean used = form == Form.SWORD ? switch (index) {
            case 1 -> bladeDance(sp);
            case 2 -> crescentFang(sp);
            case 3 -> twinFangCross(sp);
            case 4 -> sonidoFang(sp);
            case 5 -> wolfFangBarrage(sp);
            case 6 -> spiritWolves(sp);
            default -> fangedStrike(sp);
        } : switch (index) {
            case 1 -> ceroMetralleta(sp);
            case 2 -> ceroOscuras(sp);
            // Gun index 3 summons four non-exploding wolves; the sword form's spiritWolves summons
            // five.
            case 3 -> summonWolves(sp.m_284548_(), sp, false, 4);
            case 4 -> explodingWolves(sp);
            case 5 -> sonido(sp);
            case 6 -> finalHunt(sp);
            default -> blueCero(sp);
        };

        if (used) {
            sp.m_21011_(hand, true);
            // The cooldown length comes from the Move at the same index in the current form's
            // array, keyed by that move's name.
            AbilityCooldowns.start(sp, stack, moveName, movesFor(stack)[index].cooldownTicks);
        }
        return used;
    }

    /**
     * Cycles the selection forward with wraparound: in either seven-move form, index 6 goes to (6
     * + 1) % 7 = 0.
     */
    @Override
    public boolean useSecondary(ServerPlayer sp, InteractionHand hand, ItemStack stack) {
        int next = (getSelectedAbilityIndex(stack) + 1) % getAbilityCount(stack);
        String tag = modeTag(stack);
        stack.m_41784_().m_128405_(tag, next);
        // The gun index is mirrored into the legacy key, so both keys agree after this change.
        if (tag.equals(GUN_MODE_TAG)) {
            stack.m_41784_().m_128405_(MODE_TAG, next);
        }
        // Writes the same index to whichever held pistol shares this stack's pair id, keeping both
        // hands on one move.
        copyModeToCounterpart(sp, stack, tag, next);
        sp.m_5661_(Component.m_237113_(getAbilityName(stack, next)).m_130940_(ChatFormatting.AQUA), true);
        return true;
    }

    /**
     * Toggles between the two forms. setForm pushes the new form, and the index stored for that
     * form, to the paired pistol.
     */
    @Override
    public boolean useSwap(ServerPlayer sp, InteractionHand hand, ItemStack stack) {
        Form next = form(stack) == Form.GUN ? Form.SWORD : Form.GUN;
        setForm(sp, stack, next);
        sp.m_5661_(Component.m_237113_(next == Form.SWORD ? "Sword Form" : "Gun Form")
            .m_130944_(ChatFormatting.AQUA, ChatFormatting.BOLD), true);
        return true;
    }

    /**
     * floorMod keeps any index in range, including negatives: -1 with seven moves gives 6.
     */
    @Override
    public String getAbilityName(ItemStack stack, int index) {
        Move[] moves = movesFor(stack);
        return moves[Math.floorMod(index, moves.length)].name;
    }

    @Override
    public int getAbilityCount(ItemStack stack) {
        return movesFor(stack).length;
    }

    /**
     * Reads only the key of the current form, so each form remembers its own selection across
     * swaps.
     */
    @Override
    public int getSelectedAbilityIndex(ItemStack stack) {
        Move[] moves = movesFor(stack);
        CompoundTag tag = stack.m_41784_();
        String modeTag = modeTag(stack);
        int value = tag.m_128451_(modeTag);
        // Older stacks only carry the legacy mode tag for the gun form
        if (modeTag.equals(GUN_MODE_TAG) && !tag.m_128441_(GUN_MODE_TAG)) {
            value = tag.m_128451_(MODE_TAG);
        }
        // Stale or out-of-range values are folded: a stored 9 becomes 2.
        return Math.floorMod(value, moves.length);
    }

    /**
     * Accepts any int and stores its folded value; for example, 9 in a seven-move form is stored
     * as 2. It is then mirrored to the legacy key and the paired pistol, as in useSecondary.
     */
    @Override
    public boolean selectAbility(ServerPlayer sp, InteractionHand hand, ItemStack stack, int index) {
        Move[] moves = movesFor(stack);
        int safe = Math.floorMod(index, moves.length);
        String tag = modeTag(stack);
        stack.m_41784_().m_128405_(tag, safe);
        if (tag.equals(GUN_MODE_TAG)) {
            stack.m_41784_().m_128405_(MODE_TAG, safe);
        }
        copyModeToCounterpart(sp, stack, tag, safe);
        sp.m_5661_(Component.m_237113_(getAbilityName(stack, safe)).m_130940_(ChatFormatting.AQUA), true);
        return true;
    }

    @Override public boolean m_5812_(ItemStack stack) { return true; }
    @Override public boolean isDamageable(ItemStack stack) { return false; }

    /**
     * Tooltip lines come from the stack's tag: the form name and the move currently selected in
     * that form.
     */
    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.voidscythe.los_lobos.tooltip").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Form: " + (form(stack) == Form.SWORD ? "Sword Form" : "Gun Form")).m_130940_(ChatFormatting.BLUE));
        tooltip.add(Component.m_237113_("Move: " + getAbilityName(stack, getSelectedAbilityIndex(stack))).m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237113_("Secondary: switch moves. R: switch Gun/Sword.").m_130940_(ChatFormatting.DARK_GRAY));
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        super.initializeClient(consumer);
        // The anonymous extension creates one LosLobosItemRenderer and returns that same instance
        // from every getCustomRenderer call.
        consumer.accept(new IClientItemExtensions() {
            private final BlockEntityWithoutLevelRenderer renderer = new LosLobosItemRenderer();
            @Override public BlockEntityWithoutLevelRenderer getCustomRenderer() { return renderer; }
        });
    }

    public static ItemDisplayContext transformType;

    public void getTransformType(ItemDisplayContext type) {
        transformType = type;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * Fires a single beam from the muzzle, up to 38 blocks with a 0.72 hit radius. Only the first
     * target traceBeam reports takes 42 damage and a 50-tick effect.
     */
    private static boolean blueCero(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        Vec3 start = muzzle(player);
        Vec3 look = player.m_20252_(1.0f).m_82541_();
        // One-element array used as an out parameter, so traceBeam can return both the end point
        // and the struck entity.
        LivingEntity[] hit = new LivingEntity[1];
        Vec3 end = traceBeam(level, player, start, look, 38.0, 0.72, hit);
        drawLine(level, start, end, BLUE, ParticleTypes.f_175830_, 42, 0.08);
        // The ring is centred one block ahead of the muzzle and faces along the look vector.
        spawnRing(level, start.m_82549_(look.m_82490_(1.0)), look, 1.1, 28, BLUE);
        level.m_5594_(null, player.m_20183_(), ModSounds.BLEACH_CERO.get(), SoundSource.PLAYERS, 0.65f, 1.0f);
        if (hit[0] != null) {
            hurt(player, hit[0], 42.0f);
            hit[0].m_7292_(new MobEffectInstance(MobEffects.f_19597_, 50, 0));
        }
        level.m_8767_(ParticleTypes.f_123747_, end.f_82479_, end.f_82480_, end.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
        return true;
    }

    private static boolean ceroMetralleta(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        level.m_5594_(null, player.m_20183_(), ModSounds.LOS_LOBOS_CERO_METRALLETA.get(), SoundSource.PLAYERS, 1.65f, 1.0f);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11736_, SoundSource.PLAYERS, 0.18f, 1.85f);

        // After the charge-up, fire one wall pulse per interval for the whole duration
        int shots = METRALLETA_DURATION_TICKS / METRALLETA_INTERVAL_TICKS;
        // All pulses are scheduled up front. Each one resolves the player again when it runs, so
        // turning during the burst steers the later pulses.
        for (int i = 0; i < shots; i++) {
            int delay = METRALLETA_CHARGE_TICKS + i * METRALLETA_INTERVAL_TICKS;
            // Copied into an effectively final local so each lambda keeps its own pulse number.
            int index = i;
            queue(player, delay, p -> metralletaWallPulse(p, index));
        }
        return true;
    }

    /**
     * One pulse of the barrage: nine particle lanes fan across the view, then a single box test
     * deals the damage. The lanes themselves only add a short effect.
     */
    private static void metralletaWallPulse(ServerPlayer player, int index) {
        ServerLevel level = player.m_284548_();
        Vec3 look = player.m_20252_(1.0f).m_82541_();
        Vec3 right = stableRight(look);
        Vec3 up = right.m_82537_(look).m_82541_();
        double range = 34.0;
        double halfWidth = 7.2;
        double halfHeight = 2.6;

        // slot runs from -4 to 4. Horizontal offsets span -3.28 to 3.28 before the 0.12 scale, so
        // muzzle starts differ by under 0.4 blocks sideways.
        for (int slot = -4; slot <= 4; slot++) {
            double horizontal = slot * 0.82;
            // The vertical pattern repeats with |slot| % 3: slots 0 and ±3 give -0.38, ±1 and ±4
            // give 0, and ±2 gives 0.38. Even pulses then add 0.12 and odd pulses subtract it.
            double vertical = ((Math.abs(slot) % 3) - 1) * 0.38 + (index % 2 == 0 ? 0.12 : -0.12);
            // Even slots start from the side offset -0.36 and odd slots from 0.36. Java's % keeps
            // the sign, so -3 % 2 is -1 and still counts as odd.
            Vec3 gunSpread = muzzle(player, slot % 2 == 0 ? -0.36 : 0.36);
            Vec3 start = gunSpread
                .m_82549_(right.m_82490_(horizontal * 0.12))
                .m_82549_(up.m_82490_(vertical * 0.18));
            // Each lane's direction tilts only slightly off the look vector (slot * 0.018
            // sideways), so the lanes stay nearly parallel.
            Vec3 lane = look
                .m_82549_(right.m_82490_(slot * 0.018))
                .m_82549_(up.m_82490_(vertical * 0.010))
                .m_82541_();
            LivingEntity[] hit = new LivingEntity[1];
            Vec3 end = traceBeam(level, player, start, lane, range, 0.55, hit);
            drawLine(level, start, end, PALE_BLUE, ParticleTypes.f_175830_, 14, 0.055);
            drawLine(level, start, end, BLUE, ParticleTypes.f_123810_, 9, 0.025);
            if (hit[0] != null) {
                // A lane hit only adds an 18-tick effect; damage comes from damageMetralletaWall
                // below.
                hit[0].m_7292_(new MobEffectInstance(MobEffects.f_19619_, 18, 0, false, true));
            }
            // Impact particles appear at lane ends every third pulse (0, 3, 6, ...).
            if (index % 3 == 0) {
                level.m_8767_(ParticleTypes.f_123747_, end.f_82479_, end.f_82480_, end.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
            }
        }

        // The wall test starts at the default muzzle and reaches 34 forward, 7.2 to each side and
        // 2.6 up or down. At 4.0 per pulse, an enemy inside for all 40 pulses is hit 40 times.
        damageMetralletaWall(level, player, muzzle(player), look, right, up, range, halfWidth, halfHeight, 4.0f);
    }

    private static void metralletaShot(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        Vec3 look = spread(player.m_20252_(1.0f).m_82541_(), level, 0.085);
        Vec3 start = muzzle(player);
        LivingEntity[] hit = new LivingEntity[1];
        Vec3 end = traceBeam(level, player, start, look, 32.0, 0.42, hit);
        drawLine(level, start, end, PALE_BLUE, ParticleTypes.f_175830_, 20, 0.05);
        if (hit[0] != null) {
            hurt(player, hit[0], 24.0f);
            hit[0].m_20256_(hit[0].m_20184_().m_82549_(look.m_82490_(0.12)));
            hit[0].f_19864_ = true;
        }
        level.m_5594_(null, player.m_20183_(), randomShotSound(level), SoundSource.PLAYERS, 0.75f, 1.55f + level.f_46441_.m_188501_() * 0.25f);
    }

    /**
     * Public entry point separate from usePrimary. It repeats the access and suppression checks
     * and uses the QUICK_SHOT cooldown instead of the selected move's.
     */
    public static boolean quickShot(ServerPlayer player) {
        if (!LegendaryAccess.isAllowed(player) || TechniqueSuppressionSystem.isSuppressed(player)) {
            return false;
        }
        // Prefers the main hand when it holds this item and otherwise takes the off hand;
        // isLosLobos then rejects the case where neither hand does.
        ItemStack stack = player.m_21205_().m_150930_(ModItems.LOS_LOBOS.get()) ? player.m_21205_() : player.m_21206_();
        if (!isLosLobos(stack) || AbilityCooldowns.isOnCooldown(player, stack, QUICK_SHOT)) {
            return false;
        }
        // Only the gun form fires; a sword-form pistol returns false without starting the
        // cooldown.
        if (form(stack) == Form.SWORD) {
            return false;
        }

        ServerLevel level = player.m_284548_();
        Vec3 look = spread(player.m_20252_(1.0f).m_82541_(), level, 0.035);
        // Alternate between the two pistols every cooldown period
        double side = (player.f_19797_ / 40) % 2 == 0 ? 0.34 : -0.34;
        // Integer division buckets the tick value by 40: values 0..39 fire from 0.34 and 40..79
        // from -0.34.
        Vec3 start = muzzle(player, side);
        LivingEntity[] hit = new LivingEntity[1];
        // Short, narrow beam: 22 blocks with a 0.24 radius, dealing 8 damage and a small push
        // along the aim.
        Vec3 end = traceBeam(level, player, start, look, 22.0, 0.24, hit);
        drawLine(level, start, end, BLUE, ParticleTypes.f_175830_, 10, 0.025);
        drawLine(level, start, end, PALE_BLUE, ParticleTypes.f_123810_, 5, 0.012);
        if (hit[0] != null) {
            hurt(player, hit[0], 8.0f);
            hit[0].m_20256_(hit[0].m_20184_().m_82549_(look.m_82490_(0.045)));
            hit[0].f_19864_ = true;
        }
        level.m_8767_(BLUE, start.f_82479_, start.f_82480_, start.f_82481_, 6, 0.06, 0.06, 0.06, 0.018);
        level.m_5594_(null, player.m_20183_(), ModSounds.BLEACH_CERO.get(), SoundSource.PLAYERS, 0.16f, 1.72f + level.f_46441_.m_188501_() * 0.16f);
        player.m_21011_(InteractionHand.MAIN_HAND, true);
        // The cooldown starts only after a shot has fired; every earlier return leaves it
        // untouched.
        AbilityCooldowns.start(player, stack, QUICK_SHOT, QUICK_SHOT_COOLDOWN_TICKS);
        return true;
    }

    /**
     * Draws one diagonal slash 2.4 blocks ahead, from 0.9 above centre on one side to 0.35 below
     * on the other. It then hits everything within 1.45 of the look line, up to 4.2 blocks, for
     * 34.
     */
    private static boolean fangedStrike(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        Vec3 start = player.m_146892_();
        Vec3 look = player.m_20252_(1.0f).m_82541_();
        Vec3 right = stableRight(look);
        Vec3 center = player.m_20182_().m_82520_(0.0, 1.0, 0.0).m_82549_(look.m_82490_(2.4));
        drawSlash(level, center.m_82549_(right.m_82490_(-1.25)).m_82520_(0.0, 0.9, 0.0), center.m_82549_(right.m_82490_(1.25)).m_82520_(0.0, -0.35, 0.0), PALE_BLUE);
        damageCone(level, player, start, look, 4.2, 1.45, 34.0f);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 0.9f, 1.25f);
        return true;
    }

    private static boolean bladeDance(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        level.m_5594_(null, player.m_20183_(), ModSounds.BLEACH_SONIDO.get(), SoundSource.PLAYERS, 0.65f, 1.6f);
        // Seven swings at delays 0, 4, ..., 24. (delay / 4) % 2 flips the side each swing, and
        // delay % 8 == 0 picks BLUE for the swings at 0, 8, 16 and 24.
        for (int i = 0; i <= 24; i += 4) {
            int delay = i;
            queue(player, delay, p -> {
                // Look and position are recomputed when each swing runs, so the player can turn
                // and move during the dance.
                ServerLevel l = p.m_284548_();
                Vec3 look = p.m_20252_(1.0f).m_82541_();
                Vec3 right = stableRight(look);
                Vec3 center = p.m_20182_().m_82520_(0.0, 1.0, 0.0).m_82549_(look.m_82490_(2.3));
                double side = ((delay / 4) % 2 == 0) ? -1.5 : 1.5;
                drawSlash(l, center.m_82549_(right.m_82490_(side)).m_82520_(0.0, 0.8, 0.0), center.m_82549_(right.m_82490_(-side)).m_82520_(0.0, -0.25, 0.0), delay % 8 == 0 ? BLUE : PALE_BLUE);
                damageCone(l, p, p.m_146892_(), look, 4.8, 1.7, 18.0f);
            });
        }
        return true;
    }

    /**
     * Unlike blueCero, the traced beam only sets the reach. damageCylinder then hits every valid
     * entity within 1.15 of the line up to that point, not just the first one.
     */
    private static boolean crescentFang(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        Vec3 start = player.m_146892_().m_82549_(player.m_20252_(1.0f).m_82541_().m_82490_(0.9));
        Vec3 look = player.m_20252_(1.0f).m_82541_();
        LivingEntity[] hit = new LivingEntity[1];
        Vec3 end = traceBeam(level, player, start, look, 28.0, 0.95, hit);
        drawLine(level, start, end, PALE_BLUE, ParticleTypes.f_235902_, 38, 0.09);
        // The second trail starts 0.35 to the side so the two particle lines are visibly offset.
        drawLine(level, start.m_82549_(stableRight(look).m_82490_(0.35)), end, BLUE, ParticleTypes.f_175830_, 24, 0.04);
        damageCylinder(level, player, start, look, start.m_82554_(end), 1.15, 32.0f, false);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_215771_, SoundSource.PLAYERS, 0.55f, 1.8f);
        return true;
    }

    /**
     * Two slashes drawn mirror-image about the same centre form a cross. One damageCone pass deals
     * the damage, so each entity is hit once for 48.
     */
    private static boolean twinFangCross(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        Vec3 look = player.m_20252_(1.0f).m_82541_();
        Vec3 right = stableRight(look);
        Vec3 center = player.m_20182_().m_82520_(0.0, 1.0, 0.0).m_82549_(look.m_82490_(2.8));
        drawSlash(level, center.m_82549_(right.m_82490_(-1.65)).m_82520_(0.0, 1.0, 0.0), center.m_82549_(right.m_82490_(1.65)).m_82520_(0.0, -0.45, 0.0), BLUE);
        drawSlash(level, center.m_82549_(right.m_82490_(1.65)).m_82520_(0.0, 1.0, 0.0), center.m_82549_(right.m_82490_(-1.65)).m_82520_(0.0, -0.45, 0.0), PALE_BLUE);
        damageCone(level, player, player.m_146892_(), look, 5.3, 2.0, 48.0f);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 1.0f, 0.85f);
        return true;
    }

    /**
     * The position is captured before teleporting so the trail joins the old and new spots; the
     * cone is then measured from the new eye position.
     */
    private static boolean sonidoFang(ServerPlayer player) {
        Vec3 before = player.m_20182_().m_82520_(0.0, 0.8, 0.0);
        if (!sonido(player)) {
            return false;
        }
        ServerLevel level = player.m_284548_();
        Vec3 after = player.m_20182_().m_82520_(0.0, 0.8, 0.0);
        drawLine(level, before, after, PALE_BLUE, ParticleTypes.f_175830_, 22, 0.06);
        damageCone(level, player, player.m_146892_(), player.m_20252_(1.0f).m_82541_(), 4.6, 1.7, 38.0f);
        return true;
    }

    /**
     * Queues crescentFang at delays 0, 6, ..., 36, giving seven fangs; each one re-aims from the
     * player's current view.
     */
    private static boolean wolfFangBarrage(ServerPlayer player) {
        for (int i = 0; i <= 36; i += 6) {
            queue(player, i, p -> crescentFang(p));
        }
        player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_12619_, SoundSource.PLAYERS, 0.85f, 1.4f);
        return true;
    }

    /**
     * Same wolves as the gun form's summon, but five instead of four.
     */
    private static boolean spiritWolves(ServerPlayer player) {
        return summonWolves(player.m_284548_(), player, false, 5);
    }

    /**
     * Charge phase: at delays 0..24, rings grow from radius 1.2 by 0.035 per tick (2.04 at 24).
     * They all sit at the ball point fixed at cast time; the beam at delay 28 aims again from the
     * current muzzle.
     */
    private static boolean ceroOscuras(ServerPlayer player) {
        Vec3 start = muzzle(player);
        Vec3 look = player.m_20252_(1.0f).m_82541_();
        Vec3 ball = start.m_82549_(look.m_82490_(1.2));
        for (int i = 0; i <= 24; i += 4) {
            int delay = i;
            queue(player, delay, p -> {
                ServerLevel l = p.m_284548_();
                Vec3 traveling = p.m_20252_(1.0f).m_82541_();
                spawnRing(l, ball, traveling, 1.2 + delay * 0.035, 32, DARK_BLUE);
                l.m_8767_(ParticleTypes.f_123789_, ball.f_82479_, ball.f_82480_, ball.f_82481_, 16, 0.4, 0.4, 0.4, 0.04);
            });
        }
        queue(player, 28, p -> {
            ServerLevel l = p.m_284548_();
            Vec3 s = muzzle(p);
            Vec3 look2 = p.m_20252_(1.0f).m_82541_();
            // With null for the out array, traceBeam just yields the stopping point.
            // damageCylinder then deals 58 with its slow option on to every entity within 2.1 of
            // the line.
            Vec3 e = traceBeam(l, p, s, look2, 48.0, 1.20, null);
            drawLine(l, s, e, DARK_BLUE, ParticleTypes.f_235902_, 58, 0.18);
            drawLine(l, s.m_82549_(stableRight(look2).m_82490_(0.28)), e, BLACK_BLUE, ParticleTypes.f_123789_, 42, 0.12);
            damageCylinder(l, p, s, look2, s.m_82554_(e), 2.10, 58.0f, true);
            l.m_254849_(p, e.f_82479_, e.f_82480_, e.f_82481_, 2.2f, Level.ExplosionInteraction.NONE);
            l.m_5594_(null, BlockPos.m_274446_(e), ModSounds.BLEACH_CERO.get(), SoundSource.PLAYERS, 0.70f, 0.75f);
        });
        player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_12376_, SoundSource.PLAYERS, 1.0f, 0.75f);
        return true;
    }

    /**
     * Prunes dead ids first, so the owner list only holds live wolves plus the new ones, then
     * spawns count wolves in a row across the view.
     */
    private static boolean summonWolves(ServerLevel level, ServerPlayer player, boolean exploding, int count) {
        cleanupOwner(player.m_20148_(), level);
        List<UUID> owned = SUMMONED_WOLVES.computeIfAbsent(player.m_20148_(), id -> new ArrayList<>());
        Vec3 look = player.m_20252_(1.0f).m_82541_();
        Vec3 right = stableRight(look);
        for (int i = 0; i < count; i++) {
            // A wolf that could not be created is skipped, so fewer than count may appear.
            Wolf wolf = EntityType.f_20499_.m_20615_(level);
            if (wolf == null) {
                continue;
            }
            // Wolves are centred on the look line. For count 4, side is (i - 1.5) * 1.35, giving
            // -2.025, -0.675, 0.675 and 2.025; odd i stand 2.15 ahead instead of 1.6.
            double side = (i - (count - 1) * 0.5) * 1.35;
            Vec3 at = player.m_20182_().m_82549_(look.m_82490_(1.6 + (i % 2) * 0.55)).m_82549_(right.m_82490_(side));
            wolf.m_7678_(at.f_82479_, player.m_20186_() + 0.1, at.f_82481_, player.m_146908_(), 0.0f);
            wolf.m_7105_(true);
            wolf.m_21816_(player.m_20148_());
            wolf.m_21839_(false);
            // These tags let tickWolves and isLosLobosWolf recognise the wolves. Expiry is the
            // current game time plus 180 ticks for exploding wolves, or 420 otherwise.
            wolf.getPersistentData().m_128362_(WOLF_OWNER_TAG, player.m_20148_());
            wolf.getPersistentData().m_128356_(WOLF_EXPIRE_TAG, level.m_46467_() + (exploding ? 180L : 420L));
            wolf.getPersistentData().m_128379_(WOLF_EXPLOSIVE_TAG, exploding);
            // Effect durations of 190 or 430 ticks outlast the expiry by ten ticks, so the effects
            // do not lapse before tickWolves discards the wolf.
            wolf.m_7292_(new MobEffectInstance(MobEffects.f_19596_, exploding ? 190 : 430, exploding ? 2 : 1, false, true));
            wolf.m_7292_(new MobEffectInstance(MobEffects.f_19600_, exploding ? 190 : 430, exploding ? 3 : 2, false, true));
            // Each attribute lookup is null-checked before its base value is set.
            if (wolf.m_21051_(Attributes.f_22276_) != null) {
                wolf.m_21051_(Attributes.f_22276_).m_22100_(26.0);
            }
            if (wolf.m_21051_(Attributes.f_22281_) != null) {
                wolf.m_21051_(Attributes.f_22281_).m_22100_(exploding ? 14.0 : 10.0);
            }
            wolf.m_21153_(26.0f);
            level.m_7967_(wolf);
            // An id is recorded only after its wolf has been added to the level.
            owned.add(wolf.m_20148_());
            level.m_8767_(PALE_BLUE, at.f_82479_, at.f_82480_ + 0.6, at.f_82481_, 24, 0.35, 0.45, 0.35, 0.03);
        }
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12620_, SoundSource.PLAYERS, 1.0f, 1.35f);
        return true;
    }

    /**
     * With no live wolves, five exploding wolves are summoned. Otherwise every live tracked wolf,
     * exploding or not, bursts at once and is discarded; its id stays in the list until the next
     * prune.
     */
    private static boolean explodingWolves(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        List<Wolf> wolves = activeWolves(level, player.m_20148_());
        if (wolves.isEmpty()) {
            summonWolves(level, player, true, 5);
        } else {
            for (Wolf wolf : wolves) {
                wolfBurst(level, player, wolf);
            }
        }
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12376_, SoundSource.PLAYERS, 0.9f, 1.45f);
        return true;
    }

    /**
     * Dash of up to 13 blocks along the view. A block in the way pulls the target back one block
     * from the hit point.
     */
    private static boolean sonido(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        Vec3 from = player.m_146892_();
        Vec3 look = player.m_20252_(1.0f).m_82541_();
        Vec3 to = from.m_82549_(look.m_82490_(13.0));
        BlockHitResult hit = level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (hit.m_6662_() != HitResult.Type.MISS) {
            to = hit.m_82450_().m_82546_(look.m_82490_(1.0));
        }
        // The point is lowered by 0.55 of m_20192_ before the fit search, and findSafeTeleport may
        // then step back further.
        Vec3 dest = findSafeTeleport(level, player, to.m_82492_(0.0, player.m_20192_() * 0.55, 0.0), look);
        drawLine(level, player.m_20182_().m_82520_(0.0, 0.8, 0.0), dest.m_82520_(0.0, 0.8, 0.0), PALE_BLUE, ParticleTypes.f_175830_, 24, 0.08);
        player.m_6021_(dest.f_82479_, dest.f_82480_, dest.f_82481_);
        player.m_183634_();
        level.m_8767_(ParticleTypes.f_123796_, dest.f_82479_, dest.f_82480_ + 0.4, dest.f_82481_, 18, 0.25, 0.35, 0.25, 0.02);
        level.m_5594_(null, BlockPos.m_274446_(dest), ModSounds.BLEACH_SONIDO.get(), SoundSource.PLAYERS, 1.0f, 1.25f);
        return true;
    }

    /**
     * Marks up to 8 targets and summons six exploding wolves, then runs a 72-tick sequence on the
     * remembered targets.
     */
    private static boolean finalHunt(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        Vec3 by = player.m_20182_().m_82520_(0.0, 1.0, 0.0);
        // Primary search: living entities within 7 of the view line, up to 34 blocks ahead.
        List<LivingEntity> targets = findTargets(level, player, 34.0, 7.0, 8);
        if (targets.isEmpty()) {
            // Nothing in the line of sight: fall back to targets around a point ahead of the player
            Vec3 refer = player.m_146892_().m_82549_(player.m_20252_(1.0f).m_82541_().m_82490_(26.0));
            // The fallback box is a 12-block cube around the point 26 blocks ahead of the eye, and
            // it adds targets only until 8 are held.
            for (LivingEntity target : level.m_6443_(LivingEntity.class, new AABB(refer, refer).m_82400_(6.0), LivingEntity::m_6084_)) {
                if (canDamage(player, target)) {
                    targets.add(target);
                    if (targets.size() >= 8) {
                        break;
                    }
                }
            }
        }

        // Targets are kept as UUIDs and looked up again in each step, so any that died or cannot
        // be found are skipped.
        List<UUID> ids = new ArrayList<>();
        for (LivingEntity target : targets) {
            ids.add(target.m_20148_());
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 90, 6));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 90, 0));
        }
        summonWolves(level, player, true, 6);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12563_, SoundSource.PLAYERS, 0.9f, 1.45f);

        // Runs 17 steps at ticks 0, 4, ..., 64; the rings rise 0.012 and widen 0.035 per tick.
        // Only ticks 44, 52 and 60 meet tick >= 44 and tick % 8 == 4, so each living target takes
        // three 26-damage hits.
        for (int i = 0; i <= 64; i += 4) {
            int tick = i;
            queue(player, tick, p -> {
                ServerLevel l = p.m_284548_();
                Vec3 look = p.m_20252_(1.0f).m_82541_();
                spawnRing(l, by.m_82520_(0.0, 0.15 + tick * 0.012, 0.0), look, 2.0 + tick * 0.035, 44, tick % 8 == 0 ? DARK_BLUE : PALE_BLUE);
                for (UUID id : ids) {
                    Entity entity = l.m_8791_(id);
                    if (entity instanceof LivingEntity living && living.m_6084_()) {
                        Vec3 target = living.m_20182_().m_82520_(0.0, living.m_20206_() * 0.55, 0.0);
                        // Each streak starts from a random point around the cast position, 4.5 to
                        // 7.5 blocks above it.
                        Vec3 spawn = by.m_82520_(l.f_46441_.m_188583_() * 5.0, 4.5 + l.f_46441_.m_188500_() * 3.0, l.f_46441_.m_188583_() * 5.0);
                        drawLine(l, spawn, target, tick % 12 == 0 ? BLUE : PALE_BLUE, ParticleTypes.f_175830_, 14, 0.04);
                        if (tick >= 44 && tick % 8 == 4) {
                            hurt(p, living, 26.0f);
                        }
                    }
                }
            });
        }
        // Finisher at tick 72: each surviving target takes 64 and an explosion at half its height.
        queue(player, 72, p -> {
            ServerLevel l = p.m_284548_();
            for (UUID id : ids) {
                Entity entity = l.m_8791_(id);
                if (entity instanceof LivingEntity living && living.m_6084_()) {
                    Vec3 target = living.m_20182_().m_82520_(0.0, living.m_20206_() * 0.5, 0.0);
                    hurt(p, living, 64.0f);
                    l.m_254849_(p, target.f_82479_, target.f_82480_, target.f_82481_, 1.8f, Level.ExplosionInteraction.NONE);
                }
            }
            l.m_5594_(null, p.m_20183_(), SoundEvents.f_215771_, SoundSource.PLAYERS, 1.2f, 1.35f);
        });
        return true;
    }

    // Returns the point where the beam stops: first block, or the nearest damageable entity along it
    private static Vec3 traceBeam(ServerLevel level, ServerPlayer player, Vec3 start, Vec3 look, double range, double radius, LivingEntity[] out) {
        // Blocks are traced first to bound the search, and the entity pass keeps the closest
        // accepted projection, so a nearer entity shortens end. Acceptance uses half the entity
        // width: with radius 0.72 and width 0.6, the line must pass within 1.02 of the body
        // centre.
        Vec3 max = start.m_82549_(look.m_82490_(range));
        BlockHitResult block = level.m_45547_(new ClipContext(start, max, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        Vec3 end = block.m_6662_() == HitResult.Type.MISS ? max : block.m_82450_();
        double best = start.m_82554_(end);
        LivingEntity target = null;
        // The box is grown by radius + 1.5 so entities whose bodies poke past the segment's bounds
        // are still checked.
        AABB box = new AABB(start, start.m_82549_(look.m_82490_(best))).m_82400_(radius + 1.5);
        for (LivingEntity living : level.m_6443_(LivingEntity.class, box, LivingEntity::m_6084_)) {
            if (!canDamage(player, living)) {
                continue;
            }
            Vec3 toEntity = living.m_20182_().m_82520_(0.0, living.m_20206_() * 0.55, 0.0).m_82546_(start);
            double along = toEntity.m_82526_(look);
            // Rejects entities behind the start or beyond the current best. best shrinks with each
            // accepted hit, so the result is the nearest accepted entity whatever the iteration
            // order.
            if (along <= 0 || along > best) {
                continue;
            }
            Vec3 projection = start.m_82549_(look.m_82490_(along));
            double distance = projection.m_82554_(living.m_20182_().m_82520_(0.0, living.m_20206_() * 0.55, 0.0));
            if (distance <= radius + living.m_20205_() * 0.5) {
                best = along;
                target = living;
                end = start.m_82549_(look.m_82490_(along));
            }
        }
        // When out is null or empty, the target is simply not reported.
        if (out != null && out.length > 0) {
            out[0] = target;
        }
        return end;
    }

    /**
     * Hits every valid entity within radius plus its full width of the segment (traceBeam uses
     * half the width). Each one is pushed 0.35 along the look and 0.12 up, and slow adds an
     * 80-tick effect.
     */
    private static void damageCylinder(ServerLevel level, ServerPlayer player, Vec3 start, Vec3 look, double range, double radius, float damage, boolean slow) {
        AABB box = new AABB(start, start.m_82549_(look.m_82490_(range))).m_82400_(radius + 1.0);
        for (LivingEntity living : level.m_6443_(LivingEntity.class, box, LivingEntity::m_6084_)) {
            if (!canDamage(player, living)) {
                continue;
            }
            Vec3 toEntity = living.m_20182_().m_82520_(0.0, living.m_20206_() * 0.55, 0.0).m_82546_(start);
            double along = toEntity.m_82526_(look);
            if (along <= 0 || along > range) {
                continue;
            }
            Vec3 projection = start.m_82549_(look.m_82490_(along));
            if (projection.m_82554_(living.m_20182_().m_82520_(0.0, living.m_20206_() * 0.55, 0.0)) <= radius + living.m_20205_()) {
                hurt(player, living, damage);
                living.m_20256_(living.m_20184_().m_82549_(look.m_82490_(0.35)).m_82520_(0.0, 0.12, 0.0));
                living.f_19864_ = true;
                if (slow) {
                    living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 80, 2));
                }
            }
        }
    }

    /**
     * The search box is the player's bounding box stretched along the view by range and grown by
     * radius. Results come in the level's iteration order, not by distance, and the search stops
     * at max.
     */
    private static List<LivingEntity> findTargets(ServerLevel level, ServerPlayer player, double range, double radius, int max) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20252_(1.0f).m_82541_();
        List<LivingEntity> found = new ArrayList<>();
        for (LivingEntity living : level.m_6443_(LivingEntity.class, player.m_20191_().m_82369_(look.m_82490_(range)).m_82400_(radius), LivingEntity::m_6084_)) {
            if (!canDamage(player, living)) {
                continue;
            }
            Vec3 toEntity = living.m_20182_().m_82520_(0.0, living.m_20206_() * 0.55, 0.0).m_82546_(eye);
            double along = toEntity.m_82526_(look);
            if (along <= 0 || along > range) {
                continue;
            }
            Vec3 projection = eye.m_82549_(look.m_82490_(along));
            if (projection.m_82554_(living.m_20182_().m_82520_(0.0, living.m_20206_() * 0.55, 0.0)) <= radius + living.m_20205_()) {
                found.add(living);
                if (found.size() >= max) {
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Compares squared distances against range squared, so only entities within a sphere of that
     * radius qualify, though the query box is a cube. Any tagged wolf is excluded, including other
     * owners' wolves.
     */
    private static LivingEntity nearestTarget(ServerLevel level, ServerPlayer owner, Vec3 at, double range) {
        LivingEntity best = null;
        double bestDistance = range * range;
        for (LivingEntity living : level.m_6443_(LivingEntity.class, new AABB(at, at).m_82400_(range), LivingEntity::m_6084_)) {
            if (!canDamage(owner, living) || isLosLobosWolf(living)) {
                continue;
            }
            double d = living.m_20238_(at);
            if (d < bestDistance) {
                bestDistance = d;
                best = living;
            }
        }
        return best;
    }

    /**
     * The default muzzle uses the 0.32 side offset.
     */
    private static Vec3 muzzle(ServerPlayer player) {
        return muzzle(player, 0.32);
    }

    /**
     * Point 0.85 ahead of the eye, side blocks along the right vector (a negative side goes the
     * other way), and 0.18 lower.
     */
    private static Vec3 muzzle(ServerPlayer player, double side) {
        Vec3 look = player.m_20252_(1.0f).m_82541_();
        Vec3 right = stableRight(look);
        return player.m_146892_()
            .m_82549_(look.m_82490_(0.85))
            .m_82549_(right.m_82490_(side))
            .m_82520_(0.0, -0.18, 0.0);
    }

    /**
     * Adds independent random offsets in [-amount/2, amount/2) along right and up, then
     * normalises. For 0.085, each axis shifts by at most 0.0425 before normalising.
     */
    private static Vec3 spread(Vec3 look, ServerLevel level, double amount) {
        Vec3 right = stableRight(look);
        Vec3 up = right.m_82537_(look).m_82541_();
        return look.m_82549_(right.m_82490_((level.f_46441_.m_188500_() - 0.5) * amount))
            .m_82549_(up.m_82490_((level.f_46441_.m_188500_() - 0.5) * amount))
            .m_82541_();
    }

    // Right vector of the view direction, falling back to +X when looking straight up or down
    private static Vec3 stableRight(Vec3 look) {
        // Cross product of look with +Y. Near-vertical looks give a near-zero vector, so anything
        // under 0.001 squared length falls back to +X.
        Vec3 right = look.m_82537_(new Vec3(0, 1, 0));
        if (right.m_82556_() < 0.001) {
            return new Vec3(1, 0, 0);
        }
        return right.m_82541_();
    }

    /**
     * Forward distance must lie in (0, range], sideways distance within halfWidth plus the
     * entity's full width, and vertical distance within halfHeight plus 0.35 of its height. With
     * the pulse's values, a 0.6-wide, 1.8-tall mob qualifies up to 7.8 sideways and 3.23
     * vertically.
     */
    private static void damageMetralletaWall(ServerLevel level, ServerPlayer player, Vec3 start, Vec3 look,
                                             Vec3 right, Vec3 up, double range, double halfWidth,
                                             double halfHeight, float damage) {
        // Inflates x and z by halfWidth + 1.5 and y by halfHeight + 1.5; the exact test below then
        // uses the view-aligned axes.
        AABB box = new AABB(start, start.m_82549_(look.m_82490_(range)))
            .m_82377_(halfWidth + 1.5, halfHeight + 1.5, halfWidth + 1.5);
        for (LivingEntity living : level.m_6443_(LivingEntity.class, box, LivingEntity::m_6084_)) {
            if (!canDamage(player, living)) {
                continue;
            }
            Vec3 delta = living.m_20182_().m_82520_(0.0, living.m_20206_() * 0.55, 0.0).m_82546_(start);
            double forward = delta.m_82526_(look);
            if (forward <= 0 || forward > range) {
                continue;
            }
            double lateral = Math.abs(delta.m_82526_(right));
            double vertical = Math.abs(delta.m_82526_(up));
            if (lateral <= halfWidth + living.m_20205_() && vertical <= halfHeight + living.m_20206_() * 0.35) {
                hurt(player, living, damage);
                living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 28, 0, false, true));
                living.m_20256_(living.m_20184_().m_82549_(look.m_82490_(0.08)));
                living.f_19864_ = true;
            }
        }
    }

    // Steps back from the target along the view direction until the player's box fits
    private static Vec3 findSafeTeleport(ServerLevel level, ServerPlayer player, Vec3 target, Vec3 look) {
        // Tries eight offsets back from target: 0, 0.65, ..., 4.55 blocks. Each try tests the
        // player's box moved by the delta; if none fit, the current position is returned and the
        // dash ends in place.
        for (int i = 0; i < 8; i++) {
            Vec3 tested = target.m_82546_(look.m_82490_(i * 0.65));
            Vec3 delta = tested.m_82546_(player.m_20182_());
            if (level.m_45756_(player, player.m_20191_().m_82383_(delta))) {
                return tested;
            }
        }
        return player.m_20182_();
    }

    /**
     * Emits steps + 1 points including both ends, with steps at least 4. Quality 42 gives 43 core
     * particles plus trail particles at i = 0, 3, ..., 42, which is 15.
     */
    private static void drawLine(ServerLevel level, Vec3 start, Vec3 end, DustParticleOptions core, ParticleOptions trail, int quality, double spread) {
        int steps = Math.max(4, quality);
        for (int i = 0; i <= steps; i++) {
            Vec3 p = start.m_165921_(end, i / (double) steps);
            level.m_8767_(core, p.f_82479_, p.f_82480_, p.f_82481_, 1, spread, spread, spread, 0.0);
            if (i % 3 == 0) {
                level.m_8767_(trail, p.f_82479_, p.f_82480_, p.f_82481_, 1, spread * 0.5, spread * 0.5, spread * 0.5, 0.01);
            }
        }
    }

    /**
     * Places particles evenly around a circle perpendicular to normal, using stableRight and its
     * cross with normal as the axes; the angle step is 2π / particles.
     */
    private static void spawnRing(ServerLevel level, Vec3 center, Vec3 normal, double radius, int particles, DustParticleOptions dust) {
        Vec3 right = stableRight(normal);
        Vec3 up = right.m_82537_(normal).m_82541_();
        for (int i = 0; i < particles; i++) {
            double a = (Math.PI * 2.0) * i / particles;
            Vec3 p = center.m_82549_(right.m_82490_(Math.cos(a) * radius)).m_82549_(up.m_82490_(Math.sin(a) * radius));
            level.m_8767_(dust, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.015, 0.015, 0.015, 0.0);
        }
    }

    /**
     * A slash is a line with the given trail particle type plus a burst of 8 particles at its
     * midpoint.
     */
    private static void drawSlash(ServerLevel level, Vec3 start, Vec3 end, DustParticleOptions color) {
        drawLine(level, start, end, color, ParticleTypes.f_123766_, 24, 0.035);
        Vec3 mid = start.m_82549_(end).m_82490_(0.5);
        level.m_8767_(ParticleTypes.f_123797_, mid.f_82479_, mid.f_82480_, mid.f_82481_, 8, 0.22, 0.18, 0.22, 0.08);
    }

    /**
     * The test is a cylinder: a fixed radius plus the entity's full width around the look line, up
     * to range. Every match is hit and pushed 0.25 along the look and 0.06 up, less than
     * damageCylinder's push.
     */
    private static void damageCone(ServerLevel level, ServerPlayer player, Vec3 start, Vec3 look, double range, double radius, float damage) {
        AABB box = new AABB(start, start.m_82549_(look.m_82490_(range))).m_82400_(radius + 1.0);
        for (LivingEntity living : level.m_6443_(LivingEntity.class, box, LivingEntity::m_6084_)) {
            if (!canDamage(player, living)) {
                continue;
            }
            Vec3 to = living.m_20182_().m_82520_(0.0, living.m_20206_() * 0.55, 0.0).m_82546_(start);
            double along = to.m_82526_(look);
            if (along <= 0 || along > range) {
                continue;
            }
            Vec3 projection = start.m_82549_(look.m_82490_(along));
            if (projection.m_82554_(living.m_20182_().m_82520_(0.0, living.m_20206_() * 0.55, 0.0)) <= radius + living.m_20205_()) {
                hurt(player, living, damage);
                living.m_20256_(living.m_20184_().m_82549_(look.m_82490_(0.25)).m_82520_(0.0, 0.06, 0.0));
                living.f_19864_ = true;
            }
        }
    }

    /**
     * Hits every valid entity that is not a tagged wolf in a 6.4-block cube around the wolf, for
     * 44 plus an effect, then discards the wolf. Callers drop its id from SUMMONED_WOLVES
     * themselves.
     */
    private static void wolfBurst(ServerLevel level, ServerPlayer player, Wolf wolf) {
        Vec3 at = wolf.m_20182_().m_82520_(0.0, 0.5, 0.0);
        for (LivingEntity living : level.m_6443_(LivingEntity.class, new AABB(at, at).m_82400_(3.2), LivingEntity::m_6084_)) {
            if (canDamage(player, living) && !isLosLobosWolf(living)) {
                hurt(player, living, 44.0f);
                living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 70, 1));
            }
        }
        level.m_5594_(null, BlockPos.m_274446_(at), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.85f, 1.15f);
        level.m_8767_(ParticleTypes.f_175830_, at.f_82479_, at.f_82480_, at.f_82481_, 55, 1.2, 1.0, 1.2, 0.12);
        wolf.m_146870_();
    }

    /**
     * Prunes first, then looks up each id in the given level. Returns an empty list when the owner
     * has no entry.
     */
    private static List<Wolf> activeWolves(ServerLevel level, UUID owner) {
        cleanupOwner(owner, level);
        List<Wolf> wolves = new ArrayList<>();
        List<UUID> ids = SUMMONED_WOLVES.get(owner);
        if (ids == null) {
            return wolves;
        }
        for (UUID id : ids) {
            Entity entity = level.m_8791_(id);
            if (entity instanceof Wolf wolf && wolf.m_6084_()) {
                wolves.add(wolf);
            }
        }
        return wolves;
    }

    /**
     * Drops ids that no longer resolve to a living wolf in this level, and removes the owner key
     * when nothing is left so the next summon starts a fresh list.
     */
    private static void cleanupOwner(UUID owner, ServerLevel level) {
        List<UUID> ids = SUMMONED_WOLVES.get(owner);
        if (ids == null) {
            return;
        }
        ids.removeIf(id -> {
            Entity entity = level.m_8791_(id);
            return !(entity instanceof Wolf wolf) || !wolf.m_6084_();
        });
        if (ids.isEmpty()) {
            SUMMONED_WOLVES.remove(owner);
        }
    }

    /**
     * Excludes the caster and dead entities; other players qualify only when f_8924_.m_129799_()
     * returns true.
     */
    private static boolean canDamage(ServerPlayer player, LivingEntity target) {
        return target != player && target.m_6084_() && (!(target instanceof Player) || player.f_8924_.m_129799_());
    }

    /**
     * All damage in this class goes through here: a DamageSource from the level's damage sources,
     * with the player in both entity arguments, is handed to LegendaryTrueDamageEvents.hurt.
     */
    private static void hurt(ServerPlayer player, LivingEntity target, float amount) {
        DamageSource source = player.m_284548_().m_269111_().m_269104_(player, player);
        LegendaryTrueDamageEvents.hurt(player, target, source, amount);
    }

    private static SoundEvent randomShotSound(ServerLevel level) {
        return ModSounds.BLEACH_CERO.get();
    }

    /**
     * True for any wolf with an owner tag, whichever player owns it.
     */
    private static boolean isLosLobosWolf(LivingEntity entity) {
        return entity instanceof Wolf && entity.getPersistentData().m_128403_(WOLF_OWNER_TAG);
    }

    /**
     * Contact test: the wolf's box, grown by 0.35 on each side, overlaps the target's box.
     */
    private static boolean touchingEnemy(Wolf wolf, LivingEntity target) {
        return wolf.m_20191_().m_82400_(0.35).m_82381_(target.m_20191_());
    }

    // Keeps a matching pistol pair in both hands while active; otherwise tears the state down
    private static void tickDualWield(ServerPlayer player) {
        // Runs for every online player on every server tick. Generated pistols are first swept
        // from the inventory slots that cleanupGeneratedLosLobosInventory scans.
        removePairedInventoryCopies(player);
        CompoundTag state = losLobosData(player);
        ItemStack main = player.m_21205_();
        ItemStack off = player.m_21206_();
        boolean mainPistol = isLosLobos(main);
        boolean offPistol = isLosLobos(off);

        // When inactive, leftover outfit pieces are cleared if neither hand holds a pistol.
        // Otherwise a pair forms with the holding hand as the source; the main hand wins when both
        // hold one.
        if (!state.m_128471_(ACTIVE_TAG)) {
            if (!mainPistol && !offPistol) {
                cleanupGeneratedStarrkInventory(player);
                return;
            }
            activateHeldPair(player, mainPistol ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND);
            return;
        }

        String activePair = state.m_128461_(ACTIVE_PAIR_TAG);
        // Both hands must hold pistols with the recorded pair id. Any other arrangement, such as
        // one swapped out or another pistol picked up, ends the state below.
        boolean mainOwned = mainPistol && activePair.equals(pairId(main));
        boolean offOwned = offPistol && activePair.equals(pairId(off));
        if (mainOwned && offOwned) {
            // Main-hand state is copied to the off hand each tick, so the main hand's form and
            // moves win.
            syncState(main, off);
            maintainStarrkArmor(player);
            cleanupGeneratedLosLobosInventory(player);
            cleanupGeneratedStarrkInventory(player);
            return;
        }

        // Only generated copies are removed; a real pistol stays in hand while the saved armor is
        // restored.
        if (mainPistol || offPistol) {
            removeGeneratedLosLobosHands(player);
        }
        deactivateLosLobosState(player, true);
        player.f_36096_.m_38946_();
    }

    /**
     * Armor is saved only when the state is not already active, so saved gear is not overwritten
     * by outfit pieces.
     */
    private static void activateHeldPair(ServerPlayer player, InteractionHand sourceHand) {
        CompoundTag state = mutableLosLobosData(player);
        if (!state.m_128471_(ACTIVE_TAG)) {
            storeArmor(player, EquipmentSlot.HEAD, STORED_HEAD_TAG);
            storeArmor(player, EquipmentSlot.CHEST, STORED_CHEST_TAG);
            storeArmor(player, EquipmentSlot.LEGS, STORED_LEGS_TAG);
            storeArmor(player, EquipmentSlot.FEET, STORED_FEET_TAG);
        }

        // If the given hand no longer holds a pistol, the other hand's stack becomes the source.
        ItemStack source = player.m_21120_(sourceHand);
        if (!isLosLobos(source)) {
            source = sourceHand == InteractionHand.MAIN_HAND ? player.m_21206_() : player.m_21205_();
        }

        // Each activation gets a fresh random pair id, so copies from an older pair no longer
        // match.
        String pair = UUID.randomUUID().toString();
        ItemStack main = player.m_21205_();
        ItemStack off = player.m_21206_();
        // A hand without a pistol has its stack moved out by stashHand and receives a generated
        // copy of the source. A hand that already holds one is retagged, counting as generated
        // only if it is not the source object; so a real pistol in main with an empty off hand
        // gives main generated=false.
        if (!isLosLobos(main)) {
            stashHand(player, InteractionHand.MAIN_HAND);
            main = pairedCopy(source, pair, true);
            player.m_21008_(InteractionHand.MAIN_HAND, main);
        } else {
            tagPistol(main, pair, main != source);
        }
        if (!isLosLobos(off)) {
            stashHand(player, InteractionHand.OFF_HAND);
            off = pairedCopy(source, pair, true);
            player.m_21008_(InteractionHand.OFF_HAND, off);
        } else {
            tagPistol(off, pair, off != source);
        }

        // Both hands take the source's form and move indices.
        syncState(source, main);
        syncState(source, off);
        state.m_128379_(ACTIVE_TAG, true);
        state.m_128359_(ACTIVE_PAIR_TAG, pair);
        // The outfit is forced on only after the saved armor was captured above.
        enforceStarrkArmor(player);
        player.f_36096_.m_38946_();
    }

    /**
     * Copies the hand's stack and empties the hand, then offers the copy to m_36356_; if that
     * returns false, the copy goes to m_36176_. Empty hands are left alone.
     */
    private static void stashHand(ServerPlayer player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (stack.m_41619_()) {
            return;
        }
        ItemStack copy = stack.m_41777_();
        player.m_21008_(hand, ItemStack.f_41583_);
        if (!player.m_36356_(copy)) {
            player.m_36176_(copy, false);
        }
    }

    /**
     * Copying the source keeps its tag, including form and move indices; the count is forced to 1
     * before tagging.
     */
    private static ItemStack pairedCopy(ItemStack source, String pair, boolean generated) {
        ItemStack copy = isLosLobos(source) ? source.m_41777_() : new ItemStack(ModItems.LOS_LOBOS.get());
        copy.m_41764_(1);
        tagPistol(copy, pair, generated);
        return copy;
    }

    private static void tagPistol(ItemStack stack, String pair, boolean generated) {
        CompoundTag tag = stack.m_41784_();
        tag.m_128359_(PAIR_TAG, pair);
        tag.m_128379_(GENERATED_TAG, generated);
    }

    private static void removeLosLobosHands(ServerPlayer player) {
        if (isLosLobos(player.m_21205_())) {
            player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        }
        if (isLosLobos(player.m_21206_())) {
            player.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
        }
    }

    private static void removePairedInventoryCopies(ServerPlayer player) {
        cleanupGeneratedLosLobosInventory(player);
    }

    /**
     * Clears generated pistols from the first list, except at the index held in f_35977_, and from
     * the second list starting at index 1.
     */
    private static void cleanupGeneratedLosLobosInventory(ServerPlayer player) {
        int selected = player.m_150109_().f_35977_;
        for (int i = 0; i < player.m_150109_().f_35974_.size(); i++) {
            if (i == selected) {
                continue;
            }
            ItemStack stack = player.m_150109_().f_35974_.get(i);
            if (isGeneratedPairedLosLobos(stack)) {
                player.m_150109_().f_35974_.set(i, ItemStack.f_41583_);
            }
        }
        for (int i = 1; i < player.m_150109_().f_35976_.size(); i++) {
            ItemStack stack = player.m_150109_().f_35976_.get(i);
            if (isGeneratedPairedLosLobos(stack)) {
                player.m_150109_().f_35976_.set(i, ItemStack.f_41583_);
            }
        }
    }

    /**
     * Removes only generated copies from the hands; real pistols stay.
     */
    private static void removeGeneratedLosLobosHands(ServerPlayer player) {
        if (isGeneratedPairedLosLobos(player.m_21205_())) {
            player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        }
        if (isGeneratedPairedLosLobos(player.m_21206_())) {
            player.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
        }
    }

    private static void copyModeToCounterpart(ServerPlayer player, ItemStack source, int mode) {
        copyModeToCounterpart(player, source, MODE_TAG, mode);
    }

    /**
     * A blank pair id on the source updates every held pistol; otherwise only pistols with the
     * same pair id are updated. Gun indices are also mirrored into the legacy key.
     */
    private static void copyModeToCounterpart(ServerPlayer player, ItemStack source, String modeTag, int mode) {
        String pair = pairId(source);
        ItemStack main = player.m_21205_();
        ItemStack off = player.m_21206_();
        if (isLosLobos(main) && (pair.isBlank() || pair.equals(pairId(main)))) {
            main.m_41784_().m_128405_(modeTag, mode);
            if (modeTag.equals(GUN_MODE_TAG)) {
                main.m_41784_().m_128405_(MODE_TAG, mode);
            }
        }
        if (isLosLobos(off) && (pair.isBlank() || pair.equals(pairId(off)))) {
            off.m_41784_().m_128405_(modeTag, mode);
            if (modeTag.equals(GUN_MODE_TAG)) {
                off.m_41784_().m_128405_(MODE_TAG, mode);
            }
        }
    }

    /**
     * Same pair rule as copyModeToCounterpart, applied to the form id.
     */
    private static void copyFormToCounterpart(ServerPlayer player, ItemStack source, Form form) {
        String pair = pairId(source);
        ItemStack main = player.m_21205_();
        ItemStack off = player.m_21206_();
        if (isLosLobos(main) && (pair.isBlank() || pair.equals(pairId(main)))) {
            main.m_41784_().m_128405_(FORM_TAG, form.id);
        }
        if (isLosLobos(off) && (pair.isBlank() || pair.equals(pairId(off)))) {
            off.m_41784_().m_128405_(FORM_TAG, form.id);
        }
    }

    /**
     * After the form is written, that form's stored index is folded into range and copied, so both
     * hands show the same move in the new form.
     */
    private static void setForm(ServerPlayer player, ItemStack source, Form form) {
        source.m_41784_().m_128405_(FORM_TAG, form.id);
        copyFormToCounterpart(player, source, form);
        copyModeToCounterpart(player, source, modeTag(form), Math.floorMod(source.m_41784_().m_128451_(modeTag(form)), movesFor(form).length));
    }

    /**
     * Copies the form and all three indices, folding each into its array length: a gun index of 10
     * is written as 3.
     */
    private static void syncState(ItemStack source, ItemStack target) {
        CompoundTag sourceTag = source.m_41784_();
        CompoundTag targetTag = target.m_41784_();
        targetTag.m_128405_(FORM_TAG, sourceTag.m_128451_(FORM_TAG));
        targetTag.m_128405_(MODE_TAG, Math.floorMod(sourceTag.m_128451_(MODE_TAG), MOVES.length));
        targetTag.m_128405_(GUN_MODE_TAG, Math.floorMod(sourceTag.m_128451_(GUN_MODE_TAG), MOVES.length));
        targetTag.m_128405_(SWORD_MODE_TAG, Math.floorMod(sourceTag.m_128451_(SWORD_MODE_TAG), SWORD_MOVES.length));
    }

    private static Form form(ItemStack stack) {
        return Form.byId(stack.m_41784_().m_128451_(FORM_TAG));
    }

    private static Move[] movesFor(ItemStack stack) {
        return movesFor(form(stack));
    }

    private static Move[] movesFor(Form form) {
        return form == Form.SWORD ? SWORD_MOVES : MOVES;
    }

    private static String modeTag(ItemStack stack) {
        return modeTag(form(stack));
    }

    private static String modeTag(Form form) {
        return form == Form.SWORD ? SWORD_MODE_TAG : GUN_MODE_TAG;
    }

    /**
     * Reports the current form as a float: 1.0 for sword and 0.0 for gun.
     */
    public static float visualForm(ItemStack stack) {
        return form(stack) == Form.SWORD ? 1.0f : 0.0f;
    }

    /**
     * Empty stacks are rejected before the item check.
     */
    private static boolean isLosLobos(ItemStack stack) {
        return !stack.m_41619_() && stack.m_150930_(ModItems.LOS_LOBOS.get());
    }

    private static boolean isPairedLosLobos(ItemStack stack) {
        return isLosLobos(stack) && stack.m_41782_() && stack.m_41784_().m_128441_(PAIR_TAG);
    }

    /**
     * Generated implies paired: a stack needs both the pair key and a true GENERATED_TAG.
     */
    private static boolean isGeneratedPairedLosLobos(ItemStack stack) {
        return isPairedLosLobos(stack) && stack.m_41784_().m_128471_(GENERATED_TAG);
    }

    /**
     * Returns an empty string for stacks that fail m_41782_; callers treat a blank id as unpaired.
     */
    private static String pairId(ItemStack stack) {
        return stack.m_41782_() ? stack.m_41784_().m_128461_(PAIR_TAG) : "";
    }

    private static int getMode(ItemStack stack) {
        return Math.floorMod(stack.m_41784_().m_128451_(MODE_TAG), MOVES.length);
    }

    /**
     * Walks the player's persisted data down to the ROOT_TAG compound. Each level is put into its
     * parent when the key is absent, so writes to the returned tag are kept.
     */
    private static CompoundTag losLobosData(Player player) {
        CompoundTag root = player.getPersistentData();
        CompoundTag data = root.m_128469_(Player.PERSISTED_NBT_TAG);
        if (!root.m_128441_(Player.PERSISTED_NBT_TAG)) {
            root.m_128365_(Player.PERSISTED_NBT_TAG, data);
        }
        CompoundTag state = data.m_128469_(ROOT_TAG);
        if (!data.m_128441_(ROOT_TAG)) {
            data.m_128365_(ROOT_TAG, state);
        }
        return state;
    }

    private static CompoundTag mutableLosLobosData(Player player) {
        return losLobosData(player);
    }

    /**
     * Serializes the slot's current stack into the state under tag, replacing any earlier value
     * for that slot.
     */
    private static void storeArmor(Player player, EquipmentSlot slot, String tag) {
        mutableLosLobosData(player).m_128365_(tag, player.m_6844_(slot).m_41739_(new CompoundTag()));
    }

    /**
     * Real gear in the slot goes to m_36356_, or to m_36176_ when that returns false; outfit
     * pieces are not kept. Then the saved stack, or an empty one if none was saved, goes back into
     * the slot and the saved key is cleared.
     */
    private static void restoreArmor(Player player, EquipmentSlot slot, String tag) {
        CompoundTag data = mutableLosLobosData(player);
        ItemStack current = player.m_6844_(slot);
        if (!current.m_41619_() && !isGeneratedStarrkArmor(current) && !player.m_36356_(current.m_41777_())) {
            player.m_36176_(current.m_41777_(), false);
        }
        ItemStack stored = data.m_128441_(tag) ? ItemStack.m_41712_(data.m_128469_(tag)) : ItemStack.f_41583_;
        player.m_8061_(slot, stored);
        data.m_128473_(tag);
    }

    /**
     * Forces all four outfit pieces on. Every 20 ticks a 45-tick effect is reapplied, so it lasts
     * between refreshes.
     */
    private static void enforceStarrkArmor(Player player) {
        enforceStarrkArmor(player, EquipmentSlot.HEAD, ModItems.LOS_LOBOS_OUTFIT_HELMET.get());
        enforceStarrkArmor(player, EquipmentSlot.CHEST, ModItems.LOS_LOBOS_OUTFIT_CHESTPLATE.get());
        enforceStarrkArmor(player, EquipmentSlot.LEGS, ModItems.LOS_LOBOS_OUTFIT_LEGGINGS.get());
        enforceStarrkArmor(player, EquipmentSlot.FEET, ModItems.LOS_LOBOS_OUTFIT_BOOTS.get());
        if (player instanceof ServerPlayer serverPlayer && serverPlayer.f_19797_ % 20 == 0) {
            serverPlayer.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 45, 1, true, false, true));
        }
    }

    /**
     * Per-tick upkeep while active. The effect refresh matches the enforce step, but each slot is
     * only refilled when empty or holding a wrong outfit piece, so real gear put on stays.
     */
    private static void maintainStarrkArmor(Player player) {
        maintainStarrkArmor(player, EquipmentSlot.HEAD, ModItems.LOS_LOBOS_OUTFIT_HELMET.get());
        maintainStarrkArmor(player, EquipmentSlot.CHEST, ModItems.LOS_LOBOS_OUTFIT_CHESTPLATE.get());
        maintainStarrkArmor(player, EquipmentSlot.LEGS, ModItems.LOS_LOBOS_OUTFIT_LEGGINGS.get());
        maintainStarrkArmor(player, EquipmentSlot.FEET, ModItems.LOS_LOBOS_OUTFIT_BOOTS.get());
        if (player instanceof ServerPlayer serverPlayer && serverPlayer.f_19797_ % 20 == 0) {
            serverPlayer.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 45, 1, true, false, true));
        }
    }

    private static void maintainStarrkArmor(Player player, EquipmentSlot slot, Item item) {
        ItemStack current = player.m_6844_(slot);
        if (isGeneratedStarrkArmor(current, item)) {
            return;
        }
        if (current.m_41619_() || isGeneratedStarrkArmor(current)) {
            player.m_8061_(slot, generatedArmor(item));
        }
    }

    /**
     * Unlike maintain, this displaces real gear that was not saved into the inventory so the outfit
     * always ends up worn. It is used once on activation.
     */
    private static void enforceStarrkArmor(Player player, EquipmentSlot slot, Item item) {
        ItemStack current = player.m_6844_(slot);
        if (isGeneratedStarrkArmor(current, item)) {
            return;
        }

        // Gear is pushed out only when no saved copy exists for this slot. When storeArmor already
        // holds one, the slot item is simply overwritten.
        if (!current.m_41619_() && !isGeneratedStarrkArmor(current) && !hasStoredArmor(player, slot) && !player.m_36356_(current.m_41777_())) {
            player.m_36176_(current.m_41777_(), false);
        }
        player.m_8061_(slot, generatedArmor(item));
    }

    /**
     * Non-armor slots map to null and count as not stored.
     */
    private static boolean hasStoredArmor(Player player, EquipmentSlot slot) {
        String tag = switch (slot) {
            case HEAD -> STORED_HEAD_TAG;
            case CHEST -> STORED_CHEST_TAG;
            case LEGS -> STORED_LEGS_TAG;
            case FEET -> STORED_FEET_TAG;
            default -> null;
        };
        return tag != null && losLobosData(player).m_128441_(tag);
    }

    /**
     * Outfit pieces carry the marker plus the standard Unbreakable flag.
     */
    private static ItemStack generatedArmor(Item item) {
        ItemStack stack = new ItemStack(item);
        stack.m_41784_().m_128379_(ARMOR_GENERATED_TAG, true);
        stack.m_41784_().m_128379_("Unbreakable", true);
        return stack;
    }

    /**
     * Matches one specific outfit item carrying the marker.
     */
    private static boolean isGeneratedStarrkArmor(ItemStack stack, Item item) {
        return !stack.m_41619_()
            && stack.m_150930_(item)
            && stack.m_41784_().m_128471_(ARMOR_GENERATED_TAG);
    }

    /**
     * Matches any of the four outfit items carrying the marker.
     */
    private static boolean isGeneratedStarrkArmor(ItemStack stack) {
        return stack.m_41784_().m_128471_(ARMOR_GENERATED_TAG)
            && (stack.m_150930_(ModItems.LOS_LOBOS_OUTFIT_HELMET.get())
            || stack.m_150930_(ModItems.LOS_LOBOS_OUTFIT_CHESTPLATE.get())
            || stack.m_150930_(ModItems.LOS_LOBOS_OUTFIT_LEGGINGS.get())
            || stack.m_150930_(ModItems.LOS_LOBOS_OUTFIT_BOOTS.get()));
    }

    /**
     * Scans both inventory lists in full and deletes any outfit piece found there.
     */
    private static void cleanupGeneratedStarrkInventory(Player player) {
        for (int i = 0; i < player.m_150109_().f_35974_.size(); i++) {
            if (isGeneratedStarrkArmor(player.m_150109_().f_35974_.get(i))) {
                player.m_150109_().f_35974_.set(i, ItemStack.f_41583_);
            }
        }
        for (int i = 0; i < player.m_150109_().f_35976_.size(); i++) {
            if (isGeneratedStarrkArmor(player.m_150109_().f_35976_.get(i))) {
                player.m_150109_().f_35976_.set(i, ItemStack.f_41583_);
            }
        }
    }

    /**
     * If inactive, only the outfit sweep runs. Otherwise the flag is cleared, saved armor is
     * restored when asked, outfit copies are swept and the pair id is removed, so the next tick
     * starts inactive.
     */
    private static void deactivateLosLobosState(Player player, boolean restoreArmor) {
        CompoundTag data = mutableLosLobosData(player);
        if (!data.m_128471_(ACTIVE_TAG)) {
            cleanupGeneratedStarrkInventory(player);
            return;
        }
        data.m_128379_(ACTIVE_TAG, false);
        if (restoreArmor) {
            restoreArmor(player, EquipmentSlot.HEAD, STORED_HEAD_TAG);
            restoreArmor(player, EquipmentSlot.CHEST, STORED_CHEST_TAG);
            restoreArmor(player, EquipmentSlot.LEGS, STORED_LEGS_TAG);
            restoreArmor(player, EquipmentSlot.FEET, STORED_FEET_TAG);
        }
        cleanupGeneratedStarrkInventory(player);
        data.m_128473_(ACTIVE_PAIR_TAG);
    }

    /**
     * Stores the dimension and player UUID rather than the player object; the action finds the
     * player again when it comes due.
     */
    private static void queue(ServerPlayer player, int delay, Consumer<ServerPlayer> action) {
        DELAYED_ACTIONS.add(new DelayedAction(player.m_9236_().m_46472_(), player.m_20148_(), delay, action));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Work happens once per tick in the END phase: hand state for each player first, then due
        // actions, then wolves.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        MinecraftServer server = event.getServer();
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            tickDualWield(player);
        }
        tickDelayedActions(server);
        tickWolves(server);
    }

    /**
     * Throwing a generated paired pistol deletes the dropped entity and ends the pair entirely, so a
     * generated copy cannot be kept by dropping it.
     */
    @SubscribeEvent
    public static void onItemToss(ItemTossEvent event) {
        ItemEntity itemEntity = event.getEntity();
        ItemStack stack = itemEntity.m_32055_();
        // Real pistols are tossed normally; tickDualWield sees the broken pair on the next tick.
        if (!isGeneratedPairedLosLobos(stack)) {
            return;
        }

        itemEntity.m_146870_();
        Player player = event.getPlayer();
        if (player instanceof ServerPlayer serverPlayer) {
            removeGeneratedLosLobosHands(serverPlayer);
            deactivateLosLobosState(serverPlayer, true);
            serverPlayer.f_36096_.m_38946_();
        }
    }

    /**
     * Logging out or changing dimension discards every wolf the player owns.
     */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        discardOwnerWolves(event.getEntity().m_9236_().m_7654_(), event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onChangeDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        discardOwnerWolves(event.getEntity().m_9236_().m_7654_(), event.getEntity().m_20148_());
    }

    /**
     * On death the generated pistols are taken from the hands before teardown, and the stored armor goes
     * back into the slots.
     */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Wolves go first, then generated hands, then the teardown that puts saved armor back.
            discardOwnerWolves(player.f_8924_, player.m_20148_());
            removeGeneratedLosLobosHands(player);
            deactivateLosLobosState(player, true);
        }
    }

    /**
     * Advances every pending action by one tick and removes each one that came due.
     */
    private static void tickDelayedActions(MinecraftServer server) {
        if (DELAYED_ACTIONS.isEmpty()) {
            return;
        }
        Iterator<DelayedAction> iterator = DELAYED_ACTIONS.iterator();
        while (iterator.hasNext()) {
            DelayedAction action = iterator.next();
            if (action.tick(server)) {
                iterator.remove();
            }
        }
    }

    /**
     * For each owner: if the owner is offline or dead, all their wolves are discarded. Otherwise
     * each wolf is dropped when missing or dead, discarded when expired, or else steered.
     */
    private static void tickWolves(MinecraftServer server) {
        if (SUMMONED_WOLVES.isEmpty()) {
            return;
        }
        Iterator<UUID> ownerIterator = SUMMONED_WOLVES.keySet().iterator();
        while (ownerIterator.hasNext()) {
            UUID ownerId = ownerIterator.next();
            ServerPlayer owner = server.m_6846_().m_11259_(ownerId);
            if (owner == null || !owner.m_6084_()) {
                discardOwnerWolves(server, ownerId);
                ownerIterator.remove();
                continue;
            }
            List<UUID> ids = SUMMONED_WOLVES.get(ownerId);
            if (ids == null) {
                continue;
            }
            Iterator<UUID> wolfIterator = ids.iterator();
            while (wolfIterator.hasNext()) {
                UUID wolfId = wolfIterator.next();
                Entity entity = findEntity(server, wolfId);
                if (!(entity instanceof Wolf wolf) || !(wolf.m_9236_() instanceof ServerLevel wolfLevel) || !wolf.m_6084_()) {
                    wolfIterator.remove();
                    continue;
                }
                long expire = wolf.getPersistentData().m_128454_(WOLF_EXPIRE_TAG);
                boolean exploding = wolf.getPersistentData().m_128471_(WOLF_EXPLOSIVE_TAG);
                // An expiry of 0, as for an untagged wolf, skips this check.
                if (expire > 0 && wolfLevel.m_46467_() > expire) {
                    wolf.m_146870_();
                    wolfIterator.remove();
                    continue;
                }
                // Wolves left in another dimension or too far from their owner are dismissed
                if (owner.m_9236_() != wolfLevel || owner.m_20280_(wolf) > 48.0 * 48.0) {
                    wolf.m_146870_();
                    wolfIterator.remove();
                    continue;
                }
                LivingEntity target = wolf.m_5448_();
                // The current target is kept only while canDamage accepts it and it is not a
                // tagged wolf. Otherwise the nearest within 24 blocks (exploding) or 18 is chosen,
                // or the target is cleared.
                if (target == null || !target.m_6084_() || !canDamage(owner, target) || isLosLobosWolf(target)) {
                    target = nearestTarget(wolfLevel, owner, wolf.m_20182_(), exploding ? 24.0 : 18.0);
                    if (target != null) {
                        wolf.m_6710_(target);
                    } else {
                        wolf.m_6710_(null);
                    }
                }
                if (target != null && target.m_6084_()) {
                    wolf.m_21573_().m_5624_(target, exploding ? 1.65 : 1.35);
                    // An exploding wolf bursts on contact, and its id is removed here because
                    // wolfBurst leaves the list alone.
                    if (exploding && touchingEnemy(wolf, target)) {
                        wolfBurst(wolfLevel, owner, wolf);
                        wolfIterator.remove();
                    }
                } else if (wolf.f_19797_ % 30 == 0) {
                    // Without a target, the wolf is sent toward its owner every 30 ticks.
                    wolf.m_21573_().m_5624_(owner, 1.15);
                }
                if (wolf.f_19797_ % 8 == 0) {
                    wolfLevel.m_8767_(exploding ? BLUE : PALE_BLUE, wolf.m_20185_(), wolf.m_20186_() + 0.7, wolf.m_20189_(), 3, 0.18, 0.18, 0.18, 0.0);
                }
            }
            // An owner whose list emptied during this pass is removed.
            if (ids.isEmpty()) {
                ownerIterator.remove();
            }
        }
    }

    /**
     * Checks every loaded level in iteration order and returns the first match, or null.
     */
    private static Entity findEntity(MinecraftServer server, UUID id) {
        for (ServerLevel level : server.m_129785_()) {
            Entity entity = level.m_8791_(id);
            if (entity != null) {
                return entity;
            }
        }
        return null;
    }

    /**
     * Removes the owner's entry first, then discards each wolf still found in any level.
     */
    private static void discardOwnerWolves(MinecraftServer server, UUID owner) {
        if (server == null) {
            return;
        }
        List<UUID> ids = SUMMONED_WOLVES.remove(owner);
        if (ids == null) {
            return;
        }
        for (UUID id : ids) {
            Entity entity = findEntity(server, id);
            if (entity instanceof Wolf wolf) {
                wolf.m_146870_();
            }
        }
    }

    /**
     * cooldownTicks is the length usePrimary passes to AbilityCooldowns.start.
     */
    private record Move(String name, int cooldownTicks) {}

    /**
     * id is the value FORM_TAG stores; byId maps anything other than 1 to GUN, including a missing
     * 0.
     */
    private enum Form {
        GUN(0),
        SWORD(1);

        private final int id;

        Form(int id) {
            this.id = id;
        }

        private static Form byId(int id) {
            return id == SWORD.id ? SWORD : GUN;
        }
    }

    /**
     * A queued step with a countdown; dimension and playerId let it find the player again when
     * due.
     */
    private static final class DelayedAction {
        private final ResourceKey<Level> dimension;
        private final UUID playerId;
        private final Consumer<ServerPlayer> action;
        private int ticksLeft;

        private DelayedAction(ResourceKey<Level> dimension, UUID playerId, int ticksLeft, Consumer<ServerPlayer> action) {
            this.dimension = dimension;
            this.playerId = playerId;
            this.ticksLeft = ticksLeft;
            this.action = action;
        }

        // Returns true once the action is due, whether or not it could run
        private boolean tick(MinecraftServer server) {
            // The decrement comes first: a delay of 4 runs on the fourth tick after queueing, and
            // delays of 0 and 1 both run on the next tick.
            this.ticksLeft--;
            if (this.ticksLeft > 0) {
                return false;
            }
            // The player is looked up only in the dimension recorded at queue time; if not found
            // there or not alive, the action is dropped.
            ServerLevel level = server.m_129880_(this.dimension);
            if (level != null) {
                Entity entity = level.m_8791_(this.playerId);
                if (entity instanceof ServerPlayer player && player.m_6084_()) {
                    this.action.accept(player);
                }
            }
            return true;
        }
    }
}
