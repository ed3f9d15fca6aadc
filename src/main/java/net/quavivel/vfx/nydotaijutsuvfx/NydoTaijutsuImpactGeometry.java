/*
 * Finds where a strike meets a target box and the unit direction it arrives from. resolve casts a
 * ray along the committed direction, then one toward the aim, both through clip, with
 * safeDirection guarding every direction.
 */
package net.quavivel.vfx.nydotaijutsuvfx;

import java.util.Optional;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class NydoTaijutsuImpactGeometry {
	private static final double EPSILON = 0.00000001D;

	public record Contact(Vec3 point, Vec3 incoming) {}

	/**
	 * A null box or non-finite origin gives the zero vector with incoming +Z. If both rays miss,
	 * each aim axis is clamped into the box, for example aim x 5 with box x from -1 to 1 gives x
	 * 1.
	 */
	public static Contact resolve(net.minecraft.world.phys.AABB box, Vec3 origin, Vec3 committedDirection, Vec3 fallbackAim) {
		if (box == null || !finite(origin)) return new Contact(Vec3.f_82478_, new Vec3(0D, 0D, 1D));
		Vec3 aim = finite(fallbackAim) ? fallbackAim : box.m_82399_();
		Vec3 committed = safeDirection(committedDirection, aim.m_82546_(origin));
		Optional<Vec3> hit = clip(box, origin, committed);
		Vec3 incoming = committed;
		if (hit.isEmpty()) {
			incoming = safeDirection(aim.m_82546_(origin), committed);
			hit = clip(box, origin, incoming);
		}
		Vec3 point = hit.orElseGet(() -> new Vec3(Mth.m_14008_(aim.f_82479_, box.f_82288_, box.f_82291_), Mth.m_14008_(aim.f_82480_, box.f_82289_, box.f_82292_), Mth.m_14008_(aim.f_82481_, box.f_82290_, box.f_82293_)));
		return new Contact(point, incoming);
	}

	private static Optional<Vec3> clip(net.minecraft.world.phys.AABB box, Vec3 origin, Vec3 direction) {
		double extent = Math.max(box.m_82362_(), Math.max(box.m_82376_(), box.m_82385_()));
		double reach = origin.m_82554_(box.m_82399_()) + extent + 1D;
		// When the origin is inside the box, the start moves back extent+1 along the unit
		// direction, farther than any side, so the segment begins outside; reach carries it past
		// the far side.
		Vec3 start = box.m_82390_(origin) ? origin.m_82546_(direction.m_82490_(extent + 1D)) : origin;
		return box.m_82371_(start, origin.m_82549_(direction.m_82490_(reach)));
	}

	/**
	 * Rejects a vector with a non-finite part or a squared length at or below EPSILON, first for
	 * value and then for fallback; if both fail, +Z is used.
	 */
	private static Vec3 safeDirection(Vec3 value, Vec3 fallback) {
		Vec3 candidate = finite(value) && value.m_82556_() > EPSILON ? value : fallback;
		return finite(candidate) && candidate.m_82556_() > EPSILON ? candidate.m_82541_() : new Vec3(0D, 0D, 1D);
	}

	private static boolean finite(Vec3 value) { return value != null && Double.isFinite(value.f_82479_) && Double.isFinite(value.f_82480_) && Double.isFinite(value.f_82481_); }
	private NydoTaijutsuImpactGeometry() {}
}
