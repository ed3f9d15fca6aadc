package net.quavivel.ai;

import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Working memory of one AI: its brain state and since when, its home point, the target it holds
 * and since when, and who hurt it last. Only the home is saved; the rest is rebuilt after load.
 */
public final class NYDOAIBlackboard {
    private static final String HOME_KEY = "Home";

    private NYDOAIBrainState state = NYDOAIBrainState.IDLE;
    private long stateSince;
    @Nullable private Vec3 home;
    @Nullable private UUID currentTargetId;
    private long targetSince;
    @Nullable private UUID lastAttackerId;
    /**
     * Long.MIN_VALUE marks that no damage has been recorded.
     */
    private long lastDamageTick = Long.MIN_VALUE;

    public NYDOAIBrainState state() {
        return state;
    }

    /** Changes state and restarts its clock; entering the same state again keeps the clock. */
    public void transitionTo(NYDOAIBrainState next, long now) {
        Objects.requireNonNull(next, "state");
        if (next != state) {
            state = next;
            stateSince = now;
        }
    }

    @Nullable
    public Vec3 home() {
        return home;
    }

    public void setHome(@Nullable Vec3 value) {
        home = value;
    }

    /** Sets the home only when none is set yet. */
    public void ensureHome(Vec3 value) {
        if (home == null) {
            home = value;
        }
    }

    @Nullable
    public UUID currentTargetId() {
        return currentTargetId;
    }

    /** Records the held target; true when it differs from the one held before. */
    public boolean observeTarget(@Nullable LivingEntity target, long now) {
        // Targets are compared by UUID, so observing the same entity again keeps its clock
        // running. Dropping to null also counts as a change.
        UUID id = target == null ? null : target.m_20148_();
        if (Objects.equals(id, currentTargetId)) {
            return false;
        }
        currentTargetId = id;
        targetSince = now;
        return true;
    }

    /** Ticks the current target has been held; 0 without a target. */
    public long targetHeldTicks(long now) {
        // For example, targetSince 100 and now 160 give 60. A now earlier than targetSince gives
        // 0, never a negative count.
        return currentTargetId == null ? 0L : Math.max(0L, now - targetSince);
    }

    public void recordDamage(@Nullable LivingEntity attacker, long now) {
        // A null attacker clears the previous one, but the damage time is still stamped.
        lastAttackerId = attacker == null ? null : attacker.m_20148_();
        lastDamageTick = now;
    }

    /** Forgets everything but the home. */
    public void resetTransient() {
        state = NYDOAIBrainState.IDLE;
        stateSince = 0L;
        currentTargetId = null;
        targetSince = 0L;
        lastAttackerId = null;
        lastDamageTick = Long.MIN_VALUE;
    }

    public void saveHome(CompoundTag tag) {
        // Without a home nothing is written, and loadHome reads the missing key back as no home.
        if (home == null) {
            return;
        }
        CompoundTag value = new CompoundTag();
        value.m_128347_("X", home.f_82479_);
        value.m_128347_("Y", home.f_82480_);
        value.m_128347_("Z", home.f_82481_);
        tag.m_128365_(HOME_KEY, value);
    }

    public void loadHome(CompoundTag tag) {
        // Type 10 is the NBT compound tag. A Home entry of any other type counts as absent and
        // clears the home.
        if (!tag.m_128425_(HOME_KEY, 10)) {
            home = null;
            return;
        }
        CompoundTag value = tag.m_128469_(HOME_KEY);
        home = new Vec3(value.m_128459_("X"), value.m_128459_("Y"), value.m_128459_("Z"));
    }
}
