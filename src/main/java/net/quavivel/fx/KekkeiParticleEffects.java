/*
 * Spawns particle effects for the koton, meiton and swift abilities around entities and along
 * lines between them, all through Particles.spawnParticle. The aura, impact and burst methods read
 * the entity's level and its m_20185_, m_20186_, m_20189_, m_20206_ and m_20205_ values, pick a
 * spread radius with a floor and emit one or two bursts in fixed colours. The three line methods
 * choose end points with eye or center and hand off to line, which splits the span into evenly
 * spaced single particles. No state is kept, and every public method returns without spawning when
 * an argument is null.
 */
package net.quavivel.fx;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.quavivel.Particles;

public final class KekkeiParticleEffects {
	/**
	 * Colours passed in the argb position of spawnParticle: the STEEL pair serves koton, the DARK
	 * pair meiton and the SWIFT pair the swift effects.
	 */
	private static final int STEEL_SPARK = 0xd8dde7f0;
	private static final int STEEL_DUST = 0x88aeb8c2;
	private static final int DARK_CORE = 0xd0140628;
	private static final int DARK_EDGE = 0x982b0b54;
	private static final int SWIFT_CYAN = 0xc86ffbff;
	private static final int SWIFT_WHITE = 0xd8f5ffff;

	private KekkeiParticleEffects() {
	}

	/**
	 * The spread r is 45% of m_20205_ but at least 0.25, so a width of 0.6 gives 0.27 while 0.4
	 * would give 0.18 and is raised to 0.25. Counts have floors too: amount 0 still yields 4
	 * sparks and 2 smoke particles, and amount 9 gives 9 sparks and 3 smoke.
	 */
	public static void kotonAura(LivingEntity entity, int amount) {
		if (entity == null)
			return;
		Level level = entity.m_9236_();
		// Effects are centred 55% of m_20206_ above m_20186_, the same height center() uses for
		// line ends.
		double y = entity.m_20186_() + entity.m_20206_() * 0.55D;
		double r = Math.max(0.25D, entity.m_20205_() * 0.45D);
		Particles.spawnParticle(level, Particles.Types.KOTON_SPARK, entity.m_20185_(), y, entity.m_20189_(), Math.max(4, amount), r, entity.m_20206_() * 0.22D, r, 0.0D, 0.018D, 0.0D, 72, STEEL_SPARK, 8, 14);
		Particles.spawnParticle(level, Particles.Types.SMOKE, entity.m_20185_(), y, entity.m_20189_(), Math.max(2, amount / 3), r * 0.8D, entity.m_20206_() * 0.15D, r * 0.8D, 0.0D, 0.006D, 0.0D, 72, STEEL_DUST, 9, 18, 180, -1, 1, 0);
	}

	/**
	 * Compared with kotonAura, this has a higher spark floor of 8, a faster upward speed of 0.035
	 * and a one-off CONCENTRIC_SPHERES with zero spread and velocity at the centre point.
	 */
	public static void kotonImpact(Entity entity, int amount) {
		if (entity == null)
			return;
		Level level = entity.m_9236_();
		double y = entity.m_20186_() + entity.m_20206_() * 0.55D;
		double r = Math.max(0.2D, entity.m_20205_() * 0.35D);
		Particles.spawnParticle(level, Particles.Types.KOTON_SPARK, entity.m_20185_(), y, entity.m_20189_(), Math.max(8, amount), r, entity.m_20206_() * 0.25D, r, 0.0D, 0.035D, 0.0D, 96, STEEL_SPARK, 11, 16);
		Particles.spawnParticle(level, Particles.Types.CONCENTRIC_SPHERES, entity.m_20185_(), y, entity.m_20189_(), 1, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 96, STEEL_SPARK, 10, 8);
	}

	public static void meitonAura(LivingEntity entity, int amount) {
		if (entity == null)
			return;
		Level level = entity.m_9236_();
		double y = entity.m_20186_() + entity.m_20206_() * 0.55D;
		double r = Math.max(0.35D, entity.m_20205_() * 0.65D);
		Particles.spawnParticle(level, Particles.Types.MEITON_DARK, entity.m_20185_(), y, entity.m_20189_(), Math.max(4, amount), r, entity.m_20206_() * 0.35D, r, 0.0D, 0.012D, 0.0D, 96, DARK_CORE, 12, 28, 210, -1, 1, 0);
		// PORTAL_SPIRAL gets a quarter of amount, at least 2, with no spread; its trailing ints
		// are ordered unlike the other calls, with the colour second from last.
		Particles.spawnParticle(level, Particles.Types.PORTAL_SPIRAL, entity.m_20185_(), y, entity.m_20189_(), Math.max(2, amount / 4), 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 96, 2, DARK_EDGE, 9);
	}

	public static void meitonImpact(Entity entity, int amount) {
		if (entity == null)
			return;
		Level level = entity.m_9236_();
		double y = entity.m_20186_() + entity.m_20206_() * 0.55D;
		double r = Math.max(0.25D, entity.m_20205_() * 0.55D);
		Particles.spawnParticle(level, Particles.Types.MEITON_DARK, entity.m_20185_(), y, entity.m_20189_(), Math.max(10, amount), r, entity.m_20206_() * 0.25D, r, 0.0D, 0.018D, 0.0D, 96, DARK_CORE, 14, 24, 240, -1, 0, 0);
		Particles.spawnParticle(level, Particles.Types.CONCENTRIC_SPHERES, entity.m_20185_(), y, entity.m_20189_(), 1, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 96, DARK_EDGE, 16, 10);
	}

	public static void swiftAura(LivingEntity entity, int amount) {
		if (entity == null)
			return;
		Level level = entity.m_9236_();
		// Swift effects sit lower, at 45% of m_20206_.
		double y = entity.m_20186_() + entity.m_20206_() * 0.45D;
		double r = Math.max(0.25D, entity.m_20205_() * 0.45D);
		// Horizontal velocity is the m_20184_ x and z components times -0.08, so streaks drift
		// opposite to that vector; an x of 0.5 gives -0.04.
		Particles.spawnParticle(level, Particles.Types.SWIFT_STREAK, entity.m_20185_(), y, entity.m_20189_(), Math.max(5, amount), r, entity.m_20206_() * 0.18D, r, entity.m_20184_().f_82479_ * -0.08D, 0.006D, entity.m_20184_().f_82481_ * -0.08D, 80, SWIFT_CYAN, 7, 8);
	}

	public static void swiftBurst(Entity entity, int amount) {
		if (entity == null)
			return;
		Level level = entity.m_9236_();
		double y = entity.m_20186_() + entity.m_20206_() * 0.45D;
		double r = Math.max(0.35D, entity.m_20205_() * 0.60D);
		Particles.spawnParticle(level, Particles.Types.SWIFT_STREAK, entity.m_20185_(), y, entity.m_20189_(), Math.max(10, amount), r, entity.m_20206_() * 0.22D, r, 0.0D, 0.015D, 0.0D, 96, SWIFT_WHITE, 10, 10);
		// A single SONIC_BOOM with no spread, followed by ten SWIFT_WHITE streaks from the call
		// above.
		Particles.spawnParticle(level, Particles.Types.SONIC_BOOM, entity.m_20185_(), y, entity.m_20189_(), 1, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 96, SWIFT_CYAN, 8, 10, 0);
	}

	public static void kotonLine(LivingEntity from, Entity to) {
		if (from == null || to == null)
			return;
		// Koton and meiton lines start just below the caster's m_20188_ via eye(), while swiftLine
		// runs from centre to centre.
		line(from.m_9236_(), eye(from), center(to), Particles.Types.KOTON_SPARK, STEEL_SPARK, 8, 10, 38);
	}

	public static void meitonLine(LivingEntity from, Entity to) {
		if (from == null || to == null)
			return;
		line(from.m_9236_(), eye(from), center(to), Particles.Types.MEITON_DARK, DARK_EDGE, 11, 16, 42);
	}

	public static void swiftLine(LivingEntity from, Entity to) {
		if (from == null || to == null)
			return;
		line(from.m_9236_(), center(from), center(to), Particles.Types.SWIFT_STREAK, SWIFT_CYAN, 8, 8, 34);
	}

	/**
	 * Draws steps + 1 particles from from to to inclusive, each given a velocity of 2.5% of one
	 * step so it drifts toward to.
	 */
	public static void line(Level level, Vec3 from, Vec3 to, Particles.Types type, int argb, int sizeTenths, int lifeTicks, int maxParticles) {
		if (level == null || from == null || to == null || type == null)
			return;
		Vec3 diff = to.m_82546_(from);
		double distance = diff.m_82553_();
		// Near-coincident end points draw nothing.
		if (distance < 0.05D)
			return;
		// One particle per third of a block, kept between 4 and max(4, maxParticles): 5 blocks
		// gives 15 steps (16 particles), 0.5 blocks rounds up to 2 and is raised to 4, and 20
		// blocks with kotonLine's 38 is held at 38.
		int steps = Mth.m_14045_((int) Math.ceil(distance * 3.0D), 4, Math.max(4, maxParticles));
		Vec3 step = diff.m_82490_(1.0D / steps);
		// The loop bound is inclusive so both end points get a particle.
		for (int i = 0; i <= steps; i++) {
			Vec3 p = from.m_82549_(step.m_82490_(i));
			Particles.spawnParticle(level, type, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.025D, 0.025D, 0.025D, step.f_82479_ * 0.025D, step.f_82480_ * 0.025D, step.f_82481_ * 0.025D, 96, argb, sizeTenths, lifeTicks);
		}
	}

	private static Vec3 eye(LivingEntity entity) {
		// Sits 0.05 below m_20188_.
		return new Vec3(entity.m_20185_(), entity.m_20188_() - 0.05D, entity.m_20189_());
	}

	private static Vec3 center(Entity entity) {
		return new Vec3(entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.55D, entity.m_20189_());
	}
}
