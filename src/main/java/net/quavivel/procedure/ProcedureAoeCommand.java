package net.quavivel.procedure;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * An area-of-effect command: the entities whose position lies between two distances of a centre,
 * less the excluded and filtered ones, are damaged, knocked back, set burning and so on, one
 * chained call per effect. Each call looks the entities up again, so exclusions and filters
 * added earlier in the chain apply to every later call.
 */
public class ProcedureAoeCommand {
	private final Level level;
	private final Vec3 center;
	private final double minRadius;
	private final double maxRadius;
	private final Set<Entity> excluded = new HashSet<>();
	/**
	 * The filter starts by accepting everything. filter() can only narrow it.
	 */
	private Predicate<Entity> filter = entity -> true;

	private ProcedureAoeCommand(Level level, Vec3 center, double minRadius, double maxRadius) {
		this.level = level;
		this.center = center;
		// Minimum is at least 0, and maximum is never below minimum. Both ends are inclusive, so
		// min 2 and max 5 takes entities 2 to 5 blocks away.
		this.minRadius = Math.max(0.0D, minRadius);
		this.maxRadius = Math.max(this.minRadius, maxRadius);
	}

	/** Centred on the entity's position. */
	public static ProcedureAoeCommand set(Entity center, double minRadius, double maxRadius) {
		return new ProcedureAoeCommand(center.m_9236_(), center.m_20182_(), minRadius, maxRadius);
	}

	public static ProcedureAoeCommand set(Level level, double x, double y, double z, double minRadius, double maxRadius) {
		return new ProcedureAoeCommand(level, new Vec3(x, y, z), minRadius, maxRadius);
	}

	public ProcedureAoeCommand exclude(@Nullable Entity entity) {
		if (entity != null)
			this.excluded.add(entity);
		return this;
	}

	public ProcedureAoeCommand filter(Predicate<Entity> predicate) {
		this.filter = this.filter.and(predicate);
		return this;
	}

	/** The entities currently affected. */
	public List<Entity> getEntitiesList() {
		List<Entity> list = new ArrayList<>();
		// With no level or on the client the list is empty, so every chained effect does nothing
		// there.
		if (this.level == null || this.level.m_5776_())
			return list;
		double minSqr = this.minRadius * this.minRadius;
		double maxSqr = this.maxRadius * this.maxRadius;
		// The cube lookup is trimmed to the spherical shell below.
		AABB box = new AABB(this.center, this.center).m_82400_(this.maxRadius);
		// The lookup excludes no one. With set(Entity) and minRadius 0, the centre entity is
		// included unless it is excluded.
		for (Entity entity : this.level.m_6249_(null, box, Entity::m_6084_)) {
			// Distance is measured from each entity's feet position.
			double distanceSqr = entity.m_20182_().m_82557_(this.center);
			if (distanceSqr >= minSqr && distanceSqr <= maxSqr && !this.excluded.contains(entity) && this.filter.test(entity))
				list.add(entity);
		}
		return list;
	}

	public ProcedureAoeCommand damageEntities(DamageSource source, float amount) {
		for (Entity entity : getEntitiesList())
			entity.m_6469_(source, amount);
		return this;
	}

	/** Damage dealt as a melee attack of {@code attacker}. */
	public ProcedureAoeCommand damageEntities(LivingEntity attacker, float amount) {
		DamageSource source = attacker instanceof Player player
				? attacker.m_269291_().m_269075_(player)
				: attacker.m_269291_().m_269333_(attacker);
		return damageEntities(source, amount);
	}

	/** Clears the damage cooldown so the next damage call lands even right after another hit. */
	public ProcedureAoeCommand resetHurtResistanceTime() {
		for (Entity entity : getEntitiesList())
			entity.f_19802_ = 0;
		return this;
	}

	/** Pushes every entity away from the centre with {@code strength}, fading to nothing at the edge. */
	public ProcedureAoeCommand knockback(float strength) {
		for (Entity entity : getEntitiesList()) {
			Vec3 offset = entity.m_20182_().m_82546_(this.center);
			double distance = offset.m_82553_();
			// An entity right at the centre is pushed straight up.
			Vec3 direction = distance < 1.0E-4D ? new Vec3(0.0D, 1.0D, 0.0D) : offset.m_82490_(1.0D / distance);
			// The push is full strength at the centre and half at the edge. Example: strength 2
			// gives 2 at the centre and 1 at maxRadius.
			double scale = strength * (this.maxRadius > 0.0D ? 1.0D - Math.min(1.0D, distance / this.maxRadius) * 0.5D : 1.0D);
			// Adds a small lift of a tenth of the push.
			entity.m_20256_(entity.m_20184_().m_82549_(direction.m_82490_(scale)).m_82520_(0.0D, 0.1D * scale, 0.0D));
			// These flags make the new velocity reach clients, players included.
			entity.f_19812_ = true;
			entity.f_19864_ = true;
		}
		return this;
	}

	public ProcedureAoeCommand noGravity(boolean noGravity) {
		for (Entity entity : getEntitiesList())
			entity.m_20242_(noGravity);
		return this;
	}

	public ProcedureAoeCommand igniteEntities(int seconds) {
		for (Entity entity : getEntitiesList())
			entity.m_20254_(seconds);
		return this;
	}

	/**
	 * Lights fire on the free spots above solid ground within {@code radius} of the centre, where
	 * jutsu may change terrain.
	 */
	public ProcedureAoeCommand setFire(float radius) {
		if (this.level == null || this.level.m_5776_() || !ProcedureUtils.canJutsuModifyTerrain(this.level))
			return this;
		AABB box = new AABB(this.center, this.center).m_82400_(radius);
		for (BlockPos pos : ProcedureUtils.getAllAirBlocks(this.level, box)) {
			// Fire is placed only inside the sphere of the given radius, and only where fire may
			// be placed on the spot.
			if (pos.m_203198_(this.center.f_82479_, this.center.f_82480_, this.center.f_82481_) <= radius * radius
					&& BaseFireBlock.m_49255_(this.level, pos, Direction.UP))
				this.level.m_46597_(pos, BaseFireBlock.m_49245_(this.level, pos));
		}
		return this;
	}
}
