/*
 * Casts a Sharingan genjutsu on the server when the ability key signal arrives. It starts from
 * execute, which applies key-press debouncing and an attempt lock. It then checks the equipped
 * Sharingan, its tomoe count, the cooldown and the chakra, in that order, and only then picks a
 * target through findTarget and canAffect. Ownership checks combine OwnableEntity with reflective
 * owner getters. All state between calls lives in the caster's persistent data under the four key
 * constants.
 */
package net.quavivel.procedure;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.quavivel.Chakra;
import net.quavivel.PlayerTracker;
import net.quavivel.cinematic.genjutsu.NydoGenjutsuCinematic;
import net.quavivel.init.ModEffects;
import net.quavivel.init.ModItems;
import net.quavivel.init.ModSounds;
import net.quavivel.item.DojutsuSlotInventory;
import net.quavivel.item.ItemDojutsu;
import net.quavivel.item.ItemInton;
import net.quavivel.item.ItemJutsu;
import net.quavivel.item.ItemSharingan;
import net.quavivel.system.NydoBlindness;
import net.quavivel.system.SharinganProgression;
import net.quavivel.system.sage.SageGenjutsuDefense;

/**
 * Sharingan Genjutsu.
 *
 * <p>Cast by looking directly at a living target: the nearest targetable entity
 * hit by the view ray, unless a block lies in front of it, is paralysed and
 * blinded for the genjutsu duration.</p>
 */
public final class ProcedureSharinganGenjutsu {

    private static final String COOLDOWN_KEY = "SharinganGenjutsuCooldown";
    private static final String PRESS_LOCK_KEY = "SharinganGenjutsuKeyWasDown";
    private static final String PRESS_LOCK_UNTIL_KEY = "SharinganGenjutsuKeySignalUntil";
    private static final String ATTEMPT_LOCK_UNTIL_KEY = "SharinganGenjutsuAttemptLockUntil";
    /**
     * How long a held-key lock survives without a fresh pressed signal before a new press is
     * accepted.
     */
    private static final long PRESS_SIGNAL_GRACE_TICKS = 8L;

    private static final double RANGE = 24.0D;
    private static final double CHAKRA_USAGE = 100.0D;
    private static final int DURATION = 120;
    private static final int COOLDOWN = 400;

    private static final int OWNER_ITEM_DAMAGE = 1;
    private static final int NON_OWNER_ITEM_DAMAGE = 3;

    public static void execute(Player player, boolean isPressed) {
        if (player == null || player.m_9236_().m_5776_() || player.m_5833_()) return;

        Level level = player.m_9236_();
        long now = level.m_46467_();

        // A release signal clears the lock, so the next pressed signal counts as a new press.
        if (!isPressed) {
            player.getPersistentData().m_128473_(PRESS_LOCK_KEY);
            player.getPersistentData().m_128473_(PRESS_LOCK_UNTIL_KEY);
            return;
        }

        // While the key stays held, each pressed signal within 8 ticks of the last one only pushes
        // the lock forward. If no signal arrives for more than 8 ticks, the next pressed signal
        // fires again even without a release.
        long held = player.getPersistentData().m_128454_(PRESS_LOCK_UNTIL_KEY);
        if (player.getPersistentData().m_128471_(PRESS_LOCK_KEY) && held > now) {
            player.getPersistentData().m_128356_(PRESS_LOCK_UNTIL_KEY, now + PRESS_SIGNAL_GRACE_TICKS);
            return;
        }
        player.getPersistentData().m_128379_(PRESS_LOCK_KEY, true);
        player.getPersistentData().m_128356_(PRESS_LOCK_UNTIL_KEY, now + PRESS_SIGNAL_GRACE_TICKS);

        long attemptLockUntil = player.getPersistentData().m_128454_(ATTEMPT_LOCK_UNTIL_KEY);
        // A 12-tick attempt lock stops rapid repeat casts by non-creative players, even when a
        // cast fails later for lack of a target.
        if (!player.m_7500_() && attemptLockUntil > now) return;
        player.getPersistentData().m_128356_(ATTEMPT_LOCK_UNTIL_KEY, now + 12L);

        DojutsuSlotInventory.StackRef activeSlotRef = DojutsuSlotInventory.getActiveRef(player);
        ItemStack stack = activeSlotRef != null ? activeSlotRef.get() : ItemStack.f_41583_;
        if (!stack.m_150930_(ModItems.SHARINGAN_HELMET.get())) return;
        if (!(stack.m_41720_() instanceof ItemDojutsu.Base dojutsu)) return;
        if (ItemSharingan.isVisionBlocked(stack)) return;

        // Casting needs at least two tomoe on the equipped Sharingan.
        if (SharinganProgression.getTomoe(stack) < 2) {
            player.m_5661_(Component.m_237110_(
                    "chattext.quavivel.sharingan.requires_tomoe",
                    new Object[]{2}), true);
            return;
        }

        long endsAt = player.getPersistentData().m_128454_(COOLDOWN_KEY);
        if (!player.m_7500_() && endsAt > now) {
            // The remaining ticks are shown as whole seconds through integer division, so 130
            // ticks left shows 6.
            player.m_5661_(Component.m_237110_(
                    "chattext.cooldown.formatted",
                    new Object[]{(endsAt - now) / 20L}), true);
            return;
        }

        boolean owner = dojutsu.isOwner(stack, player);
        // A non-owner pays triple, 300 instead of 100.
        double chakraDrained = owner ? CHAKRA_USAGE : CHAKRA_USAGE * 3.0D;
        // Chakra is only checked here and consumed after a valid target is found, so a miss costs
        // no chakra.
        if (!player.m_7500_() && Chakra.pathway(player).getAmount() < chakraDrained) {
            Chakra.pathway(player).warningDisplay();
            return;
        }

        LivingEntity target = findTarget(player, RANGE);
        if (target == null || !canAffect(player, target)) return;

        if (!player.m_7500_() && !Chakra.pathway(player).consume(chakraDrained)) {
            Chakra.pathway(player).warningDisplay();
            return;
        }

        level.m_6263_(
                null,
                target.m_20185_(), target.m_20186_(), target.m_20189_(),
                ModSounds.GENJUTSU.get(),
                SoundSource.NEUTRAL,
                1.0F, 1.0F);

        // If the sage defense handles the genjutsu, the cooldown still starts and the chakra stays
        // spent, but no effects are applied and no item damage is dealt.
        if (SageGenjutsuDefense.handleOcularGenjutsu(player, target, DURATION)) {
            // The base 400 ticks is scaled by the level modifier and floored at 80. A modifier of
            // 0.5 gives 200 ticks, and 0.1 gives 40, which is raised to 80.
            long rawCooldown = Math.round(COOLDOWN * ProcedureUtils.getCDModifier(PlayerTracker.getNinjaLevel(player)));
            long scaled = Math.max(80L, rawCooldown);
            player.getPersistentData().m_128356_(COOLDOWN_KEY, now + scaled);
            return;
        }

        target.m_7292_(new MobEffectInstance(ModEffects.PARALYSIS.get(), DURATION, 0, false, false));
        // This second effect outlasts the paralysis by 30 ticks.
        target.m_7292_(new MobEffectInstance(MobEffects.f_19604_, DURATION + 30, 0, false, true));
        NydoBlindness.apply(target, DURATION, 0, false, true);
        if (target instanceof ServerPlayer stp)
            ProcedureSync.MobAppearanceParticle.send(stp, player.m_19879_());

        if (player instanceof ServerPlayer stp) {
            NydoGenjutsuCinematic.show(
                    stp,
                    target,
                    NydoGenjutsuCinematic.selectSharinganVariant(player.m_217043_()));
        }

        if (!player.m_7500_() && stack.m_41720_() instanceof ItemSharingan.Base sharingan) {
            sharingan.damageByJutsuUse(stack, player, owner ? OWNER_ITEM_DAMAGE : NON_OWNER_ITEM_DAMAGE);
            // The damaged stack is written back to the dojutsu slot it came from.
            if (activeSlotRef != null) activeSlotRef.set(stack);
        }

        long rawCooldown = Math.round(COOLDOWN * ProcedureUtils.getCDModifier(PlayerTracker.getNinjaLevel(player)));
        long scaled = Math.max(80L, rawCooldown);
        player.getPersistentData().m_128356_(COOLDOWN_KEY, now + scaled);
    }

    /**
     * Nearest targetable living entity along the view ray, using its hitbox inflated by its
     * pick radius (at least 0.35). A block in front of it cancels the target.
     */
    private static LivingEntity findTarget(Player player, double range) {
        // Builds a ray from the eye along the normalised view direction, out to range blocks.
        Vec3 eye = player.m_20299_(1.0F);
        Vec3 view = player.m_20252_(1.0F);
        // A near-zero view vector falls back to the look angle. If both are degenerate, there is
        // no direction to cast along.
        if (view.m_82556_() < 1.0E-7D) view = player.m_20154_();
        if (view.m_82556_() < 1.0E-7D) return null;
        view = view.m_82541_();

        Vec3 farEnd = eye.m_82549_(view.m_82490_(range));
        Level level = player.m_9236_();

        BlockHitResult blockHit = level.m_45547_(new ClipContext(
                eye,
                farEnd,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                player));

        double maxDistanceSq = range * range;
        // A block hit shortens the reach. With a block at distance 10, maxDistanceSq becomes 100,
        // and an entity hit at 12 (144) is rejected.
        if (blockHit.m_6662_() != HitResult.Type.MISS) {
            maxDistanceSq = eye.m_82557_(blockHit.m_82450_());
        }

        LivingEntity best = null;
        double bestDistanceSq = maxDistanceSq;
        // The broad-phase box spans the ray plus one block on each side, so entities near the ray
        // are gathered before the exact per-box clip.
        AABB sweep = new AABB(eye, farEnd).m_82400_(1.0D);

        List<Entity> candidates = level.m_6249_(player, sweep, e -> isPotentialRayTarget(player, e));
        for (Entity candidate : candidates) {
            // Thin hitboxes are inflated by at least 0.35 so that small targets can still be hit.
            AABB box = candidate.m_20191_().m_82400_(Math.max(0.35D, candidate.m_6143_()));
            Optional<Vec3> hit = box.m_82371_(eye, farEnd);
            if (hit.isEmpty()) continue;

            double hitDistanceSq = eye.m_82557_(hit.get());
            // A strict comparison keeps the first-found candidate on ties and drops any hit that
            // is exactly as far as the blocking surface.
            if (hitDistanceSq < bestDistanceSq) {
                bestDistanceSq = hitDistanceSq;
                best = (LivingEntity) candidate;
            }
        }

        return best;
    }

    private static boolean isPotentialRayTarget(Player player, Entity candidate) {
        if (!(candidate instanceof LivingEntity)) return false;
        if (!candidate.m_6087_()) return false;
        if (!ItemJutsu.canTarget(candidate)) return false;
        if (isSelfOrOwnedByCaster(player, candidate)) return false;

        Entity playerVehicle = player.m_20201_();
        Entity candidateVehicle = candidate.m_20201_();
        // When the caster is riding, anything on the same root vehicle is skipped. An entity that
        // is not riding is its own root vehicle, so it passes this check.
        if (playerVehicle != player && candidateVehicle == playerVehicle) return false;
        // Also rejects candidates whose root vehicle is the caster or owned by the caster.
        return !isSelfOrOwnedByCaster(player, candidateVehicle);
    }

    private static boolean canAffect(Player player, LivingEntity target) {
        if (isSelfOrOwnedByCaster(player, target)) return false;
        // Creative and spectator players cannot be targeted.
        if (target instanceof Player targetPlayer && (targetPlayer.m_7500_() || targetPlayer.m_5833_())) return false;
        if (!player.m_142582_(target)) return false;

        ItemInton.Genjutsu targetRule = new ItemInton.Genjutsu();
        // The final decision is delegated to the genjutsu rule from ItemInton.
        return targetRule.canTargetBeAffected(player, target);
    }

    private static boolean isSelfOrOwnedByCaster(Player player, Entity entity) {
        if (entity == null) return false;
        if (entity == player) return true;

        // Matching by entity id or UUID also catches a different object that represents the
        // caster.
        if (entity.m_19879_() == player.m_19879_() || entity.m_20148_().equals(player.m_20148_())) return true;

        if (entity instanceof OwnableEntity ownable && player.m_20148_().equals(ownable.m_21805_())) return true;
        // getMethod sees only public no-argument methods, including inherited ones. The owner
        // getters are tried in order, and the first match returns true.
        if (ownerMethodMatches(entity, player, "getOwner")) return true;
        if (ownerMethodMatches(entity, player, "getOwnerPlayer")) return true;
        if (ownerMethodMatches(entity, player, "getSummoner")) return true;
        return ownerMethodMatches(entity, player, "getShooter");
    }

    private static boolean ownerMethodMatches(Entity entity, Player player, String methodName) {
        try {
            Method method = entity.getClass().getMethod(methodName);
            // Methods with a non-Entity return type, such as one returning a UUID, are ignored
            // rather than invoked.
            if (!Entity.class.isAssignableFrom(method.getReturnType())) return false;
            Object result = method.invoke(entity);
            if (!(result instanceof Entity owner)) return false;
            return owner == player || owner.m_19879_() == player.m_19879_() || owner.m_20148_().equals(player.m_20148_());
        } catch (ReflectiveOperationException | SecurityException ignored) {
            return false;
        }
    }

    private ProcedureSharinganGenjutsu() {}
}
