package net.quavivel.client.vfx;

import com.mojang.blaze3d.vertex.BufferBuilder;

import net.minecraft.util.Mth;
import net.quavivel.client.vfx.geometry.NydoVfxBasis;
import net.quavivel.client.vfx.geometry.NydoVfxUv;

final class NydoVfxWaterGeometry extends NydoVfxGeometryBase {

	NydoVfxWaterGeometry(NydoVfxParticleStore particles) {
		super(particles);
	}

	void waterHelix(BufferBuilder builder, int slot, double x, double y, double z,
			float radius, NydoVfxDefinition.Emitter emitter, NydoVfxUv uv,
			int color, int light, float partialTick) {
		double axisX = particles.normalX[slot];
		double axisY = particles.normalY[slot];
		double axisZ = particles.normalZ[slot];
		double axisLength = Math.sqrt(axisX * axisX + axisY * axisY + axisZ * axisZ);
		// A zero-length normal would divide by zero, so the column falls back to the +Z axis.
		if (axisLength < 1.0E-8) {
			axisX = 0.0D;
			axisY = 0.0D;
			axisZ = 1.0D;
		} else {
			axisX /= axisLength;
			axisY /= axisLength;
			axisZ /= axisLength;
		}
		// Returns the streak length clipped by collision for this slot; when it drops to nothing
		// the particle draws nothing.
		double length = collisionLimitedLength(slot, emitter.streakLength * (double) particles.scale[slot]);
		if (length <= 1.0E-8D || radius <= 1.0E-4F) {
			return;
		}
		NydoVfxBasis basis = this.basisScratch;
		calculateBasis((float) axisX, (float) axisY, (float) axisZ, basis);
		int segments = emitter.ringSegments;
		double particleScale = particles.scale[slot];
		double width = emitter.ringThickness * particleScale * 0.5D;
		double turns = emitter.helixTurns;
		double flare = emitter.helixFlare;
		double sag = emitter.sag;
		double wave = emitter.helixWave;
		double crest = emitter.helixCrest;
		// A steady carry rotation: the column rolls along its own length like
		// liquid moving in a pipe.  Time-referenced, so it flows the same
		// whatever the frame rate does.
		double phase = particles.noisePhase[slot] + (particles.age[slot] + partialTick) * 0.16D;
		double previousX = 0.0D;
		double previousY = 0.0D;
		double previousZ = 0.0D;
		double previousWidth = 0.0D;
		double previousSwell = 1.0D;
		for (int segment = 0; segment <= segments; segment++) {
			double t = (double) segment / (double) segments;
			// Radius grows from 0.16/flare of the base at t = 0 to the full base at t = 1
			// (quadratic in t). Flare must be nonzero or this divides by zero; with flare 0.16 the
			// radius stays constant.
			double localRadius = radius * particleScale * (0.16D + (flare - 0.16D) * t * t) / flare;
			// Surging dams: thickness bulges travelling along the column, so it
			// reads as a pulsing body of water instead of a uniform tube.
			double swell = wave <= 0.0D ? 1.0D
					: 1.0D + wave * Math.sin(t * 3.0D * 6.2831855F - phase * 2.4D);
			localRadius *= swell;
			double angle = phase + t * turns * 6.2831855F;
			double cos = Math.cos(angle);
			double sin = Math.sin(angle);
			double along = t * length;
			double px = x + axisX * along
					+ (basis.rx * cos + basis.ux * sin) * localRadius;
			double py = y + axisY * along
					+ (basis.ry * cos + basis.uy * sin) * localRadius
					- sag * t * t * length;
			double pz = z + axisZ * along
					+ (basis.rz * cos + basis.uz * sin) * localRadius;
			// Ribbon width: thin at the ends, widest mid-column, and wider
			// where the swell piles the water up.
			double profile = 0.45D + 1.05D * Math.sin(Math.min(1.0D, t + 0.08D) * Math.PI);
			double showWidth = width * profile * (1.0D + (swell - 1.0D) * 0.6D);
			// The first point only seeds the previous values; each later point closes one quad
			// back to it, so segments points give segments quads. ringSegments of 0 makes t NaN.
			if (segment > 0) {
				double ta = (double) (segment - 1) / (double) segments;
				double tb = t;
				float v0 = Mth.m_14179_((float) ta, uv.v0, uv.v1);
				float v1 = Mth.m_14179_((float) tb, uv.v0, uv.v1);
				// Shade uses the sine of the current point only, so each quad is one flat tone
				// between 0.78 and 1.0.
				float shade = 0.78F + 0.22F * (float) ((sin + 1.0D) * 0.5D);
				int shadedColor = shadeColor(color, shade);
				// The ribbon is widened along the column axis rather than across it, so its edges
				// lie along the line of travel.
				vertex(builder, previousX - axisX * previousWidth, previousY - axisY * previousWidth,
						previousZ - axisZ * previousWidth, uv.u0, v0, shadedColor, light);
				vertex(builder, previousX + axisX * previousWidth, previousY + axisY * previousWidth,
						previousZ + axisZ * previousWidth, uv.u1, v0, shadedColor, light);
				vertex(builder, px + axisX * showWidth, py + axisY * showWidth,
						pz + axisZ * showWidth, uv.u1, v1, shadedColor, light);
				vertex(builder, px - axisX * showWidth, py - axisY * showWidth,
						pz - axisZ * showWidth, uv.u0, v1, shadedColor, light);
				renderedVertices += 4;
				if (crest > 0.0D) {
					// Foam lip: a whitened band along one edge of the ribbon,
					// growing with the swell.
					double previousLip = previousWidth * (1.0D + crest * 0.55D * previousSwell);
					double lip = showWidth * (1.0D + crest * 0.55D * swell);
					int foam = whitenColor(shadedColor, (float) (0.45D + 0.55D * crest));
					vertex(builder, previousX + axisX * previousWidth, previousY + axisY * previousWidth,
							previousZ + axisZ * previousWidth, uv.u0, v0, foam, light);
					vertex(builder, previousX + axisX * previousLip, previousY + axisY * previousLip,
							previousZ + axisZ * previousLip, uv.u1, v0, foam, light);
					vertex(builder, px + axisX * lip, py + axisY * lip,
							pz + axisZ * lip, uv.u1, v1, foam, light);
					vertex(builder, px + axisX * showWidth, py + axisY * showWidth,
							pz + axisZ * showWidth, uv.u0, v1, foam, light);
					renderedVertices += 4;
				}
			}
			previousX = px;
			previousY = py;
			previousZ = pz;
			previousWidth = showWidth;
			previousSwell = swell;
		}
	}

	void waterLance(BufferBuilder builder, int slot, double x, double y, double z,
			float radius, NydoVfxDefinition.Emitter emitter, NydoVfxUv uv,
			int color, int light, float partialTick) {
		double axisX = particles.normalX[slot];
		double axisY = particles.normalY[slot];
		double axisZ = particles.normalZ[slot];
		double axisLength = Math.sqrt(axisX * axisX + axisY * axisY + axisZ * axisZ);
		if (axisLength < 1.0E-8) {
			axisX = 0.0D;
			axisY = 0.0D;
			axisZ = 1.0D;
		} else {
			axisX /= axisLength;
			axisY /= axisLength;
			axisZ /= axisLength;
		}
		double length = collisionLimitedLength(slot, emitter.streakLength * (double) particles.scale[slot]);
		if (length <= 1.0E-8D || radius <= 1.0E-4F) {
			return;
		}
		NydoVfxBasis basis = this.basisScratch;
		calculateBasis((float) axisX, (float) axisY, (float) axisZ, basis);
		// At least 6 sides and 4 rings, so a small ringSegments still gives a closed barrel; e.g.
		// ringSegments 16 gives 16 sides and 12 rings.
		int sides = Math.max(6, emitter.ringSegments);
		int rings = Math.max(4, emitter.ringSegments * 3 / 4);
		double particleScale = particles.scale[slot];
		double flare = emitter.helixFlare;
		double sag = emitter.sag;
		double wave = emitter.helixWave;
		double lobes = emitter.waterLobes;
		// waterRim of 0 gives rimCut 1.0, which turns the crest whitening off in lanceVertex; rim
		// 1.0 gives 0.58.
		double rimCut = 1.0D - 0.42D * emitter.waterRim;
		double phase = particles.noisePhase[slot] + (particles.age[slot] + partialTick) * 0.16D;
		// Texture scroll along the column, linear in carried time.  The floor
		// keeps the offset inside one cycle, so the scroll repeats without a seam.
		double flowOffset = emitter.waterFlow <= 0.0D
				? 0.0D
				: ((particles.age[slot] + partialTick) / 20.0D) * emitter.waterFlow;
		flowOffset = flowOffset - Math.floor(flowOffset);

		if (particles.owner[slot].viewerIsSource) {
			firstPersonWaterCap(builder, x, y, z, axisX, axisY, axisZ, basis, radius, particleScale,
					length, wave, lobes, phase, uv, color, light, emitter);
		}

		for (int ring = 0; ring < rings; ring++) {
			double t0 = (double) ring / (double) rings;
			double t1 = (double) (ring + 1) / (double) rings;
			// Each ring's v is wrapped into one tile cycle; when the wrap falls inside a ring, f1
			// < f0 and f1 is pushed past 1.0 so that ring still runs forward.
			double f0 = t0 * emitter.waterFlowTile - flowOffset;
			double f1 = t1 * emitter.waterFlowTile - flowOffset;
			f0 -= Math.floor(f0);
			f1 -= Math.floor(f1);
			if (f1 < f0) {
				f1 += 1.0D;
			}
			for (int side = 0; side < sides; side++) {
				double a0 = (double) side / (double) sides * 6.2831855F;
				double a1 = (double) (side + 1) / (double) sides * 6.2831855F;
				// Clamping at 1.0 flattens v for the part of the ring past the wrap, rather than
				// sampling outside the tile.
				float v0 = Mth.m_14179_((float) Math.min(1.0D, f0), uv.v0, uv.v1);
				float v1 = Mth.m_14179_((float) Math.min(1.0D, f1), uv.v0, uv.v1);
				float u0 = Mth.m_14179_((float) ((double) side / (double) sides), uv.u0, uv.u1);
				float u1 = Mth.m_14179_((float) ((double) (side + 1) / (double) sides), uv.u0, uv.u1);
				lanceVertex(builder, x, y, z, axisX, axisY, axisZ, basis, t0, a0, u0, v0,
						radius, particleScale, length, flare, sag, wave, lobes, rimCut, phase,
						color, light, emitter);
				lanceVertex(builder, x, y, z, axisX, axisY, axisZ, basis, t0, a1, u1, v0,
						radius, particleScale, length, flare, sag, wave, lobes, rimCut, phase,
						color, light, emitter);
				lanceVertex(builder, x, y, z, axisX, axisY, axisZ, basis, t1, a1, u1, v1,
						radius, particleScale, length, flare, sag, wave, lobes, rimCut, phase,
						color, light, emitter);
				lanceVertex(builder, x, y, z, axisX, axisY, axisZ, basis, t1, a0, u0, v1,
						radius, particleScale, length, flare, sag, wave, lobes, rimCut, phase,
						color, light, emitter);
				renderedVertices += 4;
			}
		}
	}

	/**
	 * A translucent cap across the lance a short way in front of the camera,
	 * drawn when the viewer is the source, so looking down the lance from
	 * inside it does not show an open shell.
	 */
	private void firstPersonWaterCap(BufferBuilder builder, double x, double y, double z,
			double axisX, double axisY, double axisZ, NydoVfxBasis basis, float radius,
			double particleScale, double length, double wave, double lobes, double phase,
			NydoVfxUv uv, int color, int light, NydoVfxDefinition.Emitter emitter) {
		// The camera is at the origin, so this is the camera's position along the axis measured
		// from the particle.
		double cameraAlongAxis = -(x * axisX + y * axisY + z * axisZ);
		// Distance of the cap ahead of the camera along the axis, bounded by
		// the particle scale.
		double capDistance = Math.max(0.85D * particleScale,
				Math.min(2.2D * particleScale, nearFadeRadius * 0.32D));
		// t is held to 0.035 to 0.24 of the length, so the cap never sits at the mouth or far down
		// the lance.
		double t = Mth.m_14008_((cameraAlongAxis + capDistance) / length, 0.035D, 0.24D);
		double widening = fireCloudProfile(t);
		if (emitter.waterBloom != 1.0F) {
			widening = Math.pow(widening, emitter.waterBloom);
		}
		double sharpening = Math.pow(1.0D - t, 0.55D);
		double profile = widening + (sharpening - widening) * emitter.waterTaper;
		double swell = wave <= 0.0D ? 1.0D
				: 1.0D + wave * Math.sin(t * 3.0D * 6.2831855F - phase * 2.4D);
		double centerX = x + axisX * t * length;
		double centerY = y + axisY * t * length - emitter.sag * t * t * length;
		double centerZ = z + axisZ * t * length;
		int sides = Math.max(10, emitter.ringSegments);
		int membraneColor = whitenColor(scaleAlpha(color, 0.72F), 0.18F);
		// Near fading is switched off while the cap is drawn, so it stays
		// visible right in front of the camera.
		float savedNearFade = nearFadeRadius;
		// The radius must be restored after the loop; a throw in between would leave near fading
		// off for later particles.
		nearFadeRadius = 0.0F;
		for (int side = 0; side < sides; side++) {
			double angle0 = side * 6.2831855F / sides;
			double angle1 = (side + 1) * 6.2831855F / sides;
			// Flute depth here is 0.11 * (1 - cos), up to 0.22, the same as in lanceVertex, so the
			// cap's edge matches the barrel at that t.
			double flute0 = lobes <= 0.0D ? 1.0D : 1.0D - 0.11D * (1.0D - Math.cos(angle0 * lobes + t * 2.6D + phase * 0.5D));
			double flute1 = lobes <= 0.0D ? 1.0D : 1.0D - 0.11D * (1.0D - Math.cos(angle1 * lobes + t * 2.6D + phase * 0.5D));
			double ripple0 = 1.0D + 0.055D * Math.sin(angle0 * 4.0D - phase * 2.1D);
			double ripple1 = 1.0D + 0.055D * Math.sin(angle1 * 4.0D - phase * 2.1D);
			double r0 = radius * particleScale * profile * swell * flute0 * ripple0;
			double r1 = radius * particleScale * profile * swell * flute1 * ripple1;
			double c0 = Math.cos(angle0);
			double s0 = Math.sin(angle0);
			double c1 = Math.cos(angle1);
			double s1 = Math.sin(angle1);
			double x0 = centerX + (basis.rx * c0 + basis.ux * s0) * r0;
			double y0 = centerY + (basis.ry * c0 + basis.uy * s0) * r0;
			double z0 = centerZ + (basis.rz * c0 + basis.uz * s0) * r0;
			double x1 = centerX + (basis.rx * c1 + basis.ux * s1) * r1;
			double y1 = centerY + (basis.ry * c1 + basis.uy * s1) * r1;
			double z1 = centerZ + (basis.rz * c1 + basis.uz * s1) * r1;
			float uCenter = (uv.u0 + uv.u1) * 0.5F;
			float vCenter = (uv.v0 + uv.v1) * 0.5F;
			// Each wedge is a quad with the centre repeated as its fourth corner, so it draws as a
			// triangle in a quad buffer.
			vertex(builder, centerX, centerY, centerZ, uCenter, vCenter, membraneColor, light);
			vertex(builder, x0, y0, z0, Mth.m_14179_((float) (0.5D + c0 * 0.5D), uv.u0, uv.u1),
					Mth.m_14179_((float) (0.5D + s0 * 0.5D), uv.v0, uv.v1), membraneColor, light);
			vertex(builder, x1, y1, z1, Mth.m_14179_((float) (0.5D + c1 * 0.5D), uv.u0, uv.u1),
					Mth.m_14179_((float) (0.5D + s1 * 0.5D), uv.v0, uv.v1), membraneColor, light);
			vertex(builder, centerX, centerY, centerZ, uCenter, vCenter, membraneColor, light);
			renderedVertices += 4;
		}
		nearFadeRadius = savedNearFade;
	}

	private void lanceVertex(BufferBuilder builder, double x, double y, double z,
			double axisX, double axisY, double axisZ, NydoVfxBasis basis, double t,
			double angle, float u, float v, float radius, double particleScale,
			double length, double flare, double sag, double wave, double lobes,
			double rimCut, double phase, int color, int light, NydoVfxDefinition.Emitter emitter) {
		double widening = fireCloudProfile(t);
		if (emitter.waterBloom != 1.0F) {
			widening = Math.pow(widening, emitter.waterBloom);
		}
		double sharpening = Math.pow(1.0D - t, 0.55D);
		// waterTaper blends the cloud-shaped widening (0) with a profile that narrows to a point
		// at the tip (1).
		double profile = widening + (sharpening - widening) * emitter.waterTaper;
		double swell = wave <= 0.0D ? 1.0D
				: 1.0D + wave * Math.sin(t * 3.0D * 6.2831855F - phase * 2.4D);
		double flute = lobes <= 0.0D ? 1.0D
				: 1.0D - 0.22D * (1.0D - Math.cos(angle * lobes + t * 2.6D + phase * 0.5D)) * 0.5D;
		double localRadius = radius * particleScale * profile * swell * flute;
		double cos = Math.cos(angle);
		double sin = Math.sin(angle);
		double nx = basis.rx * cos + basis.ux * sin;
		double ny = basis.ry * cos + basis.uy * sin;
		double nz = basis.rz * cos + basis.uz * sin;
		double px = x + axisX * t * length + nx * localRadius;
		double py = y + axisY * t * length + ny * localRadius - sag * t * t * length;
		double pz = z + axisZ * t * length + nz * localRadius;
		// Facing: how squarely the surface normal meets the view ray to the
		// vertex.  Glancing edges shade brighter than faces turned to the eye.
		double viewLength = Math.sqrt(px * px + py * py + pz * pz);
		double facing = viewLength < 1.0E-8D ? 1.0D
				: Math.abs((nx * px + ny * py + nz * pz) / viewLength);
		// Shade runs from 0.74 on faces square to the eye to 1.0 on glancing edges.
		float shade = 0.74F + 0.26F * (float) (1.0D - facing);
		int shadedColor = shadeColor(color, shade);
		if (emitter.waterGlow > 0.0F) {
			// Whiten the faces turned toward the viewer (facing cubed), scaled
			// by the glow strength, so the barrel reads as convex volume.
			shadedColor = whitenColor(shadedColor, (float) (Math.pow(facing, 3.0D) * emitter.waterGlow));
		}
		if (rimCut < 1.0D) {
			// Rolling crest bands against the glancing edge, so it breaks into
			// foam rather than a smooth glass rim.
			double crest = 0.5D + 0.5D * Math.sin(t * 4.0D * 6.2831855F - phase * 2.4D);
			double localCut = rimCut - 0.13D * crest;
			// A vertex turns to foam once its glancing amount passes the cut; the crest bands
			// lower the cut by up to 0.13, so foam reaches further in at band peaks.
			if ((1.0D - facing) > localCut) {
				shadedColor = whitenColor(shadedColor, 0.92F);
			}
		}
		vertex(builder, px, py, pz, u, v, shadedColor, light);
	}

	void waterRibbon(BufferBuilder builder, int slot, double x, double y, double z,
			float radius, NydoVfxDefinition.Emitter emitter, NydoVfxUv uv,
			int color, int light, float partialTick) {
		double axisX = particles.normalX[slot];
		double axisY = particles.normalY[slot];
		double axisZ = particles.normalZ[slot];
		double axisLength = Math.sqrt(axisX * axisX + axisY * axisY + axisZ * axisZ);
		if (axisLength < 1.0E-8) {
			axisX = 0.0D;
			axisY = 0.0D;
			axisZ = 1.0D;
		} else {
			axisX /= axisLength;
			axisY /= axisLength;
			axisZ /= axisLength;
		}
		double length = collisionLimitedLength(slot, emitter.streakLength * (double) particles.scale[slot]);
		if (length <= 1.0E-8D || radius <= 1.0E-4F) {
			return;
		}
		NydoVfxBasis basis = this.basisScratch;
		calculateBasis((float) axisX, (float) axisY, (float) axisZ, basis);
		int segments = emitter.ringSegments;
		double particleScale = particles.scale[slot];
		double phase = particles.noisePhase[slot] + (particles.age[slot] + partialTick) * 0.11D;
		// Each particle takes a stable seat around the axis, picked from its
		// noise phase and spread across the emitter's seat arc.
		double wave = emitter.helixWave;
		double sag = emitter.sag;
		// turn is the fractional part of the scaled noise phase, in [0, 1), so the seat lies
		// within half the arc either side of waterSeatBias.
		double turn = particles.noisePhase[slot] * 1.7D / 6.2831855F;
		turn -= Math.floor(turn);
		double seat = emitter.waterSeatBias + (turn - 0.5D) * emitter.waterSeatArc;
		double seatCos = Math.cos(seat);
		double seatSin = Math.sin(seat);
		double offsetX = (basis.rx * seatCos + basis.ux * seatSin) * radius * particleScale;
		double offsetY = (basis.ry * seatCos + basis.uy * seatSin) * radius * particleScale;
		double offsetZ = (basis.rz * seatCos + basis.uz * seatSin) * radius * particleScale;
		// Curl axis: tangent to the ring at the seat.  The carried direction
		// bends about it by waterCurl as the ribbon runs out.
		double curlX = basis.rx * -seatSin + basis.ux * seatCos;
		double curlY = basis.ry * -seatSin + basis.uy * seatCos;
		double curlZ = basis.rz * -seatSin + basis.uz * seatCos;
		double px = x + offsetX;
		double py = y + offsetY;
		double pz = z + offsetZ;
		double step = length / (double) segments;
		double halfWidth = emitter.ringThickness * particleScale * 0.5D;
		float ink = emitter.waterRim;
		double previousX = 0.0D;
		double previousY = 0.0D;
		double previousZ = 0.0D;
		double previousWx = 0.0D;
		double previousWy = 0.0D;
		double previousWz = 0.0D;
		for (int segment = 0; segment <= segments; segment++) {
			double t = (double) segment / (double) segments;
			double bend = emitter.waterCurl * t * t;
			double swirl = emitter.waterSwirl * t;
			double cosB = Math.cos(bend);
			double sinB = Math.sin(bend);
			double dot = curlX * axisX + curlY * axisY + curlZ * axisZ;
			// Rodrigues rotation of the axis about the curl axis by bend; bend grows with t
			// squared, so the ribbon curls harder toward its end.
			double dx = axisX * cosB + (curlY * axisZ - curlZ * axisY) * sinB
					+ curlX * dot * (1.0D - cosB);
			double dy = axisY * cosB + (curlZ * axisX - curlX * axisZ) * sinB
					+ curlY * dot * (1.0D - cosB);
			double dz = axisZ * cosB + (curlX * axisY - curlY * axisX) * sinB
					+ curlZ * dot * (1.0D - cosB);
			// The pow(t, 0.72) skews the widest point toward the start; width is 0 at both ends.
			double taper = Math.sin(Math.pow(t, 0.72D) * Math.PI);
			double swell = wave <= 0.0D ? 1.0D
					: 1.0D + wave * Math.sin(t * 3.0D * 6.2831855F - phase * 2.4D);
			double width = halfWidth * taper * swell;
			double wx = dy * curlZ - dz * curlY;
			double wy = dz * curlX - dx * curlZ;
			double wz = dx * curlY - dy * curlX;
			double wLength = Math.sqrt(wx * wx + wy * wy + wz * wz);
			// When direction and curl are parallel their cross product vanishes; basis r is used
			// as the width direction instead.
			if (wLength > 1.0E-8D) {
				wx /= wLength;
				wy /= wLength;
				wz /= wLength;
			} else {
				wx = basis.rx;
				wy = basis.ry;
				wz = basis.rz;
			}
			// Roll the width vector about the carried direction by waterSwirl,
			// so the sheet twists as it runs out.
			double swirlCos = Math.cos(swirl);
			double swirlSin = Math.sin(swirl);
			double swirlDot = dx * wx + dy * wy + dz * wz;
			// A second Rodrigues rotation of the width vector about the carried direction; swirl
			// grows linearly with t.
			double rwx = wx * swirlCos + (dy * wz - dz * wy) * swirlSin
					+ dx * swirlDot * (1.0D - swirlCos);
			double rwy = wy * swirlCos + (dz * wx - dx * wz) * swirlSin
					+ dy * swirlDot * (1.0D - swirlCos);
			double rwz = wz * swirlCos + (dx * wy - dy * wx) * swirlSin
					+ dz * swirlDot * (1.0D - swirlCos);
			wx = rwx * width;
			wy = rwy * width;
			wz = rwz * width;
			if (segment > 0) {
				double ta = (double) (segment - 1) / (double) segments;
				float v0 = Mth.m_14179_((float) ta, uv.v0, uv.v1);
				float v1 = Mth.m_14179_((float) t, uv.v0, uv.v1);
				// Wet rim: the ribbon runs whiter by the emitter's rim amount.
				int edge = ink > 0.0F ? whitenColor(color, ink * 0.94F) : color;
				vertex(builder, previousX - previousWx, previousY - previousWy,
						previousZ - previousWz, uv.u0, v0, edge, light);
				vertex(builder, previousX + previousWx, previousY + previousWy,
						previousZ + previousWz, uv.u1, v0, edge, light);
				vertex(builder, px + wx, py + wy, pz + wz, uv.u1, v1, edge, light);
				vertex(builder, px - wx, py - wy, pz - wz, uv.u0, v1, edge, light);
				renderedVertices += 4;
			}
			previousX = px;
			previousY = py;
			previousZ = pz;
			previousWx = wx;
			previousWy = wy;
			previousWz = wz;
			// The point advances after its quad is emitted, so the next segment's quad starts
			// exactly where this one ended.
			px += dx * step;
			// Sag is added per step and grows with t, so the path droops more toward the tip.
			py += dy * step - sag * t * step;
			pz += dz * step;
		}
	}

	// ---- Dragon head -----------------------------------------------------

	void dragonHead(BufferBuilder builder, int slot, double x, double y, double z,
			float radius, NydoVfxDefinition.Emitter emitter, NydoVfxUv uv,
			int color, int light, float partialTick) {
		// The head points along the particle's normal; the basis around it is
		// built upright so the jaw hinges in the vertical plane.
		double axisX = particles.normalX[slot];
		double axisY = particles.normalY[slot];
		double axisZ = particles.normalZ[slot];
		double axisLength = Math.sqrt(axisX * axisX + axisY * axisY + axisZ * axisZ);
		if (axisLength < 1.0E-8) {
			axisX = 0.0;
			axisY = 0.0;
			axisZ = 1.0;
		} else {
			axisX /= axisLength;
			axisY /= axisLength;
			axisZ /= axisLength;
		}
		// Overall head size.
		double s = radius * particles.scale[slot];
		if (s <= 1.0E-4D) {
			return;
		}
		NydoVfxBasis basis = this.basisScratch;
		calculateUprightBasis(axisX, axisY, axisZ, basis);
		// Jaw hinge: headMouth opens the hinged boxes by up to 0.46 rad about
		// a pivot below and behind the skull centre.
		double hinge = emitter.headMouth * 0.46;
		double hingeCos = Math.cos(hinge);
		double hingeSin = Math.sin(hinge);
		double pivotAlong = 0.7 * s;
		double pivotUp = -0.4 * s;
		// Boxes are laid out in head units and scaled by s; mirrored rows are
		// drawn once per side.
		for (int i = 0; i < HEAD_BOXES.length; i += HEAD_BOX_STRIDE) {
			// Flags are stored as doubles in the table and truncated here; only bit0 (mirror) and
			// bit1 (hinge) are read, so a value of 3.0 is a mirrored, hinged box.
			int flags = (int) HEAD_BOXES[i + 8];
			boolean mirror = (flags & 1) != 0;
			boolean hinged = (flags & 2) != 0;
			// Tint is also stored as a double; any index outside 1 to 4 falls through to the base
			// colour in tintSkull.
			int tinted = tintSkull(color, (int) HEAD_BOXES[i + 9]);
			// Mirrored rows draw twice, at side -1 then +1, negating the lateral offset, yaw and
			// roll so the pair is a true reflection; unmirrored rows draw once at side +1.
			for (int side = mirror ? -1 : 1; side <= 1; side += 2) {
				headBox(builder, x, y, z, axisX, axisY, axisZ, basis,
						HEAD_BOXES[i] * s, side * HEAD_BOXES[i + 1] * s, HEAD_BOXES[i + 2] * s,
						HEAD_BOXES[i + 3] * s, HEAD_BOXES[i + 4] * s, HEAD_BOXES[i + 5] * s,
						side * HEAD_BOXES[i + 6], side * HEAD_BOXES[i + 7],
						hinged ? hingeCos : 1.0, hinged ? hingeSin : 0.0,
						pivotAlong, pivotUp, hinged, uv, tinted, light, false, emitter);
			}
		}
		// Horns: a curling chain of tapering links per side, its thickness
		// scaled by headHorns.
		if (emitter.headHorns > 0.0F) {
			// Only the rear chain's thickness scales with headHorns; the forward chain keeps 0.058
			// * s whatever the value, as long as horns are on.
			double reach = emitter.headHorns;
			for (int side = -1; side <= 1; side += 2) {
				curlChain(builder, x, y, z, axisX, axisY, axisZ, basis,
						0.3 * s, side * 0.44 * s, 0.52 * s,
						-0.72, side * 0.2, 0.62, 6, 0.145 * s * reach, -0.10, side * 0.06, 0.86,
						uv, tintSkull(color, 4), light, emitter);
				// A second, thinner chain further forward on the head.
				curlChain(builder, x, y, z, axisX, axisY, axisZ, basis,
						2.55 * s, side * 0.42 * s, -0.12 * s,
						0.55, side * 0.42, -0.10, 9, 0.058 * s, -0.14, side * 0.05, 0.94,
						uv, tintSkull(color, 4), light, emitter);
			}
		}
		eyePair(builder, x, y, z, axisX, axisY, axisZ, basis, s, uv, emitter);
	}

	// [centreAlong, centreLateral, centreUp, halfAlong, halfLateral, halfUp, yaw, roll, flags, tint]
	// Offsets and half-extents are in head units; yaw and roll are radians.
	// flags: bit0 mirrors to the other side, bit1 hinges the box on the jaw.
	// tint: 0 base colour, 1 slightly whitened, 2 darkened, 3 near white,
	// 4 whitened (see tintSkull).
	private static final double[] HEAD_BOXES = {
			0.40, 0.00, 0.05,   0.46, 0.74, 0.44,  0.00, 0.00, 0.0, 0.0,
			0.86, 0.60, -0.06,  0.34, 0.14, 0.28,  0.00, 0.00, 1.0, 0.0,
			1.18, 0.52, -0.14,  0.26, 0.09, 0.20,  0.00, 0.00, 1.0, 1.0,
			1.85, 0.00, -0.14,  1.00, 0.46, 0.30,  0.00, 0.00, 0.0, 1.0,
			1.95, 0.00,  0.20,  0.86, 0.36, 0.09,  0.00, 0.00, 0.0, 0.0,
			2.15, 0.00,  0.33,  0.62, 0.26, 0.07,  0.00, 0.00, 0.0, 1.0,
			2.45, 0.00,  0.42,  0.34, 0.17, 0.06,  0.00, 0.00, 0.0, 0.0,
			// Centreline ridge.
			1.55, 0.00,  0.44,  0.06, 0.05, 0.11,  0.00, 0.00, 0.0, 4.0,
			1.89, 0.00,  0.46,  0.06, 0.05, 0.095, 0.00, 0.00, 0.0, 4.0,
			2.23, 0.00,  0.48,  0.06, 0.05, 0.08,  0.00, 0.00, 0.0, 4.0,
			2.57, 0.00,  0.50,  0.06, 0.05, 0.065, 0.00, 0.00, 0.0, 4.0,
			2.74, 0.24,  0.04,  0.12, 0.11, 0.10,  0.00, 0.00, 1.0, 0.0,
			2.80, 0.24,  0.04,  0.05, 0.05, 0.05,  0.00, 0.00, 1.0, 2.0,
			1.35, 0.47, -0.34,  0.13, 0.04, 0.07,  0.00, 0.00, 1.0, 0.0,
			1.69, 0.47, -0.34,  0.13, 0.04, 0.07,  0.00, 0.00, 1.0, 0.0,
			2.03, 0.47, -0.34,  0.13, 0.04, 0.07,  0.00, 0.00, 1.0, 0.0,
			2.37, 0.47, -0.34,  0.13, 0.04, 0.07,  0.00, 0.00, 1.0, 0.0,
			2.71, 0.47, -0.34,  0.13, 0.04, 0.07,  0.00, 0.00, 1.0, 0.0,
			// Hinged lower jaw.
			1.80, 0.00, -0.56,  1.02, 0.42, 0.17,  0.00, 0.00, 2.0, 2.0,
			2.70, 0.00, -0.54,  0.20, 0.28, 0.13,  0.00, 0.00, 2.0, 2.0,
			1.30, 0.40, -0.66,  0.42, 0.09, 0.10,  0.00, 0.00, 3.0, 1.0,
			2.55, 0.16, -0.72,  0.09, 0.06, 0.14,  0.00, 0.00, 3.0, 4.0,
			// Upper teeth.
			1.05, 0.40, -0.42,  0.055, 0.045, 0.13, 0.00, 0.00, 1.0, 3.0,
			1.32, 0.40, -0.42,  0.055, 0.045, 0.13, 0.00, 0.00, 1.0, 3.0,
			1.59, 0.40, -0.42,  0.055, 0.045, 0.13, 0.00, 0.00, 1.0, 3.0,
			1.86, 0.40, -0.42,  0.055, 0.045, 0.13, 0.00, 0.00, 1.0, 3.0,
			2.13, 0.40, -0.42,  0.055, 0.045, 0.13, 0.00, 0.00, 1.0, 3.0,
			2.40, 0.40, -0.42,  0.055, 0.045, 0.13, 0.00, 0.00, 1.0, 3.0,
			2.67, 0.40, -0.42,  0.055, 0.045, 0.13, 0.00, 0.00, 1.0, 3.0,
			// Lower teeth, hinged with the jaw.
			1.18, 0.36, -0.44,  0.05, 0.04, 0.11,  0.00, 0.00, 3.0, 3.0,
			1.45, 0.36, -0.44,  0.05, 0.04, 0.11,  0.00, 0.00, 3.0, 3.0,
			1.72, 0.36, -0.44,  0.05, 0.04, 0.11,  0.00, 0.00, 3.0, 3.0,
			1.99, 0.36, -0.44,  0.05, 0.04, 0.11,  0.00, 0.00, 3.0, 3.0,
			2.26, 0.36, -0.44,  0.05, 0.04, 0.11,  0.00, 0.00, 3.0, 3.0,
			2.53, 0.36, -0.44,  0.05, 0.04, 0.11,  0.00, 0.00, 3.0, 3.0,
			2.80, 0.36, -0.44,  0.05, 0.04, 0.11,  0.00, 0.00, 3.0, 3.0,
			1.20, 0.42, -0.46,  0.07, 0.06, 0.20,  0.00, 0.00, 1.0, 3.0,
			// Side plates, turned by yaw and roll.
			0.74, 0.68,  0.24,  0.36, 0.11, 0.19, -0.22,  0.34,  1.0, 2.0,
			0.80, 0.58,  0.48,  0.38, 0.20, 0.09, -0.132, 0.238, 1.0, 0.0,
			0.48, 0.66,  0.56,  0.24, 0.16, 0.08, -0.088, 0.17,  1.0, 0.0,
			0.62, 0.64,  0.70,  0.09, 0.06, 0.13,  0.00,  0.30,  1.0, 4.0,
			0.92, 0.66,  0.02,  0.26, 0.10, 0.12, -0.11,  0.00,  1.0, 1.0
	};
	/**
	 * Each HEAD_BOXES row is exactly this many values; a row of another length shifts every later
	 * row and breaks the reads at i + 8 and i + 9.
	 */
	private static final int HEAD_BOX_STRIDE = 10;

	// Box corners are indexed by bit2 = +along, bit1 = +lateral, bit0 = +up.
	// The six quads come with their outward unit normals in local
	// along / lateral / up order.
	private static final int[] HEAD_BOX_FACES = {
			0, 2, 3, 1,  4, 5, 7, 6,  0, 1, 5, 4,
			2, 6, 7, 3,  0, 4, 6, 2,  1, 3, 7, 5
	};
	private static final double[] HEAD_BOX_NORMALS = {
			-1.0, 0.0, 0.0,  1.0, 0.0, 0.0,  0.0,-1.0, 0.0,
			0.0, 1.0, 0.0,  0.0, 0.0,-1.0,  0.0, 0.0, 1.0
	};

	// Scratch table for the eight transformed corners of the box being built.
	private final double[] headBoxPoints = new double[24];

	private static int tintSkull(int color, int part) {
		return switch (part) {
			case 1 -> whitenColor(color, 0.22F);
			case 2 -> shadeColor(color, 0.55F);
			case 3 -> whitenColor(color, 0.95F);
			case 4 -> whitenColor(color, 0.6F);
			default -> color;
		};
	}

	// One box in head space: roll turns it about the along axis, then yaw
	// about the up axis; hinged boxes also swing about the jaw pivot.  Lit
	// faces are shaded by how squarely they meet the view ray; unlit faces
	// keep their colour and draw full-bright.
	private void headBox(BufferBuilder builder, double ox, double oy, double oz,
			double ax, double ay, double az, NydoVfxBasis basis,
			double centreAlong, double centreLateral, double centreUp,
			double halfAlong, double halfLateral, double halfUp,
			double yaw, double roll,
			double hingeCos, double hingeSin, double pivotAlong, double pivotUp,
			boolean hinged, NydoVfxUv uv, int color, int light, boolean unlit,
			NydoVfxDefinition.Emitter emitter) {
		double yawCos = Math.cos(yaw);
		double yawSin = Math.sin(yaw);
		double rollCos = Math.cos(roll);
		double rollSin = Math.sin(roll);
		double[] points = this.headBoxPoints;
		// Corner bits select the sign of each half-extent: bit2 along, bit1 lateral, bit0 up,
		// matching the indices in HEAD_BOX_FACES.
		for (int corner = 0; corner < 8; corner++) {
			double localA = (corner & 4) != 0 ? halfAlong : -halfAlong;
			double localL = (corner & 2) != 0 ? halfLateral : -halfLateral;
			double localV = (corner & 1) != 0 ? halfUp : -halfUp;
			double rolledL = localL * rollCos - localV * rollSin;
			double rolledV = localL * rollSin + localV * rollCos;
			double a = localA * yawCos - rolledL * yawSin + centreAlong;
			double l = localA * yawSin + rolledL * yawCos + centreLateral;
			double v = rolledV + centreUp;
			if (hinged) {
				double deltaAlong = a - pivotAlong;
				double deltaUp = v - pivotUp;
				// Hinge rotation in the along/up plane about (pivotAlong, pivotUp); lateral is
				// untouched, so both mirrored sides of the jaw swing together. Positive hinge
				// moves points below the pivot forward and down, opening the mouth.
				a = pivotAlong + deltaAlong * hingeCos + deltaUp * hingeSin;
				v = pivotUp - deltaAlong * hingeSin + deltaUp * hingeCos;
			}
			// Head space maps to world as along on the axis, lateral on basis r and up on basis u,
			// offset from the particle origin.
			points[corner * 3] = ox + ax * a + basis.rx * l + basis.ux * v;
			points[corner * 3 + 1] = oy + ay * a + basis.ry * l + basis.uy * v;
			points[corner * 3 + 2] = oz + az * a + basis.rz * l + basis.uz * v;
		}
		for (int face = 0; face < 6; face++) {
			double na = HEAD_BOX_NORMALS[face * 3];
			double nl = HEAD_BOX_NORMALS[face * 3 + 1];
			double nv = HEAD_BOX_NORMALS[face * 3 + 2];
			// Normals follow the corners' roll-then-yaw order; swapping the order here but not
			// there would shade faces as if turned differently from where they are drawn.
			double rolledL = nl * rollCos - nv * rollSin;
			double rolledV = nl * rollSin + nv * rollCos;
			double turnedA = na * yawCos - rolledL * yawSin;
			double turnedL = na * yawSin + rolledL * yawCos;
			na = turnedA;
			nl = turnedL;
			nv = rolledV;
			if (hinged) {
				// Normals get the same hinge rotation as the corners (without the pivot, since
				// directions have no position), so facing stays correct on an open jaw.
				double swungA = na * hingeCos + nv * hingeSin;
				nv = -na * hingeSin + nv * hingeCos;
				na = swungA;
			}
			double nx = ax * na + basis.rx * nl + basis.ux * nv;
			double ny = ay * na + basis.ry * nl + basis.uy * nv;
			double nz = az * na + basis.rz * nl + basis.uz * nv;
			int i0 = HEAD_BOX_FACES[face * 4];
			int i1 = HEAD_BOX_FACES[face * 4 + 1];
			int i2 = HEAD_BOX_FACES[face * 4 + 2];
			int i3 = HEAD_BOX_FACES[face * 4 + 3];
			int shaded = color;
			if (!unlit) {
				// Facing from the view ray to the face centre.
				double cx = (points[i0 * 3] + points[i1 * 3] + points[i2 * 3] + points[i3 * 3]) * 0.25;
				double cy = (points[i0 * 3 + 1] + points[i1 * 3 + 1] + points[i2 * 3 + 1] + points[i3 * 3 + 1]) * 0.25;
				double cz = (points[i0 * 3 + 2] + points[i1 * 3 + 2] + points[i2 * 3 + 2] + points[i3 * 3 + 2]) * 0.25;
				double distance = Math.sqrt(cx * cx + cy * cy + cz * cz);
				// Positions are camera-relative, so the face centre is also the view ray; facing
				// is |cos| of the angle between the normal and that ray, 1 when the face is square
				// to the eye.
				double facing = distance < 1.0E-8 ? 1.0 : Math.abs((nx * cx + ny * cy + nz * cz) / distance);
				shaded = shadeColor(color, 0.62F + 0.38F * (float) facing);
				if (emitter.waterGlow > 0.0F) {
					shaded = whitenColor(shaded, (float) (Math.pow(facing, 3.0) * emitter.waterGlow));
				}
				// Faces seen nearly edge-on, with facing under 0.3 times the rim amount, turn
				// almost white, e.g. rim 1.0 whitens faces with facing below 0.3.
				if (emitter.waterRim > 0.0F && facing < 0.3 * emitter.waterRim) {
					shaded = whitenColor(shaded, 0.92F);
				}
			}
			// Unlit faces use packed full-bright light and collapse to the single texel at (u0,
			// v0), so eyes draw as flat glowing colour rather than textured faces.
			int faceLight = unlit ? 0x00F000F0 : light;
			float rightU = unlit ? uv.u0 : uv.u1;
			float bottomV = unlit ? uv.v0 : uv.v1;
			vertex(builder, points[i0 * 3], points[i0 * 3 + 1], points[i0 * 3 + 2], uv.u0, uv.v0, shaded, faceLight);
			vertex(builder, points[i1 * 3], points[i1 * 3 + 1], points[i1 * 3 + 2], rightU, uv.v0, shaded, faceLight);
			vertex(builder, points[i2 * 3], points[i2 * 3 + 1], points[i2 * 3 + 2], rightU, bottomV, shaded, faceLight);
			vertex(builder, points[i3 * 3], points[i3 * 3 + 1], points[i3 * 3 + 2], uv.u0, bottomV, shaded, faceLight);
			renderedVertices += 4;
		}
	}

	// A chain of shrinking boxes tracing one horn.  Each link steps along the
	// current direction, which then curls by curlUp and curlSide and is
	// renormalised.  All placement is in head space.
	private void curlChain(BufferBuilder builder, double ox, double oy, double oz,
			double ax, double ay, double az, NydoVfxBasis basis,
			double along, double lateral, double up,
			double dirAlong, double dirLateral, double dirUp, int links,
			double thickness, double curlUp, double curlSide, double shrink,
			NydoVfxUv uv, int color, int light, NydoVfxDefinition.Emitter emitter) {
		double half = thickness;
		for (int link = 0; link < links; link++) {
			headBox(builder, ox, oy, oz, ax, ay, az, basis,
					along, lateral, up, half * 1.5, half, half,
					0.0, 0.0, 1.0, 0.0, 0.0, 0.0, false, uv,
					color, light, false, emitter);
			// Each link steps 2.4 half-thicknesses along the current direction before the
			// direction curls, so links overlap slightly (a link spans 3.0 half-units along).
			along += dirAlong * half * 2.4;
			lateral += dirLateral * half * 2.4;
			up += dirUp * half * 2.4;
			dirUp += curlUp;
			dirLateral += curlSide;
			double norm = Math.sqrt(dirAlong * dirAlong + dirLateral * dirLateral + dirUp * dirUp);
			// A zero direction is left as it is rather than divided, so no NaN reaches the next
			// link's position.
			if (norm > 1.0E-8) {
				dirAlong /= norm;
				dirLateral /= norm;
				dirUp /= norm;
			}
			// Thickness shrinks geometrically: with shrink 0.86 over 6 links the last link is
			// about 0.47 of the first.
			half *= shrink;
		}
	}

	// Eyes: an outer glow box and a smaller, paler core per side, yawed and
	// rolled to sit in the side of the head, always drawn full-bright.
	private void eyePair(BufferBuilder builder, double x, double y, double z,
			double ax, double ay, double az, NydoVfxBasis basis, double s,
			NydoVfxUv uv, NydoVfxDefinition.Emitter emitter) {
		for (int side = -1; side <= 1; side += 2) {
			double yaw = side * -0.22;
			double roll = side * 0.34;
			headBox(builder, x, y, z, ax, ay, az, basis,
					0.72 * s, side * 0.77 * s, 0.24 * s,
					0.30 * s, 0.05 * s, 0.13 * s,
					yaw, roll, 1.0, 0.0, 0.0, 0.0, false, uv,
					0xFFFFC64A, 0x00F000F0, true, emitter);
			headBox(builder, x, y, z, ax, ay, az, basis,
					0.76 * s, side * 0.80 * s, 0.26 * s,
					0.17 * s, 0.03 * s, 0.07 * s,
					yaw, roll, 1.0, 0.0, 0.0, 0.0, false, uv,
					0xFFFFFBE6, 0x00F000F0, true, emitter);
		}
	}
}
