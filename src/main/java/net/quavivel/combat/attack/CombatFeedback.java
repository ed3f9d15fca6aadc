/*
 * Turns combat events into server-side feedback: sounds, particle bursts, NydoVfx effects,
 * punch-shake messages and camera shake. Public entry points cover attack start, impact, per-tick
 * weapon trails, whiffs and counter hits, and each branches on a style id string ("basic_taijutsu"
 * when none is given, "matatabi", "rock_lee", "weapon", "weapon_greatsword"…) and on the attack's
 * heavy flag, impact type and authored tags. Gated sounds go through playOnce, which debounces
 * repeats with the shared RECENT_SOUNDS map keyed by server, actor, lane and attack id.
 * tickCleanup must be fed the game time regularly to prune that map, and clear drops every entry
 * of one server.
 */
package net.quavivel.combat.attack;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.quavivel.combat.action.CombatAuthoredActionTags;
import net.quavivel.combat.action.CombatHitGroupDefinition;
import net.quavivel.combat.guard.GuardResult;
import net.quavivel.combat.network.NYCombatPunchShakeMessage;
import net.quavivel.init.ModParticleTypes;
import net.quavivel.init.ModSounds;
import net.quavivel.procedure.ProcedureCameraShake;
import net.quavivel.vfx.NydoVfx;
import net.quavivel.vfx.nydotaijutsuvfx.NydoTaijutsuImpactGeometry;
import net.quavivel.vfx.nydotaijutsuvfx.NydoTaijutsuVfx;

/**
 * Stateless apart from RECENT_SOUNDS. That map is a ConcurrentHashMap so that its entries can be
 * added and pruned by calls from different threads.
 */
public final class CombatFeedback {

    // Game tick at which each sound key last played; used to suppress rapid repeats.
    private static final Map<SoundKey, Long> RECENT_SOUNDS = new ConcurrentHashMap<>();
    /**
     * playOnce suppresses a repeat when now - last <= gate. With 3, a start sound at tick 100
     * blocks replays through tick 103, and tick 104 plays again.
     */
    private static final long START_GATE_TICKS = 3L;
    private static final long IMPACT_GATE_TICKS = 4L;
    private static final long WHIFF_GATE_TICKS = 5L;

    /**
     * Uses "basic_taijutsu", so the start sound is chosen by the taijutsu rules in startSound.
     */
    public static void attackStart(LivingEntity actor, CombatAttack attack) {
        attackStart(actor, attack, "basic_taijutsu");
    }

    /**
     * Only heavy, dashing, slash, pierce or ground attacks get a start sound. Other attacks stay
     * silent at wind-up, and the sound is debounced in the "start" lane.
     */
    public static void attackStart(LivingEntity actor, CombatAttack attack, String styleId) {
        if (!shouldPlayStart(attack)) {
            return;
        }
        playOnce(
                actor,
                attack,
                "start",
                START_GATE_TICKS,
                actor.m_20185_(),
                actor.m_20186_(),
                actor.m_20189_(),
                startSound(attack, styleId),
                startVolume(attack),
                startPitch(attack)
        );
    }

    /**
     * This overload and the next two fill in defaults: primary feedback on, a direction from
     * actor.m_20154_() (Vec3.f_82478_ when actor is null, though impactResolved then returns at
     * once), and the "basic_taijutsu" style.
     */
    public static void impact(LivingEntity actor, LivingEntity target, CombatAttack attack, GuardResult guard) {
        impact(actor, target, attack, guard, true, actor == null ? Vec3.f_82478_ : actor.m_20154_(), "basic_taijutsu");
    }

    public static void impact(
            LivingEntity actor,
            LivingEntity target,
            CombatAttack attack,
            GuardResult guard,
            boolean primaryFeedback
    ) {
        impact(actor, target, attack, guard, primaryFeedback, actor == null ? Vec3.f_82478_ : actor.m_20154_(), "basic_taijutsu");
    }

    public static void impact(
            LivingEntity actor,
            LivingEntity target,
            CombatAttack attack,
            GuardResult guard,
            boolean primaryFeedback,
            Vec3 committedDirection
    ) {
        impact(actor, target, attack, guard, primaryFeedback, committedDirection, "basic_taijutsu");
    }

    public static void impact(
            LivingEntity actor,
            LivingEntity target,
            CombatAttack attack,
            GuardResult guard,
            boolean primaryFeedback,
            Vec3 committedDirection,
            String styleId
    ) {
        impactResolved(actor, target, attack, guard, primaryFeedback, committedDirection, styleId, "impact");
    }

    /**
     * A hit group overrides the attack's impact type for feedback only and gets its own sound
     * lane. Group "finisher" plays in lane "impact:finisher", so it is not muted by a plain
     * "impact" sound from the same attack. A null group or blank id falls back to lane "impact".
     */
    public static void impact(
            LivingEntity actor,
            LivingEntity target,
            CombatAttack attack,
            GuardResult guard,
            boolean primaryFeedback,
            Vec3 committedDirection,
            String styleId,
            CombatHitGroupDefinition group
    ) {
        CombatAttack feedbackAttack = group == null ? attack : withImpactType(attack, group.impactType());
        String lane = group == null || group.id().isBlank() ? "impact" : "impact:" + group.id();
        impactResolved(actor, target, feedbackAttack, guard, primaryFeedback, committedDirection, styleId, lane);
    }

    /**
     * Order matters. The punch-shake message goes out before any guard check, so a blocked unarmed
     * hit still sends it. A clean block then stops. A broken guard gets only guard particles. An
     * unguarded hit plays the gated sound (primary only), then particles, then maybe camera shake.
     */
    private static void impactResolved(
            LivingEntity actor,
            LivingEntity target,
            CombatAttack attack,
            GuardResult guard,
            boolean primaryFeedback,
            Vec3 committedDirection,
            String styleId,
            String soundLane
    ) {
        if (actor == null || target == null || attack == null || guard == null) {
            return;
        }

        // Blocked but not broken means the guard held. Nothing is heard or seen here apart from
        // the shake message above.
        boolean cleanBlock = guard.blocked() && !guard.broken();
        if (primaryFeedback && isUnarmedTaijutsu(styleId)) {
            NYCombatPunchShakeMessage.sendImpact(actor, target, attack, styleId, guard);
        }
        if (cleanBlock) {
            return;
        }
        if (guard.blocked()) {
            spawnImpactParticles(actor, target, attack, guard, committedDirection, styleId);
            return;
        }
        // Only primary feedback plays a sound, so secondary targets of one swing add particles
        // without stacking hit sounds. The sound is placed at the target's coordinates.
        if (primaryFeedback) {
            playOnce(
                    actor,
                    attack,
                    soundLane,
                    IMPACT_GATE_TICKS,
                    target.m_20185_(),
                    target.m_20186_(),
                    target.m_20189_(),
                    hitSound(attack, guard, styleId),
                    hitVolume(attack),
                    hitPitch(attack, guard)
            );
        }
        spawnImpactParticles(actor, target, attack, guard, committedDirection, styleId);
        // Camera shake goes only to non-taijutsu styles (the weapon ids or a blank or null style),
        // and only for heavy, dash, ground or greatsword attacks. Unarmed styles get their shake
        // from the punch-shake message instead.
        if (primaryFeedback
                && !guard.blocked()
                && !isUnarmedTaijutsu(styleId)
                && (attack.heavy()
                || attack.impactType() == CombatImpactType.DASH
                || attack.impactType() == CombatImpactType.GROUND
                || CombatMotionProfiles.isGreatsword(attack))) {
            ProcedureCameraShake.sendCombatImpact(
                    actor,
                    target,
                    2,
                    attack.heavy() ? 0.55F : CombatMotionProfiles.isGreatsword(attack) ? 0.28F : 0.32F
            );
        }
    }

    /**
     * Derives the elapsed ticks and style from the active attack state for the current game time.
     * A null active attack does nothing.
     */
    public static void weaponTrail(ServerPlayer player, ActiveCombatAttack active, Vec3 direction, long gameTime) {
        if (active == null) {
            return;
        }
        // Defaults to "basic_taijutsu", which uses the basic slash particle unless the attack is a
        // greatsword.
        weaponTrail(player, active.attack(), direction, active.elapsed(gameTime), active.styleId());
    }

    public static void weaponTrail(
            LivingEntity actor,
            CombatAttack attack,
            Vec3 direction,
            long elapsedTicks
    ) {
        weaponTrail(actor, attack, direction, elapsedTicks, "basic_taijutsu");
    }

    /**
     * Called once per tick of a swing. It places one particle (more for greatswords and matatabi)
     * at a point that sweeps sideways in front of the actor as progress runs from 0 to 1.
     */
    public static void weaponTrail(
            LivingEntity actor,
            CombatAttack attack,
            Vec3 direction,
            long elapsedTicks,
            String styleId
    ) {
        // Skips client-side levels, a missing attack and a near-zero direction (m_82556_ under
        // 0.0001), since horizontal() could not give a usable forward vector from those.
        if (!(actor.m_9236_() instanceof ServerLevel level) || attack == null || direction == null || direction.m_82556_() < 0.0001) {
            return;
        }

        boolean greatsword = CombatMotionProfiles.isGreatsword(attack);
        Vec3 forward = horizontal(direction);
        // Built as (third, 0, -first) of forward, this is perpendicular to forward in the
        // horizontal plane and gives the sideways axis of the sweep.
        Vec3 side = new Vec3(forward.f_82481_, 0.0, -forward.f_82479_);
        // Fraction of the active window elapsed, clamped to [0, 1].
        double progress = Mth.m_14008_((elapsedTicks - attack.startupTicks() + 1D) / Math.max(1D, attack.activeTicks()), 0D, 1D);
        double sweepDirection = CombatAuthoredActionTags.weaponSweepDirection(attack.id());
        // Maps progress 0..1 onto -sweep..+sweep. With sweep 1, progress 0.2 gives arc -0.6 and
        // progress 0.5 gives 0 (straight ahead). A negative sweep direction mirrors the arc.
        double arc = (progress * 2D - 1D) * sweepDirection;
        // Anchor of the swing: greatswords sit lower (0.60 of m_20206_) and reach further ahead
        // (1.65 against 1.28).
        Vec3 base = actor.m_20182_()
                .m_82520_(0, actor.m_20206_() * (greatsword ? 0.60D : 0.64D), 0)
                .m_82549_(forward.m_82490_(greatsword ? 1.65D : 1.28D));

        // Matatabi claw trails replace the weapon trail entirely, so the greatsword and basic
        // branches below are skipped.
        if (isMatatabi(styleId)) {
            spawnMatatabiTrail(level, actor, attack, forward, side, base, progress, sweepDirection);
            return;
        }

        // Three samples per tick spread the heavy slash. For i = 0, 1, 2 the side offsets are arc
        // - 0.42, arc and arc + 0.42 (times 1.05), the forward offsets 0, 0.22 and 0.44, and the
        // heights +0.18, 0 and -0.18, giving a diagonal blade edge.
        if (greatsword) {
            for (int i = 0; i < 3; i++) {
                double sample = (i - 1) * 0.42D;
                Vec3 point = base
                        .m_82549_(side.m_82490_((arc + sample) * 1.05D))
                        .m_82549_(forward.m_82490_(i * 0.22D))
                        .m_82520_(0, (1 - i) * 0.18D, 0);
                level.m_8767_(
                        ModParticleTypes.NYCOMBAT_SLASH_HEAVY.get(),
                        point.f_82479_,
                        point.f_82480_,
                        point.f_82481_,
                        attack.heavy() ? 2 : 1,
                        0.025D,
                        0.10D,
                        0.025D,
                        0.010D
                );
            }
            // Heavy or dashing greatsword swings also kick up an impact burst near the actor's
            // m_20182_ point. It moves forward from 0.78 to 1.13 ahead as progress goes from 0 to
            // 1.
            if (attack.heavy() || attack.impactType() == CombatImpactType.DASH) {
                Vec3 feet = actor.m_20182_().m_82549_(forward.m_82490_(0.78D + progress * 0.35D));
                level.m_8767_(
                        ModParticleTypes.NYCOMBAT_IMPACT.get(),
                        feet.f_82479_,
                        feet.f_82480_ + 0.08D,
                        feet.f_82481_,
                        attack.heavy() ? 4 : 3,
                        0.22D,
                        0.035D,
                        0.22D,
                        0.014D
                );
            }
            return;
        }

        // Non-greatsword trails narrow the arc to 72%. With arc -0.6, the point sits 0.432 to the
        // negative side of base.
        double lateral = arc * 0.72D;
        Vec3 point = base.m_82549_(side.m_82490_(lateral));
        level.m_8767_(
                trailParticle(attack, styleId),
                point.f_82479_,
                point.f_82480_,
                point.f_82481_,
                1,
                0.03D,
                0.05D,
                0.03D,
                0.012D
        );
    }

    /**
     * Uses "basic_taijutsu", so the whiff gets a trail particle and the SWOOSH sound.
     */
    public static void whiff(LivingEntity actor, CombatAttack attack) {
        whiff(actor, attack, "basic_taijutsu");
    }

    /**
     * Missed swing: one puff ahead of the actor at 0.58 of m_20206_, then a gated "whiff" sound.
     * The WHIFF gate of 5 ticks keeps rapid misses from layering the sound.
     */
    public static void whiff(LivingEntity actor, CombatAttack attack, String styleId) {
        if (!(actor.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        Vec3 look = horizontal(actor.m_20154_());
        double y = actor.m_20186_() + actor.m_20206_() * 0.58D;
        // Matatabi whiffs use claw marks and a quieter SWOOSH with their own pitch: 1.42 light,
        // 0.88 heavy.
        if (isMatatabi(styleId)) {
            spawnMatatabiWhiff(level, actor, attack, look, y);
            playOnce(
                    actor,
                    attack,
                    "whiff",
                    WHIFF_GATE_TICKS,
                    actor.m_20185_(),
                    y,
                    actor.m_20189_(),
                    ModSounds.SWOOSH.get(),
                    attack.heavy() ? 0.34F : 0.22F,
                    attack.heavy() ? 0.88F : 1.42F
            );
            return;
        }
        level.m_8767_(
                trailParticle(attack, styleId),
                actor.m_20185_() + look.f_82479_ * 1.15D,
                y,
                actor.m_20189_() + look.f_82481_ * 1.15D,
                attack.heavy() ? 2 : 1,
                0.06D,
                0.05D,
                0.06D,
                0.012D
        );
        // Any style that is not a weapon id (and not blank) uses SWOOSH. Weapon styles use
        // SoundEvents.f_12315_. Heavy swings are louder and lower-pitched.
        playOnce(
                actor,
                attack,
                "whiff",
                WHIFF_GATE_TICKS,
                actor.m_20185_(),
                y,
                actor.m_20189_(),
                isTaijutsu(styleId) ? ModSounds.SWOOSH.get() : SoundEvents.f_12315_,
                attack.heavy() ? 0.34F : 0.20F,
                attack.heavy() ? 0.72F : 1.35F
        );
    }

    /**
     * Not routed through playOnce, so every call plays its sound. Callers must avoid firing it
     * repeatedly for one hit.
     */
    public static void counterHit(LivingEntity actor, LivingEntity target, CombatAttack attack) {
        if (actor == null || target == null || attack == null || !(actor.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        double y = target.m_20186_() + target.m_20206_() * 0.58D;
        actor.m_9236_().m_6263_(
                null,
                target.m_20185_(),
                y,
                target.m_20189_(),
                SoundEvents.f_12313_,
                SoundSource.PLAYERS,
                attack.heavy() ? 0.62F : 0.48F,
                attack.heavy() ? 0.86F : 1.18F
        );
        level.m_8767_(
                ModParticleTypes.NYCOMBAT_PARRY.get(),
                target.m_20185_(),
                y,
                target.m_20189_(),
                attack.heavy() ? 4 : 3,
                0.10D,
                0.14D,
                0.10D,
                0.022D
        );
    }

    // Every 40 ticks, drops this server's sound entries older than 80 ticks.
    public static void tickCleanup(MinecraftServer server, long gameTime) {
        // Runs only when gameTime is a multiple of 40, so the cost of iterating the map is paid
        // once every 40 ticks. An entry older than 80 ticks is far past every gate (at most 5), so
        // removing it never changes playOnce's result.
        if (gameTime % 40L != 0L) {
            return;
        }
        Iterator<Map.Entry<SoundKey, Long>> iterator = RECENT_SOUNDS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<SoundKey, Long> entry = iterator.next();
            // Only entries of the given server are pruned, because ticks from different servers
            // are not comparable.
            if (entry.getKey().server == server && gameTime - entry.getValue() > 80L) {
                iterator.remove();
            }
        }
    }

    /**
     * Copies the attack with only its impact type replaced. The argument list must follow
     * CombatAttack's component order exactly. The same instance comes back when either argument is
     * null or the type already matches, which skips a copy.
     */
    private static CombatAttack withImpactType(CombatAttack attack, CombatImpactType impactType) {
        if (attack == null || impactType == null || attack.impactType() == impactType) {
            return attack;
        }
        return new CombatAttack(
                attack.id(),
                attack.animation(),
                attack.animationSpeed(),
                attack.damage(),
                attack.range(),
                attack.widthDegrees(),
                attack.verticalRange(),
                attack.cooldownTicks(),
                attack.comboWindowTicks(),
                attack.startupTicks(),
                attack.activeTicks(),
                attack.recoveryTicks(),
                attack.durationTicks(),
                attack.knockback(),
                attack.verticalKnockback(),
                attack.stunTicks(),
                attack.guardDamage(),
                attack.heavy(),
                attack.blockable(),
                attack.dashImpulse(),
                attack.maxTargets(),
                attack.comboSize(),
                impactType,
                attack.cancelStartTick(),
                attack.inputBufferTicks(),
                attack.sweepPadding(),
                attack.trackingStrength(),
                attack.targetingMode()
        );
    }

    /**
     * Removes every debounce entry for that server. A null server is ignored rather than matching
     * anything.
     */
    public static void clear(MinecraftServer server) {
        if (server != null) {
            RECENT_SOUNDS.keySet().removeIf(key -> key.server == server);
        }
    }

    /**
     * Blocked (guard-broken) hits get only a guard burst. Matatabi gets claw and flame bursts.
     * Taijutsu blunt-type hits get a NydoVfx effect at the computed contact point. Unless the
     * style is "basic_taijutsu", the legacy particle burst is added after that.
     */
    private static void spawnImpactParticles(
            LivingEntity actor,
            LivingEntity target,
            CombatAttack attack,
            GuardResult guard,
            Vec3 committedDirection,
            String styleId
    ) {
        if (!(actor.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // Burst height sits at 0.58 of the target's m_20206_ above its m_20186_, roughly torso
        // level.
        double y = target.m_20186_() + target.m_20206_() * 0.58D;
        if (guard.blocked()) {
            level.m_8767_(
                    ModParticleTypes.NYCOMBAT_GUARD.get(),
                    target.m_20185_(),
                    y,
                    target.m_20189_(),
                    4,
                    0.18D,
                    0.22D,
                    0.18D,
                    0.018D
            );
            return;
        }

        if (isMatatabi(styleId)) {
            spawnMatatabiImpact(level, actor, target, attack);
            return;
        }

        // Slash and pierce hits and greatswords skip the VFX even for taijutsu styles. They fall
        // through to the legacy slash particles instead.
        if (isTaijutsu(styleId)
                && !CombatMotionProfiles.isGreatsword(attack)
                && attack.impactType() != CombatImpactType.SLASH
                && attack.impactType() != CombatImpactType.PIERCE) {
            VfxContact contact = resolveVfxContact(actor, target, attack, committedDirection);
            // Tiers: heavy when flagged or damage >= 8. Medium for a dash, damage >= 5.8 or
            // knockback >= 0.58. Light otherwise.
            boolean heavyImpact = attack.heavy() || attack.damage() >= 8F;
            boolean mediumImpact = !heavyImpact
                    && (attack.impactType() == CombatImpactType.DASH
                    || attack.damage() >= 5.8F
                    || attack.knockback() >= 0.58F);
            // Each tier's scale is bounded by its own range. Heavy damage 10 gives 1.08 + 0.35 =
            // 1.43, inside 1.28–1.62. Medium damage 6 gives 0.99, inside 0.96–1.18. Light damage 3
            // gives 0.585, inside 0.58–0.78.
            float effectScale = heavyImpact
                    ? Mth.m_14036_(1.08F + attack.damage() * 0.035F, 1.28F, 1.62F)
                    : mediumImpact
                    ? Mth.m_14036_(0.84F + attack.damage() * 0.025F, 0.96F, 1.18F)
                    : Mth.m_14036_(0.48F + attack.damage() * 0.035F, 0.58F, 0.78F);
            ResourceLocation effect = heavyImpact
                    ? NydoTaijutsuVfx.HIT_WHITE_HEAVY
                    : mediumImpact
                    ? NydoTaijutsuVfx.HIT_WHITE
                    : NydoTaijutsuVfx.HIT_WHITE_LIGHT;
            // Effect is aimed along the contact's incoming direction, with the actor as source and
            // the target as subject, and uses a range argument of 96.
            NydoVfx.play(level, effect, contact.point(), contact.incoming(), actor, target, effectScale, 0, 96D);

            // Extra lift effect only when the target is actually being launched upward.
            double actualLift = target.m_20184_().f_82480_;
            // Needs both authored lift (>= 0.55) and an actual upward speed of at least 0.32, so a
            // launch cancelled elsewhere shows no lift. verticalKnockback 1.0 gives liftScale
            // 1.08. The effect points straight up from 0.18 of the target's m_20206_.
            if (attack.verticalKnockback() >= 0.55F && actualLift >= 0.32D) {
                float liftScale = Mth.m_14036_(0.72F + attack.verticalKnockback() * 0.36F, 0.92F, 1.42F);
                Vec3 liftOrigin = new Vec3(target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.18D, target.m_20189_());
                NydoVfx.play(level, NydoTaijutsuVfx.LIFT_WHITE, liftOrigin, new Vec3(0.0, 1.0, 0.0), target, actor, liftScale, 0, 96D);
            }
        }

        // Only "basic_taijutsu" stops here. Other taijutsu styles, such as "rock_lee", show both
        // the VFX above and the legacy particles.
        if (!shouldEmitLegacyImpactParticles(styleId)) {
            return;
        }

        SimpleParticleType particle = impactParticle(attack, styleId);
        boolean greatsword = CombatMotionProfiles.isGreatsword(attack);
        // Heavy slash particles come 4 per hit for a greatsword and 2 otherwise. Basic or Lee
        // slashes come 1 each. Any other particle comes 8 for a heavy attack and 4 otherwise.
        int count = particle == ModParticleTypes.NYCOMBAT_SLASH_HEAVY.get()
                ? greatsword ? 4 : 2
                : (particle == ModParticleTypes.NYCOMBAT_SLASH_BASIC.get()
                || particle == ModParticleTypes.NYCOMBAT_SLASH_LEE.get())
                ? 1
                : attack.heavy() ? 8 : 4;
        double spread = greatsword ? 0.34D : 0.22D;
        // Ground impacts use a speed of 0.025 against 0.10, so their burst spreads far less.
        level.m_8767_(
                particle,
                target.m_20185_(),
                y,
                target.m_20189_(),
                count,
                spread,
                greatsword ? 0.36D : 0.28D,
                spread,
                attack.impactType() == CombatImpactType.GROUND ? 0.025D : 0.10D
        );
        // Heavy, dash and greatsword hits add a small impact cluster on top: 4 for greatswords, 2
        // otherwise.
        if (attack.heavy() || attack.impactType() == CombatImpactType.DASH || greatsword) {
            level.m_8767_(
                    ModParticleTypes.NYCOMBAT_IMPACT.get(),
                    target.m_20185_(),
                    y,
                    target.m_20189_(),
                    greatsword ? 4 : 2,
                    greatsword ? 0.10D : 0.06D,
                    greatsword ? 0.08D : 0.05D,
                    greatsword ? 0.10D : 0.06D,
                    0.012D
            );
        }
    }


    /**
     * Draws 2 claw marks (3 for heavy or Rend attacks) side by side along the sweep. Lanes are
     * centred, so 3 claws sit at -0.18, 0 and +0.18, and 2 claws at -0.09 and +0.09.
     */
    private static void spawnMatatabiTrail(
            ServerLevel level,
            LivingEntity actor,
            CombatAttack attack,
            Vec3 forward,
            Vec3 side,
            Vec3 base,
            double progress,
            double sweepDirection
    ) {
        double arc = (progress * 2D - 1D) * sweepDirection;
        boolean blue = isMatatabiBlueFlame(attack);
        boolean heavy = attack.heavy() || CombatAuthoredActionTags.isMatatabiRend(attack.id());
        int claws = heavy ? 3 : 2;
        for (int claw = 0; claw < claws; claw++) {
            double lane = (claw - (claws - 1) * 0.5D) * 0.18D;
            double lead = heavy ? claw * 0.10D : claw * 0.06D;
            // Each later claw sits slightly further forward and 0.10 lower. The sine term lifts
            // the whole set by up to 0.24 at mid-swing (progress 0.5), so the marks trace an arc.
            Vec3 point = base
                    .m_82549_(side.m_82490_(arc * (heavy ? 1.28D : 1.02D) + lane))
                    .m_82549_(forward.m_82490_(progress * (heavy ? 0.82D : 0.48D) + lead))
                    .m_82520_(0, 0.20D - claw * 0.10D + Math.sin(progress * Math.PI) * 0.24D, 0);
            // The spread offsets come from the side vector, so the claw jitter runs along the
            // sweep rather than in fixed world axes.
            level.m_8767_(
                    ModParticleTypes.NYCOMBAT_MATATABI_CLAW.get(),
                    point.f_82479_,
                    point.f_82480_,
                    point.f_82481_,
                    1,
                    side.f_82479_ * 0.10D,
                    0.035D,
                    side.f_82481_ * 0.10D,
                    0.020D
            );
        }
        // Blue-flame, heavy or dashing attacks add flame embers that trail 1.15 to 1.85 ahead as
        // progress rises. Blue flame emits 3 faster embers against 2.
        if (blue || heavy || attack.dashImpulse() > 0D) {
            Vec3 ember = actor.m_20182_()
                    .m_82520_(0, actor.m_20206_() * 0.55D, 0)
                    .m_82549_(forward.m_82490_(1.15D + progress * 0.70D))
                    .m_82549_(side.m_82490_(arc * 0.64D));
            level.m_8767_(
                    ModParticleTypes.NYCOMBAT_MATATABI_FLAME.get(),
                    ember.f_82479_,
                    ember.f_82480_,
                    ember.f_82481_,
                    blue ? 3 : 2,
                    0.10D,
                    0.12D,
                    0.10D,
                    blue ? 0.030D : 0.018D
            );
        }
    }

    /**
     * Matatabi whiff: 2 claw marks (3 when heavy) reaching 1.28 (1.70 when heavy) ahead. Each
     * further mark sits 0.12 further out and 0.08 lower.
     */
    private static void spawnMatatabiWhiff(
            ServerLevel level,
            LivingEntity actor,
            CombatAttack attack,
            Vec3 look,
            double y
    ) {
        Vec3 side = new Vec3(look.f_82481_, 0.0, -look.f_82479_);
        double range = attack.heavy() ? 1.70D : 1.28D;
        int count = attack.heavy() ? 3 : 2;
        for (int i = 0; i < count; i++) {
            double lane = (i - (count - 1) * 0.5D) * 0.22D;
            Vec3 point = actor.m_20182_()
                    .m_82549_(look.m_82490_(range + i * 0.12D))
                    .m_82549_(side.m_82490_(lane))
                    .m_82520_(0, actor.m_20206_() * 0.60D - i * 0.08D, 0);
            level.m_8767_(
                    ModParticleTypes.NYCOMBAT_MATATABI_CLAW.get(),
                    point.f_82479_,
                    point.f_82480_,
                    point.f_82481_,
                    1,
                    side.f_82479_ * 0.06D,
                    0.040D,
                    side.f_82481_ * 0.06D,
                    0.018D
            );
        }
        // Blue-flame attacks also leave a flame puff 1.35 ahead at the whiff height.
        if (isMatatabiBlueFlame(attack)) {
            level.m_8767_(
                    ModParticleTypes.NYCOMBAT_MATATABI_FLAME.get(),
                    actor.m_20185_() + look.f_82479_ * 1.35D,
                    y,
                    actor.m_20189_() + look.f_82481_ * 1.35D,
                    3,
                    0.12D,
                    0.10D,
                    0.12D,
                    0.020D
            );
        }
    }

    /**
     * On hit the claw count is 9 for blue flame, 8 for heavy or dashing, and 5 otherwise.
     */
    private static void spawnMatatabiImpact(
            ServerLevel level,
            LivingEntity actor,
            LivingEntity target,
            CombatAttack attack
    ) {
        boolean blue = isMatatabiBlueFlame(attack);
        boolean heavy = attack.heavy() || attack.dashImpulse() > 0D;
        double y = target.m_20186_() + target.m_20206_() * 0.62D;
        int clawCount = blue ? 9 : heavy ? 8 : 5;
        level.m_8767_(
                ModParticleTypes.NYCOMBAT_MATATABI_CLAW.get(),
                target.m_20185_(),
                y,
                target.m_20189_(),
                clawCount,
                0.32D,
                0.28D,
                0.32D,
                heavy ? 0.040D : 0.030D
        );
        // Flames come 16 for blue, 7 for heavy non-blue. A plain light hit gets claws only.
        if (blue || heavy) {
            level.m_8767_(
                    ModParticleTypes.NYCOMBAT_MATATABI_FLAME.get(),
                    target.m_20185_(),
                    y + 0.04D,
                    target.m_20189_(),
                    blue ? 16 : 7,
                    0.30D,
                    0.42D,
                    0.30D,
                    blue ? 0.036D : 0.022D
            );
        }
        // Heavy or dashing hits add a small impact puff at the m_20227_(0.5D) height of the
        // target.
        if (heavy) {
            level.m_8767_(
                    ModParticleTypes.NYCOMBAT_IMPACT.get(),
                    target.m_20185_(),
                    target.m_20227_(0.5D),
                    target.m_20189_(),
                    2,
                    0.08D,
                    0.06D,
                    0.08D,
                    0.010D
            );
        }
    }

    /**
     * Checked in this order: matatabi, then Rock Lee, then greatsword, then basic slash. A
     * greatsword attack in the matatabi style still gets claws.
     */
    private static SimpleParticleType trailParticle(CombatAttack attack, String styleId) {
        if (isMatatabi(styleId)) return ModParticleTypes.NYCOMBAT_MATATABI_CLAW.get();
        if (isRockLee(styleId)) return ModParticleTypes.NYCOMBAT_SLASH_LEE.get();
        if (CombatMotionProfiles.isGreatsword(attack)) return ModParticleTypes.NYCOMBAT_SLASH_HEAVY.get();
        return ModParticleTypes.NYCOMBAT_SLASH_BASIC.get();
    }

    /**
     * Blue flame wins even outside the matatabi style. Slash and pierce reuse the trail particle.
     * Otherwise Rock Lee gets its slash and any other style the generic impact particle.
     */
    private static SimpleParticleType impactParticle(CombatAttack attack, String styleId) {
        if (isMatatabiBlueFlame(attack)) return ModParticleTypes.NYCOMBAT_MATATABI_FLAME.get();
        if (isMatatabi(styleId)) return ModParticleTypes.NYCOMBAT_MATATABI_CLAW.get();
        if (attack.impactType() == CombatImpactType.SLASH || attack.impactType() == CombatImpactType.PIERCE) {
            return trailParticle(attack, styleId);
        }
        if (isRockLee(styleId)) return ModParticleTypes.NYCOMBAT_SLASH_LEE.get();
        return ModParticleTypes.NYCOMBAT_IMPACT.get();
    }

    /**
     * The order decides which rule wins. Blue flame comes first, then the style-specific sounds.
     * The vanilla switch is reached only for weapon styles (and a blank or null style).
     */
    private static SoundEvent startSound(CombatAttack attack, String styleId) {
        if (isMatatabiBlueFlame(attack)) return ModSounds.FLAMETHROW.get();
        if (isMatatabi(styleId)) {
            return attack.dashImpulse() > 0D
                    ? ModSounds.SWOOSH.get()
                    : attack.heavy()
                    ? ModSounds.MATATABI_ROAR2.get()
                    : ModSounds.THROWPUNCH.get();
        }
        if (isRockLee(styleId)) return ModSounds.SWOOSH.get();
        if (isTaijutsu(styleId)) {
            return attack.impactType() == CombatImpactType.GROUND
                    ? ModSounds.GROUNDSHOCK.get()
                    : ModSounds.SWOOSH.get();
        }
        if (CombatMotionProfiles.isGreatsword(attack)) return SoundEvents.f_12316_;
        return switch (attack.impactType()) {
            case SLASH, PIERCE -> attack.heavy() ? SoundEvents.f_12316_ : SoundEvents.f_12317_;
            case GROUND -> SoundEvents.f_11668_;
            case DASH, KICK, BLUNT -> SoundEvents.f_12315_;
            default -> attack.heavy() ? SoundEvents.f_12316_ : SoundEvents.f_12315_;
        };
    }

    /**
     * A null attack returns false, so attackStart never reaches playOnce for it.
     */
    private static boolean shouldPlayStart(CombatAttack attack) {
        return attack != null && (
                attack.heavy()
                        || attack.dashImpulse() > 0D
                        || attack.impactType() == CombatImpactType.SLASH
                        || attack.impactType() == CombatImpactType.PIERCE
                        || attack.impactType() == CombatImpactType.GROUND
        );
    }

    /**
     * The blocked case returns early here. Otherwise blue flame and the matatabi, Rock Lee and
     * generic taijutsu styles are checked before weapon sounds.
     */
    private static SoundEvent hitSound(CombatAttack attack, GuardResult guard, String styleId) {
        if (guard.blocked()) return SoundEvents.f_12346_;
        if (isMatatabiBlueFlame(attack)) return ModSounds.FLAMETHROW.get();
        if (isMatatabi(styleId)) {
            if (attack.heavy() || attack.dashImpulse() > 0D) return ModSounds.BONECRACK.get();
            return ModSounds.THROWPUNCH.get();
        }
        if (isRockLee(styleId)) {
            if (attack.heavy() || attack.dashImpulse() > 0D) return ModSounds.BONECRACK.get();
            return ModSounds.THROWPUNCH.get();
        }
        if (isTaijutsu(styleId)) {
            if (attack.impactType() == CombatImpactType.GROUND) return ModSounds.GROUNDSHOCK.get();
            return attack.heavy() ? ModSounds.BONECRACK.get() : ModSounds.THROWPUNCH.get();
        }
        if (CombatMotionProfiles.isGreatsword(attack)) return SoundEvents.f_12313_;
        return switch (attack.impactType()) {
            case SLASH, PIERCE -> attack.heavy() ? SoundEvents.f_12313_ : SoundEvents.f_12317_;
            case GROUND -> SoundEvents.f_11668_;
            case KICK, DASH, BLUNT -> attack.heavy() ? SoundEvents.f_12313_ : SoundEvents.f_12318_;
            case CHAKRA -> SoundEvents.f_12313_;
            default -> attack.heavy() ? SoundEvents.f_12313_ : SoundEvents.f_12318_;
        };
    }

    /**
     * Greatsword checks come before the impact-type switch in this and the three methods below, so
     * a greatsword's type does not change its volume or pitch.
     */
    private static float startVolume(CombatAttack attack) {
        if (CombatMotionProfiles.isGreatsword(attack)) return attack.heavy() ? 0.96F : 0.84F;
        return switch (attack.impactType()) {
            case GROUND, BLUNT -> 0.82F;
            case DASH -> 0.72F;
            default -> attack.heavy() ? 0.76F : 0.48F;
        };
    }

    private static float startPitch(CombatAttack attack) {
        if (CombatMotionProfiles.isGreatsword(attack)) return attack.heavy() ? 0.62F : 0.72F;
        return switch (attack.impactType()) {
            case SLASH, PIERCE -> 1.18F;
            case GROUND -> 0.74F;
            case KICK, DASH -> 1.05F;
            default -> attack.heavy() ? 0.86F : 1.20F;
        };
    }

    private static float hitVolume(CombatAttack attack) {
        if (CombatMotionProfiles.isGreatsword(attack)) return attack.heavy() ? 1.0F : 0.90F;
        return switch (attack.impactType()) {
            case GROUND, DASH -> 0.92F;
            case KICK, BLUNT -> 0.84F;
            default -> attack.heavy() ? 0.82F : 0.62F;
        };
    }

    /**
     * A held guard (0.90) and a broken guard (0.72) differ only in pitch. The broken one sounds
     * lower.
     */
    private static float hitPitch(CombatAttack attack, GuardResult guard) {
        if (guard.blocked()) return guard.broken() ? 0.72F : 0.90F;
        if (CombatMotionProfiles.isGreatsword(attack)) return attack.heavy() ? 0.66F : 0.76F;
        return switch (attack.impactType()) {
            case SLASH, PIERCE -> 1.18F;
            case GROUND -> 0.70F;
            case DASH -> 0.96F;
            default -> attack.heavy() ? 0.88F : 1.06F;
        };
    }

    private static boolean isRockLee(String styleId) {
        return "rock_lee".equals(styleId);
    }

    private static boolean isMatatabi(String styleId) {
        return "matatabi".equals(styleId);
    }

    private static boolean isMatatabiBlueFlame(CombatAttack attack) {
        return attack != null && net.quavivel.combat.action.CombatAuthoredActionTags.isMatatabiBlueFlame(attack.id());
    }

    /**
     * True for any non-blank id other than the two weapon ids. That includes "matatabi",
     * "rock_lee" and unrecognised ids, so those all follow the taijutsu rules.
     */
    private static boolean isTaijutsu(String styleId) {
        return styleId != null && !styleId.isBlank() && !"weapon".equals(styleId) && !"weapon_greatsword".equals(styleId);
    }

    /**
     * Package-visible so that other combat code can ask whether a style also gets the legacy
     * particle burst.
     */
    static boolean shouldEmitLegacyImpactParticles(String styleId) {
        return !"basic_taijutsu".equals(styleId);
    }

    private static boolean isUnarmedTaijutsu(String styleId) {
        return isTaijutsu(styleId);
    }

    // Finds where the strike meets the target's bounding box and the direction it arrives from.
    private static VfxContact resolveVfxContact(
            LivingEntity actor,
            LivingEntity target,
            CombatAttack attack,
            Vec3 committedDirection
    ) {
        // The same fraction sets both the aim height on the target and the origin height on the
        // actor, so the strike line stays roughly level.
        double fraction = strikeFraction(attack.impactType());
        // Target height 1.8 with fraction 0.58 gives 1.044, inside the bounds 0.08 and 1.76. For a
        // very short entity the upper bound never drops below 0.08.
        Vec3 targetAim = new Vec3(
                target.m_20185_(),
                target.m_20186_() + Mth.m_14008_(target.m_20206_() * fraction, 0.08D, Math.max(0.08D, target.m_20206_() - 0.04D)),
                target.m_20189_()
        );
        // Used only when the committed direction is unusable. It then points from the actor's
        // m_20182_ toward the aim point.
        Vec3 fallback = targetAim.m_82546_(actor.m_20182_());
        Vec3 committed = safeDirection(committedDirection, fallback);
        // The origin is pushed forward by 28% of m_20205_, capped at 0.32, so it starts near the
        // actor's front rather than its centre. A width of 0.6 gives 0.168.
        Vec3 origin = new Vec3(
                actor.m_20185_(),
                actor.m_20186_() + Mth.m_14008_(actor.m_20206_() * fraction, 0.12D, Math.max(0.12D, actor.m_20206_() - 0.06D)),
                actor.m_20189_()
        ).m_82549_(committed.m_82490_(Math.min(0.32D, actor.m_20205_() * 0.28D)));
        // The bounding box is grown by 0.012 before the contact is resolved.
        AABB surface = target.m_20191_().m_82400_(0.012D);
        NydoTaijutsuImpactGeometry.Contact contact = NydoTaijutsuImpactGeometry.resolve(surface, origin, committed, targetAim);
        // The point is pulled back 0.018 against the incoming direction so that the effect sits
        // just in front of the surface rather than inside it.
        return new VfxContact(contact.point().m_82546_(contact.incoming().m_82490_(0.018D)), contact.incoming());
    }

    // Relative height on the body where each impact type lands.
    private static double strikeFraction(CombatImpactType type) {
        // A null type uses the default torso height of 0.58.
        if (type == null) return 0.58D;
        return switch (type) {
            case GROUND -> 0.20D;
            case KICK -> 0.46D;
            case DASH -> 0.54D;
            case CHAKRA -> 0.64D;
            default -> 0.58D;
        };
    }

    /**
     * Falls back first to the given fallback and then to +Z (0, 0, 1). The result always comes
     * back normalised, so later scaling by a distance is in world units.
     */
    private static Vec3 safeDirection(Vec3 value, Vec3 fallback) {
        Vec3 candidate = value;
        if (candidate == null
                || !Double.isFinite(candidate.f_82479_)
                || !Double.isFinite(candidate.f_82480_)
                || !Double.isFinite(candidate.f_82481_)
                || candidate.m_82556_() <= 0.00000001D) {
            candidate = fallback;
        }
        return candidate == null || !(candidate.m_82556_() > 0.00000001D) ? new Vec3(0.0D, 0.0D, 1.0D) : candidate.m_82541_();
    }

    /**
     * The contact point and the normalised direction the strike arrives from.
     */
    private record VfxContact(Vec3 point, Vec3 incoming) {
    }

    /**
     * Drops the vertical component and normalises. A vector pointing almost straight up or down,
     * under 0.0001 in horizontal squared length, returns Vec3.f_82478_.
     */
    private static Vec3 horizontal(Vec3 vector) {
        Vec3 flat = new Vec3(vector.f_82479_, 0, vector.f_82481_);
        return flat.m_82556_() < 0.0001 ? Vec3.f_82478_ : flat.m_82541_();
    }

    // Plays the sound unless the same actor, lane and attack played one within gateTicks.
    private static void playOnce(
            LivingEntity actor,
            CombatAttack attack,
            String lane,
            long gateTicks,
            double x,
            double y,
            double z,
            SoundEvent sound,
            float volume,
            float pitch
    ) {
        // A null sound or a volume of zero or less neither plays nor records a timestamp, so it
        // does not block a later real sound.
        if (actor == null || attack == null || sound == null || volume <= 0F) {
            return;
        }
        long now = actor.m_9236_().m_46467_();
        // The key includes the server so that entries can be pruned per server. The attack's
        // family id stands in when id is null.
        SoundKey key = new SoundKey(actor.m_20194_(), actor.m_20148_(), lane, attack.id() == null ? attack.familyId() : attack.id());
        Long last = RECENT_SOUNDS.get(key);
        // With gate 4 and last 200, ticks 201 to 204 are suppressed and tick 205 plays.
        if (last != null && now - last <= gateTicks) {
            return;
        }
        // The timestamp is stored before playing, so a second call in the same tick sees it and
        // stays silent.
        RECENT_SOUNDS.put(key, now);
        // Players' sounds go to the PLAYERS category and every other actor's to HOSTILE.
        actor.m_9236_().m_6263_(
                null,
                x,
                y,
                z,
                sound,
                actor instanceof Player ? SoundSource.PLAYERS : SoundSource.HOSTILE,
                volume,
                pitch
        );
    }

    /**
     * Private constructor: all members are static.
     */
    private CombatFeedback() {
    }

    /**
     * Record equality makes two keys match when the server, actor UUID, lane and attack id all
     * match.
     */
    private record SoundKey(MinecraftServer server, UUID actorId, String lane, String attackId) {
    }
}
