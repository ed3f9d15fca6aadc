/*
 * Rolls a Black Flash damage boost on hits dealt by a player who holds or wears supported gear,
 * either by random chance or forced when CTRL_DOWN is set and the forced cooldown is free. Three
 * static maps keyed by player UUID hold shared state: CTRL_DOWN is written by setCtrlDown, while
 * HIT_LOCKOUT and SUPPRESSED are tick counters that are decremented and purged at the end of each
 * server tick. performDirect deals damage through LegendaryTrueDamageEvents and suppresses the
 * hurt-event roll. Both paths share spawn, which creates particles, sound and knockback and sends
 * the arc seed to nearby players.
 */
package com.sysalix.voidscythe.item;

import com.sysalix.voidscythe.event.LegendaryTrueDamageEvents;
import com.sysalix.voidscythe.registry.ModItems;
import com.sysalix.voidscythe.v6.network.BlackFlashImpactMessage;
import com.sysalix.voidscythe.v6.network.V6Network;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BlackFlashSystem {

    /**
     * Base 5% roll per qualifying hit; players with a ModuloYujiItem in either hand use
     * ComboSystem.blackFlashChance instead.
     */
    public static final float CHANCE = 0.05F;

    private static final String FORCED_COOLDOWN = "Forced Black Flash";
    /**
     * 3 * 60 = 180, passed to AbilityCooldowns.start as the cooldown after a forced flash.
     */
    public static final int FORCED_COOLDOWN_TICKS = 3 * 60;

    /**
     * Dust options take RGB floats and a particle scale; spawn and jaggedBurst reuse all three.
     */
    private static final DustParticleOptions BLACK = new DustParticleOptions(new Vector3f(0.005F, 0.000F, 0.008F), 1.35F);
    private static final DustParticleOptions CRIMSON = new DustParticleOptions(new Vector3f(0.950F, 0.000F, 0.050F), 1.55F);
    private static final DustParticleOptions HOT_RED = new DustParticleOptions(new Vector3f(1.000F, 0.080F, 0.120F), 0.85F);

    /**
     * HIT_LOCKOUT and SUPPRESSED entries disappear once their counters reach zero; CTRL_DOWN
     * entries are removed only by setCtrlDown(false).
     */
    private static final Map<UUID, Integer> HIT_LOCKOUT = new HashMap<>();
    private static final Map<UUID, Boolean> CTRL_DOWN = new HashMap<>();
    private static final Map<UUID, Integer> SUPPRESSED = new HashMap<>();

    private BlackFlashSystem() {
    }

    public static void setCtrlDown(ServerPlayer player, boolean down) {
        // Only true is stored, so a missing entry means not pressed, and getOrDefault(id, false)
        // reads both cases alike.
        if (down) CTRL_DOWN.put(player.m_20148_(), true);
        else CTRL_DOWN.remove(player.m_20148_());
    }

    /**
     * Deals a Black Flash hit directly, suppressing the hurt-event roll for a couple of ticks so it is not applied twice.
     */
    public static void performDirect(ServerLevel level, ServerPlayer player, LivingEntity target, float baseDamage) {
        // Suppression is set before the damage call, so any hurt event that call raises already
        // sees a positive counter and skips the roll.
        suppress(player, 2);
        LegendaryTrueDamageEvents.hurt(player, target, level.m_269111_().m_269075_(player), baseDamage);
        spawn(level, player, target);
    }

    public static void suppress(ServerPlayer player, int ticks) {
        // Keeps the larger of the existing and requested counts, so a shorter request never cuts
        // an active suppression; zero or negative ticks are ignored.
        if (ticks > 0) SUPPRESSED.put(player.m_20148_(), Math.max(SUPPRESSED.getOrDefault(player.m_20148_(), 0), ticks));
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (event.isCanceled() || event.getAmount() <= 0.0F) return;

        // Only hits whose source m_7639_ is a ServerPlayer standing in a ServerLevel can flash.
        Entity direct = event.getSource().m_7639_();
        if (!(direct instanceof ServerPlayer player) || !(player.m_9236_() instanceof ServerLevel level)) return;

        LivingEntity target = event.getEntity();
        if (target == player || !isSupported(player)) return;

        UUID id = player.m_20148_();
        // Either counter above zero blocks the roll, so hits landing right after a flash or a
        // direct hit stay plain.
        if (SUPPRESSED.getOrDefault(id, 0) > 0 || HIT_LOCKOUT.getOrDefault(id, 0) > 0) return;

        // Forced needs both the held flag and a free cooldown on the item from cooldownItem; the
        // random roll is still drawn when forced is already true.
        boolean forced = CTRL_DOWN.getOrDefault(id, false)
                && !AbilityCooldowns.isOnCooldown(player, cooldownItem(player), FORCED_COOLDOWN);
        boolean random = player.m_217043_().m_188501_() < chance(player);
        if (!forced && !random) return;

        // Set during tick N, the end-of-tick decrement leaves 1, and the next one removes the
        // entry, so the lockout covers the rest of tick N and all of tick N+1.
        HIT_LOCKOUT.put(id, 2);
        float multiplier = isModuloYuji(player) ? 4.40F : 3.20F;
        float bonus = isModuloYuji(player) ? 34.0F : 18.0F;

        // 10 damage becomes 10 × 3.2 + 18 = 50, or 10 × 4.4 + 34 = 78 with Modulo Yuji.
        event.setAmount((event.getAmount() * multiplier) + bonus);
        spawn(level, player, target);
        // The cooldown starts whenever forced was true, even if the random roll would also have
        // succeeded.
        if (forced) AbilityCooldowns.start(player, cooldownItem(player), FORCED_COOLDOWN, FORCED_COOLDOWN_TICKS);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Running only in the END phase makes each counter lose exactly one per server tick.
        if (event.phase != TickEvent.Phase.END) return;
        HIT_LOCKOUT.replaceAll((id, left) -> left - 1);
        // Entries are purged at zero so the maps do not keep players with expired counters.
        HIT_LOCKOUT.values().removeIf(left -> left <= 0);
        SUPPRESSED.replaceAll((id, left) -> left - 1);
        SUPPRESSED.values().removeIf(left -> left <= 0);
    }

    private static boolean isSupported(ServerPlayer player) {
        return isSupportedItem(player.m_21205_())
                || isSupportedItem(player.m_21206_())
                || YujiItadoriArmorItem.isWearingFullSet(player);
    }

    private static boolean isSupportedItem(ItemStack stack) {
        Item item = stack.m_41720_();
        return item instanceof SixEyesLimitlessItem
                || item instanceof KingOfCursesItem
                || item instanceof ModuloYujiItem;
    }

    private static Item cooldownItem(ServerPlayer player) {
        if (isSupportedItem(player.m_21205_())) return player.m_21205_().m_41720_();
        if (isSupportedItem(player.m_21206_())) return player.m_21206_().m_41720_();
        // Cooldowns attach to the main-hand supported item first, then the offhand one; otherwise
        // the full armor set is the reason, so the chestplate item holds it.
        return ModItems.YUJI_ITADORI_CHESTPLATE.get();
    }

    private static float chance(ServerPlayer player) {
        return isModuloYuji(player) ? ComboSystem.blackFlashChance(player) : CHANCE;
    }

    private static boolean isModuloYuji(ServerPlayer player) {
        return player.m_21205_().m_41720_() instanceof ModuloYujiItem
                || player.m_21206_().m_41720_() instanceof ModuloYujiItem;
    }

    private static void spawn(ServerLevel level, ServerPlayer player, LivingEntity target) {
        // Effects center on the target at 55% of its height.
        Vec3 center = new Vec3(target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.55, target.m_20189_());
        // One seed drawn from the level random drives both the server-side arcs and the network
        // message, so both receive the same value.
        long seed = level.m_213780_().m_188505_();
        jaggedBurst(level, center, seed);

        level.m_8767_(BLACK, center.f_82479_, center.f_82480_, center.f_82481_, 52, 0.36, 0.46, 0.36, 0.07);
        level.m_8767_(CRIMSON, center.f_82479_, center.f_82480_, center.f_82481_, 64, 0.44, 0.52, 0.44, 0.10);
        level.m_8767_(ParticleTypes.f_123747_, center.f_82479_, center.f_82480_, center.f_82481_, 3, 0.18, 0.18, 0.18, 0.0);
        level.m_8767_(ParticleTypes.f_123765_, center.f_82479_, center.f_82480_, center.f_82481_, 8, 0.24, 0.30, 0.24, 0.04);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.80F, 1.55F);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_215771_, SoundSource.PLAYERS, 1.05F, 0.68F);

        // Knockback adds the player's normalized look vector scaled to 0.75, plus 0.18 upward, to
        // the target's existing velocity, and then sets f_19864_.
        target.m_20256_(target.m_20184_().m_82549_(player.m_20154_().m_82541_().m_82490_(0.75)).m_82520_(0.0, 0.18, 0.0));
        target.f_19864_ = true;

        // Only players within 64 blocks receive the impact effect packet.
        for (ServerPlayer viewer : level.m_6907_()) {
            // Compares the squared distance with 64² = 4096, so no square root is needed.
            if (viewer.m_20238_(center) <= 64.0 * 64.0) {
                V6Network.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer), new BlackFlashImpactMessage(seed));
            }
        }
    }

    /** Jagged arcs built from randomly bent segments around the impact point. */
    private static void jaggedBurst(ServerLevel level, Vec3 center, long seed) {
        RandomSource random = RandomSource.m_216335_(seed);
        // 20 bolts of 4 segments each, with each segment 0.48 to 1.2 blocks long.
        for (int bolt = 0; bolt < 20; bolt++) {
            Vec3 cursor = center.m_82520_((random.m_188500_() - 0.5) * 0.28, (random.m_188500_() - 0.5) * 0.35, (random.m_188500_() - 0.5) * 0.28);
            // Subtracting 0.42 instead of 0.5 on y gives a mean of +0.08, so arcs lean slightly
            // upward.
            Vec3 direction = new Vec3(random.m_188500_() - 0.5, random.m_188500_() - 0.42, random.m_188500_() - 0.5).m_82541_();
            for (int segment = 0; segment < 4; segment++) {
                double length = 0.48 + random.m_188500_() * 0.72;
                Vec3 next = cursor.m_82549_(direction.m_82490_(length));
                // When (bolt + segment) % 4 is 0 the segment is BLACK, otherwise CRIMSON; the % 5
                // test lays HOT_RED over some of them.
                line(level, cursor, next, (bolt + segment) % 4 == 0 ? BLACK : CRIMSON);
                if ((bolt + segment) % 5 == 0) line(level, cursor, next, HOT_RED);
                cursor = next;
                // The direction is jittered and renormalized after every segment, which bends each
                // bolt.
                direction = direction.m_82520_((random.m_188500_() - 0.5) * 0.72, (random.m_188500_() - 0.5) * 0.58, (random.m_188500_() - 0.5) * 0.72).m_82541_();
            }
        }
    }

    private static void line(ServerLevel level, Vec3 start, Vec3 end, ParticleOptions options) {
        // Eight points per block of length with a floor of 4 steps, and the inclusive loop adds
        // one point, so a 1.0-block segment gets 8 steps and 9 particles.
        int steps = Math.max(4, (int) Math.ceil(start.m_82554_(end) * 8.0));
        for (int i = 0; i <= steps; i++) {
            Vec3 point = start.m_165921_(end, i / (double) steps);
            level.m_8767_(options, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.018, 0.018, 0.018, 0.0);
        }
    }
}
