/*
 * Runs a set of numbered moves for a held item, with a per-stack count of stored humans (0 to 64,
 * kept in the stack's tag) that most moves spend and the touch move refills. Callers check canUse
 * and then call use, which dispatches to one move and does not check the count itself. Moves find
 * targets with box and cone searches, spawn summons tagged with an owner UUID, and draw particle
 * lines and rings. Two event handlers follow up: playerTick runs a timed area effect and steers
 * owned summons, and summonAttack cancels hits between an owner and its summons.
 */
package com.sysalix.voidscythe.v6.system;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.joml.Vector3f;

public final class IdleTransfigurationSystem {
    /**
     * Tag key on the item stack holding the stored-human count.
     */
    private static final String STOCK = "TransfiguredHumanStock";
    /**
     * Persistent-data keys: owner UUID and summon flag on spawned mobs, the random name variant,
     * and the game time the player's area effect lasts until.
     */
    private static final String OWNER = "voidscythe:transfigured_owner";
    private static final String SUMMON = "voidscythe:transfigured_summon";
    private static final String VARIANT = "voidscythe:transfigured_variant";
    private static final String DOMAIN_UNTIL = "voidscythe:self_embodiment_until";
    /**
     * Purple dust particle at scale 1.35, used by every trail and ring.
     */
    private static final DustParticleOptions SOUL = new DustParticleOptions(new Vector3f(0.42F, 0.08F, 0.55F), 1.35F);

    private IdleTransfigurationSystem() {}

    /**
     * A negative stored value reads as 0.
     */
    public static int stock(ItemStack stack) {
        return Math.max(0, stack.m_41784_().m_128451_(STOCK));
    }

    /**
     * Clamps to 0..64, so adding one at 64 stays 64 and spending 3 from 1 gives 0, not -2.
     */
    private static void stock(ItemStack stack, int value) {
        stack.m_41784_().m_128405_(STOCK, Math.max(0, Math.min(64, value)));
    }

    /**
     * Only compares the count against the move's cost; moves with cost 0, unknown numbers
     * included, always pass.
     */
    public static boolean canUse(ServerPlayer player, ItemStack stack, int move) {
        // Number of stored transfigured humans each move consumes
        int cost = switch (move) {
            // These costs must match the consume calls in humanBullet, bodyRepel with multiple
            // set, soulMultiplicity and polymorphicSoulIsomer, or a move could run on too little
            // stock.
            case 1 -> 1;
            case 3, 4 -> 2;
            case 5 -> 3;
            default -> 0;
        };
        int held = stock(stack);
        if (held < cost) {
            player.m_5661_(Component.m_237113_("Requires " + cost + " stored transfigured human" + (cost == 1 ? "" : "s") + ".").m_130940_(ChatFormatting.DARK_PURPLE), true);
            return false;
        }
        return true;
    }

    /**
     * Returns false for unknown moves and when touch finds no target, true otherwise.
     */
    public static boolean use(ServerPlayer player, ItemStack stack, int move) {
        return switch (move) {
            case 0 -> touch(player, stack);
            case 1 -> humanBullet(player, stack);
            case 2 -> bodyRepel(player, stack, false);
            case 3 -> bodyRepel(player, stack, true);
            case 4 -> soulMultiplicity(player, stack);
            case 5 -> polymorphicSoulIsomer(player, stack);
            case 6 -> instantSpiritBody(player);
            case 7 -> selfEmbodiment(player);
            default -> false;
        };
    }

    private static boolean touch(ServerPlayer player, ItemStack stack) {
        // Nearest enemy within 7 blocks of the eye, inside the same narrow look cone that target
        // uses.
        Optional<LivingEntity> hit = target(player, 7.0D);
        if (hit.isEmpty()) return false;
        LivingEntity victim = hit.get();
        soulTrail(player.m_284548_(), player.m_146892_(), victim.m_146892_(), 22);
        victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 80, 3));
        victim.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 120, 2));
        victim.m_6469_(player.m_269291_().m_269425_(), 21.0F);
        // Non-player victims that die or drop low enough are turned into a stored human
        if (!(victim instanceof ServerPlayer) && (victim.m_21224_() || victim.m_21223_() <= Math.max(4.0F, victim.m_21233_() * 0.2F))) {
            // Position is read before the victim is removed so the human appears where it stood;
            // e.g. a victim with max health 20 qualifies at 4 or less, one with 100 at 20 or less.
            Vec3 pos = victim.m_20182_();
            victim.m_146870_();
            spawnHuman(player, pos, false);
            // At 64 the kill still spawns a human, but the count stays 64.
            stock(stack, stock(stack) + 1);
            player.m_5661_(Component.m_237113_("Soul stored (" + stock(stack) + "/64)").m_130940_(ChatFormatting.DARK_PURPLE), true);
        }
        return true;
    }

    private static boolean humanBullet(ServerPlayer player, ItemStack stack) {
        consume(stack, 1);
        Vec3 start = player.m_146892_();
        Vec3 direction = player.m_20154_().m_82541_();
        // 34 points spaced 0.75 apart draw a trail out to 25.5 blocks, about the reach of the
        // search box below.
        for (int i = 1; i <= 34; i++) {
            Vec3 p = start.m_82549_(direction.m_82490_(i * 0.75D));
            player.m_284548_().m_8767_(SOUL, p.f_82479_, p.f_82480_, p.f_82481_, 2, 0.08D, 0.08D, 0.08D, 0.01D);
        }
        AABB box = player.m_20191_().m_82369_(direction.m_82490_(26.0D)).m_82400_(2.0D);
        for (LivingEntity victim : enemies(player, box)) {
            // Offset is taken from the eye to the victim's box centre; a dot product above 0.94
            // with the look vector keeps roughly 20 degrees either side.
            Vec3 delta = victim.m_20191_().m_82399_().m_82546_(start);
            // Only hit entities inside a narrow cone along the look direction
            if (delta.m_82541_().m_82526_(direction) > 0.94D) victim.m_6469_(player.m_269291_().m_269036_(player, player), 22.0F);
        }
        return true;
    }

    /**
     * The single form is free and only hits in front; the multiple form costs 2, hits all around
     * in a wider radius, harder, with stronger knockback.
     */
    private static boolean bodyRepel(ServerPlayer player, ItemStack stack, boolean multiple) {
        if (multiple) consume(stack, 2);
        int waves = multiple ? 3 : 1;
        double range = multiple ? 10.0D : 7.0D;
        List<LivingEntity> victims = enemies(player, player.m_20191_().m_82400_(range));
        for (LivingEntity victim : victims) {
            Vec3 away = victim.m_20182_().m_82546_(player.m_20182_());
            // A dot below 0.35 means the victim is more than about 70 degrees off the look
            // direction, so the single form skips it.
            if (!multiple && away.m_82541_().m_82526_(player.m_20154_().m_82541_()) < 0.35D) continue;
            victim.m_6469_(player.m_269291_().m_269425_(), multiple ? 18.0F : 14.0F);
            // With a near-zero offset there is no usable direction away from the player, so the
            // push falls back to the look vector.
            Vec3 push = away.m_82556_() < .01D ? player.m_20154_() : away.m_82541_();
            // Horizontal push of 1.5 or 2.2 times the unit direction, fixed 0.45 upward.
            victim.m_5997_(push.f_82479_ * (multiple ? 2.2D : 1.5D), 0.45D, push.f_82481_ * (multiple ? 2.2D : 1.5D));
        }
        // Ring radii are range*wave/waves: the multiple form draws about 3.33, 6.67 and 10; the
        // single form one ring at 7.
        for (int wave = 1; wave <= waves; wave++) ring(player.m_284548_(), player.m_20182_().m_82520_(0, 1, 0), range * wave / waves, 36);
        return true;
    }

    /**
     * Two humans are placed 1.5 blocks either side of the player along the x axis.
     */
    private static boolean soulMultiplicity(ServerPlayer player, ItemStack stack) {
        consume(stack, 2);
        spawnHuman(player, player.m_20182_().m_82520_(1.5D, 0.0D, 0.0D), false);
        spawnHuman(player, player.m_20182_().m_82520_(-1.5D, 0.0D, 0.0D), false);
        return true;
    }

    private static boolean polymorphicSoulIsomer(ServerPlayer player, ItemStack stack) {
        consume(stack, 3);
        Ravager summon = new Ravager(EntityType.f_20518_, player.m_284548_());
        // Placed 2 blocks ahead along the look vector's horizontal parts, at the player's height
        // and yaw.
        summon.m_7678_(player.m_20185_() + player.m_20154_().f_82479_ * 2.0D, player.m_20186_(), player.m_20189_() + player.m_20154_().f_82481_ * 2.0D, player.m_146908_(), 0.0F);
        markSummon(summon, player, "Polymorphic Soul Isomer");
        summon.m_21051_(Attributes.f_22276_).m_22100_(80.0D);
        summon.m_21153_(80.0F);
        player.m_284548_().m_7967_(summon);
        ring(player.m_284548_(), summon.m_20182_().m_82520_(0,1,0), 2.5D, 60);
        return true;
    }

    /**
     * All four effects last 300 ticks.
     */
    private static boolean instantSpiritBody(ServerPlayer player) {
        player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 300, 2));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 300, 1));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 300, 1));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 300, 1));
        ring(player.m_284548_(), player.m_20182_().m_82520_(0,1,0), 2.2D, 64);
        return true;
    }

    private static boolean selfEmbodiment(ServerPlayer player) {
        // Stores the current game time plus 240; playerTick treats the area as active while that
        // value is not yet behind the current time.
        player.getPersistentData().m_128356_(DOMAIN_UNTIL, player.m_284548_().m_46467_() + 240L);
        ring(player.m_284548_(), player.m_20182_().m_82520_(0,1,0), 9.0D, 120);
        return true;
    }

    private static void spawnHuman(ServerPlayer owner, Vec3 pos, boolean strong) {
        Husk summon = new Husk(EntityType.f_20458_, owner.m_284548_());
        summon.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, owner.m_146908_(), 0.0F);
        summon.m_6863_(false);
        summon.m_21553_(false);
        markSummon(summon, owner, strong ? "Polymorphic Soul Isomer" : "Transfigured Human");
        // Random index 0..2 chooses the numeral and is kept in persistent data.
        int variant = owner.m_217043_().m_188503_(3);
        summon.getPersistentData().m_128405_(VARIANT, variant);
        // This name is set after markSummon, so it is the one the human shows.
        summon.m_6593_(Component.m_237113_("Transfigured Human " + new String[]{"I", "II", "III"}[variant]).m_130940_(ChatFormatting.DARK_PURPLE));
        summon.m_7292_(new MobEffectInstance(MobEffects.f_19607_, -1, 0, false, false));
        owner.m_284548_().m_7967_(summon);
    }

    /**
     * The flag and owner UUID written here are what isSummon, owner and isOwnedBy read, which
     * keeps summons out of their owner's enemies and drives both event handlers.
     */
    private static void markSummon(Mob summon, ServerPlayer owner, String name) {
        summon.getPersistentData().m_128379_(SUMMON, true);
        summon.getPersistentData().m_128362_(OWNER, owner.m_20148_());
        summon.m_6593_(Component.m_237113_(name).m_130940_(ChatFormatting.DARK_PURPLE));
        summon.m_20340_(true);
        summon.m_21530_();
    }

    @SubscribeEvent
    public static void playerTick(TickEvent.PlayerTickEvent event) {
        // Work happens once per 10 ticks, at the end phase, for server players only.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player) || player.f_19797_ % 10 != 0) return;
        long now = player.m_284548_().m_46467_();
        // Each pulse repeats every 10 ticks, so a 240-tick window gives roughly 24 pulses of 3
        // damage.
        if (player.getPersistentData().m_128454_(DOMAIN_UNTIL) >= now) {
            ring(player.m_284548_(), player.m_20182_().m_82520_(0,1,0), 9.0D, 36);
            for (LivingEntity victim : enemies(player, player.m_20191_().m_82400_(9.0D))) {
                victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 25, 4));
                victim.m_6469_(player.m_269291_().m_269425_(), 3.0F);
            }
        }
        // Only summons within 48 blocks of the player are managed; farther ones are left alone.
        for (Mob summon : player.m_284548_().m_6443_(Mob.class, player.m_20191_().m_82400_(48.0D), IdleTransfigurationSystem::isSummon)) {
            if (!isOwnedBy(summon, player)) continue;
            // Squared distance above 900 means farther than 30 blocks, so the summon is moved onto
            // the player.
            if (summon.m_20280_(player) > 30.0D * 30.0D) summon.m_6021_(player.m_20185_(), player.m_20186_(), player.m_20189_());
            // A summon aimed at its owner or at another of the owner's entities drops that target.
            if (summon.m_5448_() == player || summon.m_5448_() != null && isOwnedBy(summon.m_5448_(), player)) summon.m_6710_(null);
            // Every idle summon takes whatever the player is looking at within 24 blocks, so they
            // all share one target.
            if (summon.m_5448_() == null) target(player, 24.0D).filter(e -> !isOwnedBy(e, player)).ifPresent(summon::m_6710_);
        }
    }

    @SubscribeEvent
    public static void summonAttack(LivingAttackEvent event) {
        // Cancels damage to an owner from its own summons, and damage to a summon from its owner
        // or from anything owned by the same owner, e.g. another summon.
        Entity attacker = event.getSource().m_7639_();
        // Attacker is the entity behind the damage source and may be null, which owner handles.
        UUID attackerOwner = owner(attacker);
        if (attackerOwner != null && attackerOwner.equals(event.getEntity().m_20148_())) {
            event.setCanceled(true);
            // Clearing the summon's target stops it from continuing to go after its owner.
            if (attacker instanceof Mob mob) mob.m_6710_(null);
            return;
        }
        if (!isSummon(event.getEntity())) return;
        UUID owner = owner(event.getEntity());
        // Covers both a hit from the owner itself and a hit from anything carrying the same owner
        // UUID.
        if (owner != null && attacker != null && (owner.equals(attacker.m_20148_()) || owner.equals(owner(attacker)))) event.setCanceled(true);
    }

    private static boolean isSummon(Entity entity) { return entity != null && entity.getPersistentData().m_128471_(SUMMON); }
    /**
     * Returns null for a null or untagged entity, which callers treat as unowned.
     */
    private static UUID owner(Entity entity) { return entity != null && entity.getPersistentData().m_128403_(OWNER) ? entity.getPersistentData().m_128342_(OWNER) : null; }
    private static boolean isOwnedBy(Entity entity, ServerPlayer player) { UUID owner = owner(entity); return owner != null && owner.equals(player.m_20148_()); }
    private static void consume(ItemStack stack, int amount) { stock(stack, stock(stack) - amount); }

    /**
     * Searches a box stretched along the look vector, keeps entities whose box centre is within
     * range of the eye and inside the cone, and picks the one closest to the player.
     */
    private static Optional<LivingEntity> target(ServerPlayer player, double range) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_().m_82541_();
        return enemies(player, player.m_20191_().m_82369_(look.m_82490_(range)).m_82400_(2.0D)).stream()
                .filter(e -> { Vec3 d = e.m_20191_().m_82399_().m_82546_(eye); return d.m_82556_() <= range * range && d.m_82541_().m_82526_(look) > 0.94D; })
                .min(Comparator.comparingDouble(player::m_20280_));
    }

    private static List<LivingEntity> enemies(ServerPlayer player, AABB box) {
        // Besides the player itself and anything this player owns, two further checks on each
        // entity drop it from the list.
        return player.m_284548_().m_6443_(LivingEntity.class, box, e -> e.m_6084_() && e != player && !player.m_7307_(e) && !isOwnedBy(e, player));
    }

    private static void soulTrail(ServerLevel level, Vec3 from, Vec3 to, int count) {
        // Splits the segment into count steps and draws count+1 points including both ends;
        // touch's 22 gives 23 points.
        Vec3 step = to.m_82546_(from).m_82490_(1.0D / count);
        for (int i = 0; i <= count; i++) { Vec3 p = from.m_82549_(step.m_82490_(i)); level.m_8767_(SOUL, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.04D, 0.04D, 0.04D, 0.0D); }
    }

    private static void ring(ServerLevel level, Vec3 center, double radius, int count) {
        // Points are spread evenly around the circle and every fourth uses a different particle;
        // e.g. 36 points sit 10 degrees apart with 9 of the other kind.
        for (int i = 0; i < count; i++) {
            double angle = Math.PI * 2.0D * i / count;
            double x = center.f_82479_ + Math.cos(angle) * radius;
            double z = center.f_82481_ + Math.sin(angle) * radius;
            level.m_8767_(i % 4 == 0 ? ParticleTypes.f_123760_ : SOUL, x, center.f_82480_, z, 1, 0.0D, 0.15D, 0.0D, 0.0D);
        }
    }
}
