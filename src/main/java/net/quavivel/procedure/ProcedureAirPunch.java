package net.quavivel.procedure;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.quavivel.Particles;

/**
 * A blast of air along the user's look: a cone from the user's eyes out to {@code range} blocks,
 * widening to {@code radius} at the far end. Every entity inside is hit, and every block inside no
 * harder than {@link #blockHardnessLimit} is offered for breaking. Subclasses shape the hit, the
 * block handling and the particles.
 */
public class ProcedureAirPunch {
	/** Blocks harder than this are left alone. */
	protected float blockHardnessLimit = 2.0F;
	/** Whether particles are spawned along the cone while it is processed. */
	protected boolean particlesDuring = true;
	private double range;
	private double farRadius;

	/** Length of the current blast. The argument is unused and kept for the callers' form. */
	protected double getRange(int unused) {
		return this.range;
	}

	/** Radius of the current blast at its far end. */
	protected double getFarRadius(int unused) {
		return this.farRadius;
	}

	/**
	 * Negative range or radius is clamped to 0. A range of 0 then stops at the next check, so
	 * insideCone and getBreakChance never divide by it.
	 */
	public void execute(Entity player, double range, double radius) {
		this.range = Math.max(0.0D, range);
		this.farRadius = Math.max(0.0D, radius);
		Level level = player.m_9236_();
		// Runs on the server only.
		if (level.m_5776_() || this.range <= 0.0D)
			return;
		this.preExecuteParticles(player);
		Vec3 eye = player.m_146892_();
		Vec3 look = player.m_20252_(1.0F);
		Vec3 end = eye.m_82549_(look.m_82490_(this.range));
		// Padding by farRadius + 1 keeps the whole cone inside the box, including its 0.5 minimum
		// radius near the eye.
		AABB box = new AABB(eye, end).m_82400_(this.farRadius + 1.0D);

		// The user is never hit, and neither is the entity it rides.
		for (Entity target : level.m_6249_(player, box, e -> e.m_6084_() && e != player.m_20202_())) {
			// The cone test uses the target's mid-height point, not its feet.
			if (this.insideCone(eye, look, target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D)))
				this.attackEntityFrom(player, target);
		}

		List<BlockPos> blocks = new ArrayList<>();
		for (BlockPos pos : ProcedureUtils.getNonAirBlocks(level, box, true)) {
			if (this.insideCone(eye, look, Vec3.m_82512_(pos)))
				blocks.add(pos);
		}
		for (BlockPos pos : blocks) {
			BlockState state = level.m_8055_(pos);
			float hardness = state.m_60800_(level, pos);
			// Negative hardness marks an unbreakable block, so it is skipped along with anything
			// harder than the limit.
			if (hardness < 0.0F || hardness > this.blockHardnessLimit)
				continue;
			// processAffectedBlock always runs first. The break roll only happens when it returns
			// true.
			if (this.processAffectedBlock(player, pos) && level.f_46441_.m_188501_() < this.getBreakChance(pos, player, this.range))
				ProcedureUtils.jutsuDestroyBlock(level, pos, false);
			// About one block in four gets a smoke puff.
			if (this.particlesDuring && level.f_46441_.m_188503_(4) == 0)
				Particles.spawnParticle(level, Particles.Types.SMOKE, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D,
						1, 0.2D, 0.2D, 0.2D, look.f_82479_ * 0.3D, look.f_82480_ * 0.3D, look.f_82481_ * 0.3D, new int[] { 0x60C0C0C0, 40, 10 });
		}
	}

	/** Within range ahead of the eye and within the cone's radius at that distance. */
	private boolean insideCone(Vec3 eye, Vec3 look, Vec3 point) {
		Vec3 offset = point.m_82546_(eye);
		double along = offset.m_82526_(look);
		if (along < 0.0D || along > this.range)
			return false;
		// The radius grows linearly along the look, with a floor of 0.5. Example: farRadius 3,
		// range 6, a point 2 along gives a radius of 1.
		double radiusHere = Math.max(0.5D, this.farRadius * along / this.range);
		// Compares the squared distance from the look line with the squared radius.
		return offset.m_82546_(look.m_82490_(along)).m_82556_() <= radiusHere * radiusHere;
	}

	/** Particles shown as the blast starts: a puff of smoke along the look. */
	protected void preExecuteParticles(Entity player) {
		Vec3 look = player.m_20252_(1.0F);
		Particles.spawnParticle(player.m_9236_(), Particles.Types.SMOKE, player.m_20185_() + look.f_82479_, player.m_20188_(), player.m_20189_() + look.f_82481_,
				20, 0.3D, 0.3D, 0.3D, look.f_82479_ * 0.5D, look.f_82480_ * 0.5D, look.f_82481_ * 0.5D, new int[] { 0x80C0C0C0, 60, 10 });
	}

	/** The hit on an entity in the blast: damage scaled by the blast's length, and a push. */
	protected void attackEntityFrom(Entity player, Entity target) {
		// A user that is not living deals no damage but still pushes. The damage is half the
		// range, so a range of 8 deals 4.
		if (player instanceof LivingEntity attacker) {
			target.m_6469_(attacker instanceof Player p ? attacker.m_269291_().m_269075_(p) : attacker.m_269291_().m_269333_(attacker),
					(float) (this.range * 0.5D));
		}
		ProcedureUtils.pushEntity(player, target, this.range, 1.5F);
	}

	/** Whether a block in the blast may be broken; false leaves it. */
	protected boolean processAffectedBlock(Entity player, BlockPos pos) {
		return true;
	}

	/** Chance to break a block: 1 at the user, falling to 0 at the blast's end. */
	protected float getBreakChance(BlockPos pos, Entity player, double range) {
		// Measured from the user's feet, not the eye. Example: range 10 and a block 4 away gives a
		// 0.6 chance.
		double distance = Math.sqrt(pos.m_203198_(player.m_20185_(), player.m_20186_(), player.m_20189_()));
		return range <= 0.0D ? 0.0F : (float) Math.max(0.0D, 1.0D - distance / range);
	}
}
