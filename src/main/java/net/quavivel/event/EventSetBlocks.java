package net.quavivel.event;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Places a set of blocks for a while, then takes them away again. After {@code delayTicks} the
 * blocks are set, all at once or (when {@code gradual}) over about a second in the map's order;
 * {@code lifetimeTicks} after the last one went in, each block still as placed gets its former
 * state back (broken with drops when {@code dropOnRemove}). A lifetime of 0 or less keeps them.
 * Constructing one schedules it; the server tick drives it.
 */
@Mod.EventBusSubscriber(modid = "voidscythe")
public class EventSetBlocks {
	private static final List<EventSetBlocks> ACTIVE = new ArrayList<>();
	/** A gradual placement finishes in this many ticks. */
	private static final int GRADUAL_TICKS = 20;

	private final Level world;
	private final Map<BlockPos, BlockState> blocks;
	private final Map<BlockPos, BlockState> previous = new LinkedHashMap<>();
	private final long lifetimeTicks;
	private final boolean gradual;
	private final boolean dropOnRemove;
	private final int perTick;
	private long delay;
	private Iterator<Map.Entry<BlockPos, BlockState>> pending;
	private int placedCount;
	private long removeIn = -1L;

	public EventSetBlocks(Level world, Map<BlockPos, BlockState> blocks, long delayTicks, long lifetimeTicks, boolean gradual, boolean dropOnRemove) {
		this.world = world;
		// Copied keeping insertion order, which gradual placement follows.
		this.blocks = new LinkedHashMap<>(blocks);
		this.delay = Math.max(0L, delayTicks);
		this.lifetimeTicks = lifetimeTicks;
		this.gradual = gradual;
		this.dropOnRemove = dropOnRemove;
		// 45 blocks give ceil(45 / 20) = 3 a tick, placed over 15 ticks. Fewer than 20 blocks go
		// in one a tick.
		this.perTick = gradual ? Math.max(1, (int) Math.ceil(this.blocks.size() / (double) GRADUAL_TICKS)) : Integer.MAX_VALUE;
		if (world != null && !world.m_5776_() && !this.blocks.isEmpty()) {
			ACTIVE.add(this);
			// With no delay and no gradual spread, the blocks go in during construction. A task
			// with no lifetime is then done at once.
			if (this.delay == 0L && !gradual && this.tick())
				ACTIVE.remove(this);
		}
	}

	/** Called with the running count after each block placed. */
	public void onAddTick(int count) {
	}

	/** Advances by one tick; returns true once finished. */
	private boolean tick() {
		if (this.delay > 0L) {
			this.delay--;
			return false;
		}
		if (this.pending == null)
			this.pending = this.blocks.entrySet().iterator();
		if (this.pending.hasNext()) {
			for (int i = 0; i < this.perTick && this.pending.hasNext(); i++) {
				Map.Entry<BlockPos, BlockState> entry = this.pending.next();
				this.previous.put(entry.getKey(), this.world.m_8055_(entry.getKey()));
				this.world.m_7731_(entry.getKey(), entry.getValue(), 3);
				this.onAddTick(++this.placedCount);
			}
			if (!this.pending.hasNext()) {
				if (this.lifetimeTicks <= 0L)
					return true;
				this.removeIn = this.lifetimeTicks;
			}
			return false;
		}
		// With a lifetime of 5, the blocks come back on the fifth tick after the last one went in.
		if (--this.removeIn > 0L)
			return false;
		for (Map.Entry<BlockPos, BlockState> entry : this.previous.entrySet()) {
			BlockPos pos = entry.getKey();
			// A position whose state changed since placement is left alone.
			if (this.world.m_8055_(pos) != this.blocks.get(pos))
				continue;
			if (this.dropOnRemove)
				this.world.m_46961_(pos, true);
			BlockState before = entry.getValue();
			// Restoring a former state equal to the placed one would change nothing, so that
			// position gets the fixed fallback state instead.
			this.world.m_7731_(pos, before == this.blocks.get(pos) ? Blocks.f_50016_.m_49966_() : before, 3);
		}
		return true;
	}

	@SubscribeEvent
	public static void onServerTick(TickEvent.ServerTickEvent event) {
		if (event.phase != TickEvent.Phase.END || ACTIVE.isEmpty())
			return;
		// Walks a copy, so the list may change while it is walked.
		for (EventSetBlocks task : new ArrayList<>(ACTIVE)) {
			if (task.tick())
				ACTIVE.remove(task);
		}
	}

	@SubscribeEvent
	public static void onServerStopped(ServerStoppedEvent event) {
		// Unfinished tasks are dropped, and their blocks stay as they are.
		ACTIVE.clear();
	}
}
