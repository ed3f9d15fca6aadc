/*
 * Tracks the blocks a gravity effect has absorbed and the positions it has set aside for
 * harvesting. Absorbed blocks live in a list, used for ordered saving and snapshots, and in a set,
 * used for isProtected lookups. absorbedMass is a separate counter that can exceed the list size
 * after loading. Reservations carry the game time they were made and expire after 240 ticks when
 * clearExpiredReservations is called. Only absorbed blocks and mass are written to NBT, and
 * readFromNbt empties the reservations.
 */
package net.quavivel.entity.gravity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public final class GravityMassBuffer
{
    /**
     * The test is strictly greater: a reservation made at 1000 survives at 1240 and expires at
     * 1241.
     */
    private static final long RESERVATION_TTL_TICKS = 240L;

    private final List<BlockPos> absorbedBlocks = new ArrayList<BlockPos>();
    private final Set<BlockPos> absorbedBlockSet = new HashSet<BlockPos>();
    private final Set<BlockPos> reservedHarvestBlocks = new HashSet<BlockPos>();
    /**
     * Game time per reservation, where -1 marks one made without a time.
     */
    private final Map<BlockPos, Long> reservationTimes = new HashMap<BlockPos, Long>();
    private int absorbedMass;

    public void reserveHarvestBlocks(Collection<BlockPos> positions)
    {
        // Passes -1, so these reservations never expire and are removed only through
        // clearReservations or readFromNbt.
        reserveHarvestBlocks(positions, -1L);
    }

    public void reserveHarvestBlocks(Collection<BlockPos> positions, long gameTime)
    {
        if (positions == null || positions.isEmpty())
        {
            return;
        }

        for (BlockPos pos : positions)
        {
            // Stores the immutable form of each position. Reserving a position already held only
            // refreshes its time.
            BlockPos immutable = pos.m_7949_();
            reservedHarvestBlocks.add(immutable);
            reservationTimes.put(immutable, Long.valueOf(gameTime));
        }
    }

    public void clearReservations(Collection<BlockPos> positions)
    {
        if (positions == null || positions.isEmpty())
        {
            return;
        }

        for (BlockPos pos : positions)
        {
            reservedHarvestBlocks.remove(pos);
            reservationTimes.remove(pos);
        }
    }

    public void clearExpiredReservations(long gameTime)
    {
        // A negative current time skips the sweep entirely.
        if (gameTime < 0L || reservationTimes.isEmpty())
        {
            return;
        }

        // Expired keys are gathered first and removed afterward, so the map is not changed while
        // it is being iterated.
        List<BlockPos> expired = new ArrayList<BlockPos>();
        for (Map.Entry<BlockPos, Long> entry : reservationTimes.entrySet())
        {
            long reservedAt = entry.getValue().longValue();
            // Reservations made without a game time (negative) never expire
            if (reservedAt >= 0L && gameTime - reservedAt > RESERVATION_TTL_TICKS)
            {
                expired.add(entry.getKey());
            }
        }
        clearReservations(expired);
    }

    /**
     * Duplicates are not filtered. The list gains another entry while the set does not, and the
     * mass rises on every call.
     */
    public void addAbsorbedBlock(BlockPos pos)
    {
        BlockPos immutable = pos.m_7949_();
        absorbedBlocks.add(immutable);
        absorbedBlockSet.add(immutable);
        absorbedMass++;
    }

    public boolean isProtected(BlockPos pos)
    {
        return absorbedBlockSet.contains(pos);
    }

    public boolean isReserved(BlockPos pos)
    {
        return reservedHarvestBlocks.contains(pos);
    }

    public int getAbsorbedMass()
    {
        return absorbedMass;
    }

    public void setAbsorbedMassFromSave(int absorbedMass)
    {
        // Negative saved values are stored as 0.
        this.absorbedMass = Math.max(0, absorbedMass);
    }

    public CompoundTag writeToNbt()
    {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("absorbedMass", absorbedMass);

        ListTag absorbedTag = new ListTag();
        for (BlockPos pos : absorbedBlocks)
        {
            CompoundTag posTag = new CompoundTag();
            posTag.m_128405_("x", pos.m_123341_());
            posTag.m_128405_("y", pos.m_123342_());
            posTag.m_128405_("z", pos.m_123343_());
            absorbedTag.add(posTag);
        }
        tag.m_128365_("absorbedBlocks", absorbedTag);
        return tag;
    }

    public void readFromNbt(CompoundTag tag)
    {
        absorbedBlocks.clear();
        absorbedBlockSet.clear();
        // Reservations are never written to NBT, so loading starts without any.
        reservedHarvestBlocks.clear();
        reservationTimes.clear();
        if (tag == null)
        {
            absorbedMass = 0;
            return;
        }

        // Reads the list as compound entries; a missing key gives an empty list.
        ListTag absorbedTag = tag.m_128437_("absorbedBlocks", 10);
        for (int index = 0; index < absorbedTag.size(); index++)
        {
            CompoundTag posTag = absorbedTag.m_128728_(index);
            BlockPos pos = new BlockPos(posTag.m_128451_("x"), posTag.m_128451_("y"), posTag.m_128451_("z")).m_7949_();
            absorbedBlocks.add(pos);
            absorbedBlockSet.add(pos);
        }
        // Mass is never lower than the number of loaded positions.
        absorbedMass = Math.max(tag.m_128451_("absorbedMass"), absorbedBlocks.size());
    }

    public int getProjectedMass(int liveFragmentMass)
    {
        // Negative live mass counts as 0. For example, absorbed 900 plus live 150 gives 1050,
        // which meets a target of 1000 in shouldStopHarvesting.
        return absorbedMass + Math.max(0, liveFragmentMass);
    }

    public boolean shouldStopHarvesting(GravityMassProfile profile, int liveFragmentMass)
    {
        return getProjectedMass(liveFragmentMass) >= profile.targetAbsorbedMass;
    }

    public List<BlockPos> absorbedBlocksSnapshot()
    {
        // Returns a copy, whereas the two view methods below return read-only views that reflect
        // later changes.
        return new ArrayList<BlockPos>(absorbedBlocks);
    }

    public Set<BlockPos> protectedBlocksView()
    {
        return Collections.unmodifiableSet(absorbedBlockSet);
    }

    public Set<BlockPos> reservedBlocksView()
    {
        return Collections.unmodifiableSet(reservedHarvestBlocks);
    }
}
