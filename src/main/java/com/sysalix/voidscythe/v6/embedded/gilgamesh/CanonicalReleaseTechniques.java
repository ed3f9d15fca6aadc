/*
 * Turns numbered moves from two ability sets into server-side effects: limitless maps moves 0–5 to
 * orb projectiles, the Unlimited Void domain or a timed Blue Palm buff, and shrine maps moves 0–4
 * to dismantle waves, cleave slashes, the Malevolent Shrine domain or the Heian transformation.
 * The player's persistent data holds the shared state: domain center coordinates, the Blue Palm
 * expiry time, the Heian flag and the id of the Divine Flames arrow being charged. The tick
 * handler reads that data on every server player tick to add or remove attack modifiers, refresh
 * effects, draw aura particles and take Heian upkeep. bluePalmHit adds bonus damage while the Blue
 * Palm timer runs. releaseDivineFlames only works after chargeDivineFlames has stored an arrow id.
 */
package com.sysalix.voidscythe.v6.embedded.gilgamesh;

import com.sysalix.voidscythe.v6.system.ChakraSystem;

import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.Particles;
import net.quavivel.item.ItemJutsu;

import org.joml.Vector3f;

/**
 * Subscribes the class to the Forge event bus so that the static tick and bluePalmHit handlers
 * receive events.
 */
@Mod.EventBusSubscriber(modid = "voidscythe")
final class CanonicalReleaseTechniques {
    /**
     * Prefix for timer keys, so toggle, tick and bluePalmHit must all build the Blue Palm key from
     * the same "blue_palm_until" suffix.
     */
    private static final String ROOT = "gilgamesh_expansion:canonical_";
    private static final DustParticleOptions RED = new DustParticleOptions(new Vector3f(1.0F, 0.05F, 0.08F), 1.8F);
    private static final DustParticleOptions BLUE = new DustParticleOptions(new Vector3f(0.05F, 0.2F, 1.0F), 1.7F);
    private static final DustParticleOptions PURPLE = new DustParticleOptions(new Vector3f(0.55F, 0.05F, 0.85F), 2.2F);
    /**
     * Fixed modifier ids let tick see that a modifier is already applied and skip adding it again,
     * and let it be removed by id later.
     */
    private static final UUID HEIAN_ATTACK = UUID.fromString("d4a82c11-5f33-4e99-a1bb-73bc5e8f1234");
    private static final UUID BLUE_PALM_ATTACK = UUID.fromString("7e12ab50-1234-4567-89ab-cdef01234567");
    /**
     * bluePalmAura picks one entry at random per particle, using nextInt(length) as the index.
     */
    private static final int[] BLUE_PALM_COLORS = {-2035457, -5583617, -10048769, -13399826, -15636788};
    /**
     * Stores the numeric entity id of the Divine Flames arrow being charged, which divine()
     * resolves again on later calls.
     */
    private static final String DIVINE_ID = "gilgamesh_expansion:divine_flames_id";

    /**
     * Moves 0, 1, 2 and 4 all spawn an orb, with move 4 mapped to variant 3. Any move outside 0–5
     * does nothing and returns false.
     */
    static boolean limitless(ServerPlayer player, float power, int move) {
        return switch (move) {
            case 0 -> limitlessOrb(player, 0);
            case 1 -> limitlessOrb(player, 1);
            case 2 -> limitlessOrb(player, 2);
            case 3 -> unlimitedVoid(player);
            case 4 -> limitlessOrb(player, 3);
            case 5 -> toggle(player, "blue_palm_until", 600, "Blue Amplified Palm");
            default -> false;
        };
    }

    /**
     * Variant 3 is placed at the targeted entity's mid-height, or 19.5 blocks ahead (30 × 0.65)
     * when nothing is targeted. Variant 1 is anchored by a ray cast, and no position is set here
     * for variants 0 and 2. Returns true in every case.
     */
    private static boolean limitlessOrb(ServerPlayer player, int variant) {
        LimitlessOrbEntity orb = LimitlessOrbEntity.create(player.m_9236_(), player, variant);
        if (variant == 3) orb.m_146884_(targetPoint(player, 30));
        else if (variant == 1) {
            // Blue anchors just in front of the first block along the line of sight
            Vec3 eye = player.m_146892_(), look = player.m_20154_(), far = eye.m_82549_(look.m_82490_(30));
            BlockHitResult hit = player.m_9236_().m_45547_(new ClipContext(eye, far, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            // Backing off 0.35 along the look vector keeps the anchor outside the block that was
            // hit. With no block within 30 blocks, the anchor is the far end of the ray.
            orb.anchorBlue(hit.m_6662_() == HitResult.Type.BLOCK ? hit.m_82450_().m_82546_(look.m_82490_(0.35)) : far);
        }
        player.m_9236_().m_7967_(orb);
        return true;
    }

    /**
     * Works as a toggle. When ExpansionState reports that domain slot 1 was switched off, every
     * Unlimited Void owned by the player within 192 blocks of its bounding box is discarded.
     * Otherwise the domain is started and the player's current position is saved as its center.
     * Malevolent Shrine writes the same three center keys, so the domain started last owns the
     * stored center.
     */
    private static boolean unlimitedVoid(ServerPlayer player) {
        if (ExpansionState.toggleDomainOff(player, 1, "Unlimited Void")) {
            for (UnlimitedVoidEntity domain : player.m_284548_().m_6443_(UnlimitedVoidEntity.class, player.m_20191_().m_82400_(192), e -> e.ownedBy(player))) domain.m_146870_();
            return true;
        }
        Vec3 center = player.m_20182_();
        ExpansionState.startDomain(player, 1, 1200, 20);
        CompoundTag domainData = player.getPersistentData();
        domainData.m_128347_("gilgamesh_expansion:domain_x", center.f_82479_);
        domainData.m_128347_("gilgamesh_expansion:domain_y", center.f_82480_);
        domainData.m_128347_("gilgamesh_expansion:domain_z", center.f_82481_);
        UnlimitedVoidEntity domain = new UnlimitedVoidEntity(player.m_9236_(), player);
        player.m_9236_().m_7967_(domain);
        return true;
    }

    /**
     * Move 2 is rejected with false, and so is any move outside 0–4.
     */
    static boolean shrine(ServerPlayer player, float power, int move) {
        return switch (move) {
            case 0 -> dismantle(player, power);
            case 1 -> cleave(player);
            case 2 -> false;
            case 3 -> malevolentShrine(player);
            case 4 -> toggleHeian(player);
            default -> false;
        };
    }

    private static boolean dismantle(ServerPlayer player, float power) {
        // Power is clamped to 1–6. Power 10 gives strength 6 and speed 0.72 + 6 × 0.07 = 1.14
        // along the look vector, while power 0.5 gives strength 1 and speed 0.79.
        float strength = Math.max(1, Math.min(6, power));
        ShrineDismantleWaveEntity wave = new ShrineDismantleWaveEntity(player.m_9236_(), player, strength);
        Vec3 look = player.m_20154_();
        Vec3 spawn = player.m_146892_().m_82549_(look.m_82490_(1.4));
        wave.m_6034_(spawn.f_82479_, spawn.f_82480_ - 0.20, spawn.f_82481_);
        wave.m_20256_(look.m_82490_(0.72 + strength * 0.07));
        // Copying the player's yaw and pitch makes the wave face the way it travels.
        wave.m_146922_(player.m_146908_());
        wave.m_146926_(player.m_146909_());
        player.m_9236_().m_7967_(wave);
        return true;
    }

    private static boolean cleave(ServerPlayer player) {
        // Needs a living target within 16 blocks along the line of sight. Without one, nothing is
        // spent or spawned and the method returns false.
        LivingEntity target = ExpansionCombat.lookedAt(player, 16.0, 1.5);
        if (target == null) return false;
        // Damage grows with the target's max health and armor. For a non-player with 200 max
        // health and 10 armor: 8 + 5 + 3.5 = 16.5, clamped down to 15. For one with 20 health and
        // 0 armor, 8.5 is raised to 12. Players take the unclamped value.
        float damage = 8.0F + target.m_21233_() * 0.025F + target.m_21230_() * 0.35F;
        if (!(target instanceof Player)) damage = Math.min(15.0F, Math.max(12.0F, damage));
        target.m_6469_(ItemJutsu.causeJutsuDamage(player, player), damage);
        // Resetting the hurt cooldown lets repeated cleaves from cleaveTick, two ticks apart, each
        // deal damage.
        target.f_19802_ = 0;

        // Visual slashes scattered around the target, drifting towards its center
        float[] rolls = {-78, -58, -36, -18, 18, 36, 58, 78, 102, -102};
        // Six slashes are spawned, each with a roll angle drawn at random from the table above.
        for (int i = 0; i < 6; i++) {
            ShrineSlashEntity slash = new ShrineSlashEntity(player.m_9236_(), true, player.m_217043_().m_188503_(7), 0,
                    4.6F + player.m_217043_().m_188501_() * 2.8F, 1.05F + player.m_217043_().m_188501_() * 0.46F,
                    rolls[player.m_217043_().m_188503_(rolls.length)], 5 + player.m_217043_().m_188503_(3));

            // The radius ranges from 0.25 to 0.25 + target width + 0.9. The height ranges from 25%
            // to 80% of the target's height above its feet.
            double radius = 0.25 + player.m_217043_().m_188500_() * (target.m_20205_() + 0.9);
            double angle = player.m_217043_().m_188500_() * Math.PI * 2.0;
            double x = target.m_20185_() + Math.cos(angle) * radius;
            double y = target.m_20186_() + target.m_20206_() * (0.25 + player.m_217043_().m_188500_() * 0.55);
            double z = target.m_20189_() + Math.sin(angle) * radius;
            slash.m_6034_(x, y, z);
            // Velocity is 3% of the offset to the target's mid-height point plus a small random
            // jitter. A slash 2 blocks east of the target moves about 0.06 west per tick.
            slash.m_20334_((target.m_20185_() - x) * 0.03 + (player.m_217043_().m_188500_() - 0.5) * 0.01,
                    (target.m_20186_() + target.m_20206_() * 0.5 - y) * 0.03 + (player.m_217043_().m_188500_() - 0.5) * 0.008,
                    (target.m_20189_() - z) * 0.03 + (player.m_217043_().m_188500_() - 0.5) * 0.01);
            player.m_9236_().m_7967_(slash);
        }
        // Passing a null player makes the sound play for everyone nearby, the caster included.
        player.m_284548_().m_5594_(null, target.m_20183_(), GilgameshExpansionSounds.SHRINE_CLEAVE_LOOP.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
        return true;
    }

    /**
     * Acts only on even tick counts, so at most one cleave happens every two ticks. Chakra is
     * checked against the cost rounded up (8), and a target must exist before anything is spent,
     * so missing a target costs nothing.
     */
    static void cleaveTick(ServerPlayer player, float power) {
        if (player.f_19797_ % 2 != 0) return;
        double cost = 7.4879999999999995;
        if (ChakraSystem.current(player) < Math.ceil(cost)) return;
        LivingEntity target = ExpansionCombat.lookedAt(player, 16.0, 1.5);
        if (target == null) return;
        ChakraSystem.spendExact(player, cost);
        cleave(player);
    }

    /**
     * Each call drains 0.20 + 0.08 × power chakra (power 10 drains 1.0) and returns before
     * touching the arrow if that cannot be paid. A new arrow is spawned and its id stored when the
     * remembered one is missing, dead or no longer charging. Otherwise the same arrow keeps being
     * updated, with power floored at 0.1.
     */
    static void chargeDivineFlames(ServerPlayer player, float power) {
        double drain = 0.20 + power * 0.08;
        if (!ChakraSystem.spendExact(player, drain)) return;
        DivineFlamesEntity arrow = divine(player);
        if (arrow == null || !arrow.m_6084_() || !arrow.charging()) {
            arrow = new DivineFlamesEntity(player.m_9236_(), player);
            player.m_9236_().m_7967_(arrow);
            player.getPersistentData().m_128405_(DIVINE_ID, arrow.m_19879_());
            player.m_284548_().m_5594_(null, player.m_20183_(), GilgameshExpansionSounds.SHRINE_DIVINE_FLAMES_CAST.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
        }
        arrow.setPower(Math.max(0.1F, power));
        arrow.anchor();
        // Particles appear every other tick at a point 0.30 in front of the eyes and 0.28 below
        // them.
        if (player.f_19797_ % 2 == 0) {
            Vec3 c = player.m_146892_().m_82549_(player.m_20154_().m_82490_(0.30)).m_82520_(0.0, -0.28, 0.0);
            ExpansionCombat.particles(player.m_284548_(), ParticleTypes.f_123744_, c, 2, 0.28);
        }
    }

    /**
     * The stored id is cleared before any check, so even a failed release makes the next charge
     * spawn a fresh arrow. Returns false for a missing or dead arrow. Below power 10 the arrow is
     * discarded and false is returned.
     */
    static boolean releaseDivineFlames(ServerPlayer player, float power) {
        DivineFlamesEntity arrow = divine(player);
        player.getPersistentData().m_128473_(DIVINE_ID);
        if (arrow == null || !arrow.m_6084_()) return false;
        // Too weak a charge fizzles out
        if (power < 10) { arrow.m_146870_(); return false; }
        arrow.setPower(power);
        arrow.launch();
        return true;
    }

    /**
     * A missing key reads as 0. An id that resolves to nothing, or to an entity that is not a
     * DivineFlamesEntity, yields null.
     */
    private static DivineFlamesEntity divine(ServerPlayer player) {
        return player.m_9236_().m_6815_(player.getPersistentData().m_128451_(DIVINE_ID)) instanceof DivineFlamesEntity d ? d : null;
    }

    /**
     * Follows the same toggle pattern as unlimitedVoid, but with slot 2, a 160-block search and
     * owner matched by identity. Here the entity is spawned before the center keys are written.
     */
    private static boolean malevolentShrine(ServerPlayer player) {
        if (ExpansionState.toggleDomainOff(player, 2, "Malevolent Shrine")) {
            for (MalevolentShrineEntity shrine : player.m_284548_().m_6443_(MalevolentShrineEntity.class, player.m_20191_().m_82400_(160), e -> e.owner() == player))
                shrine.m_146870_();
            return true;
        }
        ExpansionState.startDomain(player, 2, 1404, 64);
        MalevolentShrineEntity shrine = new MalevolentShrineEntity(player.m_9236_(), player);
        player.m_9236_().m_7967_(shrine);
        // Domain center sits 5 blocks behind the player on the horizontal plane
        Vec3 forward = player.m_20154_().m_82542_(1, 0, 1);
        // Looking straight up or down leaves almost no horizontal component, so the direction is
        // taken from yaw instead: yaw 0 gives (0, 0, 1) and yaw 90 gives (-1, 0, 0).
        if (forward.m_82556_() < 1.0e-4) {
            double y = Math.toRadians(player.m_146908_());
            forward = new Vec3(-Math.sin(y), 0, Math.cos(y));
        } else forward = forward.m_82541_();
        Vec3 center = player.m_20182_().m_82546_(forward.m_82490_(5.0));
        CompoundTag data = player.getPersistentData();
        data.m_128347_("gilgamesh_expansion:domain_x", center.f_82479_);
        data.m_128347_("gilgamesh_expansion:domain_y", center.f_82480_);
        data.m_128347_("gilgamesh_expansion:domain_z", center.f_82481_);
        player.m_284548_().m_5594_(null, player.m_20183_(), GilgameshExpansionSounds.SHRINE_DOMAIN_EXPANSION.get(), SoundSource.PLAYERS, 2.0F, 1.0F);
        return true;
    }

    /**
     * Switching on needs at least 5 chakra but spends none here, because tick takes 5 every second
     * afterwards. Switching off removes the attack modifier at once. The effects granted by tick
     * then lapse within their 30-tick duration.
     */
    private static boolean toggleHeian(ServerPlayer player) {
        String key = "gilgamesh_expansion:shrine_heian";
        boolean next = !player.getPersistentData().m_128471_(key);
        if (next && ChakraSystem.current(player) < 5) return false;
        player.getPersistentData().m_128379_(key, next);
        if (!next) removeHeianAttack(player);
        player.m_5661_(Component.m_237113_("Heian Era Transformation " + (next ? "activated." : "deactivated.")), true);
        return true;
    }

    /**
     * Stores an expiry game time rather than a flag. Activating writes now + duration (600 ticks
     * for Blue Palm), and deactivating writes 0. A missing key reads as 0, so it counts as
     * inactive. Returns true in every case.
     */
    private static boolean toggle(ServerPlayer player, String key, long duration, String label) {
        long now = player.m_284548_().m_46467_();
        boolean active = player.getPersistentData().m_128454_(ROOT + key) > now;
        player.getPersistentData().m_128356_(ROOT + key, active ? 0 : now + duration);
        player.m_5661_(Component.m_237113_(label + (active ? " deactivated." : " activated.")), true);
        return true;
    }

    @SubscribeEvent
    public static void tick(net.minecraftforge.event.TickEvent.PlayerTickEvent event) {
        // Runs once per player tick, only in the END phase and only on the server side.
        if (event.phase != net.minecraftforge.event.TickEvent.Phase.END || event.player.m_9236_().m_5776_() || !(event.player instanceof ServerPlayer player)) return;
        long now = player.m_284548_().m_46467_();
        CompoundTag data = player.getPersistentData();
        // While the expiry still lies ahead, the +200 attack modifier is re-checked every tick.
        // Once the expiry passes, the else branch removes it, so the timer needs no other cleanup.
        if (data.m_128454_(ROOT + "blue_palm_until") > now) {
            var attack = player.m_21051_(Attributes.f_22281_);
            if (attack != null && attack.m_22111_(BLUE_PALM_ATTACK) == null)
                attack.m_22118_(new AttributeModifier(BLUE_PALM_ATTACK, "blue_amp_palm.damage", 200.0D, AttributeModifier.Operation.ADDITION));
            // Aura around both hands
            Vec3 look = player.m_20154_();
            // Right is the look vector turned 90° on the horizontal plane, and the two hand auras
            // sit 0.42 to either side of a base point 0.35 ahead. Looking straight up or down
            // leaves right as zero, so both auras land on the base point.
            Vec3 right = new Vec3(-look.f_82481_, 0.0D, look.f_82479_).m_82541_();
            Vec3 base = player.m_20182_().m_82549_(look.m_82490_(0.35D)).m_82520_(0.0D, player.m_20192_() - 0.90D + look.f_82480_ * 0.25D, 0.0D);
            bluePalmAura(player, base.m_82549_(right.m_82490_(0.42D)));
            bluePalmAura(player, base.m_82546_(right.m_82490_(0.42D)));
            // Body smoke appears every 5 ticks, on top of the per-tick hand auras.
            if (player.f_19797_ % 5 == 0)
                Particles.spawnParticle(player.m_284548_(), Particles.Types.SMOKE, player.m_20185_(), player.m_20186_() + 0.9D, player.m_20189_(), 3, 0.35, 0.9, 0.35, 0.0, 0.02, 0.0, new int[]{-1067013377, 18, 20, 240});
        } else {
            var attack = player.m_21051_(Attributes.f_22281_);
            if (attack != null) attack.m_22120_(BLUE_PALM_ATTACK);
        }
        // Each tick the modifier is re-checked and the four effects are refreshed with 30-tick
        // durations and hidden particles, so they lapse shortly after the flag is cleared.
        if (data.m_128471_("gilgamesh_expansion:shrine_heian")) {
            var attack = player.m_21051_(Attributes.f_22281_);
            if (attack != null && attack.m_22111_(HEIAN_ATTACK) == null)
                attack.m_22118_(new AttributeModifier(HEIAN_ATTACK, "shrine_heian.damage", 180.0D, AttributeModifier.Operation.ADDITION));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 30, 2, false, false));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 30, 3, false, false));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 30, 19, false, false));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 30, 11, false, false));
            // Upkeep once per second; ends the transformation when chakra runs out
            if (player.f_19797_ % 20 == 0) {
                // Chakra is checked before spending, so 5 or more left means the full 5 is taken.
                // Below 5, the flag is cleared and the modifier removed in the same tick.
                if (ChakraSystem.current(player) < 5) {
                    data.m_128379_("gilgamesh_expansion:shrine_heian", false);
                    removeHeianAttack(player);
                    player.m_5661_(Component.m_237113_("Heian Era Transformation ended."), true);
                } else ChakraSystem.spendExact(player, 5.0D);
            }
        }
    }

    @SubscribeEvent
    public static void bluePalmHit(LivingHurtEvent event) {
        // Adds a flat 35 to any hurt event whose causing entity is a server player with an active
        // Blue Palm timer, on top of the attack modifier that tick applies.
        if (event.getSource().m_7639_() instanceof ServerPlayer player
                && player.getPersistentData().m_128454_(ROOT + "blue_palm_until") > player.m_284548_().m_46467_())
            event.setAmount(event.getAmount() + 35.0F);
    }

    /**
     * Called twice per tick, once for each hand. Each call spawns two smoke particles, and with a
     * one-in-three chance adds a falling-dust particle with its own randomly picked color.
     */
    private static void bluePalmAura(ServerPlayer player, Vec3 pos) {
        int color = BLUE_PALM_COLORS[player.m_217043_().m_188503_(BLUE_PALM_COLORS.length)];
        Particles.spawnParticle(player.m_284548_(), Particles.Types.SMOKE, pos.f_82479_, pos.f_82480_, pos.f_82481_, 2, 0.08D, 0.12D, 0.08D, (player.m_217043_().m_188500_() - 0.5D) * 0.03D, 0.03D, (player.m_217043_().m_188500_() - 0.5D) * 0.03D, new int[]{color, 14, 14, 240});
        if (player.m_217043_().m_188503_(3) == 0) {
            color = BLUE_PALM_COLORS[player.m_217043_().m_188503_(BLUE_PALM_COLORS.length)];
            Particles.spawnParticle(player.m_284548_(), Particles.Types.FALLING_DUST, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.10D, 0.10D, 0.10D, (player.m_217043_().m_188500_() - 0.5D) * 0.06D, 0.10D, (player.m_217043_().m_188500_() - 0.5D) * 0.06D, new int[]{color, 240, 10});
        }
    }

    /**
     * Returns the targeted entity's mid-height point, or a point range × 0.65 ahead of the eyes.
     * At range 30 that point is 19.5 blocks away.
     */
    private static Vec3 targetPoint(ServerPlayer player, double range) {
        LivingEntity target = ExpansionCombat.lookedAt(player, range, 1.5);
        return target != null ? target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0)
                : player.m_146892_().m_82549_(player.m_20154_().m_82541_().m_82490_(range * 0.65));
    }

    /**
     * Used both when Heian is switched off by hand and when tick ends it because chakra ran short.
     */
    private static void removeHeianAttack(ServerPlayer player) {
        var attack = player.m_21051_(Attributes.f_22281_);
        if (attack != null) attack.m_22120_(HEIAN_ATTACK);
    }

    private CanonicalReleaseTechniques() {}
}
