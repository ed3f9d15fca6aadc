package net.quavivel.entity.gravity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.quavivel.entity.EntityEarthBlocks;

public final class GravitySphereBuilder {
    /**
     * placedBlocks counts only this call's placements. sphereExhausted is read after the call
     * finishes.
     */
    public record AbsorbResult(int placedBlocks, boolean sphereExhausted) {
    }

    /**
     * This stays null until the first placement builds it. After that it is never rebuilt, so the
     * core centre and profile from that first call fix the slots for the builder's lifetime.
     */
    private List<BlockPos> sphereSlots;
    /**
     * This is the next slot index, and it never moves backward. It can be restored from a save
     * before the slots exist, and the clamp after the slots are built keeps it within the list
     * size.
     */
    private int sphereCursor;

    /**
     * A null fragment, or one failing m_6084_, is left untouched. Every other path clears the
     * fragment's reservations in the buffer and calls m_146870_ on it.
     */
    public AbsorbResult absorbFragmentIntoSphere(
            ServerLevel level,
            Vec3 coreCenter,
            GravityMassProfile profile,
            GravityMassBuffer buffer,
            EntityEarthBlocks.Base fragment
    ) {
        if (fragment == null || !fragment.m_6084_()) {
            return new AbsorbResult(0, isExhausted());
        }

        if (!fragment.griefingAllowed()) {
            buffer.clearReservations(fragment.getBlockposList());
            fragment.m_146870_();
            return new AbsorbResult(0, isExhausted());
        }

        Map<Vec3, BlockState> map = fragment.getBlocksMap();
        int placed = 0;
        // With the base preset and 9100 blocks absorbed, targetRemaining is 100. Zero or less
        // means the target is met, so the fragment is cleared without placing anything.
        int targetRemaining = profile.targetAbsorbedMass - buffer.getAbsorbedMass();
        if (targetRemaining <= 0) {
            buffer.clearReservations(fragment.getBlockposList());
            fragment.m_146870_();
            return new AbsorbResult(0, isExhausted());
        }

        int maxPlace = Math.min(profile.maxAbsorbBlocksPerTick, targetRemaining);

        // The loop walks a copy of the values, taken before map.clear() runs. States skipped as
        // unstable don't count toward maxPlace.
        for (BlockState state : new ArrayList<>(map.values())) {
            if (placed >= maxPlace) {
                break;
            }
            BlockState stableState = GravityBlockSafety.stableMassState(state);
            if (stableState == null) {
                continue;
            }

            // A null result means the cursor has used up every slot, so no later state could be
            // placed either.
            BlockPos pos = nextMassPlacementPos(level, coreCenter, profile);
            if (pos == null) {
                break;
            }

            level.m_7731_(pos, stableState, 3);
            buffer.addAbsorbedBlock(pos);
            placed++;
        }

        // Any states not placed, whether from the cap, a lack of slots or instability, are dropped
        // here together with the fragment.
        map.clear();
        buffer.clearReservations(fragment.getBlockposList());
        fragment.m_146870_();
        return new AbsorbResult(placed, isExhausted());
    }

    /**
     * Keeps every offset with x²+y²+z² ≤ r², so radius 1 yields 7 positions: the centre and its
     * six face neighbours. Radius 0 yields only the centre, and a negative radius yields an empty
     * list because the loops never run. The sort is stable, so equal distances keep loop order,
     * and the centre comes first.
     */
    public static List<BlockPos> buildSphereSlots(BlockPos center, int radius) {
        int radiusSqr = radius * radius;
        List<BlockPos> list = new ArrayList<>();
        for (int y = -radius; y <= radius; y++) {
            for (int z = -radius; z <= radius; z++) {
                for (int x = -radius; x <= radius; x++) {
                    int dist = x * x + y * y + z * z;
                    if (dist <= radiusSqr) {
                        list.add(center.m_7918_(x, y, z).m_7949_());
                    }
                }
            }
        }
        list.sort(Comparator.comparingDouble(pos -> pos.m_203198_(
                center.m_123341_() + 0.5D,
                center.m_123342_() + 0.5D,
                center.m_123343_() + 0.5D
        )));
        return list;
    }

    /**
     * This is false before the slots are built, whatever the cursor holds. It is true at once when
     * the built list is empty.
     */
    public boolean isExhausted() {
        return sphereSlots != null && sphereCursor >= sphereSlots.size();
    }

    public int getSphereCursor() {
        return sphereCursor;
    }

    /**
     * A negative value becomes 0. A value above the slot count is clamped only if the slots are
     * built afterward.
     */
    public void setSphereCursorFromSave(int cursor) {
        sphereCursor = Math.max(0, cursor);
    }

    /**
     * Each slot is rechecked as it is reached, because the world may have changed since the list
     * was built. Slots that fail are consumed by the cursor and never revisited.
     */
    private BlockPos nextMassPlacementPos(Level level, Vec3 coreCenter, GravityMassProfile profile) {
        ensureSphereSlots(level, coreCenter, profile);
        if (sphereSlots == null || sphereSlots.isEmpty()) {
            return null;
        }

        while (sphereCursor < sphereSlots.size()) {
            BlockPos pos = sphereSlots.get(sphereCursor++);
            if (pos.m_123342_() > level.m_141937_() + 1
                    && pos.m_123342_() < level.m_151558_() - 1
                    && level.m_8055_(pos).m_60795_()) {
                return pos;
            }
        }
        return null;
    }

    private void ensureSphereSlots(Level level, Vec3 coreCenter, GravityMassProfile profile) {
        if (sphereSlots != null) {
            return;
        }
        // The block holding the core centre serves as the ball's centre.
        BlockPos origin = BlockPos.m_274561_(coreCenter.f_82479_, coreCenter.f_82480_, coreCenter.f_82481_);
        List<BlockPos> list = new ArrayList<>();
        for (BlockPos pos : buildSphereSlots(origin, profile.targetFilledRadius)) {
            if (pos.m_123342_() > level.m_141937_() + 1
                    && pos.m_123342_() < level.m_151558_() - 1
                    && level.m_8055_(pos).m_60795_()) {
                list.add(pos);
            }
        }
        // The list is sorted again by m_203193_ against the exact core centre rather than the
        // block centre, so placement order follows the true centre.
        list.sort(Comparator.comparingDouble(pos -> pos.m_203193_(coreCenter)));
        sphereSlots = list;
        // This clamps a restored cursor that is larger than the list, so the builder reports
        // exhausted instead of indexing past the end.
        sphereCursor = Math.min(sphereCursor, sphereSlots.size());
    }
}
