/*
 * Runs server-side chakra abilities for players. Entry points such as rasengan, chakraArms and
 * roar act at once on living entities near the caster, while launchProjectile, spiralingRing,
 * shadowClones and truthOrbShield add effect objects to static lists. A Forge server-tick handler
 * advances those lists at the end phase, and each object's tick returns true when it should be
 * dropped, so projectiles, clones, lingering fields and shields last across ticks. An exploding
 * rasenshuriken-style projectile adds a field to the field list. A hurt-event handler records who
 * each player last hit or was hit by, which clones then chase, and applies the shield's damage
 * cut; other handlers remove clone drops and experience and refuse clones that are no longer
 * tracked.
 */
package com.sysalix.voidscythe.item;

import com.sysalix.voidscythe.event.LegendaryTrueDamageEvents;
import com.sysalix.voidscythe.registry.ModGameRules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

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
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NarutoChakraSystems {
    /**
     * Dust presets shared by every visual below. Each vector is an RGB triple from 0 to 1 and the
     * float is the particle scale, so ORANGE is full red, 0.42 green and a trace of blue, drawn at
     * size 1.35.
     */
    public static final DustParticleOptions ORANGE = new DustParticleOptions(new Vector3f(1.0F, 0.42F, 0.02F), 1.35F);
    public static final DustParticleOptions GOLD = new DustParticleOptions(new Vector3f(1.0F, 0.86F, 0.18F), 1.45F);
    public static final DustParticleOptions BLUE = new DustParticleOptions(new Vector3f(0.1F, 0.42F, 1.0F), 1.35F);
    public static final DustParticleOptions BLACK = new DustParticleOptions(new Vector3f(0.0F, 0.0F, 0.0F), 1.4F);
    public static final DustParticleOptions PURPLE = new DustParticleOptions(new Vector3f(0.35F, 0.0F, 0.65F), 1.35F);
    public static final DustParticleOptions RED = new DustParticleOptions(new Vector3f(0.75F, 0.0F, 0.02F), 1.35F);
    public static final DustParticleOptions WHITE = new DustParticleOptions(new Vector3f(1.0F, 1.0F, 1.0F), 1.25F);
    /**
     * Persistent-data key that spawnClone writes with the owner's UUID. cloneOwner reads it, so
     * this key alone decides which entities count as clones for drops, experience, friendly fire
     * and rejoining.
     */
    private static final String CLONE_OWNER_TAG = "VoidScytheNarutoCloneOwner";
    /**
     * Keys read from entities this class never creates: a boolean root flag plus an Owner UUID
     * mark a shikigami, and canCloneHit keeps clones from attacking the shikigami of their own
     * owner.
     */
    private static final String SHIKIGAMI_ROOT_TAG = "VoidScytheShikigami";
    private static final String SHIKIGAMI_OWNER_TAG = "Owner";
    /**
     * Live effect lists shared by the whole server. Ability methods append to them and
     * onServerTick walks each one every tick, removing an element as soon as its tick returns
     * true.
     */
    private static final List<ChakraProjectile> PROJECTILES = new ArrayList<>();
    private static final List<DelayedChakraImpact> IMPACTS = new ArrayList<>();
    private static final List<ActiveClone> CLONES = new ArrayList<>();
    private static final List<RasenshurikenField> FIELDS = new ArrayList<>();
    private static final List<TruthOrbShield> SHIELDS = new ArrayList<>();
    /**
     * Per-owner UUID of the last entity the owner hurt, and, in the next map, of the last entity
     * that hurt the owner or one of the owner's clones. onLivingHurt writes both and
     * findCloneTarget reads them; entries are never removed, and livingByUuid turns an id for a
     * gone or dead entity into null.
     */
    private static final Map<UUID, UUID> OWNER_ATTACK_TARGETS = new HashMap<>();
    private static final Map<UUID, UUID> OWNER_DEFENSE_TARGETS = new HashMap<>();

    private NarutoChakraSystems() {
    }

    /**
     * Chooses the in-flight particles in draw and the blast radius, damage, knockback, colours and
     * follow-up field in explode. Only plain RASENSHURIKEN has no case of its own in draw and uses
     * the blue default there.
     */
    public enum ProjectileType {
        RASENSHURIKEN,
        LAVA_RASENSHURIKEN,
        TAILED_BEAST_BOMB,
        TRUTH_ORB,
        GREAT_SPIRALING_RING
    }

    /**
     * Instant strike: picks the closest valid target near the look line, damages and knocks it,
     * and centres the burst on the target at 55% of its height, or ahead of the eyes when nothing
     * is found. The caster always lunges, whether or not anything is hit. giant raises particle
     * counts and spread and raises upward knock from 0.16 to 0.35; gold changes only the colour.
     */
    public static void rasengan(ServerLevel level, ServerPlayer player, double range, double radius, float damage,
                                double knockback, boolean giant, boolean gold) {
        Vec3 forward = player.m_20252_(1.0F).m_82541_();
        LivingEntity target = findTarget(level, player, range, radius);
        // With no target the burst sits min(range, 3) blocks ahead of the eyes: range 6 puts it at
        // 3 blocks, range 2 at 2 blocks.
        Vec3 center = target == null
                ? player.m_146892_().m_82549_(forward.m_82490_(Math.min(range, 3.0D)))
                : target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.55D, 0.0D);

        // The 0.8 forward push is added to the caster's existing velocity before any damage, so
        // repeated casts stack speed.
        player.m_20256_(player.m_20184_().m_82549_(forward.m_82490_(0.8D)));
        if (target != null) {
            damage(level, player, target, damage);
            knock(target, forward, knockback, giant ? 0.35D : 0.16D);
        }

        level.m_8767_(gold ? GOLD : BLUE, center.f_82479_, center.f_82480_, center.f_82481_,
                giant ? 90 : 45, giant ? 0.55D : 0.28D, giant ? 0.45D : 0.24D, giant ? 0.55D : 0.28D, 0.10D);
        level.m_8767_(ParticleTypes.f_123796_, center.f_82479_, center.f_82480_, center.f_82481_,
                giant ? 30 : 16, 0.35D, 0.25D, 0.35D, 0.08D);
        level.m_8767_(ParticleTypes.f_123813_, center.f_82479_, center.f_82480_, center.f_82481_,
                giant ? 2 : 1, 0.1D, 0.1D, 0.1D, 0.0D);
        level.m_5594_(null, BlockPos.m_274446_(center), giant ? SoundEvents.f_11913_ : SoundEvents.f_12316_,
                SoundSource.PLAYERS, giant ? 0.9F : 1.1F, giant ? 1.65F : 1.2F);
    }

    /**
     * Only queues a ChakraProjectile; all movement, hits and the explosion happen in its tick on
     * later server ticks. It starts 1.6 blocks ahead of the eyes and moves forward times speed
     * every tick, so speed 1.0 with lifetime 40 flies about 40 blocks before it explodes on its
     * own.
     */
    public static void launchProjectile(ServerLevel level, ServerPlayer player, ProjectileType type, double speed,
                                        double radius, float damage, int lifetime, boolean breaksBlocks) {
        Vec3 forward = player.m_20252_(1.0F).m_82541_();
        Vec3 start = player.m_146892_().m_82549_(forward.m_82490_(1.6D));
        PROJECTILES.add(new ChakraProjectile(level.m_46472_(), player.m_20148_(), type, start,
                forward.m_82490_(speed), radius, damage, lifetime, breaksBlocks));
        level.m_5594_(null, player.m_20183_(), type == ProjectileType.TAILED_BEAST_BOMB ? SoundEvents.f_12558_
                : SoundEvents.f_12520_, SoundSource.PLAYERS, 1.15F, type == ProjectileType.TAILED_BEAST_BOMB ? 0.55F : 0.85F);
    }

    /**
     * Two modes chosen by radius. At 5 or more it fires a forward GREAT_SPIRALING_RING at speed
     * 1.15 for 90 ticks with finisherDamage; below 5 it drops a smaller ring straight down onto a
     * spot ahead of the caster.
     */
    public static void spiralingRing(ServerLevel level, ServerPlayer player, double radius, int hits,
                                     float hitDamage, float finisherDamage) {
        if (radius >= 5.0D) {
            launchProjectile(level, player, ProjectileType.GREAT_SPIRALING_RING, 1.15D, radius, finisherDamage, 90, true);
            return;
        }

        Vec3 forward = player.m_20252_(1.0F).m_82541_();
        // The drop starts 3.2 blocks ahead of the eyes and 6 + radius / 2 above them, e.g. radius
        // 4 gives 8 blocks, and falls 0.72 per tick, so it takes about 11 ticks to sink back to
        // eye height unless it touches a block or entity first. Its hit radius is widened by 1.2
        // and it lives 70 ticks.
        Vec3 start = player.m_146892_().m_82549_(forward.m_82490_(3.2D)).m_82520_(0.0D, 6.0D + radius * 0.5D, 0.0D);
        PROJECTILES.add(new ChakraProjectile(level.m_46472_(), player.m_20148_(), ProjectileType.GREAT_SPIRALING_RING,
                start, new Vec3(0.0D, -0.72D, 0.0D), radius + 1.2D, finisherDamage, 70, true));
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11852_, SoundSource.PLAYERS, 0.85F, 0.75F);
    }

    /**
     * Spawns at most 12 clones in a row across the view. Assault mode applies when 8 or more
     * clones are made or damage is 22 or more; assault clones last 140 ticks, hit once and
     * dissolve, while a smaller, weaker group lasts 240 ticks.
     */
    public static void shadowClones(ServerLevel level, ServerPlayer player, int clones, double radius, float damage) {
        Vec3 forward = player.m_20252_(1.0F).m_82541_();
        Vec3 right = stableRight(forward);
        int capped = Math.min(clones, 12);
        boolean assault = capped >= 8 || damage >= 22.0F;
        int duration = assault ? 140 : (capped >= 8 ? 360 : 240);

        for (int i = 0; i < capped; i++) {
            // side centres the row on the look line: with 5 clones, i = 0..4 gives -1.4, -0.7, 0,
            // 0.7 and 1.4 blocks to the right. The forward offset cycles 1.0, 1.5, 2.0 through i %
            // 3 to stagger depth, and duration + i * 6 makes the clones dissolve one after another
            // rather than together.
            double side = (i - (capped - 1) / 2.0D) * 0.7D;
            Vec3 start = player.m_20182_().m_82549_(forward.m_82490_(1.0D + (i % 3) * 0.5D)).m_82549_(right.m_82490_(side));
            spawnClone(level, player, start, duration + i * 6, damage, radius, assault);
        }
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11928_, SoundSource.PLAYERS, 0.7F, 1.6F);
    }

    /**
     * Same fan layout as shadowClones but capped at 8, spaced 0.9 apart and alternating 1.2 and
     * 1.75 blocks ahead. Every clone is in rasengan-assault mode with 120 ticks plus 4 per index,
     * and each dissolves after its first landed hit.
     */
    public static void shadowCloneRasenganAssault(ServerLevel level, ServerPlayer player, int clones, double radius,
                                                  float damage) {
        Vec3 forward = player.m_20252_(1.0F).m_82541_();
        Vec3 right = stableRight(forward);
        int capped = Math.min(clones, 8);

        for (int i = 0; i < capped; i++) {
            double side = (i - (capped - 1) / 2.0D) * 0.9D;
            Vec3 start = player.m_20182_().m_82549_(forward.m_82490_(1.2D + (i % 2) * 0.55D)).m_82549_(right.m_82490_(side));
            spawnClone(level, player, start, 120 + i * 4, damage, radius, true);
        }
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11928_, SoundSource.PLAYERS, 0.9F, 1.35F);
    }

    /**
     * Sweeps sample points every 0.5 blocks from the eyes out to range, so range 5 gives 10 points
     * at 0.5 to 5.0. Each valid living entity within width of any point is hit once: the hit list
     * stops an entity that overlaps several neighbouring points from taking damage more than once
     * per cast.
     */
    public static void chakraArms(ServerLevel level, ServerPlayer player, double range, double width, float damage,
                                  boolean massive) {
        Vec3 forward = player.m_20252_(1.0F).m_82541_();
        Vec3 start = player.m_146892_();
        // Read once per cast; canHit lets players be targets only when this flag is true.
        boolean pvp = level.m_7654_().m_129799_();
        List<UUID> hit = new ArrayList<>();

        for (int i = 1; i <= range * 2.0D; i++) {
            Vec3 point = start.m_82549_(forward.m_82490_(i * 0.5D));
            level.m_8767_(massive ? GOLD : ORANGE, point.f_82479_, point.f_82480_, point.f_82481_,
                    massive ? 8 : 4, width * 0.14D, width * 0.08D, width * 0.14D, 0.02D);
            for (LivingEntity target : level.m_6443_(LivingEntity.class, new AABB(point, point).m_82400_(width),
                    LivingEntity::m_6084_)) {
                if (!hit.contains(target.m_20148_()) && canHit(player, target, pvp)) {
                    hit.add(target.m_20148_());
                    damage(level, player, target, damage);
                    knock(target, forward, massive ? 1.35D : 0.85D, massive ? 0.38D : 0.12D);
                }
            }
        }
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11705_, SoundSource.PLAYERS, 1.0F, 0.9F);
    }

    /**
     * Damages every valid entity in the caster's box grown by radius sideways and 3 vertically,
     * pushes each straight away from the caster, and adds two status effects of 100 and 80 ticks
     * at amplifier 1. It then draws four flat particle rings at quarter steps of radius.
     */
    public static void roar(ServerLevel level, ServerPlayer player, double radius, float damage) {
        boolean pvp = level.m_7654_().m_129799_();
        Vec3 center = player.m_20182_().m_82520_(0.0D, 1.0D, 0.0D);

        for (LivingEntity target : level.m_6443_(LivingEntity.class, player.m_20191_().m_82377_(radius, 3.0D, radius),
                LivingEntity::m_6084_)) {
            if (!canHit(player, target, pvp)) {
                continue;
            }
            damage(level, player, target, damage);
            // knock normalises this direction; an entity standing exactly at the caster's position
            // gets the +Z fallback from knock.
            Vec3 away = target.m_20182_().m_82546_(player.m_20182_());
            knock(target, away, 1.4D, 0.28D);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 100, 1, false, true, true));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 80, 1, false, true, true));
        }

        for (int ring = 0; ring < 4; ring++) {
            // Rings sit at a quarter, half, three quarters and all of radius: radius 8 gives rings
            // at 2, 4, 6 and 8, each of 72 points 5 degrees apart and each ring 0.15 higher than
            // the one before.
            double r = radius * (ring + 1) / 4.0D;
            for (int i = 0; i < 72; i++) {
                double angle = Math.PI * 2.0D * i / 72.0D;
                Vec3 point = center.m_82520_(Math.cos(angle) * r, ring * 0.15D, Math.sin(angle) * r);
                level.m_8767_(i % 2 == 0 ? ORANGE : GOLD, point.f_82479_, point.f_82480_, point.f_82481_,
                        1, 0.03D, 0.03D, 0.03D, 0.0D);
            }
        }
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11894_, SoundSource.PLAYERS, 1.2F, 1.35F);
    }

    /**
     * Blasts every valid entity within 6 blocks for a fixed 76 damage with strong knockback, then
     * gives the caster a 240-tick shield that onLivingHurt consults to cut incoming damage.
     */
    public static void truthOrbShield(ServerLevel level, ServerPlayer player) {
        Vec3 center = player.m_20182_().m_82520_(0.0D, 1.0D, 0.0D);
        boolean pvp = level.m_7654_().m_129799_();
        for (LivingEntity target : level.m_6443_(LivingEntity.class, player.m_20191_().m_82400_(6.0D),
                LivingEntity::m_6084_)) {
            if (!canHit(player, target, pvp)) {
                continue;
            }
            damage(level, player, target, 76.0F);
            knock(target, target.m_20182_().m_82546_(player.m_20182_()), 1.8D, 0.35D);
        }
        // Removing the caster's old shield first keeps at most one per owner, so recasting
        // restarts the 240-tick timer instead of stacking shields.
        SHIELDS.removeIf(shield -> shield.ownerId.equals(player.m_20148_()));
        SHIELDS.add(new TruthOrbShield(level.m_46472_(), player.m_20148_(), 240));

        // 144 points on a 4-block circle whose height swings up and down twice per lap by up to
        // 1.5 blocks.
        for (int i = 0; i < 144; i++) {
            double angle = Math.PI * 2.0D * i / 144.0D;
            Vec3 point = center.m_82520_(Math.cos(angle) * 4.0D, Math.sin(angle * 2.0D) * 1.5D, Math.sin(angle) * 4.0D);
            level.m_8767_(BLACK, point.f_82479_, point.f_82480_, point.f_82481_, 2, 0.02D, 0.02D, 0.02D, 0.0D);
        }
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12346_, SoundSource.PLAYERS, 1.0F, 0.45F);
    }

    /**
     * One aura burst per call, sized by form: particle count and sideways spread grow from BASE
     * (2, 0.35) to SIX_PATHS (14, 1.0). Both switch expressions name every Form case with no
     * default, so adding a Form constant means extending both of them.
     */
    public static void drawAura(ServerLevel level, ServerPlayer player, NarutoFormManager.Form form) {
        int amount = switch (form) {
            case BASE -> 2;
            case NINE_TAILS -> 5;
            case KCM -> 8;
            case KCM2 -> 12;
            case SIX_PATHS -> 14;
        };
        double spread = switch (form) {
            case BASE -> 0.35D;
            case NINE_TAILS -> 0.55D;
            case KCM -> 0.70D;
            case KCM2 -> 0.90D;
            case SIX_PATHS -> 1.00D;
        };
        DustParticleOptions main = form == NarutoFormManager.Form.SIX_PATHS ? GOLD : ORANGE;

        level.m_8767_(main, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(),
                amount, spread, 0.85D, spread, 0.025D);
        // Relies on the declaration order of Form: every constant declared at or after NINE_TAILS
        // also gets the second particle, at a third of the main count and never below one, e.g.
        // KCM's 8 gives 8 / 3 = 2.
        if (form.ordinal() >= NarutoFormManager.Form.NINE_TAILS.ordinal()) {
            level.m_8767_(ParticleTypes.f_123744_, player.m_20185_(), player.m_20186_() + 0.9D, player.m_20189_(),
                    Math.max(1, amount / 3), spread * 0.6D, 0.65D, spread * 0.6D, 0.01D);
        }
        if (form == NarutoFormManager.Form.SIX_PATHS) {
            drawTruthOrbs(level, player);
        }
    }

    /**
     * Draws seven orbs in a fixed layout behind the caster, centred 1.65 blocks back along forward
     * and 1.85 blocks up. Each offsets row is a sideways shift along right followed by a height
     * shift.
     */
    public static void drawTruthOrbs(ServerLevel level, ServerPlayer player) {
        Vec3 forward = Vec3.m_82498_(0.0F, player.m_146908_()).m_82541_();
        Vec3 right = stableRight(forward);
        Vec3 base = player.m_20182_().m_82520_(0.0D, 1.85D, 0.0D).m_82546_(forward.m_82490_(1.65D));
        double[][] offsets = {
                {-0.55D, 0.72D}, {0.55D, 0.72D}, {-0.82D, 0.18D}, {0.82D, 0.18D},
                {-0.55D, -0.42D}, {0.55D, -0.42D}, {0.0D, 0.98D}
        };

        for (int i = 0; i < offsets.length; i++) {
            // Each orb bobs by up to 0.06 blocks; the phase moves 7 steps per orb index, so the
            // orbs rise and fall out of step.
            double hover = Math.sin((player.f_19797_ + i * 7) * 0.07D) * 0.06D;
            Vec3 pos = base.m_82549_(right.m_82490_(offsets[i][0])).m_82520_(0.0D, offsets[i][1] + hover, 0.0D);
            level.m_8767_(BLACK, pos.f_82479_, pos.f_82480_, pos.f_82481_, 9, 0.07D, 0.07D, 0.07D, 0.0D);
            // Even indices 0, 2, 4 and 6 add a gold fleck, so four of the seven orbs carry gold.
            if (i % 2 == 0) {
                level.m_8767_(GOLD, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.03D, 0.03D, 0.03D, 0.0D);
            }
        }
    }

    /**
     * Runs only in the END phase, once per server tick. Because explode adds fields while
     * projectiles are ticked, and tickFields runs after tickProjectiles, a field created this tick
     * is already ticked in the same pass.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.getServer() == null) {
            return;
        }
        tickProjectiles(event.getServer());
        tickImpacts(event.getServer());
        tickClones(event.getServer());
        tickFields(event.getServer());
        tickShields(event.getServer());
    }

    /**
     * Removal goes through the iterator so the list can shrink during the walk; an element's tick
     * must not add to this same list while it runs, and explode adds only to FIELDS.
     */
    private static void tickProjectiles(MinecraftServer server) {
        Iterator<ChakraProjectile> iterator = PROJECTILES.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().tick(server)) {
                iterator.remove();
            }
        }
    }

    /**
     * Each hurt event does three jobs: it records attack and defense targets for clones, cancels
     * damage a player's own clone deals to that player, and applies the truth-orb shield when the
     * victim has one. canCloneHit in the third tracking check rejects the player's own clones, so
     * a clone that hits its owner never becomes a defense target.
     */
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (event.isCanceled()) {
            return;
        }
        LivingEntity victim = event.getEntity();
        Entity attackerEntity = event.getSource().m_7639_();
        // Attack memory: the owner's latest victim becomes the first remembered target for the
        // owner's clones, as long as clones could legally hit it.
        if (attackerEntity instanceof ServerPlayer owner && victim != owner && canCloneHit(owner, victim)) {
            OWNER_ATTACK_TARGETS.put(owner.m_20148_(), victim.m_20148_());
        }
        // Defense memory for a hurt clone: its attacker is stored under the clone's owner without
        // a canCloneHit check; findCloneTarget applies that check later, before chasing it.
        UUID ownerId = cloneOwner(victim);
        if (ownerId != null && attackerEntity instanceof LivingEntity attacker && attacker.m_6084_()) {
            OWNER_DEFENSE_TARGETS.put(ownerId, attacker.m_20148_());
        }
        if (victim instanceof ServerPlayer player && attackerEntity instanceof LivingEntity attacker
                && canCloneHit(player, attacker)) {
            OWNER_DEFENSE_TARGETS.put(player.m_20148_(), attacker.m_20148_());
        }
        if (victim instanceof ServerPlayer player) {
            // A player's own clones never hurt them
            if (player.m_20148_().equals(cloneOwner(attackerEntity))) {
                event.setCanceled(true);
                return;
            }
            TruthOrbShield shield = activeShield(player);
            if (shield == null) {
                return;
            }
            // The shield cuts damage to 28%, so 50 incoming becomes 14. When the source has an
            // m_7640_ entity that is not living, the event is cancelled as well; with a living
            // one, or none, the reduced amount goes through.
            event.setAmount(event.getAmount() * 0.28F);
            if (event.getSource().m_7640_() != null && !(event.getSource().m_7640_() instanceof LivingEntity)) {
                event.setCanceled(true);
            }
            if (player.m_9236_() instanceof ServerLevel level) {
                Vec3 hit = player.m_20182_().m_82520_(0.0D, 1.0D, 0.0D);
                level.m_8767_(BLACK, hit.f_82479_, hit.f_82480_, hit.f_82481_, 36, 1.2D, 1.0D, 1.2D, 0.06D);
                level.m_8767_(GOLD, hit.f_82479_, hit.f_82480_, hit.f_82481_, 10, 0.8D, 0.7D, 0.8D, 0.03D);
                level.m_5594_(null, player.m_20183_(), SoundEvents.f_12346_, SoundSource.PLAYERS, 0.75F, 0.55F);
            }
        }
    }

    /**
     * A non-null owner tag is how clones are recognised; their drop list is emptied so killing a
     * clone yields no items.
     */
    @SubscribeEvent
    public static void onCloneDrops(LivingDropsEvent event) {
        if (cloneOwner(event.getEntity()) != null) {
            event.getDrops().clear();
        }
    }

    /**
     * Same owner-tag test as the drop handler; a clone is worth no experience.
     */
    @SubscribeEvent
    public static void onCloneExperience(LivingExperienceDropEvent event) {
        if (cloneOwner(event.getEntity()) != null) {
            event.setDroppedExperience(0);
        }
    }

    @SubscribeEvent
    public static void onCloneJoin(EntityJoinLevelEvent event) {
        // A clone that is no longer tracked, such as one saved with its chunk, is not let back in.
        Entity entity = event.getEntity();
        if (cloneOwner(entity) != null
                && CLONES.stream().noneMatch(active -> active.cloneId.equals(entity.m_20148_()))) {
            event.setCanceled(true);
        }
    }

    /**
     * Same iterator pattern as tickProjectiles; a DelayedChakraImpact leaves the list once it has
     * fired or its level is gone.
     */
    private static void tickImpacts(MinecraftServer server) {
        Iterator<DelayedChakraImpact> iterator = IMPACTS.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().tick(server)) {
                iterator.remove();
            }
        }
    }

    /**
     * An ActiveClone leaves the list when its clone is gone, dead or dissolved, or its owner or
     * level is no longer valid.
     */
    private static void tickClones(MinecraftServer server) {
        Iterator<ActiveClone> iterator = CLONES.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().tick(server)) {
                iterator.remove();
            }
        }
    }

    /**
     * Fields leave the list once their age passes lifetime or their owner or level is gone.
     */
    private static void tickFields(MinecraftServer server) {
        Iterator<RasenshurikenField> iterator = FIELDS.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().tick(server)) {
                iterator.remove();
            }
        }
    }

    /**
     * Shields leave the list on expiry or when the owner goes offline or changes level;
     * activeShield also ignores a shield in another dimension before then.
     */
    private static void tickShields(MinecraftServer server) {
        Iterator<TruthOrbShield> iterator = SHIELDS.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().tick(server)) {
                iterator.remove();
            }
        }
    }

    /**
     * Returns the living entity nearest along the look ray whose eye lies within radius plus its
     * own width of that ray, searching a box swept from the caster's box out to range and grown by
     * radius. Entities behind the eye or no nearer than the current best are skipped, so bestAlong
     * shrinks as closer ones turn up; starting it at range also drops anything beyond range.
     * Returns null when nothing qualifies.
     */
    private static LivingEntity findTarget(ServerLevel level, ServerPlayer player, double range, double radius) {
        Vec3 eye = player.m_146892_();
        Vec3 forward = player.m_20252_(1.0F).m_82541_();
        LivingEntity best = null;
        double bestAlong = range;
        boolean pvp = level.m_7654_().m_129799_();

        for (LivingEntity target : level.m_6443_(LivingEntity.class,
                player.m_20191_().m_82369_(forward.m_82490_(range)).m_82400_(radius),
                LivingEntity::m_6084_)) {
            if (!canHit(player, target, pvp)) {
                continue;
            }
            Vec3 offset = target.m_146892_().m_82546_(eye);
            // along is the distance down the unit forward vector, and subtracting forward * along
            // leaves the sideways offset. Example: an eye offset of (1, 0, 4) with forward (0, 0,
            // 1) gives along 4 and sideways distance 1.
            double along = offset.m_82526_(forward);
            if (along <= 0.0D || along >= bestAlong) {
                continue;
            }
            if (offset.m_82546_(forward.m_82490_(along)).m_82553_() <= radius + target.m_20205_()) {
                best = target;
                bestAlong = along;
            }
        }
        return best;
    }

    /**
     * Skips the caster and dead entities and allows players only when pvp is true. Unlike
     * canCloneHit it ignores clone tags, shikigami and the m_7307_ check, so these abilities can
     * hit any clone, including the caster's own.
     */
    private static boolean canHit(ServerPlayer player, LivingEntity target, boolean pvp) {
        return target != player && target.m_6084_() && (!(target instanceof Player) || pvp);
    }

    // Fields also affect their own owner
    private static boolean canFieldHit(ServerPlayer owner, LivingEntity target, boolean pvp) {
        // Differs from canHit in one way: target == owner passes even when pvp is off, while dead
        // entities are still skipped.
        return target.m_6084_() && (target == owner || !(target instanceof Player) || pvp);
    }

    /**
     * Every instant ability routes its damage through LegendaryTrueDamageEvents.hurt with a source
     * built from the caster, so whatever that handler does applies to all of them alike.
     */
    private static void damage(ServerLevel level, ServerPlayer player, LivingEntity target, float damage) {
        LegendaryTrueDamageEvents.hurt(player, target, level.m_269111_().m_269075_(player), damage);
    }

    /**
     * Adds strength along the normalised direction, plus a flat upward amount, to the target's
     * current velocity, so several knocks in one tick add up. A near-zero direction falls back to
     * +Z so the normalise never works on a zero vector.
     */
    private static void knock(LivingEntity target, Vec3 direction, double strength, double up) {
        Vec3 push = direction.m_82556_() < 0.001D ? new Vec3(0.0D, 0.0D, 1.0D) : direction.m_82541_();
        target.m_20256_(target.m_20184_().m_82549_(push.m_82490_(strength)).m_82520_(0.0D, up, 0.0D));
        target.f_19864_ = true;
    }

    /**
     * Right-hand vector as the cross product of forward with world up. When forward is straight up
     * or down the product is near zero, so +X is used instead to keep the clone fan and orb
     * layouts defined.
     */
    private static Vec3 stableRight(Vec3 forward) {
        Vec3 right = forward.m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
        return right.m_82556_() < 0.001D ? new Vec3(1.0D, 0.0D, 0.0D) : right.m_82541_();
    }

    /**
     * Clears a rough sphere of blocks: it scans the cube of side 2 * radius + 1 around center,
     * e.g. 343 positions for radius 3, and sets each block whose centre is within radius + 0.35 to
     * the air-like default state. Nothing happens when the NO_DESTRUCT game rule is on or
     * WeaponBlockRules.canBreakBlocks refuses the caster.
     */
    private static void destroyBlocks(ServerLevel level, ServerPlayer player, Vec3 center, int radius) {
        if (level.m_46469_().m_46207_(ModGameRules.NO_DESTRUCT) || !WeaponBlockRules.canBreakBlocks(player)) {
            return;
        }

        BlockPos base = BlockPos.m_274446_(center);
        for (BlockPos pos : BlockPos.m_121940_(base.m_7918_(-radius, -radius, -radius),
                base.m_7918_(radius, radius, radius))) {
            BlockState state = level.m_8055_(pos);
            // Skips empty states, two listed block types and any block whose m_60800_ value is
            // negative.
            if (state.m_60795_() || state.m_60713_(Blocks.f_50752_)
                    || state.m_60713_(Blocks.f_50375_)
                    || state.m_60800_(level, pos) < 0.0F) {
                continue;
            }
            // The 0.35 margin rounds the sphere's edge outward: with radius 2, a block whose
            // centre is 2.3 away is still cleared.
            if (Vec3.m_82512_(pos).m_82554_(center) <= radius + 0.35D) {
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
            }
        }
    }

    /**
     * Builds a villager clone at pos, facing the caster's yaw and named after the caster, tags it
     * with the owner UUID, gives it an effect lasting the clone's duration, and registers an
     * ActiveClone carrying damage, leash radius and mode. The cloneType string is only used later
     * to vary idle particle counts.
     */
    private static void spawnClone(ServerLevel level, ServerPlayer player, Vec3 pos, int duration,
                                   float damage, double leashRadius, boolean rasenganAssault) {
        Villager clone = EntityType.f_20492_.m_20615_(level);
        // If the entity type gives back no entity, the call ends with no tracking entry and no
        // particles.
        if (clone == null) {
            return;
        }
        clone.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, player.m_146908_(), 0.0F);
        clone.m_6593_(Component.m_237113_(player.m_36316_().getName()));
        clone.m_20340_(true);
        clone.m_21530_();
        clone.m_21557_(true);
        clone.m_20225_(true);
        clone.getPersistentData().m_128362_(CLONE_OWNER_TAG, player.m_20148_());
        clone.m_7292_(new MobEffectInstance(MobEffects.f_19606_, duration, 1, true, false, false));
        // Registration comes before m_7967_ adds the clone; onCloneJoin cancels any tagged entity
        // that has no matching entry in CLONES.
        CLONES.add(new ActiveClone(level.m_46472_(), player.m_20148_(), clone.m_20148_(), duration, damage,
                leashRadius, rasenganAssault ? "rasengan_clone" : "shadow_clone", rasenganAssault));
        level.m_7967_(clone);

        level.m_8767_(ParticleTypes.f_123759_, pos.f_82479_, pos.f_82480_ + 0.8D, pos.f_82481_, 22, 0.28D, 0.5D, 0.28D, 0.05D);
        level.m_8767_(BLUE, pos.f_82479_, pos.f_82480_ + 0.8D, pos.f_82481_, 12, 0.22D, 0.35D, 0.22D, 0.025D);
    }

    /**
     * Bursts particles at chest height, then calls m_146870_ on the clone; every caller returns
     * true straight after, so its ActiveClone leaves CLONES in the same tick.
     */
    private static void dissolveClone(ServerLevel level, Entity clone) {
        level.m_8767_(ParticleTypes.f_123759_, clone.m_20185_(), clone.m_20186_() + 0.9D, clone.m_20189_(), 36, 0.42D, 0.55D, 0.42D, 0.07D);
        level.m_8767_(BLUE, clone.m_20185_(), clone.m_20186_() + 0.9D, clone.m_20189_(), 18, 0.3D, 0.42D, 0.3D, 0.035D);
        clone.m_146870_();
    }

    /**
     * Priority order: the clone's current target, then the owner's last victim, then the last
     * attacker of the owner or a clone, then the nearest monster. Each candidate must pass
     * canCloneHit and lie within radius of the clone, compared by squared distance. Only the last
     * fallback is limited to Monster, so remembered targets can be any living entity, players
     * included when pvp allows.
     */
    private static LivingEntity findCloneTarget(ServerLevel level, ServerPlayer owner, Entity clone,
                                                double radius, UUID preferredTargetId) {
        LivingEntity preferred = livingByUuid(level, preferredTargetId);
        if (preferred != null && canCloneHit(owner, preferred) && preferred.m_20280_(clone) <= radius * radius) {
            return preferred;
        }

        LivingEntity ownerTarget = livingByUuid(level, OWNER_ATTACK_TARGETS.get(owner.m_20148_()));
        if (ownerTarget != null && canCloneHit(owner, ownerTarget)
                && ownerTarget.m_20280_(clone) <= radius * radius) {
            return ownerTarget;
        }

        LivingEntity defenseTarget = livingByUuid(level, OWNER_DEFENSE_TARGETS.get(owner.m_20148_()));
        if (defenseTarget != null && canCloneHit(owner, defenseTarget)
                && defenseTarget.m_20280_(clone) <= radius * radius) {
            return defenseTarget;
        }

        LivingEntity nearest = null;
        // best starts at radius squared, so only monsters strictly inside the sphere can win; this
        // trims the corners of the cube-shaped query.
        double best = radius * radius;
        for (LivingEntity target : level.m_6443_(LivingEntity.class, clone.m_20191_().m_82400_(radius),
                candidate -> candidate instanceof Monster && canCloneHit(owner, candidate))) {
            double distance = target.m_20280_(clone);
            if (distance < best) {
                best = distance;
                nearest = target;
            }
        }
        return nearest;
    }

    /**
     * Stricter than canHit: besides the owner, dead entities and pvp-gated players, it refuses
     * m_5833_ entities, any pair where m_7307_ holds in either direction, the owner's own clones
     * and the owner's shikigami. Other players' clones still pass. The pvp flag comes through the
     * owner's f_8924_ rather than a level.
     */
    private static boolean canCloneHit(ServerPlayer owner, LivingEntity target) {
        return target != owner && target.m_6084_() && !target.m_5833_()
                && !owner.m_7307_(target) && !target.m_7307_(owner)
                && !owner.m_20148_().equals(cloneOwner(target))
                && !isOwnedShikigami(target, owner.m_20148_())
                && (!(target instanceof Player) || owner.f_8924_.m_129799_());
    }

    /**
     * A null id, a missing entity, a non-living entity and a dead one all give null, so stale
     * entries in the target maps fail quietly.
     */
    private static LivingEntity livingByUuid(ServerLevel level, UUID id) {
        if (id == null) {
            return null;
        }
        Entity entity = level.m_8791_(id);
        return entity instanceof LivingEntity living && living.m_6084_() ? living : null;
    }

    /**
     * All three checks are needed: the root flag, an Owner UUID entry, and a match with ownerId;
     * checking for the entry first keeps the UUID read from running when it is absent.
     */
    private static boolean isOwnedShikigami(LivingEntity target, UUID ownerId) {
        return target.getPersistentData().m_128471_(SHIKIGAMI_ROOT_TAG)
                && target.getPersistentData().m_128403_(SHIKIGAMI_OWNER_TAG)
                && target.getPersistentData().m_128342_(SHIKIGAMI_OWNER_TAG).equals(ownerId);
    }

    /**
     * Accepts null; returns the stored owner UUID, or null for any entity without the tag, so a
     * non-null result is the clone test used throughout.
     */
    private static UUID cloneOwner(Entity entity) {
        if (entity != null && entity.getPersistentData().m_128403_(CLONE_OWNER_TAG)) {
            return entity.getPersistentData().m_128342_(CLONE_OWNER_TAG);
        }
        return null;
    }

    /**
     * Returns the first shield owned by this player whose dimension equals the player's current
     * one; a shield left behind in another dimension counts as absent here until its own tick
     * removes it.
     */
    private static TruthOrbShield activeShield(ServerPlayer player) {
        for (TruthOrbShield shield : SHIELDS) {
            if (shield.ownerId.equals(player.m_20148_()) && shield.dimension.equals(player.m_9236_().m_46472_())) {
                return shield;
            }
        }
        return null;
    }

    /**
     * CLONE charges in orange and bursts as a puff, the others charge and burst in blue; EXPLOSION
     * also raises knockback from 0.55 to 1.1 and upward knock from 0.12 to 0.35.
     */
    private enum ImpactVisual {
        RASENGAN,
        CLONE,
        EXPLOSION
    }

    /**
     * Area hit that charges for delay ticks and then fires once at center. age is raised before
     * the check, so delay 1 fires on the first tick, and delay 5 shows charge particles for 4
     * ticks and fires on the 5th.
     */
    private static final class DelayedChakraImpact {
        private final ResourceKey<Level> dimension;
        private final UUID ownerId;
        private final Vec3 center;
        private final int delay;
        private final double radius;
        private final float damage;
        private final ImpactVisual visual;
        private int age;

        private DelayedChakraImpact(ResourceKey<Level> dimension, UUID ownerId, Vec3 center, int delay,
                                    double radius, float damage, ImpactVisual visual) {
            this.dimension = dimension;
            this.ownerId = ownerId;
            this.center = center;
            this.delay = delay;
            this.radius = radius;
            this.damage = damage;
            this.visual = visual;
        }

        private boolean tick(MinecraftServer server) {
            age++;
            ServerLevel level = server.m_129880_(dimension);
            if (level == null) {
                return true;
            }
            if (age < delay) {
                level.m_8767_(visual == ImpactVisual.CLONE ? ORANGE : BLUE, center.f_82479_, center.f_82480_,
                        center.f_82481_, 3, radius * 0.08D, radius * 0.05D, radius * 0.08D, 0.01D);
                return false;
            }

            // If the owner id does not resolve to a ServerPlayer through this level when the
            // charge ends, the impact is dropped without dealing damage.
            if (!(level.m_46003_(ownerId) instanceof ServerPlayer owner)) {
                return true;
            }
            boolean pvp = level.m_7654_().m_129799_();
            DamageSource source = level.m_269111_().m_269075_(owner);
            for (LivingEntity target : level.m_6443_(LivingEntity.class,
                    new AABB(center, center).m_82400_(radius), LivingEntity::m_6084_)) {
                if (!canHit(owner, target, pvp)) {
                    continue;
                }
                LegendaryTrueDamageEvents.hurt(owner, target, source, damage);
                knock(target, target.m_20182_().m_82546_(center),
                        visual == ImpactVisual.EXPLOSION ? 1.1D : 0.55D,
                        visual == ImpactVisual.EXPLOSION ? 0.35D : 0.12D);
            }

            if (visual == ImpactVisual.CLONE) {
                level.m_8767_(ParticleTypes.f_123759_, center.f_82479_, center.f_82480_, center.f_82481_,
                        30, 0.45D, 0.5D, 0.45D, 0.06D);
                level.m_8767_(ORANGE, center.f_82479_, center.f_82480_, center.f_82481_,
                        20, 0.35D, 0.35D, 0.35D, 0.04D);
                level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_12317_, SoundSource.PLAYERS, 0.8F, 1.55F);
            } else {
                level.m_8767_(BLUE, center.f_82479_, center.f_82480_, center.f_82481_,
                        visual == ImpactVisual.EXPLOSION ? 90 : 42,
                        radius * 0.22D, radius * 0.18D, radius * 0.22D, 0.10D);
                level.m_8767_(ParticleTypes.f_123813_, center.f_82479_, center.f_82480_, center.f_82481_,
                        visual == ImpactVisual.EXPLOSION ? 3 : 1, 0.12D, 0.12D, 0.12D, 0.0D);
                level.m_5594_(null, BlockPos.m_274446_(center),
                        visual == ImpactVisual.EXPLOSION ? SoundEvents.f_11913_ : SoundEvents.f_12316_,
                        SoundSource.PLAYERS, visual == ImpactVisual.EXPLOSION ? 1.0F : 0.85F, 1.45F);
            }
            return true;
        }
    }

    /**
     * Flies in a straight line at a fixed velocity per tick, hits each entity at most once in
     * flight, and explodes on its first entity or non-empty block contact, or when age reaches
     * lifetime.
     */
    private static final class ChakraProjectile {
        private final ResourceKey<Level> dimension;
        private final UUID ownerId;
        private final ProjectileType type;
        private Vec3 position;
        private final Vec3 velocity;
        private final double radius;
        private final float damage;
        private final int lifetime;
        private final boolean breaksBlocks;
        /**
         * UUIDs already damaged in flight; explode does not consult it, so a target struck
         * directly is struck again by the blast.
         */
        private final List<UUID> hit = new ArrayList<>();
        private int age;

        private ChakraProjectile(ResourceKey<Level> dimension, UUID ownerId, ProjectileType type, Vec3 position,
                                 Vec3 velocity, double radius, float damage, int lifetime, boolean breaksBlocks) {
            this.dimension = dimension;
            this.ownerId = ownerId;
            this.type = type;
            this.position = position;
            this.velocity = velocity;
            this.radius = radius;
            this.damage = damage;
            this.lifetime = lifetime;
            this.breaksBlocks = breaksBlocks;
        }

        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);
            // If the owner no longer resolves to a ServerPlayer in this level, the projectile ends
            // without exploding or drawing.
            if (level == null || !(level.m_46003_(ownerId) instanceof ServerPlayer owner)) {
                return true;
            }

            age++;
            // Moves before drawing and testing, so the start point itself is never checked for
            // contact.
            position = position.m_82549_(velocity);
            draw(level);
            boolean pvp = level.m_7654_().m_129799_();
            boolean impacted = false;
            for (LivingEntity target : level.m_6443_(LivingEntity.class,
                    new AABB(position, position).m_82400_(radius), LivingEntity::m_6084_)) {
                if (hit.contains(target.m_20148_()) || !canHit(owner, target, pvp)) {
                    continue;
                }
                hit.add(target.m_20148_());
                LegendaryTrueDamageEvents.hurt(owner, target, level.m_269111_().m_269075_(owner), damage);
                knock(target, velocity, type == ProjectileType.TAILED_BEAST_BOMB ? 1.8D : 0.8D, 0.25D);
                impacted = true;
            }

            // Block contact tests only the block holding the new centre, once per tick, so contact
            // is sampled every speed blocks along the path.
            if (!level.m_8055_(BlockPos.m_274446_(position)).m_60795_()) {
                impacted = true;
            }
            // An entity contact explodes in the same tick, so the blast always follows the direct
            // hit at once.
            if (impacted || age >= lifetime) {
                explode(level, owner);
                return true;
            }
            return false;
        }

        private void draw(ServerLevel level) {
            switch (type) {
                case TAILED_BEAST_BOMB -> {
                    level.m_8767_(BLACK, position.f_82479_, position.f_82480_, position.f_82481_, 22, radius * 0.12D, radius * 0.12D, radius * 0.12D, 0.02D);
                    level.m_8767_(PURPLE, position.f_82479_, position.f_82480_, position.f_82481_, 10, radius * 0.18D, radius * 0.18D, radius * 0.18D, 0.03D);
                    level.m_8767_(RED, position.f_82479_, position.f_82480_, position.f_82481_, 7, radius * 0.16D, radius * 0.16D, radius * 0.16D, 0.02D);
                }
                case TRUTH_ORB -> {
                    level.m_8767_(BLACK, position.f_82479_, position.f_82480_, position.f_82481_, 14, radius * 0.08D, radius * 0.08D, radius * 0.08D, 0.0D);
                    level.m_8767_(GOLD, position.f_82479_, position.f_82480_, position.f_82481_, 2, radius * 0.05D, radius * 0.05D, radius * 0.05D, 0.0D);
                }
                case LAVA_RASENSHURIKEN -> {
                    level.m_8767_(ORANGE, position.f_82479_, position.f_82480_, position.f_82481_, 12, radius * 0.20D, radius * 0.12D, radius * 0.20D, 0.035D);
                    level.m_8767_(ParticleTypes.f_123744_, position.f_82479_, position.f_82480_, position.f_82481_, 10, radius * 0.16D, radius * 0.10D, radius * 0.16D, 0.02D);
                    level.m_8767_(BLUE, position.f_82479_, position.f_82480_, position.f_82481_, 8, radius * 0.14D, radius * 0.09D, radius * 0.14D, 0.02D);
                }
                case GREAT_SPIRALING_RING -> {
                    level.m_8767_(BLACK, position.f_82479_, position.f_82480_, position.f_82481_, 30, radius * 0.12D, radius * 0.12D, radius * 0.12D, 0.005D);
                    for (int i = 0; i < 32; i++) {
                        // 32 white points on a circle of 0.8 times radius, rotating 0.28 radians
                        // per tick of age.
                        double angle = age * 0.28D + Math.PI * 2.0D * i / 32.0D;
                        Vec3 ring = position.m_82520_(Math.cos(angle) * radius * 0.8D, 0.0D, Math.sin(angle) * radius * 0.8D);
                        level.m_8767_(WHITE, ring.f_82479_, ring.f_82480_, ring.f_82481_, 1, 0.02D, 0.02D, 0.02D, 0.0D);
                    }
                    level.m_8767_(ParticleTypes.f_123762_, position.f_82479_, position.f_82480_, position.f_82481_, 10, radius * 0.22D, radius * 0.15D, radius * 0.22D, 0.02D);
                }
                default -> {
                    level.m_8767_(BLUE, position.f_82479_, position.f_82480_, position.f_82481_, 16, radius * 0.18D, radius * 0.12D, radius * 0.18D, 0.04D);
                    level.m_8767_(ParticleTypes.f_123796_, position.f_82479_, position.f_82480_, position.f_82481_, 5, radius * 0.16D, radius * 0.08D, radius * 0.16D, 0.02D);
                }
            }
        }

        /**
         * The blast radius scales radius by 2.8 for TAILED_BEAST_BOMB, 2.4 for
         * GREAT_SPIRALING_RING and 1.8 otherwise, and damage by 1.4, 1.0 and 0.8. Example: a bomb
         * with radius 2 and damage 50 reaches 5.6 blocks for 70.
         */
        private void explode(ServerLevel level, ServerPlayer owner) {
            boolean rasenshuriken = type == ProjectileType.RASENSHURIKEN || type == ProjectileType.LAVA_RASENSHURIKEN
                    || type == ProjectileType.GREAT_SPIRALING_RING;
            double explosionRadius = type == ProjectileType.TAILED_BEAST_BOMB ? radius * 2.8D
                    : type == ProjectileType.GREAT_SPIRALING_RING ? radius * 2.4D : radius * 1.8D;
            float explosionDamage = type == ProjectileType.TAILED_BEAST_BOMB ? damage * 1.4F
                    : type == ProjectileType.GREAT_SPIRALING_RING ? damage : damage * 0.8F;
            boolean pvp = level.m_7654_().m_129799_();

            for (LivingEntity target : level.m_6443_(LivingEntity.class,
                    new AABB(position, position).m_82400_(explosionRadius), LivingEntity::m_6084_)) {
                if (!canHit(owner, target, pvp)) {
                    continue;
                }
                LegendaryTrueDamageEvents.hurt(owner, target, level.m_269111_().m_269075_(owner), explosionDamage);
                knock(target, target.m_20182_().m_82546_(position), type == ProjectileType.TAILED_BEAST_BOMB ? 2.2D : 1.0D, 0.45D);
            }

            if (breaksBlocks) {
                // Block radius is ceil(0.65 * blast radius): the 5.6-block bomb clears a radius of
                // ceil(3.64) = 4, provided destroyBlocks allows it.
                destroyBlocks(level, owner, position, (int) Math.ceil(explosionRadius * 0.65D));
            }

            // Bomb and ring burst in black, lava in orange, and the remaining types in gold once
            // radius reaches 3.6, otherwise blue; the same 3.6 threshold chooses the GOLD field
            // visual below.
            level.m_8767_(type == ProjectileType.TAILED_BEAST_BOMB || type == ProjectileType.GREAT_SPIRALING_RING
                            ? BLACK
                            : (type == ProjectileType.LAVA_RASENSHURIKEN
                            ? ORANGE : (radius >= 3.6D ? GOLD : BLUE)),
                    position.f_82479_, position.f_82480_, position.f_82481_,
                    type == ProjectileType.TAILED_BEAST_BOMB ? 220 : 120, explosionRadius * 0.25D,
                    explosionRadius * 0.18D, explosionRadius * 0.25D, 0.18D);
            level.m_8767_(type == ProjectileType.TAILED_BEAST_BOMB ? PURPLE : (type == ProjectileType.GREAT_SPIRALING_RING ? WHITE : ParticleTypes.f_123796_),
                    position.f_82479_, position.f_82480_, position.f_82481_,
                    type == ProjectileType.TAILED_BEAST_BOMB ? 120 : 55,
                    explosionRadius * 0.28D, explosionRadius * 0.18D, explosionRadius * 0.28D, 0.12D);
            level.m_8767_(ParticleTypes.f_123813_, position.f_82479_, position.f_82480_, position.f_82481_,
                    type == ProjectileType.TAILED_BEAST_BOMB ? 8 : 3, 0.25D, 0.20D, 0.25D, 0.0D);
            level.m_5594_(null, BlockPos.m_274446_(position), SoundEvents.f_11913_, SoundSource.PLAYERS,
                    type == ProjectileType.TAILED_BEAST_BOMB ? 1.8F : 1.0F,
                    type == ProjectileType.TAILED_BEAST_BOMB ? 0.45F : 1.2F);

            // The three rasenshuriken types leave a RasenshurikenField at the blast point with 82%
            // of the blast radius, 18% of the base damage per pulse, and a lifetime of 70 + 18 per
            // block of radius capped at 200. Example: radius 3 gives 124 ticks, while radius 8
            // would give 214 and is capped. Only the lava type burns.
            if (rasenshuriken) {
                FieldVisual visual = type == ProjectileType.LAVA_RASENSHURIKEN
                        ? FieldVisual.LAVA
                        : (type == ProjectileType.GREAT_SPIRALING_RING
                        ? FieldVisual.BLACK_WHITE : (radius >= 3.6D ? FieldVisual.GOLD : FieldVisual.BLUE));
                FIELDS.add(new RasenshurikenField(dimension, ownerId, position, explosionRadius * 0.82D,
                        damage * 0.18F, Math.min(200, 70 + (int) (radius * 18.0D)), visual, type == ProjectileType.LAVA_RASENSHURIKEN));
            }
        }
    }

    /**
     * Drives one clone each tick: it looks the clone up by UUID, moves it in direct position steps
     * toward a target or an idle spot circling the owner, and strikes when close. The clone is
     * dissolved when time runs out or the owner goes offline or changes level; a missing or dead
     * clone just ends the entry.
     */
    private static final class ActiveClone {
        private final ResourceKey<Level> dimension;
        private final UUID ownerId;
        private final UUID cloneId;
        private final float damage;
        private final double leashRadius;
        private final String cloneType;
        private final boolean rasenganAssault;
        /**
         * Last chosen target, passed back as the preferred one so a clone keeps attacking the same
         * enemy while it stays valid and in range.
         */
        private UUID targetId;
        private int ticksLeft;
        /**
         * Ticks left before the next strike; set to 12 after each hit by a clone that is not in
         * assault mode.
         */
        private int hitCooldown;

        private ActiveClone(ResourceKey<Level> dimension, UUID ownerId, UUID cloneId, int ticksLeft,
                            float damage, double leashRadius, String cloneType, boolean rasenganAssault) {
            this.dimension = dimension;
            this.ownerId = ownerId;
            this.cloneId = cloneId;
            this.ticksLeft = ticksLeft;
            this.damage = damage;
            this.leashRadius = leashRadius;
            this.cloneType = cloneType;
            this.rasenganAssault = rasenganAssault;
        }

        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);
            // Looked up across the whole server, so an owner in another level is found and then
            // caught by the level comparison below.
            ServerPlayer owner = server.m_6846_().m_11259_(ownerId);
            if (level == null) {
                return true;
            }
            Entity entity = level.m_8791_(cloneId);
            if (!(entity instanceof Villager clone) || !clone.m_6084_()) {
                return true;
            }
            // ticksLeft is decremented after the test: a clone given 240 acts for 240 ticks and
            // dissolves on the 241st.
            if (owner == null || owner.m_9236_() != level || ticksLeft-- <= 0) {
                dissolveClone(level, clone);
                return true;
            }

            if (hitCooldown > 0) {
                hitCooldown--;
            }
            // Past 42 blocks (the test uses squared distance) the clone is moved straight to its
            // idle spot 3 blocks from the owner at the owner's height instead of walking back.
            if (clone.m_20280_(owner) > 42.0D * 42.0D) {
                Vec3 offset = idleOffset(owner, cloneId, 3.0D);
                clone.m_6021_(owner.m_20185_() + offset.f_82479_, owner.m_20186_(), owner.m_20189_() + offset.f_82481_);
            }
            // Search radius is at least 14 and grows with leashRadius, e.g. a leash of 10 gives
            // 19.
            LivingEntity target = findCloneTarget(level, owner, clone, Math.max(14.0D, leashRadius + 9.0D), targetId);
            targetId = target == null ? null : target.m_20148_();
            Vec3 destination = target == null ? idleDestination(owner, clone) : target.m_20182_();
            Vec3 move = destination.m_82546_(clone.m_20182_());
            if (target != null) {
                clone.m_21563_().m_24960_(target, 30.0F, 30.0F);
            } else {
                clone.m_21563_().m_24960_(owner, 20.0F, 20.0F);
            }
            if (move.m_82556_() > 0.55D) {
                // Step sizes are 0.26 idle, 0.42 attacking and 0.62 in assault mode; the vertical
                // part is clamped to 0.32 per tick so clones cannot leap up or drop sharply.
                double speed = target == null ? 0.26D : (rasenganAssault ? 0.62D : 0.42D);
                Vec3 step = move.m_82541_().m_82490_(speed);
                clone.m_6021_(clone.m_20185_() + step.f_82479_, clone.m_20186_()
                        + Math.max(-0.32D, Math.min(0.32D, step.f_82480_)), clone.m_20189_() + step.f_82481_);
            } else if (target == null && clone.m_20280_(owner) < 2.0D) {
                Vec3 away = clone.m_20182_().m_82546_(owner.m_20182_());
                if (away.m_82556_() > 0.001D) {
                    Vec3 step = away.m_82541_().m_82490_(0.18D);
                    clone.m_6021_(clone.m_20185_() + step.f_82479_, clone.m_20186_(), clone.m_20189_() + step.f_82481_);
                }
            }

            // The strike range is also squared, so 3.2 is about 1.79 blocks. Assault clones add 18
            // damage, strike once and dissolve at once; others wait 12 ticks between strikes.
            if (target != null && clone.m_20280_(target) < 3.2D && hitCooldown <= 0) {
                clone.m_21011_(InteractionHand.MAIN_HAND, true);
                LegendaryTrueDamageEvents.hurt(owner, target, level.m_269111_().m_269333_(clone),
                        rasenganAssault ? damage + 18.0F : damage);
                knock(target, target.m_20182_().m_82546_(clone.m_20182_()), rasenganAssault ? 1.0D : 0.45D, rasenganAssault ? 0.28D : 0.10D);
                level.m_8767_(BLUE, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.55D, target.m_20189_(),
                        rasenganAssault ? 42 : 20, 0.35D, 0.35D, 0.35D, 0.08D);
                level.m_5594_(null, target.m_20183_(), rasenganAssault ? SoundEvents.f_12316_ : SoundEvents.f_12317_,
                        SoundSource.PLAYERS, 0.8F, rasenganAssault ? 1.25F : 1.6F);
                if (rasenganAssault) {
                    dissolveClone(level, clone);
                    return true;
                }
                hitCooldown = 12;
            }

            // Idle particles appear when the level's m_46467_ value is a multiple of 6, so every
            // clone in a level puffs on the same ticks.
            if (level.m_46467_() % 6L == 0L) {
                level.m_8767_(ParticleTypes.f_123759_, clone.m_20185_(), clone.m_20186_() + 0.85D,
                        clone.m_20189_(), 2, 0.18D, 0.22D, 0.18D, 0.01D);
                level.m_8767_(BLUE, clone.m_20185_(), clone.m_20186_() + 0.85D, clone.m_20189_(),
                        "rasengan_clone".equals(cloneType) ? 3 : 2, 0.12D, 0.18D, 0.12D, 0.0D);
            }
            return false;
        }

        /**
         * The orbit radius steps through 2.8, 3.25 and 3.7 as the clone's f_19797_ advances in
         * blocks of 40, e.g. a value of 85 gives 85 / 40 = 2 and radius 3.7.
         */
        private static Vec3 idleDestination(ServerPlayer owner, Villager clone) {
            Vec3 offset = idleOffset(owner, clone.m_20148_(), 2.8D + Math.floorMod(clone.f_19797_ / 40, 3) * 0.45D);
            return owner.m_20182_().m_82520_(offset.f_82479_, 0.0D, offset.f_82481_);
        }

        /**
         * Spreads clones around the owner: the UUID hash mod 360 sets a per-clone starting angle
         * in degrees, the owner's f_19797_ adds a slow turn of 0.035 radians per step, and a sine
         * sway of up to 0.45 stretches x and squeezes z into a wobbling ellipse.
         */
        private static Vec3 idleOffset(ServerPlayer owner, UUID id, double radius) {
            int hash = Math.abs(id.hashCode());
            double angle = (hash % 360) * Math.PI / 180.0D + owner.f_19797_ * 0.035D;
            double sway = Math.sin(owner.f_19797_ * 0.05D + hash) * 0.45D;
            return new Vec3(Math.cos(angle) * (radius + sway), 0.0D, Math.sin(angle) * (radius - sway * 0.5D));
        }
    }

    /**
     * Picks a field's main particle colour; BLACK_WHITE also mixes in white points and gets a
     * stronger pull toward the centre.
     */
    private enum FieldVisual {
        BLUE,
        LAVA,
        GOLD,
        BLACK_WHITE
    }

    /**
     * Lingering vortex at a fixed centre: every tick it draws 64 rotating points and a central
     * puff, and every 10th tick it damages entities in a flattened box and pulls them toward the
     * centre. It ends after its lifetime or once its owner is offline or its level is gone.
     */
    private static final class RasenshurikenField {
        private final ResourceKey<Level> dimension;
        private final UUID ownerId;
        private final Vec3 center;
        private final double radius;
        private final float damage;
        private final int lifetime;
        private final FieldVisual visual;
        private final boolean burns;
        private int age;

        private RasenshurikenField(ResourceKey<Level> dimension, UUID ownerId, Vec3 center, double radius,
                                   float damage, int lifetime, FieldVisual visual, boolean burns) {
            this.dimension = dimension;
            this.ownerId = ownerId;
            this.center = center;
            this.radius = radius;
            this.damage = damage;
            this.lifetime = lifetime;
            this.visual = visual;
            this.burns = burns;
        }

        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);
            ServerPlayer owner = server.m_6846_().m_11259_(ownerId);
            if (level == null || owner == null) {
                return true;
            }

            DustParticleOptions main = switch (visual) {
                case LAVA -> ORANGE;
                case GOLD -> GOLD;
                case BLACK_WHITE -> BLACK;
                default -> BLUE;
            };
            for (int i = 0; i < 64; i++) {
                double angle = age * 0.22D + Math.PI * 2.0D * i / 64.0D;
                // Four ring sizes repeat through i % 4, at 35%, about 57%, about 78% and 100% of
                // radius, so the swirl has depth.
                double ring = radius * (0.35D + 0.65D * ((i % 4) / 3.0D));
                Vec3 point = center.m_82520_(Math.cos(angle) * ring, 0.3D + Math.sin(angle * 2.0D) * 0.6D,
                        Math.sin(angle) * ring);
                level.m_8767_(i % 5 == 0 && visual == FieldVisual.BLACK_WHITE ? WHITE : main,
                        point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.03D, 0.03D, 0.03D, 0.0D);
            }
            level.m_8767_(visual == FieldVisual.BLACK_WHITE ? ParticleTypes.f_123762_ : ParticleTypes.f_123796_,
                    center.f_82479_, center.f_82480_ + 0.8D, center.f_82481_, 18, radius * 0.38D, 0.8D, radius * 0.38D, 0.035D);

            // age starts at 0, so the first pulse lands on the field's first tick; a 124-tick
            // field pulses at ages 0, 10 and so on up to 120, thirteen times in all.
            if (age % 10 == 0) {
                boolean pvp = level.m_7654_().m_129799_();
                // The box reaches radius sideways but only 0.6 times radius up and down.
                for (LivingEntity target : level.m_6443_(LivingEntity.class,
                        new AABB(center, center).m_82377_(radius, radius * 0.6D, radius), LivingEntity::m_6084_)) {
                    if (!canFieldHit(owner, target, pvp)) {
                        continue;
                    }
                    LegendaryTrueDamageEvents.hurt(owner, target, level.m_269111_().m_269104_(owner, owner), damage);
                    // pull points from the target to the centre, so knock draws entities inward;
                    // the owner is pulled and damaged as well, since canFieldHit lets them
                    // through.
                    Vec3 pull = center.m_82546_(target.m_20182_());
                    knock(target, pull, visual == FieldVisual.BLACK_WHITE ? 0.30D : 0.18D, 0.05D);
                    if (burns) {
                        target.m_20254_(5);
                    }
                }
            }
            age++;
            // age is raised after the work, so the field runs lifetime + 1 ticks, ages 0 to
            // lifetime, before it is removed.
            return age > lifetime;
        }
    }

    /**
     * Timer entry behind the damage cut in onLivingHurt; its tick only counts down and draws a
     * chain of seven orbs in an arc 1.15 blocks ahead of the owner and 1.35 up.
     */
    private static final class TruthOrbShield {
        private final ResourceKey<Level> dimension;
        private final UUID ownerId;
        private int ticksLeft;

        private TruthOrbShield(ResourceKey<Level> dimension, UUID ownerId, int ticksLeft) {
            this.dimension = dimension;
            this.ownerId = ownerId;
            this.ticksLeft = ticksLeft;
        }

        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);
            ServerPlayer owner = server.m_6846_().m_11259_(ownerId);
            // Post-decrement again: a 240-tick shield draws for 240 ticks and is removed on the
            // next one.
            if (level == null || owner == null || owner.m_9236_() != level || ticksLeft-- <= 0) {
                return true;
            }

            Vec3 forward = Vec3.m_82498_(0.0F, owner.m_146908_()).m_82541_();
            Vec3 right = stableRight(forward);
            Vec3 center = owner.m_20182_().m_82520_(0.0D, 1.35D, 0.0D).m_82549_(forward.m_82490_(1.15D));
            for (int i = 0; i < 7; i++) {
                // side runs from -1.26 to 1.26 in 0.42 steps, and height is sin(i / 6 * pi) * 1.25
                // - 0.35, so the end orbs sit at -0.35 and the middle orb, i = 3, at 0.9.
                double side = (i - 3) * 0.42D;
                double height = Math.sin(i / 6.0D * Math.PI) * 1.25D - 0.35D;
                Vec3 orb = center.m_82549_(right.m_82490_(side)).m_82520_(0.0D, height, 0.0D);
                level.m_8767_(BLACK, orb.f_82479_, orb.f_82480_, orb.f_82481_, 10, 0.08D, 0.08D, 0.08D, 0.0D);
                if (i > 0) {
                    // Rebuilds the previous orb's position with the same formula and places five
                    // link points from it toward the current orb at fractions 0 to 0.8, so
                    // neighbouring orbs are joined into a chain.
                    Vec3 prev = center.m_82549_(right.m_82490_((i - 1 - 3) * 0.42D))
                            .m_82520_(0.0D, Math.sin(((i - 1) / 6.0D) * Math.PI) * 1.25D - 0.35D, 0.0D);
                    for (int link = 0; link < 5; link++) {
                        Vec3 point = prev.m_165921_(orb, link / 5.0D);
                        level.m_8767_(BLACK, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.02D, 0.02D, 0.02D, 0.0D);
                    }
                }
            }
            return false;
        }
    }
}
