/*
 * Implements a multi-move spell item whose stack tag stores the selected move index and a seal
 * count from zero to three. Secondary use cycles the move, and a direct index call can also select
 * it. Primary use runs the selected move's cast method, then starts that move's cooldown and sends
 * an arm effect packet. Casts that act over time (projectiles, the delayed explosion, the Thousand
 * Jewels charge) are pushed into three static lists shared by all players, and the server tick
 * handler advances each list once per tick, dropping entries whose tick returns true.
 * Seal-spending moves need an active servant from CommandSealContractManager, and seals are
 * refilled by right-clicking a chosen item or by killing a Warden, Ender Dragon or Wither.
 */
package com.sysalix.voidscythe.item;

import com.sysalix.voidscythe.VoidScytheMod;
import com.sysalix.voidscythe.access.LegendaryAccess;
import com.sysalix.voidscythe.event.LegendaryTrueDamageEvents;
import com.sysalix.voidscythe.network.CommandSealArmEffectPacket;
import com.sysalix.voidscythe.network.MagicSealEffectPacket;
import com.sysalix.voidscythe.registry.ModItems;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class CommandSealsItem extends Item implements LegendaryAbilityItem {
    /**
     * NBT keys for the selected move index and the remaining seal count; renaming either stops
     * existing stacks from finding their stored values.
     */
    private static final String MODE_TAG = "CommandSealsMode";
    private static final String SEALS_TAG = "CommandSeals";

    /**
     * Dust presets hold a colour vector with each channel in 0..1 plus a particle scale;
     * sendMagicSeal converts these channels back to a packed 0xRRGGBB int.
     */
    private static final DustParticleOptions BLUE = new DustParticleOptions(new Vector3f(0.20F, 0.55F, 1.00F), 1.15F);
    private static final DustParticleOptions RED = new DustParticleOptions(new Vector3f(1.00F, 0.05F, 0.03F), 1.25F);
    private static final DustParticleOptions BLACK = new DustParticleOptions(new Vector3f(0.02F, 0.00F, 0.04F), 1.10F);
    private static final DustParticleOptions PURPLE = new DustParticleOptions(new Vector3f(0.48F, 0.05F, 0.80F), 1.15F);

    /**
     * A move's position in this array is its mode number. usePrimary's switch and colorForMove
     * both map by position, so inserting or reordering entries changes which cast each mode runs.
     * The second value is the base cooldown in ticks, and the name doubles as the cooldown key and
     * the text shown to the player.
     */
    private static final Move[] MOVES = new Move[] {
            new Move("Self Enhancement", 700),
            new Move("Jewel Shot", 200),
            new Move("Gandr", 240),
            new Move("Command Seal Contract", 500),
            new Move("Command Spell", 1400),
            new Move("Instant Summon", 1000),
            new Move("Command: Return", 760),
            new Move("End Contract", 80),
            new Move("Mana Transfer", 360),
            new Move("Jewel Explosion", 840),
            new Move("Gem Sorcery: Thousand Jewels", 2400)
    };

    /**
     * Active timed casts, shared by every player and dimension. Each entry carries its own
     * dimension key and owner UUID, and only onServerTick advances and prunes these lists.
     */
    private static final List<MagicProjectile> PROJECTILES = new ArrayList<>();
    private static final List<DelayedJewelExplosion> DELAYED_EXPLOSIONS = new ArrayList<>();
    private static final List<ThousandJewelsCast> THOUSAND_JEWELS = new ArrayList<>();

    public CommandSealsItem(Properties properties) {
        super(properties.m_41487_(1).m_41486_().m_41497_(Rarity.EPIC));
    }

    /**
     * Handles using the item in a hand. It refuses players without legendary access, gives a stack
     * with no seal tag its three seals, then defers to usePrimary and reports the outcome through
     * the result holder.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // When level.f_46443_ is set the call returns straight away, so every cast below runs only
        // with a ServerLevel and a ServerPlayer.
        if (level.f_46443_) return InteractionResultHolder.m_19090_(stack);
        if (!(player instanceof ServerPlayer serverPlayer)) return InteractionResultHolder.m_19098_(stack);
        if (!LegendaryAccess.isAllowed(serverPlayer)) {
            LegendaryAccess.denyWithMessage(serverPlayer);
            return InteractionResultHolder.m_19100_(stack);
        }

        // A stack without a seal tag is treated as new and gets the full three seals before its
        // first cast.
        if (!stack.m_41784_().m_128441_(SEALS_TAG)) {
            stack.m_41784_().m_128405_(SEALS_TAG, 3);
        }

        return usePrimary(serverPlayer, hand, stack)
                ? InteractionResultHolder.m_19096_(stack)
                : InteractionResultHolder.m_19100_(stack);
    }

    /**
     * Casts the selected move. The cooldown is checked before casting but started only after a
     * successful cast, so a failed cast (no servant, no seals, no player looked at) costs nothing.
     * The base cooldown passes through CommandSealContractManager.cooldownScale before it is
     * stored.
     */
    @Override
    public boolean usePrimary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        // Access is rechecked here because this public interface method can be called directly,
        // not only through m_7203_.
        if (!LegendaryAccess.isAllowed(player)) return LegendaryAccess.denyWithMessage(player);

        int mode = currentMode(stack);
        Move move = MOVES[mode];
        if (AbilityCooldowns.isOnCooldown(player, stack, move.name)) return false;

        ServerLevel level = player.m_284548_();
        boolean success = switch (mode) {
            case 0 -> selfEnhancement(level, player);
            case 1 -> jewelShot(level, player);
            case 2 -> gandr(level, player);
            case 3 -> contract(level, player);
            case 4 -> commandSpell(level, player, stack);
            case 5 -> instantSummon(level, player, stack);
            case 6 -> commandReturn(level, player, stack);
            // End Contract is handled entirely by the manager, with no local visuals or seal cost.
            case 7 -> CommandSealContractManager.endContract(player);
            case 8 -> manaTransfer(level, player);
            case 9 -> jewelExplosion(level, player);
            case 10 -> thousandJewels(level, player);
            default -> false;
        };

        // The arm effect is broadcast for every successful move, including those like End Contract
        // that draw nothing themselves.
        if (success) {
            sendArmEffect(level, player, colorForMove(mode), 34);
            AbilityCooldowns.start(player, stack, move.name, CommandSealContractManager.cooldownScale(player, move.cooldownTicks));
            // The seal count is read after the cast, so a seal-spending move shows the reduced
            // count, e.g. [XX-] after spending one of three.
            player.m_5661_(Component.m_237113_(move.name + " " + sealsDisplay(seals(stack)))
                    .m_130944_(ChatFormatting.RED, ChatFormatting.BOLD), true);
        }

        return success;
    }

    @Override
    public boolean useSecondary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        if (!LegendaryAccess.isAllowed(player)) return LegendaryAccess.denyWithMessage(player);

        // Cycles forward and wraps around: with 11 moves, mode 10 becomes (10 + 1) % 11 = 0.
        int mode = (currentMode(stack) + 1) % MOVES.length;
        stack.m_41784_().m_128405_(MODE_TAG, mode);
        player.m_5661_(Component.m_237113_("Command Seals: " + MOVES[mode].name)
                .m_130940_(ChatFormatting.RED), true);
        return true;
    }

    @Override
    public int getAbilityCount(ItemStack stack) {
        return MOVES.length;
    }

    @Override
    public String getAbilityName(ItemStack stack, int index) {
        return index >= 0 && index < MOVES.length ? MOVES[index].name : "";
    }

    @Override
    public int getSelectedAbilityIndex(ItemStack stack) {
        return currentMode(stack);
    }

    @Override
    public boolean selectAbility(ServerPlayer player, InteractionHand hand, ItemStack stack, int index) {
        if (!LegendaryAccess.isAllowed(player)) return LegendaryAccess.denyWithMessage(player);
        // Out-of-range indices are rejected without touching the stored mode.
        if (index < 0 || index >= MOVES.length) return false;

        stack.m_41784_().m_128405_(MODE_TAG, index);
        player.m_5661_(Component.m_237113_("Command Seals: " + MOVES[index].name)
                .m_130940_(ChatFormatting.RED), true);
        return true;
    }

    /**
     * Runs for this stack while it sits in an entity's inventory. Only a ServerPlayer with access
     * who holds it in the selected slot or the offhand gets the passive effects.
     */
    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        super.m_6883_(stack, level, entity, slot, selected);
        if (!(entity instanceof ServerPlayer player) || !LegendaryAccess.isAllowed(player)) return;

        // The offhand test compares references, so an equal but separate stack in the offhand does
        // not count.
        boolean held = selected || player.m_21206_() == stack;
        if (!held) return;

        if (!stack.m_41784_().m_128441_(SEALS_TAG)) {
            stack.m_41784_().m_128405_(SEALS_TAG, 3);
        }

        // Both effects last 35 ticks and are reapplied every tick while the item is held, so they
        // stay active and run out shortly after it is put away.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 35, 0, true, false, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 35, 0, true, false, true));

        // Ambient dust appears every 6 ticks. Because 60 is a multiple of 6, the nested check
        // fires on every tenth of those ticks and draws a 48-point circle, which is below the 60
        // needed for a seal packet.
        if (level instanceof ServerLevel serverLevel && player.f_19797_ % 6 == 0) {
            serverLevel.m_8767_(BLUE, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), 5, 0.45D, 0.65D, 0.45D, 0.025D);
            if (player.f_19797_ % 60 == 0) {
                drawMagicCircle(serverLevel, player.m_20182_().m_82520_(0.0D, 0.06D, 0.0D), 2.0D, 0.0D, BLUE, 48);
            }
        }
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }

    @Override
    public boolean isDamageable(ItemStack stack) {
        return false;
    }

    /**
     * The tooltip reads the current move and the seal count from the stack's tags.
     */
    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("Support magecraft, jewel spells, and Servant Contracts.").m_130940_(ChatFormatting.RED));
        tooltip.add(Component.m_237113_("Move: " + MOVES[currentMode(stack)].name).m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237113_("Command Seals: " + sealsDisplay(seals(stack))).m_130944_(ChatFormatting.RED, ChatFormatting.BOLD));
    }

    /**
     * Seal count of the first Command Seals stack that findStack finds, or 0 when the player
     * carries none.
     */
    public static int seals(ServerPlayer player) {
        ItemStack stack = findStack(player);
        return stack.m_41619_() ? 0 : seals(stack);
    }

    public static int seals(ItemStack stack) {
        // Clamped to 0..3, so a stored 5 reads as 3 and a stored -2 reads as 0.
        return Math.max(0, Math.min(3, stack.m_41784_().m_128451_(SEALS_TAG)));
    }

    /**
     * Shows filled and empty slots out of three: 1 gives [X--] and 3 gives [XXX]. The max guards
     * keep repeat from getting a negative count.
     */
    public static String sealsDisplay(int seals) {
        return "[" + "X".repeat(Math.max(0, seals)) + "-".repeat(Math.max(0, 3 - seals)) + "]";
    }

    /**
     * Sets the count to three on the stack chosen by findStack (hands first, then inventory), so
     * when the player has several stacks only that one is refilled.
     */
    public static boolean refillHeldOrInventory(ServerPlayer player) {
        ItemStack stack = findStack(player);
        if (stack.m_41619_()) return false;

        stack.m_41784_().m_128405_(SEALS_TAG, 3);
        player.m_5661_(Component.m_237113_("Command Seals restored: " + sealsDisplay(3))
                .m_130944_(ChatFormatting.RED, ChatFormatting.BOLD), true);
        return true;
    }

    /**
     * Seal cost for the servant-command moves. With zero seals it messages the player and returns
     * false without changing the tag.
     */
    private static boolean spendSeal(ServerPlayer player, ItemStack stack) {
        int seals = seals(stack);
        if (seals <= 0) {
            player.m_5661_(Component.m_237113_("No Command Seals remain.").m_130940_(ChatFormatting.RED), true);
            return false;
        }
        stack.m_41784_().m_128405_(SEALS_TAG, seals - 1);
        return true;
    }

    /**
     * Applies five effects for 600 ticks to the caster only. It needs no servant or seal and
     * always returns true.
     */
    private static boolean selfEnhancement(ServerLevel level, ServerPlayer player) {
        int ticks = 600;
        player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, ticks, 2, true, true, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, ticks, 2, true, true, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19603_, ticks, 1, true, true, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19598_, ticks, 1, true, true, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, ticks, 1, true, true, true));

        drawArmCircles(level, player, RED, 0.36D, 3);
        drawMagicCircle(level, player.m_20182_().m_82520_(0.0D, 0.08D, 0.0D), 3.0D, 0.0D, RED, 96);
        level.m_8767_(ParticleTypes.f_123809_, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), 70, 0.75D, 1.0D, 0.75D, 0.16D);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11887_, SoundSource.PLAYERS, 1.1F, 1.45F);
        return true;
    }

    /**
     * Spawns a homing jewel 1.2 blocks in front of the eyes that moves 1.7 blocks per tick and
     * lives up to 58 ticks. On contact it deals 42 directly, then explodes for 30 within 2.1
     * blocks, which can hit the same target again.
     */
    private static boolean jewelShot(ServerLevel level, ServerPlayer player) {
        Vec3 look = player.m_20252_(1.0F).m_82541_();
        Vec3 start = player.m_146892_().m_82549_(look.m_82490_(1.2D));
        PROJECTILES.add(new MagicProjectile(level.m_46472_(), player.m_20148_(), start, look.m_82490_(1.70D), 58,
                42.0F, 2.1D, 0x40A8FF, ProjectileKind.JEWEL));

        drawArmCircles(level, player, BLUE, 0.30D, 2);
        drawMagicCircle(level, player.m_20182_().m_82520_(0.0D, 0.08D, 0.0D), 2.35D, 0.0D, BLUE, 72);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 1.0F, 1.70F);
        return true;
    }

    /**
     * A slower, longer-lived bolt (1.35 per tick, 80 ticks) with 58 damage and a smaller homing
     * range. On contact it applies two 160-tick effects instead of exploding.
     */
    private static boolean gandr(ServerLevel level, ServerPlayer player) {
        Vec3 look = player.m_20252_(1.0F).m_82541_();
        PROJECTILES.add(new MagicProjectile(level.m_46472_(), player.m_20148_(), player.m_146892_().m_82549_(look.m_82490_(1.3D)),
                look.m_82490_(1.35D), 80, 58.0F, 1.6D, 0x251030, ProjectileKind.GANDR));

        drawArmCircles(level, player, PURPLE, 0.34D, 3);
        drawMagicCircle(level, player.m_20182_().m_82520_(0.0D, 0.08D, 0.0D), 2.4D, 0.0D, PURPLE, 60);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11862_, SoundSource.PLAYERS, 1.0F, 0.65F);
        return true;
    }

    /**
     * Offers a contract to the player that lookedPlayer finds within 16 blocks; whether it
     * succeeds is decided by CommandSealContractManager.requestContract.
     */
    private static boolean contract(ServerLevel level, ServerPlayer player) {
        ServerPlayer target = lookedPlayer(level, player, 16.0D);
        if (target == null) {
            player.m_5661_(Component.m_237113_("Look at another player to offer a contract.").m_130940_(ChatFormatting.RED), true);
            return false;
        }

        drawArmCircles(level, player, RED, 0.34D, 3);
        drawMagicCircle(level, player.m_20182_().m_82520_(0.0D, 0.08D, 0.0D), 3.0D, 0.0D, RED, 88);
        return CommandSealContractManager.requestContract(player, target);
    }

    /**
     * The servant is resolved before the seal is spent, so having no servant never costs a seal.
     * The four 400-tick effects go on the servant, not the caster.
     */
    private static boolean commandSpell(ServerLevel level, ServerPlayer player, ItemStack stack) {
        ServerPlayer servant = CommandSealContractManager.servant(player).orElse(null);
        if (servant == null) return noServant(player);
        if (!spendSeal(player, stack)) return false;

        int ticks = 400;
        servant.m_7292_(new MobEffectInstance(MobEffects.f_19600_, ticks, 4, true, true, true));
        servant.m_7292_(new MobEffectInstance(MobEffects.f_19596_, ticks, 3, true, true, true));
        servant.m_7292_(new MobEffectInstance(MobEffects.f_19606_, ticks, 3, true, true, true));
        servant.m_7292_(new MobEffectInstance(MobEffects.f_19605_, ticks, 2, true, true, true));

        drawArmCircles(level, player, RED, 0.38D, 4);
        drawMagicCircle(level, servant.m_20182_().m_82520_(0.0D, 0.08D, 0.0D), 3.2D, 0.0D, RED, 110);
        level.m_8767_(ParticleTypes.f_175830_, servant.m_20185_(), servant.m_20186_() + 1.1D, servant.m_20189_(), 90, 0.75D, 1.1D, 0.75D, 0.12D);
        level.m_5594_(null, servant.m_20183_(), SoundEvents.f_12090_, SoundSource.PLAYERS, 0.75F, 1.8F);
        return true;
    }

    /**
     * The dramatic teleport path: larger circles, and hostile targets are left as they are.
     */
    private static boolean instantSummon(ServerLevel level, ServerPlayer player, ItemStack stack) {
        ServerPlayer servant = CommandSealContractManager.servant(player).orElse(null);
        if (servant == null) return noServant(player);
        if (!sameDimension(player, servant)) return false;
        if (!spendSeal(player, stack)) return false;
        // The dimension is checked before the seal is spent, so a servant in another dimension
        // never consumes a seal.
        return teleportServant(level, player, servant, true);
    }

    /**
     * Same checks and seal cost as instantSummon, but with smaller visuals and with mob targets on
     * the servant cleared by teleportServant's non-dramatic path.
     */
    private static boolean commandReturn(ServerLevel level, ServerPlayer player, ItemStack stack) {
        ServerPlayer servant = CommandSealContractManager.servant(player).orElse(null);
        if (servant == null) return noServant(player);
        if (!sameDimension(player, servant)) return false;
        if (!spendSeal(player, stack)) return false;
        return teleportServant(level, player, servant, false);
    }

    /**
     * Needs a servant but no seal. It calls m_5634_ on the servant with 18, removes two effects
     * and draws a beam between points 1.1 blocks above each player. With no servant, noServant
     * sends the message and returns false.
     */
    private static boolean manaTransfer(ServerLevel level, ServerPlayer player) {
        return CommandSealContractManager.servant(player).map(servant -> {
            servant.m_5634_(18.0F);
            servant.m_21195_(MobEffects.f_19614_);
            servant.m_21195_(MobEffects.f_19615_);
            drawArmCircles(level, player, BLUE, 0.32D, 3);
            drawManaBeam(level, player.m_20182_().m_82520_(0.0D, 1.1D, 0.0D), servant.m_20182_().m_82520_(0.0D, 1.1D, 0.0D), 0x4AA8FF);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_11739_, SoundSource.PLAYERS, 0.85F, 1.65F);
            return true;
        }).orElseGet(() -> noServant(player));
    }

    /**
     * Queues a slow jewel (0.62 blocks per tick) that detonates after 42 ticks whether or not it
     * meets anything on the way.
     */
    private static boolean jewelExplosion(ServerLevel level, ServerPlayer player) {
        Vec3 look = player.m_20252_(1.0F).m_82541_();
        Vec3 start = player.m_146892_().m_82549_(look.m_82490_(1.3D));
        DELAYED_EXPLOSIONS.add(new DelayedJewelExplosion(level.m_46472_(), player.m_20148_(), start, look.m_82490_(0.62D), 42));

        drawArmCircles(level, player, RED, 0.42D, 4);
        drawMagicCircle(level, player.m_20182_().m_82520_(0.0D, 0.08D, 0.0D), 3.8D, 0.0D, RED, 120);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12376_, SoundSource.PLAYERS, 1.0F, 1.20F);
        return true;
    }

    /**
     * Only queues the charge-up. The projectiles are created 35 ticks later by
     * ThousandJewelsCast.tick, centred on the caster's position at that moment.
     */
    private static boolean thousandJewels(ServerLevel level, ServerPlayer player) {
        THOUSAND_JEWELS.add(new ThousandJewelsCast(level.m_46472_(), player.m_20148_()));
        drawArmCircles(level, player, RED, 0.46D, 5);
        drawMagicCircle(level, player.m_20182_().m_82520_(0.0D, 0.08D, 0.0D), 4.5D, 0.0D, RED, 160);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11860_, SoundSource.PLAYERS, 1.0F, 1.60F);
        return true;
    }

    /**
     * Moves the servant to a spot beside the caster found by safeNear. dramatic is true for
     * Instant Summon and false for Command: Return, and it selects the circle sizes. The position
     * is set on the entity and also sent through the servant's f_8906_ field, together with its
     * current m_146908_ and m_146909_ values.
     */
    private static boolean teleportServant(ServerLevel level, ServerPlayer player, ServerPlayer servant, boolean dramatic) {
        if (servant.m_9236_().m_46472_() != player.m_9236_().m_46472_()) {
            player.m_5661_(Component.m_237113_("Servant must be in the same dimension.").m_130940_(ChatFormatting.RED), true);
            return false;
        }

        Vec3 safe = safeNear(level, player);
        drawArmCircles(level, player, RED, dramatic ? 0.42D : 0.34D, dramatic ? 4 : 3);
        drawMagicCircle(level, servant.m_20182_().m_82520_(0.0D, 0.08D, 0.0D), 2.6D, 0.0D, RED, 70);
        servant.m_6021_(safe.f_82479_, safe.f_82480_, safe.f_82481_);
        servant.f_8906_.m_9774_(safe.f_82479_, safe.f_82480_, safe.f_82481_, servant.m_146908_(), servant.m_146909_());
        servant.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 100, 2, true, true, true));

        // A return pulls the servant out of combat, so nearby mobs drop it as their target
        if (!dramatic) {
            clearHostileTargets(level, servant);
        }

        drawMagicCircle(level, safe.m_82520_(0.0D, 0.08D, 0.0D), dramatic ? 4.0D : 2.8D, 0.0D, RED, dramatic ? 120 : 80);
        level.m_5594_(null, BlockPos.m_274446_(safe), SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0F, 0.70F);
        return true;
    }

    /**
     * Checks mobs in a box extending 24 blocks beyond the servant's bounds, and clears the target
     * only of those currently aimed at the servant.
     */
    private static void clearHostileTargets(ServerLevel level, ServerPlayer servant) {
        for (Mob mob : level.m_45976_(Mob.class, servant.m_20191_().m_82400_(24.0D))) {
            if (mob.m_5448_() == servant) {
                mob.m_6710_(null);
            }
        }
    }

    /**
     * Reports a dimension mismatch to the caster; both callers run it before spendSeal.
     */
    private static boolean sameDimension(ServerPlayer player, ServerPlayer servant) {
        if (servant.m_9236_().m_46472_() == player.m_9236_().m_46472_()) return true;
        player.m_5661_(Component.m_237113_("Servant must be in the same dimension.").m_130940_(ChatFormatting.RED), true);
        return false;
    }

    private static boolean noServant(ServerPlayer player) {
        player.m_5661_(Component.m_237113_("No Servant Contract is active.").m_130940_(ChatFormatting.RED), true);
        return false;
    }

    /**
     * Runs once per server tick, in the END phase. Order matters here: Thousand Jewels adds to
     * PROJECTILES, and doing that inside tickProjectiles' loop would break its iterator. Running
     * it afterwards avoids this, and the new jewels first move on the next tick.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.getServer() == null) return;
        MinecraftServer server = event.getServer();
        tickProjectiles(server);
        tickDelayedExplosions(server);
        tickThousandJewels(server);
    }

    /**
     * Right-clicking with Items.f_42686_ while carrying a Command Seals stack with fewer than
     * three seals refills that stack. It consumes one of the clicked items unless the
     * m_150110_().f_35937_ flag is set, and it cancels the event so the item's normal use does not
     * run. With full seals the event passes through untouched.
     */
    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!event.getItemStack().m_150930_(Items.f_42686_)) return;

        ItemStack seals = findStack(player);
        if (!seals.m_41619_() && seals(seals) < 3) {
            refillHeldOrInventory(player);
            if (!player.m_150110_().f_35937_) {
                event.getItemStack().m_41774_(1);
            }
            event.setCanceled(true);
        }
    }

    /**
     * Credits the entity returned by the damage source's m_7639_. Only a ServerPlayer carrying a
     * Command Seals stack somewhere findStack looks qualifies.
     */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        Entity killer = event.getSource().m_7639_();
        if (!(killer instanceof ServerPlayer player)) return;
        if (findStack(player).m_41619_()) return;

        // Slaying a boss restores all seals
        LivingEntity slain = event.getEntity();
        if (slain instanceof Warden
                || slain instanceof EnderDragon
                || slain instanceof WitherBoss) {
            refillHeldOrInventory(player);
        }
    }

    /**
     * Each tick call returns true when its entry is finished. Removal goes through the iterator so
     * the list can shrink during the loop.
     */
    private static void tickProjectiles(MinecraftServer server) {
        Iterator<MagicProjectile> iterator = PROJECTILES.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().tick(server)) {
                iterator.remove();
            }
        }
    }

    private static void tickDelayedExplosions(MinecraftServer server) {
        Iterator<DelayedJewelExplosion> iterator = DELAYED_EXPLOSIONS.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().tick(server)) {
                iterator.remove();
            }
        }
    }

    private static void tickThousandJewels(MinecraftServer server) {
        Iterator<ThousandJewelsCast> iterator = THOUSAND_JEWELS.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().tick(server)) {
                iterator.remove();
            }
        }
    }

    /**
     * A homing projectile simulated without an entity. Its position and velocity advance by hand
     * each server tick, and the owner is looked up by UUID every time.
     */
    private static final class MagicProjectile {
        private final ResourceKey<Level> dimension;
        private final UUID ownerId;
        private Vec3 position;
        private Vec3 velocity;
        private final int lifetime;
        private final float damage;
        private final double radius;
        private final int color;
        private final ProjectileKind kind;
        private int age;

        private MagicProjectile(ResourceKey<Level> dimension, UUID ownerId, Vec3 position, Vec3 velocity, int lifetime,
                                float damage, double radius, int color, ProjectileKind kind) {
            this.dimension = dimension;
            this.ownerId = ownerId;
            this.position = position;
            this.velocity = velocity;
            this.lifetime = lifetime;
            this.damage = damage;
            this.radius = radius;
            this.color = color;
            this.kind = kind;
        }

        /** Returns true once the projectile is spent and should be removed. */
        private boolean tick(MinecraftServer server) {
            // If the dimension is not available or the owner is not a ServerPlayer in that level,
            // the projectile is dropped without any effect.
            ServerLevel level = server.m_129880_(dimension);
            if (level == null || !(level.m_46003_(ownerId) instanceof ServerPlayer owner)) return true;

            boolean pvp = level.m_7654_().m_129799_();
            // The homing search radius is 8 for jewels and 4 for Gandr.
            LivingEntity target = findTarget(level, owner, position, kind == ProjectileKind.JEWEL ? 8.0D : 4.0D, pvp);
            if (target != null) {
                // Steer gently toward the nearest target while keeping speed
                Vec3 desired = target.m_146892_().m_82546_(position).m_82541_().m_82490_(velocity.m_82553_());
                // Blends 86% of the old velocity with 14% of a same-length vector toward the
                // target's eyes. The blend is never longer than the original, so turning never
                // speeds the projectile up. Example: moving at (1.7, 0, 0) with the target
                // straight up gives (1.462, 0.238, 0).
                velocity = velocity.m_82490_(0.86D).m_82549_(desired.m_82490_(0.14D));
            }

            Vec3 previous = position;
            position = position.m_82549_(velocity);
            DustParticleOptions dust = kind == ProjectileKind.GANDR ? PURPLE : dust(color, 1.0F);
            level.m_8767_(dust, position.f_82479_, position.f_82480_, position.f_82481_, 8, 0.08D, 0.08D, 0.08D, 0.01D);
            level.m_8767_(kind == ProjectileKind.GANDR ? ParticleTypes.f_123762_ : ParticleTypes.f_123810_,
                    position.f_82479_, position.f_82480_, position.f_82481_, 2, 0.04D, 0.04D, 0.04D, 0.0D);

            // The hit test sweeps the segment just travelled rather than only the end point, so a
            // jewel moving 1.7 per tick cannot skip past a target between two ticks.
            LivingEntity hit = findTargetAlongPath(level, owner, previous, position, kind == ProjectileKind.JEWEL ? 1.45D : 1.0D, pvp);
            if (hit != null) {
                LegendaryTrueDamageEvents.hurt(owner, hit, level.m_269111_().m_269104_(owner, owner), damage);
                if (kind == ProjectileKind.GANDR) {
                    hit.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 160, 1, false, true, true));
                    hit.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 160, 2, false, true, true));
                    level.m_8767_(BLACK, position.f_82479_, position.f_82480_, position.f_82481_, 42, 0.45D, 0.35D, 0.45D, 0.08D);
                } else {
                    // Jewels explode at a fixed 30 damage using the projectile's own radius and
                    // colour; this is separate from the direct-hit damage above.
                    explode(level, owner, position, 30.0F, radius, color);
                }
                return true;
            }

            // Post-increment: with lifetime 58, the checks at ages 0..58 keep the projectile and
            // the check at age 59 removes it, so a projectile that hits nothing lasts 60 ticks.
            return age++ > lifetime;
        }
    }

    /**
     * Selects the homing range, hit radius, particles and on-hit effect in MagicProjectile.tick.
     */
    private enum ProjectileKind {
        JEWEL,
        GANDR
    }

    /**
     * A fixed-path jewel: it moves in a straight line with no homing or hit tests and detonates
     * once its age reaches delay.
     */
    private static final class DelayedJewelExplosion {
        private final ResourceKey<Level> dimension;
        private final UUID ownerId;
        private Vec3 position;
        private final Vec3 velocity;
        private final int delay;
        private int age;

        private DelayedJewelExplosion(ResourceKey<Level> dimension, UUID ownerId, Vec3 position, Vec3 velocity, int delay) {
            this.dimension = dimension;
            this.ownerId = ownerId;
            this.position = position;
            this.velocity = velocity;
            this.delay = delay;
        }

        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);
            if (level == null || !(level.m_46003_(ownerId) instanceof ServerPlayer owner)) return true;

            // Moves before drawing, so the circle follows the jewel. The circle radius grows 0.04
            // and the spin 0.18 per tick, from radius 1.2 at age 0 to 2.88 at age 42; with 36
            // points it never sends a seal packet.
            position = position.m_82549_(velocity);
            drawMagicCircle(level, position, 1.2D + age * 0.04D, age * 0.18D, RED, 36);
            level.m_8767_(ParticleTypes.f_123810_, position.f_82479_, position.f_82480_, position.f_82481_, 10, 0.18D, 0.18D, 0.18D, 0.02D);
            // With delay 42, ages 0..41 return false and age 42 explodes. The jewel therefore
            // travels 43 × 0.62 ≈ 26.7 blocks before dealing 165 within 8.5 blocks.
            if (age++ < delay) return false;

            explode(level, owner, position, 165.0F, 8.5D, 0xFF3355);
            return true;
        }
    }

    /**
     * Charge-up state for Thousand Jewels. It draws a rotating ring around the owner each tick,
     * fires one volley at age 35 and finishes after age 44.
     */
    private static final class ThousandJewelsCast {
        private final ResourceKey<Level> dimension;
        private final UUID ownerId;
        private int age;

        private ThousandJewelsCast(ResourceKey<Level> dimension, UUID ownerId) {
            this.dimension = dimension;
            this.ownerId = ownerId;
        }

        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);
            if (level == null || !(level.m_46003_(ownerId) instanceof ServerPlayer owner)) return true;

            Vec3 center = owner.m_20182_().m_82520_(0.0D, 1.4D, 0.0D);
            // Places 28 points evenly on a 3-block ring that rotates 0.16 radians per tick and
            // bobs up to 0.75 blocks. The dust colour is raised by 0x3030 for points where i % 3
            // is 1, and by 0x6060 where it is 2.
            for (int i = 0; i < 28; i++) {
                double angle = age * 0.16D + (Math.PI * 2.0D * i / 28.0D);
                double y = Math.sin(age * 0.08D + i) * 0.75D;
                Vec3 point = center.m_82520_(Math.cos(angle) * 3.0D, y, Math.sin(angle) * 3.0D);
                level.m_8767_(dust(0xFF3030 + (i % 3) * 0x3030, 1.0F), point.f_82479_, point.f_82480_, point.f_82481_, 3, 0.04D, 0.04D, 0.04D, 0.0D);
            }

            // After the charge-up, release a volley of jewels spread across the nearby targets
            if (age == 35) {
                // Targets within 28 blocks are collected once, at fire time. With no targets, the
                // 36 jewels fan outward horizontally. Otherwise jewel i aims at targets[i % size],
                // so 5 targets receive 8, 7, 7, 7 and 7 jewels.
                boolean pvp = level.m_7654_().m_129799_();
                List<LivingEntity> targets = level.m_6443_(LivingEntity.class, owner.m_20191_().m_82400_(28.0D),
                        candidate -> canHit(owner, candidate, pvp));
                for (int i = 0; i < 36; i++) {
                    double angle = Math.PI * 2.0D * i / 36.0D;
                    Vec3 start = center.m_82520_(Math.cos(angle) * 3.0D, Math.sin(i) * 0.7D, Math.sin(angle) * 3.0D);
                    Vec3 direction;
                    if (targets.isEmpty()) {
                        direction = new Vec3(Math.cos(angle), 0.0D, Math.sin(angle));
                    } else {
                        LivingEntity target = targets.get(i % targets.size());
                        direction = target.m_146892_().m_82546_(start).m_82541_();
                    }
                    // Volley jewels use the owner's dimension and UUID, fly 1.25 per tick, live 70
                    // ticks, deal 44 direct damage and explode within 2.6, with the colour cycling
                    // every three.
                    PROJECTILES.add(new MagicProjectile(dimension, ownerId, start, direction.m_82490_(1.25D), 70, 44.0F, 2.6D,
                            i % 3 == 0 ? 0xFF3030 : (i % 3 == 1 ? 0x30A0FF : 0x40FF70), ProjectileKind.JEWEL));
                }
                level.m_5594_(null, owner.m_20183_(), SoundEvents.f_144050_, SoundSource.PLAYERS, 1.4F, 0.75F);
            }

            if (age % 8 == 0) {
                drawMagicCircle(level, owner.m_20182_().m_82520_(0.0D, 0.08D, 0.0D), 4.0D, age * 0.08D, RED, 80);
            }

            // Age rises by exactly one per tick, so the volley at age 35 fires once and the cast
            // ends after 45 ticks.
            age++;
            return age > 44;
        }
    }

    /**
     * name is both the display text and the cooldown key; cooldownTicks is the unscaled cooldown.
     */
    private record Move(String name, int cooldownTicks) {
    }

    /**
     * Area damage that queries living entities in an axis-aligned cube of half-size radius around
     * center, so its corners reach farther than radius. It skips entities that canHit rejects and
     * pushes each hit target 0.8 away from the center and 0.25 up, on top of its current motion.
     */
    private static void explode(ServerLevel level, ServerPlayer owner, Vec3 center, float damage, double radius, int color) {
        boolean pvp = level.m_7654_().m_129799_();
        DamageSource source = level.m_269111_().m_269104_(owner, owner);
        for (LivingEntity target : level.m_6443_(LivingEntity.class, new AABB(center, center).m_82400_(radius), LivingEntity::m_6084_)) {
            if (!canHit(owner, target, pvp)) continue;

            LegendaryTrueDamageEvents.hurt(owner, target, source, damage);
            Vec3 away = target.m_20182_().m_82546_(center);
            // Targets within 0.1 blocks of the center get no push, since normalizing a near-zero
            // vector gives no usable direction.
            if (away.m_82556_() > 0.01D) {
                target.m_20256_(target.m_20184_().m_82549_(away.m_82541_().m_82490_(0.8D)).m_82520_(0.0D, 0.25D, 0.0D));
                target.f_19864_ = true;
            }
        }

        DustParticleOptions dust = dust(color, 1.3F);
        level.m_8767_(dust, center.f_82479_, center.f_82480_, center.f_82481_, 140, radius * 0.28D, radius * 0.22D, radius * 0.28D, 0.18D);
        level.m_8767_(ParticleTypes.f_123810_, center.f_82479_, center.f_82480_, center.f_82481_, 55, radius * 0.20D, radius * 0.16D, radius * 0.20D, 0.08D);
        level.m_8767_(ParticleTypes.f_123813_, center.f_82479_, center.f_82480_, center.f_82481_, 2, 0.1D, 0.1D, 0.1D, 0.0D);
        level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_11913_, SoundSource.PLAYERS, 1.0F, 1.65F);
    }

    /**
     * Draws evenly spaced dust along the line at 2.5 points per block, with at least 4 steps. A
     * 10-block beam uses 25 steps and 26 particles; equal endpoints still place 5 particles on the
     * same spot.
     */
    public static void drawManaBeam(ServerLevel level, Vec3 start, Vec3 end, int color) {
        DustParticleOptions dust = dust(color, 1.0F);
        Vec3 delta = end.m_82546_(start);
        int steps = Math.max(4, (int) (delta.m_82553_() * 2.5D));
        for (int i = 0; i <= steps; i++) {
            Vec3 point = start.m_165921_(end, i / (double) steps);
            level.m_8767_(dust, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.025D, 0.025D, 0.025D, 0.0D);
        }
    }

    /**
     * Draws three flat concentric rings at 0.45, 0.73 and 1.01 times radius, each with max(24,
     * count / 3) points. Every eighth point also places a particle on the outer radius, and spin
     * rotates the whole pattern.
     */
    private static void drawMagicCircle(ServerLevel level, Vec3 center, double radius, double spin, DustParticleOptions dust, int count) {
        // Larger circles also get a client-rendered seal
        if (count >= 60) {
            // The seal duration is count / 2 clamped to 26..90: a count of 96 gives 48, 160 gives
            // 80 and 200 gives 90.
            sendMagicSeal(level, center, radius, dust, Math.min(90, Math.max(26, count / 2)));
        }

        int rings = 3;
        for (int ring = 0; ring < rings; ring++) {
            double r = radius * (0.45D + ring * 0.28D);
            int points = Math.max(24, count / rings);
            for (int i = 0; i < points; i++) {
                double angle = (Math.PI * 2.0D * i / points) + spin + ring * 0.45D;
                Vec3 point = center.m_82520_(Math.cos(angle) * r, 0.03D + ring * 0.015D, Math.sin(angle) * r);
                level.m_8767_(dust, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
                if (i % 8 == 0) {
                    Vec3 rune = center.m_82520_(Math.cos(angle) * radius, 0.08D, Math.sin(angle) * radius);
                    level.m_8767_(ParticleTypes.f_123809_, rune.f_82479_, rune.f_82480_, rune.f_82481_, 2, 0.02D, 0.02D, 0.02D, 0.0D);
                }
            }
        }
    }

    /**
     * Draws rings in the plane facing the look direction, centred 0.48 ahead of the eyes, 0.38
     * toward the main arm's side and 0.55 lower. For rings = 3, the ring offsets along the look
     * vector are -0.16, 0 and 0.16, the radii scale by 0.82, 0.90 and 0.98, and the point counts
     * are 42, 48 and 54.
     */
    private static void drawArmCircles(ServerLevel level, ServerPlayer player, DustParticleOptions dust, double radius, int rings) {
        Vec3 look = player.m_20252_(1.0F).m_82541_();
        Vec3 side = stableRight(look);
        // side × look is perpendicular to both vectors, so side and up together span the ring
        // plane.
        Vec3 up = side.m_82537_(look).m_82541_();
        // Mirrors the sideways offset to the other side when m_5737_ is not RIGHT.
        double handSide = player.m_5737_() == HumanoidArm.RIGHT ? 1.0D : -1.0D;
        Vec3 center = player.m_146892_().m_82549_(look.m_82490_(0.48D)).m_82549_(side.m_82490_(0.38D * handSide)).m_82520_(0.0D, -0.55D, 0.0D);

        for (int ring = 0; ring < rings; ring++) {
            double offset = (ring - (rings - 1) * 0.5D) * 0.16D;
            double currentRadius = radius * (0.82D + ring * 0.08D);
            int points = 42 + ring * 6;
            Vec3 ringCenter = center.m_82549_(look.m_82490_(offset));

            for (int i = 0; i < points; i++) {
                double angle = (Math.PI * 2.0D * i / points) + ring * 0.55D;
                Vec3 point = ringCenter
                        .m_82549_(side.m_82490_(Math.cos(angle) * currentRadius))
                        .m_82549_(up.m_82490_(Math.sin(angle) * currentRadius));
                level.m_8767_(dust, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
                if (i % 7 == 0) {
                    level.m_8767_(ParticleTypes.f_123809_, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.012D, 0.012D, 0.012D, 0.0D);
                }
            }
        }
        level.m_8767_(ParticleTypes.f_123810_, center.f_82479_, center.f_82480_, center.f_82481_, 12, radius * 0.24D, radius * 0.18D, radius * 0.24D, 0.01D);
    }

    /**
     * Converts the dust's 0..1 channels to 0..255 and packs them as red << 16 | green << 8 | blue;
     * BLUE's (0.20, 0.55, 1.00) becomes 51, 140, 255. The packet goes only to players in this
     * level within 96 blocks, checked as squared distance against 9216.
     */
    private static void sendMagicSeal(ServerLevel level, Vec3 center, double radius, DustParticleOptions dust, int duration) {
        Vector3f color = dust.m_252837_();
        int red = Math.max(0, Math.min(255, Math.round(color.x() * 255.0F)));
        int green = Math.max(0, Math.min(255, Math.round(color.y() * 255.0F)));
        int blue = Math.max(0, Math.min(255, Math.round(color.z() * 255.0F)));
        MagicSealEffectPacket packet = new MagicSealEffectPacket(center.f_82479_, center.f_82480_, center.f_82481_, (float) radius,
                (red << 16) | (green << 8) | blue, duration);
        for (ServerPlayer viewer : level.m_6907_()) {
            if (viewer.m_20238_(center) <= 96.0D * 96.0D) {
                VoidScytheMod.NETWORK.send(PacketDistributor.PLAYER.with(() -> viewer), packet);
            }
        }
    }

    /**
     * Sends the caster's entity id, colour and duration to each player in the level within 96
     * blocks of the caster, the caster included.
     */
    private static void sendArmEffect(ServerLevel level, ServerPlayer player, int color, int duration) {
        CommandSealArmEffectPacket packet = new CommandSealArmEffectPacket(player.m_19879_(), color, duration);
        for (ServerPlayer viewer : level.m_6907_()) {
            if (viewer.m_20280_(player) <= 96.0D * 96.0D) {
                VoidScytheMod.NETWORK.send(PacketDistributor.PLAYER.with(() -> viewer), packet);
            }
        }
    }

    /**
     * Arm effect colour per mode index; modes not listed here share the default.
     */
    private static int colorForMove(int mode) {
        return switch (mode) {
            case 1, 10 -> 0x38A8FF;
            case 2 -> 0x8B22FF;
            case 9 -> 0xFF3030;
            default -> 0xB020FF;
        };
    }

    /**
     * Among the other players whose eyes lie ahead, within maxDistance along the look ray and
     * within 1.6 blocks of the ray, picks the one nearest along the ray. Example: a player 10
     * blocks ahead and 1 block off-axis qualifies, while one 2 blocks off-axis does not.
     */
    private static ServerPlayer lookedPlayer(ServerLevel level, ServerPlayer player, double maxDistance) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20252_(1.0F).m_82541_();
        ServerPlayer best = null;
        double bestAlong = maxDistance;

        for (ServerPlayer candidate : level.m_6907_()) {
            if (candidate == player || !candidate.m_6084_()) continue;
            Vec3 offset = candidate.m_146892_().m_82546_(eye);
            double along = offset.m_82526_(look);
            if (along > 0.0D && along < bestAlong) {
                Vec3 closest = look.m_82490_(along);
                if (offset.m_82546_(closest).m_82553_() <= 1.6D) {
                    best = candidate;
                    bestAlong = along;
                }
            }
        }
        return best;
    }

    /**
     * Finds the nearest valid target to point. The box query is a cube, and the squared-distance
     * test against radius² then keeps only entities inside the sphere.
     */
    private static LivingEntity findTarget(ServerLevel level, ServerPlayer player, Vec3 point, double radius, boolean pvp) {
        LivingEntity best = null;
        double bestDistance = radius * radius;
        for (LivingEntity target : level.m_6443_(LivingEntity.class, new AABB(point, point).m_82400_(radius), LivingEntity::m_6084_)) {
            if (!canHit(player, target, pvp)) continue;
            double distance = target.m_20238_(point);
            if (distance < bestDistance) {
                best = target;
                bestDistance = distance;
            }
        }
        return best;
    }

    /**
     * Returns the valid target whose body center lies closest to the segment start→end, within the
     * sweep radius plus half the larger of m_20205_ and a quarter of m_20206_. Example: start
     * (0,0,0), end (2,0,0) and center (1,0,1) give along 0.5 and distance² 1. With radius 1.45,
     * m_20205_ 0.6 and m_20206_ 1.8, the limit is 1.75² ≈ 3.06, so it counts as a hit.
     */
    private static LivingEntity findTargetAlongPath(ServerLevel level, ServerPlayer player, Vec3 start, Vec3 end, double radius, boolean pvp) {
        Vec3 travel = end.m_82546_(start);
        double travelLengthSqr = travel.m_82556_();
        LivingEntity best = null;
        double bestDistance = Double.MAX_VALUE;

        for (LivingEntity target : level.m_6443_(LivingEntity.class, new AABB(start, end).m_82400_(radius + 1.0D), LivingEntity::m_6084_)) {
            if (!canHit(player, target, pvp)) continue;

            // Closest point on this tick's travel segment to the target's body center
            Vec3 targetCenter = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.55D, 0.0D);
            // A near-zero travel segment falls back to testing against start. Clamping along to
            // 0..1 keeps the closest point on the segment rather than on the infinite line.
            double along = travelLengthSqr <= 0.0001D ? 0.0D : targetCenter.m_82546_(start).m_82526_(travel) / travelLengthSqr;
            along = Math.max(0.0D, Math.min(1.0D, along));
            Vec3 closest = start.m_82549_(travel.m_82490_(along));
            double hitRadius = radius + Math.max(target.m_20205_(), target.m_20206_() * 0.25D) * 0.5D;
            double distance = targetCenter.m_82557_(closest);
            if (distance <= hitRadius * hitRadius && distance < bestDistance) {
                best = target;
                bestDistance = distance;
            }
        }
        return best;
    }

    /**
     * Excludes the caster, anything failing m_6084_, and players unless pvp is true.
     */
    private static boolean canHit(ServerPlayer player, LivingEntity target, boolean pvp) {
        return target != player && target.m_6084_() && (!(target instanceof Player) || pvp);
    }

    /**
     * Searches the main hand, then the offhand, then inventory slots from 0, and the first match
     * wins. When nothing is found it returns the shared empty stack, so callers test m_41619_
     * rather than null.
     */
    private static ItemStack findStack(ServerPlayer player) {
        if (player.m_21205_().m_150930_(ModItems.COMMAND_SEALS.get())) return player.m_21205_();
        if (player.m_21206_().m_150930_(ModItems.COMMAND_SEALS.get())) return player.m_21206_();
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_150930_(ModItems.COMMAND_SEALS.get())) return stack;
        }
        return ItemStack.f_41583_;
    }

    /** Finds a standable spot (two free blocks above solid ground) beside the player, falling back to the raw offset. */
    private static Vec3 safeNear(ServerLevel level, ServerPlayer player) {
        // The search starts 1.8 blocks to the caster's right, using the horizontal vector from
        // stableRight.
        Vec3 base = player.m_20182_().m_82549_(stableRight(player.m_20252_(1.0F)).m_82490_(1.8D));
        BlockPos origin = BlockPos.m_274446_(base);
        // For each radius the full square from -radius to radius is scanned, in the order dx, dz,
        // then dy from -1 up to 2. The first position whose block and the block above have empty
        // shapes, and whose block below does not, is used.
        for (int radius = 0; radius <= 5; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    for (int dy = -1; dy <= 2; dy++) {
                        BlockPos pos = origin.m_7918_(dx, dy, dz);
                        if (level.m_8055_(pos).m_60812_(level, pos).m_83281_()
                                && level.m_8055_(pos.m_7494_()).m_60812_(level, pos.m_7494_()).m_83281_()
                                && !level.m_8055_(pos.m_7495_()).m_60812_(level, pos.m_7495_()).m_83281_()) {
                            return Vec3.m_82539_(pos);
                        }
                    }
                }
            }
        }
        return base;
    }

    /**
     * Returns a horizontal right-hand vector from look × up. When looking straight up or down the
     * cross product is near zero, so (1, 0, 0) is used instead of normalizing it.
     */
    private static Vec3 stableRight(Vec3 look) {
        Vec3 side = look.m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
        return side.m_82556_() < 0.001D ? new Vec3(1.0D, 0.0D, 0.0D) : side.m_82541_();
    }

    /**
     * Unpacks 0xRRGGBB into 0..1 channels: 0xFF3030 gives r = 1.0 and g = b = 48/255 ≈ 0.188.
     */
    private static DustParticleOptions dust(int color, float scale) {
        float r = ((color >> 16) & 255) / 255.0F;
        float g = ((color >> 8) & 255) / 255.0F;
        float b = (color & 255) / 255.0F;
        return new DustParticleOptions(new Vector3f(r, g, b), scale);
    }

    /**
     * floorMod keeps any stored value within 0..10: 13 reads as 2 and -1 reads as 10.
     */
    private static int currentMode(ItemStack stack) {
        return Math.floorMod(stack.m_41784_().m_128451_(MODE_TAG), MOVES.length);
    }
}
