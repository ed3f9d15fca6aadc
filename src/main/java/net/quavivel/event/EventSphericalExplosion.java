package net.quavivel.event;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.item.ItemJutsu;
import net.quavivel.procedure.ProcedureUtils;

/**
 * A crater blown out shell by shell: from game time {@code startTime} on, each tick clears the
 * blocks of the next one-block shell of a sphere around the centre, out to the radius times the
 * devastation factor (blocks harder than obsidian survive). Terrain is only touched where jutsu
 * may change it. Optionally entities in the sphere are hurt when it starts, fire is left on the
 * crater floor with {@code fireChance}, and broken blocks drop.
 */
@Mod.EventBusSubscriber(modid = "voidscythe")
public class EventSphericalExplosion {
	private static final List<EventSphericalExplosion> ACTIVE = new ArrayList<>();
	private static final float MAX_HARDNESS = 50.0F;

	private final Level world;
	@Nullable
	private final Entity source;
	private final BlockPos center;
	private final int radius;
	private final long startTime;
	private final float fireChance;
	private final boolean damageEntities;
	private final boolean dropBlocks;
	private float devastation = 1.0F;
	/**
	 * Stays -1 until the start time is reached. The first active tick sets it to 0 and hurts
	 * entities once.
	 */
	private int shell = -1;

	public EventSphericalExplosion(Level world, @Nullable Entity source, int x, int y, int z, int radius, long startTime) {
		this(world, source, x, y, z, radius, startTime, 0.0F, false, false);
	}

	public EventSphericalExplosion(Level world, @Nullable Entity source, int x, int y, int z, int radius, long startTime, float fireChance,
			boolean damageEntities, boolean dropBlocks) {
		this.world = world;
		this.source = source;
		this.center = new BlockPos(x, y, z);
		this.radius = Math.max(0, radius);
		this.startTime = startTime;
		this.fireChance = fireChance;
		this.damageEntities = damageEntities;
		this.dropBlocks = dropBlocks;
		// A radius of 0 or less, or a world where m_5776_ is true, schedules nothing.
		if (world != null && !world.m_5776_() && this.radius > 0)
			ACTIVE.add(this);
	}

	/** Multiplies the reach of the block damage (1 = the radius). */
	public EventSphericalExplosion setDevastation(float factor) {
		this.devastation = Math.max(0.1F, factor);
		return this;
	}

	private boolean tick() {
		if (this.world.m_46467_() < this.startTime)
			return false;
		if (this.shell < 0) {
			this.shell = 0;
			if (this.damageEntities)
				this.hurtEntities();
		}
		// Radius 4 with devastation 1.5 reaches 6. Shells 0 to 6 run and clear squared distances
		// below 36, and the task ends on shell 7.
		double outer = this.radius * this.devastation;
		if (this.shell > outer)
			return true;
		// Without terrain permission the shells still advance, so the timing and the entity damage
		// stay the same.
		if (ProcedureUtils.canJutsuModifyTerrain(this.world)) {
			int r = this.shell + 1;
			double innerSqr = (double) this.shell * this.shell;
			// A block belongs to shell s when s² ≤ distance² < (s+1)², cut off at the outer reach,
			// so each block is cleared by one shell only.
			double outerSqr = Math.min((double) r * r, outer * outer);
			for (BlockPos pos : BlockPos.m_121940_(this.center.m_7918_(-r, -r, -r), this.center.m_7918_(r, r, r))) {
				double distanceSqr = pos.m_123331_(this.center);
				if (distanceSqr < innerSqr || distanceSqr >= outerSqr)
					continue;
				BlockState state = this.world.m_8055_(pos);
				float hardness = state.m_60800_(this.world, pos);
				// A block with negative hardness also stays.
				if (state.m_60795_() || hardness < 0.0F || hardness > MAX_HARDNESS)
					continue;
				BlockPos fixed = pos.m_7949_();
				this.world.m_46961_(fixed, this.dropBlocks);
				// Fire is rolled for each cleared block and is lit only where
				// BaseFireBlock.m_49255_ accepts the spot.
				if (this.fireChance > 0.0F && this.world.f_46441_.m_188501_() < this.fireChance
						&& BaseFireBlock.m_49255_(this.world, fixed, Direction.UP))
					this.world.m_46597_(fixed, BaseFireBlock.m_49245_(this.world, fixed));
			}
		}
		this.shell++;
		return false;
	}

	/** Damage falls from twice the radius at the centre to nothing at the edge. */
	private void hurtEntities() {
		AABB box = new AABB(this.center).m_82400_(this.radius);
		for (LivingEntity living : this.world.m_6443_(LivingEntity.class, box, LivingEntity::m_6084_)) {
			double distance = Math.sqrt(living.m_20183_().m_123331_(this.center));
			// The box is a cube, so the distance check trims it to the sphere. The source itself
			// is never hurt.
			if (distance > this.radius || living == this.source)
				continue;
			DamageSource damage = this.source != null ? ItemJutsu.causeJutsuDamage(this.source, this.source) : living.m_269291_().m_269425_();
			// Radius 5 at distance 2 deals 5 × 2 × (1 − 2/5) = 6, falling to 0 at the edge.
			living.m_6469_(damage, (float) (this.radius * 2.0D * (1.0D - distance / this.radius)));
		}
	}

	@SubscribeEvent
	public static void onServerTick(TickEvent.ServerTickEvent event) {
		if (event.phase != TickEvent.Phase.END || ACTIVE.isEmpty())
			return;
		for (EventSphericalExplosion explosion : new ArrayList<>(ACTIVE)) {
			if (explosion.tick())
				ACTIVE.remove(explosion);
		}
	}

	@SubscribeEvent
	public static void onServerStopped(ServerStoppedEvent event) {
		ACTIVE.clear();
	}
}
