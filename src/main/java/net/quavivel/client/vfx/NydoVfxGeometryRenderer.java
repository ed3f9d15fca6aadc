/*
 * Turns each live particle in the shared particle store into textured, coloured quads in a vertex
 * buffer, once per frame. beginFrame must run first: it resets this renderer's and the five helper
 * geometries' counters and records whether a shader pack is active. renderParticle then moves the
 * particle into camera-relative space and applies the owner's hand, source or direction overrides.
 * It fades some fire near the camera and builds colour, light and atlas coordinates, then
 * dispatches on the emitter's geometry to a local builder or a helper. The store's normal arrays
 * are rotated in place during that call and restored afterwards, because every builder reads its
 * orientation from them.
 */
package net.quavivel.client.vfx;

import com.mojang.blaze3d.vertex.BufferBuilder;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.quavivel.client.vfx.geometry.NydoVfxBasis;
import net.quavivel.client.vfx.geometry.NydoVfxUv;

import org.joml.Vector3f;

/**
 * Every builder here and in the helpers adds to a renderedVertices counter as it writes vertices;
 * those counters are what the per-frame statistics are built from.
 */
final class NydoVfxGeometryRenderer extends NydoVfxGeometryBase {
    /**
     * Helpers for fire, water, futon, chakra-orbit and raiton shapes; all are built over the same
     * particle store as this renderer, so they read the same slot arrays.
     */
    private final NydoVfxFireGeometry fireGeometry;
    private final NydoVfxWaterGeometry waterGeometry;
    private final NydoVfxFutonGeometry futonGeometry;
    private final NydoVfxChakraOrbitGeometry chakraOrbitGeometry;
    private final NydoVfxRaitonGeometry raitonGeometry;

    /**
     * Copied from beginFrame so the near-camera fire fade can check it without a level or frame
     * parameter.
     */
    private boolean shaderPackActiveThisFrame;
    /**
     * Counts particles that actually wrote at least one vertex this frame, not particles visited.
     */
    private int renderedParticles;

/**
 * Creates each helper over the same store so that a slot index means the same particle everywhere.
 */
NydoVfxGeometryRenderer(NydoVfxParticleStore particles) {
		super(particles);
		this.fireGeometry = new NydoVfxFireGeometry(particles);
		this.waterGeometry = new NydoVfxWaterGeometry(particles);
		this.futonGeometry = new NydoVfxFutonGeometry(particles);
       this.chakraOrbitGeometry = new NydoVfxChakraOrbitGeometry(particles);
        this.raitonGeometry = new NydoVfxRaitonGeometry(particles);
}

/**
 * Must be called before any renderParticle in a frame; otherwise counters carry over from the
 * previous frame and the helpers keep the previous level and shader-pack state.
 */
void beginFrame(ClientLevel level, boolean shaderPackActive) {
		beginGeometryFrame(level, shaderPackActive);
		fireGeometry.beginGeometryFrame(level, shaderPackActive);
		waterGeometry.beginGeometryFrame(level, shaderPackActive);
		futonGeometry.beginGeometryFrame(level, shaderPackActive);
		chakraOrbitGeometry.beginGeometryFrame(level, shaderPackActive);
		raitonGeometry.beginGeometryFrame(level, shaderPackActive);
		shaderPackActiveThisFrame = shaderPackActive;
		renderedParticles = 0;
	}

	/**
	 * Valid after the frame's renderParticle calls; reset to zero by beginFrame.
	 */
	int renderedParticles() {
		return renderedParticles;
	}

	/**
	 * Total vertices for the frame: the inherited counter for shapes built here plus each helper's
	 * own counter. renderParticle compares this sum before and after a particle to decide whether
	 * it counted as rendered.
	 */
	int renderedVertices() {
		return renderedVertices + fireGeometry.renderedVertices
			+ waterGeometry.renderedVertices + futonGeometry.renderedVertices
			+ chakraOrbitGeometry.renderedVertices + raitonGeometry.renderedVertices;
	}

	/**
	 * Returns an alpha multiplier from 0 to 1 that thins fire close to the camera when a shader
	 * pack is active. It only applies to fire-library owners with fullbright material and a size
	 * of at least 0.08; everything else gets 1. cx, cy and cz are camera-relative, so the camera
	 * sits at the origin. Compact shapes measure distance to their centre. Elongated fire shapes
	 * measure distance to the segment the flame actually covers along its normal.
	 */
	private float shaderpackFireNearCameraKeep(int slot,
		NydoVfxDefinition.Emitter emitter, NydoVfxEffectInstance owner,
		double cx, double cy, double cz, float size, float partialTick) {
		if (!shaderPackActiveThisFrame || !owner.fireLibrary || !emitter.material.fullbright
			|| size < 0.08F) {
			return 1.0F;
		}
		// The fade radius starts as the particle's size and is widened for fire clouds below.
		double radius = size;
		double distance;
		switch (emitter.geometry) {
			case BILLBOARD:
			case DIRECTIONAL_BILLBOARD:
			case CROSS:
			case CUBE:
				distance = Math.sqrt(cx * cx + cy * cy + cz * cz);
				break;
			case FLAME:
			case FIRE_WISP:
			case FIRE_VOLUME:
			case FIRE_CLOUD: {
				double nx = particles.normalX[slot];
				double ny = particles.normalY[slot];
				double nz = particles.normalZ[slot];
				double length = Math.sqrt(nx * nx + ny * ny + nz * nz);
				// A zero-length normal would give NaN when divided, so it falls back to +Z, and
				// the segment still has a direction.
				if (length < 1.0e-8) {
					nx = 0.0;
					ny = 0.0;
					nz = 1.0;
				} else {
					nx /= length;
					ny /= length;
					nz /= length;
				}
				double visualLength;
				// Fire clouds grow and shrink over their life, so their segment length uses the
				// same deployment and release factors as their drawing. Otherwise the fade would
				// measure a length that is not on screen.
				if (emitter.geometry == NydoVfxDefinition.Geometry.FIRE_CLOUD) {
					double effectAge = particles.age[slot] + partialTick;
					double development = fireCloudDeployment(effectAge);
					double endFade = fireCloudRelease(effectAge, particles.life[slot],
						owner.stopEmitting);
					visualLength = emitter.streakLength * particles.scale[slot] * development * endFade;
					visualLength = collisionLimitedLength(slot, visualLength);
					// A front scale below 1 is ignored, so a fire cloud's fade radius never
					// shrinks below its size.
					radius *= Math.max(1.0F, emitter.fireCloudFrontScale);
				} else {
					// Uses the same collision-shortened length as the drawn flame, so a flame cut
					// short by a wall is not faded for length it no longer has.
					visualLength = collisionLimitedLength(slot,
						emitter.streakLength * particles.scale[slot]);
				}
				distance = distanceToSegmentFromCamera(cx, cy, cz, cx + nx * visualLength,
					cy + ny * visualLength, cz + nz * visualLength);
				break;
			}
			// Water, wind, ring, streak and other shapes are never faded by this rule.
			default:
				return 1.0F;
		}
		return shaderpackFireNearCameraKeep(distance, radius);
	}

	/**
	 * Smoothstep of distance/radius between ratios 0.58 and 0.82. At a ratio of 0.58 the keep is 0
	 * and the particle is skipped; at 0.82 it is 1. A ratio of 0.70 gives t = 0.5 and keep = 0.5.
	 * Non-finite inputs or a radius under 1e-8 return 1, so bad data never hides a particle.
	 */
	static float shaderpackFireNearCameraKeep(double distance, double radius) {
		if (!Double.isFinite(distance) || !Double.isFinite(radius) || radius <= 1.0e-8) {
			return 1.0F;
		}
		double t = Mth.m_14008_((distance / radius - 0.58) / 0.24, 0.0, 1.0);
		return (float) (t * t * (3.0 - 2.0 * t));
	}

	/**
	 * Distance from the origin, which is the camera in camera-relative space, to the segment A-B.
	 * The closest point uses the projection parameter, which is meant to stay on the segment.
	 * Example: A=(0,0,2), B=(0,0,-2) gives d=(0,0,-4), lengthSq 16 and t = 8/16 = 0.5, so the
	 * closest point is the origin and the distance is 0. A segment shorter than about 1e-4 is
	 * treated as the point A.
	 */
	private static double distanceToSegmentFromCamera(double ax, double ay, double az,
		double bx, double by, double bz) {
		double dx = bx - ax;
		double dy = by - ay;
		double dz = bz - az;
		double lengthSq = dx * dx + dy * dy + dz * dz;
		if (lengthSq < 1.0e-8) {
			return Math.sqrt(ax * ax + ay * ay + az * az);
		}
		double t = Mth.m_14008_(-(ax * dx + ay * dy + az * dz) / lengthSq, 0.0, 1.0);
		double x = ax + dx * t;
		double y = ay + dy * t;
		double z = az + dz * t;
		return Math.sqrt(x * x + y * y + z * z);
	}

	/**
	 * Draws one particle slot. It samples size and alpha curves at life progress, builds the
	 * camera-relative position, applies owner overrides and the near-camera fire fade, then builds
	 * colour, light and atlas UVs and dispatches on the emitter geometry. Particles that are
	 * invisible by size, alpha or fade return before any vertex is written. right and up are the
	 * camera's screen axes used by facing shapes.
	 */
	void renderParticle(BufferBuilder b, int slot, NydoVfxDefinition.Emitter emitter,
			Vec3 camera, Vector3f right, Vector3f up, float partialTick) {
		// Progress is age plus the partial tick over life; the curves are sampled with it, and so
		// are colour and atlas frame.
		float progress = Mth.m_14036_((particles.age[slot] + partialTick) / particles.life[slot], 0.0F, 1.0F);
		float size = emitter.size.sample(progress) * particles.scale[slot];
		float alpha = emitter.alpha.sample(progress);
		// Near-zero size or alpha draws nothing, so these cases skip the geometry work.
		if (size <= 0.0001F || alpha <= 0.001F) {
			return;
		}

		NydoVfxEffectInstance owner = particles.owner[slot];
		// Positions are made relative to the camera, so later distance checks treat the camera as
		// the origin.
		double x = Mth.m_14139_(partialTick, particles.previousX[slot], particles.x[slot]) - camera.f_82479_;
		double y = Mth.m_14139_(partialTick, particles.previousY[slot], particles.y[slot]) - camera.f_82480_;
		double z = Mth.m_14139_(partialTick, particles.previousZ[slot], particles.z[slot]) - camera.f_82481_;
		// With a hand override, fire clouds are pinned to the hand anchor itself. Other following
		// emitters keep their offset from the effect origin but move with the anchor. Without a
		// hand override, a source override shifts following particles by a fixed delta. The hand
		// override takes precedence.
		if (owner.renderHandOverride && emitter.followOrigin) {
			if (emitter.geometry == NydoVfxDefinition.Geometry.FIRE_CLOUD) {
				x = owner.renderHandAnchorX - camera.f_82479_;
				y = owner.renderHandAnchorY - camera.f_82480_;
				z = owner.renderHandAnchorZ - camera.f_82481_;
			} else {
				x += owner.renderHandAnchorX - owner.originX;
				y += owner.renderHandAnchorY - owner.originY;
				z += owner.renderHandAnchorZ - owner.originZ;
			}
		} else if (owner.renderSourceOverride && emitter.followOrigin) {
			x += owner.renderSourceDeltaX;
			y += owner.renderSourceDeltaY;
			z += owner.renderSourceDeltaZ;
		}
		// Rotates the particle about the owner's direction axis through the interpolated origin,
		// using Rodrigues' formula with the owner's stored cosine and sine. An angle of 0 (cos 1,
		// sin 0) leaves the point unchanged. The pivot includes the source delta, matching the
		// shift applied above.
		if (owner.renderDirectionOverride && emitter.followOrigin) {
			double ox = Mth.m_14139_(partialTick, owner.previousOriginX, owner.originX)
				+ owner.renderSourceDeltaX - camera.f_82479_;
			double oy = Mth.m_14139_(partialTick, owner.previousOriginY, owner.originY)
				+ owner.renderSourceDeltaY - camera.f_82480_;
			double oz = Mth.m_14139_(partialTick, owner.previousOriginZ, owner.originZ)
				+ owner.renderSourceDeltaZ - camera.f_82481_;
			double px = x - ox;
			double py = y - oy;
			double pz = z - oz;
			double dot = owner.renderDirectionAxisX * px + owner.renderDirectionAxisY * py + owner.renderDirectionAxisZ * pz;
			double cx = owner.renderDirectionAxisY * pz - owner.renderDirectionAxisZ * py;
			double cy = owner.renderDirectionAxisZ * px - owner.renderDirectionAxisX * pz;
			double cz = owner.renderDirectionAxisX * py - owner.renderDirectionAxisY * px;
			double oneMinusCos = 1.0 - owner.renderDirectionCos;
			x = ox + px * owner.renderDirectionCos + cx * owner.renderDirectionSin + owner.renderDirectionAxisX * dot * oneMinusCos;
			y = oy + py * owner.renderDirectionCos + cy * owner.renderDirectionSin + owner.renderDirectionAxisY * dot * oneMinusCos;
			z = oz + pz * owner.renderDirectionCos + cz * owner.renderDirectionSin + owner.renderDirectionAxisZ * dot * oneMinusCos;
		}
		// The same rotation is applied to the particle's normal, written straight into the shared
		// store because every builder reads orientation from there. The original is saved so it
		// can be put back on every exit path below. Missing a restore would compound the rotation
		// on the next frame.
		boolean directionalNormal = owner.renderDirectionOverride && emitter.followOrigin;
		float savedNormalX = 0.0F;
		float savedNormalY = 0.0F;
		float savedNormalZ = 0.0F;
		if (directionalNormal) {
			savedNormalX = particles.normalX[slot];
			savedNormalY = particles.normalY[slot];
			savedNormalZ = particles.normalZ[slot];
			double dot = owner.renderDirectionAxisX * savedNormalX + owner.renderDirectionAxisY * savedNormalY + owner.renderDirectionAxisZ * savedNormalZ;
			double cx = owner.renderDirectionAxisY * savedNormalZ - owner.renderDirectionAxisZ * savedNormalY;
			double cy = owner.renderDirectionAxisZ * savedNormalX - owner.renderDirectionAxisX * savedNormalZ;
			double cz = owner.renderDirectionAxisX * savedNormalY - owner.renderDirectionAxisY * savedNormalX;
			double oneMinusCos = 1.0 - owner.renderDirectionCos;
			particles.normalX[slot] = (float) (savedNormalX * owner.renderDirectionCos + cx * owner.renderDirectionSin + owner.renderDirectionAxisX * dot * oneMinusCos);
			particles.normalY[slot] = (float) (savedNormalY * owner.renderDirectionCos + cy * owner.renderDirectionSin + owner.renderDirectionAxisY * dot * oneMinusCos);
			particles.normalZ[slot] = (float) (savedNormalZ * owner.renderDirectionCos + cz * owner.renderDirectionSin + owner.renderDirectionAxisZ * dot * oneMinusCos);
		}
		// Evaluated after overrides and rotation, so the fade uses the position and direction that
		// will actually be drawn.
		float shaderpackCameraKeep = shaderpackFireNearCameraKeep(slot, emitter, owner,
			x, y, z, size, partialTick);
		// A fully faded particle still has its rotated normal in the store, so it must be restored
		// before the early return.
		if (shaderpackCameraKeep <= 0.001F) {
			if (directionalNormal) {
				particles.normalX[slot] = savedNormalX;
				particles.normalY[slot] = savedNormalY;
				particles.normalZ[slot] = savedNormalZ;
			}
			return;
		}
		// Spin is added per partial tick so rotation moves smoothly between ticks.
		float rotation = particles.rotation[slot] + particles.spin[slot] * partialTick;
		int color = interpolateColor(emitter.colorStart, emitter.colorEnd, progress, owner.colorOverride, alpha);
		color = shadeColor(color, particles.colorMultiplier[slot]);
		// Alpha is only rescaled when the particle is partly faded, leaving the usual case
		// untouched.
		if (shaderpackCameraKeep < 1.0F) {
			color = scaleAlpha(color, shaderpackCameraKeep);
		}
		// Fullbright materials use a fixed light value in place of the particle's sampled light.
		int light = emitter.material.fullbright ? 15728880 : particles.light[slot];
		// uvScratch is one shared object overwritten for each particle, so builders must use it
		// during this call only.
		atlasUv(emitter, progress, uvScratch);
		NydoVfxUv uv = uvScratch;
		// Snapshot of the frame total, so the particle is counted only if its builder actually
		// wrote vertices; builders can bail out on degenerate input.
		int beforeVertices = renderedVertices();
        	// nearFadeRadius is inherited state set per particle before building. When the viewer
        	// is the effect's source it is 2.2 times larger, so a caster's own particles fade out
        	// farther from the camera.
        	nearFadeRadius = emitter.nearFade * particles.scale[slot] * (owner.viewerIsSource ? 2.2F : 1.0F);

		// Geometry values with no case here write nothing and are not counted.
		switch (emitter.geometry) {
			case BILLBOARD:
				quad(b, x, y, z, right.x, right.y, right.z, up.x, up.y, up.z, size, rotation, uv, color, light);
				break;
			case DIRECTIONAL_BILLBOARD:
				directionalBillboard(b, slot, x, y, z, size, rotation, right, up, uv, color, light);
				break;
			case CUBE:
				cube(b, slot, x, y, z, size, rotation, uv, color, light);
				break;
			case CROSS:
				quad(b, x, y, z, right.x, right.y, right.z, up.x, up.y, up.z, size, rotation, uv, color, light);
				// The second quad uses the screen axes turned 45 degrees (0.7071 is cos 45 and sin
				// 45), so the two quads together form an eight-pointed cross.
				quad(b, x, y, z, right.x * 0.7071F + up.x * 0.7071F, right.y * 0.7071F + up.y * 0.7071F,
					right.z * 0.7071F + up.z * 0.7071F, -right.x * 0.7071F + up.x * 0.7071F,
					-right.y * 0.7071F + up.y * 0.7071F, -right.z * 0.7071F + up.z * 0.7071F, size, rotation, uv, color, light);
				break;
			case FLAME:
				fireGeometry.flame(b, slot, x, y, z, size, rotation, emitter, uv, color, light);
				break;
			case SHOCK_WAVE:
				shockWave(b, slot, x, y, z, size, rotation, emitter, uv, color, light);
				break;
			case RING:
				ring(b, slot, x, y, z, size, rotation, emitter, uv, color, light);
				break;
			case IMPACT_DOME:
				impactDome(b, slot, x, y, z, size, rotation, emitter, uv, color, light);
				break;
			case WIND_GUST:
				windGust(b, slot, x, y, z, size, rotation, emitter, uv, color, light);
				break;
			case CHAKRA_SPHERE:
				chakraSphere(b, slot, x, y, z, size, emitter, uv, color, light, partialTick);
				break;
            		case CHAKRA_ORBITS:
                		chakraOrbitGeometry.chakraOrbits(b, slot, x, y, z, size, rotation, emitter, uv, color, light, partialTick);
                		break;
			case SPIRAL_VORTEX:
				spiralVortex(b, slot, x, y, z, size, rotation, emitter, uv, color, light);
				break;
			case FIRE_WISP:
				fireGeometry.fireWisp(b, slot, x, y, z, size, emitter, right, uv, color, light, partialTick);
				break;
			case FIRE_VOLUME:
				fireGeometry.fireVolume(b, slot, x, y, z, size, rotation, emitter, uv, color, light, partialTick);
				break;
			case FIRE_CLOUD:
				// Hand-held fire clouds point along the owner's blade direction for this call
				// only. The normal is swapped in and the previous value restored right away, so
				// the directional restore below still sees the expected value.
				if (owner.renderHandOverride && emitter.followOrigin) {
					float savedBladeX = particles.normalX[slot];
					float savedBladeY = particles.normalY[slot];
					float savedBladeZ = particles.normalZ[slot];
					particles.normalX[slot] = owner.renderHandBladeX;
					particles.normalY[slot] = owner.renderHandBladeY;
					particles.normalZ[slot] = owner.renderHandBladeZ;
					fireGeometry.fireCloud(b, slot, x, y, z, size, rotation, emitter, uv, color, light, partialTick);
					particles.normalX[slot] = savedBladeX;
					particles.normalY[slot] = savedBladeY;
					particles.normalZ[slot] = savedBladeZ;
				} else {
					fireGeometry.fireCloud(b, slot, x, y, z, size, rotation, emitter, uv, color, light, partialTick);
				}
				break;
			case WATER_LANCE:
				waterGeometry.waterLance(b, slot, x, y, z, size, emitter, uv, color, light, partialTick);
				break;
			case WATER_RIBBON:
				waterGeometry.waterRibbon(b, slot, x, y, z, size, emitter, uv, color, light, partialTick);
				break;
			case WATER_HELIX:
				waterGeometry.waterHelix(b, slot, x, y, z, size, emitter, uv, color, light, partialTick);
				break;
			case WATER_DRAGON_HEAD:
				waterGeometry.dragonHead(b, slot, x, y, z, size, emitter, uv, color, light, partialTick);
				break;
			case FUTON_SHURIKEN:
				futonShuriken(b, slot, x, y, z, size, rotation, emitter, uv, color, light, partialTick);
				break;
			case LIGHTNING_BOLT:
				raitonGeometry.lightningBolt(b, slot, x, y, z, size, emitter, uv, color, light, partialTick);
				break;
			case STREAK:
				streak(b, slot, x, y, z, size, emitter, camera, uv, color, light);
				break;
			case TAPERED_STREAK:
				taperedStreak(b, slot, x, y, z, size, emitter, camera, uv, color, light);
				break;
			case TRAIL:
				trail(b, slot, x, y, z, size, emitter, camera, uv, color, light);
				break;
		}
		// Restores the unrotated normal saved before the rotation; this is the normal exit path's
		// counterpart to the early return above.
		if (directionalNormal) {
			particles.normalX[slot] = savedNormalX;
			particles.normalY[slot] = savedNormalY;
			particles.normalZ[slot] = savedNormalZ;
		}
		if (renderedVertices() > beforeVertices) {
			renderedParticles++;
		}
	}

	/**
	 * Writes one screen-facing quad centred at (cx, cy, cz). The right and up axes are first
	 * rotated by rotation within their own plane, then scaled by size, so size is the half-width:
	 * a size of 0.5 gives a 1-block quad. Corners go bottom-left, top-left, top-right,
	 * bottom-right, with v1 on the bottom edge, so the texture appears upright at rotation 0.
	 */
	private void quad(BufferBuilder b, double cx, double cy, double cz,
			float rx, float ry, float rz, float ux, float uy, float uz, float size,
			float rotation, NydoVfxUv uv, int color, int light) {
		float cos = Mth.m_14089_(rotation);
		float sin = Mth.m_14031_(rotation);
		float arx = (rx * cos + ux * sin) * size;
		float ary = (ry * cos + uy * sin) * size;
		float arz = (rz * cos + uz * sin) * size;
		float aux = (ux * cos - rx * sin) * size;
		float auy = (uy * cos - ry * sin) * size;
		float auz = (uz * cos - rz * sin) * size;
		vertex(b, cx - arx - aux, cy - ary - auy, cz - arz - auz, uv.u0, uv.v1, color, light);
		vertex(b, cx - arx + aux, cy - ary + auy, cz - arz + auz, uv.u0, uv.v0, color, light);
		vertex(b, cx + arx + aux, cy + ary + auy, cz + arz + auz, uv.u1, uv.v0, color, light);
		vertex(b, cx + arx - aux, cy + ary - auy, cz + arz - auz, uv.u1, uv.v1, color, light);
		renderedVertices += 4;
	}

	/**
	 * Turns a billboard so its right edge points along the particle's direction as seen on screen.
	 * The negated normal is projected onto the screen right and up axes, and that angle is
	 * combined with the particle's own rotation using the angle-sum formulas. Example: a
	 * projection of (0, 1) gives baseCos 0 and baseSin 1, so the quad's right axis becomes the
	 * screen up axis. The angle is already built into the axes, so quad gets a rotation of 0.
	 */
	private void directionalBillboard(BufferBuilder b, int slot, double cx, double cy, double cz, float size,
			float rotation, Vector3f right, Vector3f up, NydoVfxUv uv, int color, int light) {
		float toViewerX = -particles.normalX[slot];
		float toViewerY = -particles.normalY[slot];
		float toViewerZ = -particles.normalZ[slot];
		float horizontal = toViewerX * right.x + toViewerY * right.y + toViewerZ * right.z;
		float vertical = toViewerX * up.x + toViewerY * up.y + toViewerZ * up.z;
		float length = Mth.m_14116_(horizontal * horizontal + vertical * vertical);
		// When the direction points almost straight at or away from the camera its screen
		// projection vanishes, so a plain billboard is drawn instead.
		if (length < 1.0E-4F) {
			quad(b, cx, cy, cz, right.x, right.y, right.z, up.x, up.y, up.z, size, rotation, uv, color, light);
			return;
		}
		float baseCos = horizontal / length;
		float baseSin = vertical / length;
		float cosine = Mth.m_14089_(rotation);
		float sine = Mth.m_14031_(rotation);
		float finalCos = baseCos * cosine - baseSin * sine;
		float finalSin = baseSin * cosine + baseCos * sine;
		float rx = right.x * finalCos + up.x * finalSin;
		float ry = right.y * finalCos + up.y * finalSin;
		float rz = right.z * finalCos + up.z * finalSin;
		float ux = -right.x * finalSin + up.x * finalCos;
		float uy = -right.y * finalSin + up.y * finalCos;
		float uz = -right.z * finalSin + up.z * finalCos;
		quad(b, cx, cy, cz, rx, ry, rz, ux, uy, uz, size, 0.0F, uv, color, light);
	}

	/**
	 * Draws an oriented box with half-edge size. Its front axis is the particle normal; its right
	 * and up axes come from the normal's basis and are turned by rotation. Each of the six faces
	 * gets a fixed brightness factor, so the faces stay distinct even under fullbright light. The
	 * front face is raised to 1.06 and the back face darkened to 0.72.
	 */
	private void cube(BufferBuilder b, int slot, double cx, double cy, double cz, float size, float rotation,
			NydoVfxUv uv, int color, int light) {
		NydoVfxBasis basis = basisScratch;
		calculateBasis(particles.normalX[slot], particles.normalY[slot], particles.normalZ[slot], basis);
		float cos = Mth.m_14089_(rotation);
		float sin = Mth.m_14031_(rotation);
		double rx = (basis.rx * cos + basis.ux * sin) * size;
		double ry = (basis.ry * cos + basis.uy * sin) * size;
		double rz = (basis.rz * cos + basis.uz * sin) * size;
		double ux = (basis.ux * cos - basis.rx * sin) * size;
		double uy = (basis.uy * cos - basis.ry * sin) * size;
		double uz = (basis.uz * cos - basis.rz * sin) * size;
		double fx = particles.normalX[slot] * size;
		double fy = particles.normalY[slot] * size;
		double fz = particles.normalZ[slot] * size;

		cubeFace(b, cx + fx, cy + fy, cz + fz, rx, ry, rz, ux, uy, uz, uv, shadeColor(color, 1.06F), light);
		cubeFace(b, cx - fx, cy - fy, cz - fz, -rx, -ry, -rz, ux, uy, uz, uv, shadeColor(color, 0.72F), light);
		cubeFace(b, cx + rx, cy + ry, cz + rz, -fx, -fy, -fz, ux, uy, uz, uv, shadeColor(color, 0.92F), light);
		cubeFace(b, cx - rx, cy - ry, cz - rz, fx, fy, fz, ux, uy, uz, uv, shadeColor(color, 0.78F), light);
		cubeFace(b, cx + ux, cy + uy, cz + uz, rx, ry, rz, -fx, -fy, -fz, uv, shadeColor(color, 1.0F), light);
		cubeFace(b, cx - ux, cy - uy, cz - uz, rx, ry, rz, fx, fy, fz, uv, shadeColor(color, 0.66F), light);
	}

	/**
	 * One face: a centre point plus two half-axis vectors. The corner order matches quad, so the
	 * UV orientation is the same on every face.
	 */
	private void cubeFace(BufferBuilder b, double cx, double cy, double cz,
			double ax, double ay, double az, double bx, double by, double bz, NydoVfxUv uv, int color, int light) {
		vertex(b, cx - ax - bx, cy - ay - by, cz - az - bz, uv.u0, uv.v1, color, light);
		vertex(b, cx - ax + bx, cy - ay + by, cz - az + bz, uv.u0, uv.v0, color, light);
		vertex(b, cx + ax + bx, cy + ay + by, cz + az + bz, uv.u1, uv.v0, color, light);
		vertex(b, cx + ax - bx, cy + ay - by, cz + az - bz, uv.u1, uv.v1, color, light);
		renderedVertices += 4;
	}

	/**
	 * Draws a flat annular arc in the plane normal to the particle's normal. The arc is split into
	 * ringSegments quads from innerRadius to radius, and u is spread across the whole arc. The
	 * caller passes the particle rotation as edgeWave, so it turns where the arc starts. The inner
	 * radius is never negative: a thickness larger than the radius gives a filled sector. With
	 * zero segments nothing is drawn. Example: arcDegrees 360 with 4 segments gives four 90-degree
	 * quads.
	 */
	private void ring(BufferBuilder b, int slot, double cx, double cy, double cz, float radius,
			float edgeWave, NydoVfxDefinition.Emitter emitter, NydoVfxUv uv, int color, int light) {
			NydoVfxBasis basis = basisScratch;
		calculateBasis(particles.normalX[slot], particles.normalY[slot], particles.normalZ[slot], basis);
		float innerRadius = Math.max(0.0F, radius - emitter.ringThickness * particles.scale[slot]);
		float arcRadians = emitter.arcDegrees * (float) (Math.PI / 180.0);
		for (int i = 0; i < emitter.ringSegments; i++) {
			float startAngle = arcRadians * i / emitter.ringSegments + edgeWave;
			float endAngle = arcRadians * (i + 1) / emitter.ringSegments + edgeWave;
			float startCos = Mth.m_14089_(startAngle);
			float startSin = Mth.m_14031_(startAngle);
			float endCos = Mth.m_14089_(endAngle);
			float endSin = Mth.m_14031_(endAngle);
			double outerSx = (basis.rx * startCos + basis.ux * startSin) * radius;
			double outerSy = (basis.ry * startCos + basis.uy * startSin) * radius;
			double outerSz = (basis.rz * startCos + basis.uz * startSin) * radius;
			double outerEx = (basis.rx * endCos + basis.ux * endSin) * radius;
			double outerEy = (basis.ry * endCos + basis.uy * endSin) * radius;
			double outerEz = (basis.rz * endCos + basis.uz * endSin) * radius;
			double innerSx = (basis.rx * startCos + basis.ux * startSin) * innerRadius;
			double innerSy = (basis.ry * startCos + basis.uy * startSin) * innerRadius;
			double innerSz = (basis.rz * startCos + basis.uz * startSin) * innerRadius;
			double innerEx = (basis.rx * endCos + basis.ux * endSin) * innerRadius;
			double innerEy = (basis.ry * endCos + basis.uy * endSin) * innerRadius;
			double innerEz = (basis.rz * endCos + basis.uz * endSin) * innerRadius;
			float u0 = Mth.m_14179_((float) i / emitter.ringSegments, uv.u0, uv.u1);
			float u1 = Mth.m_14179_((float) (i + 1) / emitter.ringSegments, uv.u0, uv.u1);
			vertex(b, cx + innerSx, cy + innerSy, cz + innerSz, u0, uv.v1, color, light);
			vertex(b, cx + outerSx, cy + outerSy, cz + outerSz, u0, uv.v0, color, light);
			vertex(b, cx + outerEx, cy + outerEy, cz + outerEz, u1, uv.v0, color, light);
			vertex(b, cx + innerEx, cy + innerEy, cz + innerEz, u1, uv.v1, color, light);
			renderedVertices += 4;
		}
	}

	/**
	 * Draws a curved ribbon along an arc at distance diameter from the centre. Its width rises
	 * from zero to a peak and falls back to zero, and it twists around the arc direction. With
	 * waveLayFlat, the arc plane is rebuilt so it contains the original normal. The former basis
	 * up axis becomes the axis the ribbon rolls toward, and right is set to the old normal with up
	 * as their cross product.
	 */
	private void windGust(BufferBuilder b, int slot, double cx, double cy, double cz, float diameter,
		float rotation, NydoVfxDefinition.Emitter emitter, NydoVfxUv uv, int color, int light) {
		float nx = particles.normalX[slot];
		float ny = particles.normalY[slot];
		float nz = particles.normalZ[slot];
		NydoVfxBasis b1 = basisScratch;
		calculateBasis(nx, ny, nz, b1);
		if (emitter.waveLayFlat) {
			float fx = nx;
			float fy = ny;
			float fz = nz;
			nx = b1.ux;
			ny = b1.uy;
			nz = b1.uz;
			calculateBasis(nx, ny, nz, b1);
			b1.rx = fx;
			b1.ry = fy;
			b1.rz = fz;
			b1.ux = ny * fz - nz * fy;
			b1.uy = nz * fx - nx * fz;
			b1.uz = nx * fy - ny * fx;
		}
		// A zero-length axis would make the roll offsets NaN, so it falls back to +Z.
		float normalLength = Mth.m_14116_(nx * nx + ny * ny + nz * nz);
		if (normalLength < 1.0E-8) {
			nx = 0.0F;
			ny = 0.0F;
			nz = 1.0F;
		} else {
			nx /= normalLength;
			ny /= normalLength;
			nz /= normalLength;
		}

		// At least 3 segments, so the envelope is never sampled only at its zero ends.
		int segments = Math.max(3, emitter.ringSegments);
		float arcLength = emitter.arcDegrees * (float) (Math.PI / 180.0);
		float halfWidth = Math.max(0.0001F, emitter.ringThickness * particles.scale[slot]);
		// apex is where the width envelope peaks along the arc. It is 0.22 when waterTaper is not
		// positive, with bounds 0.06 and 0.94, which also keep the division by apex below away
		// from zero.
		float apex = Mth.m_14036_(emitter.waterTaper <= 0.0F ? 0.22F : emitter.waterTaper,
			0.06F, 0.94F);
		float shoulderPower = 0.85F;
		// Choosing tailPower = shoulderPower * (1 - apex) / apex puts the maximum of p^shoulder *
		// (1-p)^tail exactly at p = apex; envelopeScale then lifts that peak to 1. Example: apex
		// 0.22 gives a tailPower of about 3.01, and the maximum lands at 0.85 / (0.85 + 3.01) =
		// 0.22.
		float tailPower = shoulderPower * (1.0F - apex) / apex;
		float envelopeScale = 1.0F / Math.max(0.0001F, (float) (
			Math.pow(apex, shoulderPower) * Math.pow(1.0F - apex, tailPower)));
		float spiralTurns = emitter.helixTurns;
		float initialRoll = emitter.waveRoll;
		// Age and the slot's noise phase drive the texture scroll, so the pattern moves over time
		// and differs between particles.
		float rollAtSample = emitter.waterFlow * (particles.age[slot] + particles.noisePhase[slot]);
		// When waveEdge is positive the ribbon is drawn as two half-bands: the outer half with the
		// leading colour, the inner half fading to the layer colour.
		boolean layered = emitter.waveEdge > 0.0F;
		int leadingColor = emitter.helixCrest > 0.0F ? scaleAlpha(color, 1.0F + emitter.helixCrest) : color;
		int layerColor = layered ? scaleAlpha(color, 1.0F - emitter.waveEdge) : color;
		float layerSplitV = (uv.v0 + uv.v1) * 0.5F;
		float previousX = 0.0F;
		float previousY = 0.0F;
		float previousZ = 0.0F;
		float previousHx = 0.0F;
		float previousHy = 0.0F;
		float previousHz = 0.0F;
		float previousEnvelope = 0.0F;
		float previousU = 0.0F;

		// Runs segments + 1 samples, and each sample from the second one on closes a quad back to
		// the previous sample, giving exactly segments quads.
		for (int i = 0; i <= segments; i++) {
			float progress = (float) i / segments;
			float angle = rotation + arcLength * progress;
			float angleCos = Mth.m_14089_(angle);
			float angleSin = Mth.m_14031_(angle);
			float dx = b1.rx * angleCos + b1.ux * angleSin;
			float dy = b1.ry * angleCos + b1.uy * angleSin;
			float dz = b1.rz * angleCos + b1.uz * angleSin;
			float px = (float) cx + dx * diameter;
			float py = (float) cy + dy * diameter;
			float pz = (float) cz + dz * diameter;
			float envelope = (float) (Math.pow(progress, shoulderPower)
				* Math.pow(1.0F - progress, tailPower)) * envelopeScale;
			float taperedHalfWidth = halfWidth * envelope;
			// The half-width vector turns from the radial direction toward the axis as progress
			// goes on, completing helixTurns full turns over the arc and starting at waveRoll.
			float roll = initialRoll + spiralTurns * (float) (Math.PI * 2.0) * progress;
			float rollCos = Mth.m_14089_(roll);
			float rollSin = Mth.m_14031_(roll);
			float hx = (dx * rollCos + nx * rollSin) * taperedHalfWidth;
			float hy = (dy * rollCos + ny * rollSin) * taperedHalfWidth;
			float hz = (dz * rollCos + nz * rollSin) * taperedHalfWidth;
			float patternU = Mth.m_14179_(progress, uv.u0, uv.u1);
			// With flow, u is offset by the fractional part of the scroll amount and wrapped so it
			// stays inside one copy of the atlas span.
			if (emitter.waterFlow != 0.0F) {
				float patternRepeats = uv.u1 - uv.u0;
				float patternOffset = rollAtSample - Mth.m_14143_(rollAtSample);
				patternU = uv.u0 + (progress + patternOffset - Mth.m_14143_(progress + patternOffset))
					* patternRepeats;
			}
			// Alpha follows the square root of the envelope, so the ends fade more gently than the
			// width narrows.
			if (i > 0) {
				int previousLead = scaleAlpha(leadingColor, Math.max(0.0F, (float) Math.sqrt(previousEnvelope)));
				int currentLead = scaleAlpha(leadingColor, Math.max(0.0F, (float) Math.sqrt(envelope)));
				int previousLayer = scaleAlpha(layerColor, Math.max(0.0F, (float) Math.sqrt(previousEnvelope)));
				int currentLayer = scaleAlpha(layerColor, Math.max(0.0F, (float) Math.sqrt(envelope)));
				if (layered) {
					gustBand(b, previousX, previousY, previousZ, px, py, pz,
						previousHx, previousHy, previousHz, hx, hy, hz, 1.0F, 0.0F,
						previousU, patternU, uv.v0, layerSplitV,
						previousLead, currentLead, color, color, light);
					gustBand(b, previousX, previousY, previousZ, px, py, pz,
						previousHx, previousHy, previousHz, hx, hy, hz, 0.0F, -1.0F,
						previousU, patternU, layerSplitV, uv.v1,
						color, color, previousLayer, currentLayer, light);
				} else {
					gustBand(b, previousX, previousY, previousZ, px, py, pz,
						previousHx, previousHy, previousHz, hx, hy, hz, 1.0F, -1.0F,
						previousU, patternU, uv.v0, uv.v1,
						previousLead, currentLead, previousLayer, currentLayer, light);
				}
			}
			previousX = px;
			previousY = py;
			previousZ = pz;
			previousHx = hx;
			previousHy = hy;
			previousHz = hz;
			previousEnvelope = envelope;
			previousU = patternU;
		}
	}

	/**
	 * One quad between two samples of a ribbon. start, previous and startZ are the start point;
	 * end, endY and endZ the end point. Each point is offset along its half-width vector by
	 * outerScale for the top edge and innerScale for the bottom edge. Scales of 1 and -1 span the
	 * full width; 1 and 0 or 0 and -1 draw a single half.
	 */
	private void gustBand(BufferBuilder b, float start, float previous, float startZ, float end,
			float endY, float endZ, float startHx, float startHy, float startHz,
			float endHx, float endHy, float endHz, float outerScale, float innerScale,
			float u0, float u1, float topV, float bottomV, int topStart, int topEnd,
			int bottomStart, int bottomEnd, int light) {
		vertex(b, start + startHx * outerScale, previous + startHy * outerScale,
			startZ + startHz * outerScale, u0, topV, topStart, light);
		vertex(b, start + startHx * innerScale, previous + startHy * innerScale,
			startZ + startHz * innerScale, u0, bottomV, bottomStart, light);
		vertex(b, end + endHx * innerScale, endY + endHy * innerScale,
			endZ + endHz * innerScale, u1, bottomV, bottomEnd, light);
		vertex(b, end + endHx * outerScale, endY + endHy * outerScale,
			endZ + endHz * outerScale, u1, topV, topEnd, light);
		renderedVertices += 4;
	}

	/**
	 * Draws an expanding ring wave whose cross-section is a band leaning from the outer edge
	 * inward and along the axis. waveRoll sets the lean: at 0 the band lies flat in the ring plane
	 * with width innerRadius; at a quarter turn it stands along the negative normal. waveLayFlat
	 * rebuilds the plane the same way as windGust. The outer edge can swell around the ring
	 * through waveSwell.
	 */
	private void shockWave(BufferBuilder b, int slot, double cx, double cy, double cz, float radius,
		float rotation, NydoVfxDefinition.Emitter emitter, NydoVfxUv uv, int color, int light) {
		NydoVfxBasis basis = basisScratch;
		float nx = particles.normalX[slot];
		float ny = particles.normalY[slot];
		float nz = particles.normalZ[slot];
		calculateBasis(nx, ny, nz, basis);
		if (emitter.waveLayFlat) {
			float fx = nx;
			float fy = ny;
			float fz = nz;
			nx = basis.ux;
			ny = basis.uy;
			nz = basis.uz;
			calculateBasis(nx, ny, nz, basis);
			basis.rx = fx;
			basis.ry = fy;
			basis.rz = fz;
			basis.ux = ny * fz - nz * fy;
			basis.uy = nz * fx - nx * fz;
			basis.uz = nx * fy - ny * fx;
		}
		float normalLength = Mth.m_14116_(nx * nx + ny * ny + nz * nz);
		if (normalLength < 1.0E-8) {
			nx = 0.0F;
			ny = 0.0F;
			nz = 1.0F;
		} else {
			nx /= normalLength;
			ny /= normalLength;
			nz /= normalLength;
		}

		float requestedWidth = emitter.ringThickness * particles.scale[slot];
		// The band width is capped at the radius, so the inner edge never crosses the centre.
		float innerRadius = Math.min(radius, requestedWidth);
		float rollRadial = innerRadius * Mth.m_14089_(emitter.waveRoll);
		float rollAxial = -innerRadius * Mth.m_14031_(emitter.waveRoll);
		float arcLength = emitter.arcDegrees * (float) (Math.PI / 180.0);
		// With waveEdge positive, each segment is split into two half-bands at the middle of the v
		// range. The outer half runs from the leading colour, the inner half fades into the
		// trailing colour.
		boolean blastOnly = emitter.waveEdge > 0.0F;
		// The swell phase advances with age, so the bumps travel around the ring over time.
		float radialPhase = particles.noisePhase[slot] + particles.age[slot] * 0.11F;
		int leadingColor = emitter.helixCrest > 0.0F ? scaleAlpha(color, 1.0F + emitter.helixCrest) : color;
		int trailingColor = blastOnly ? scaleAlpha(color, 1.0F - emitter.waveEdge) : color;
		float separatorV = (uv.v0 + uv.v1) * 0.5F;
		for (int i = 0; i < emitter.ringSegments; i++) {
			float startAngle = arcLength * i / emitter.ringSegments + rotation;
			float endAngle = arcLength * (i + 1) / emitter.ringSegments + rotation;
			float startCos = Mth.m_14089_(startAngle);
			float startSin = Mth.m_14031_(startAngle);
			float endCos = Mth.m_14089_(endAngle);
			float endSin = Mth.m_14031_(endAngle);
			double startX = basis.rx * startCos + basis.ux * startSin;
			double startY = basis.ry * startCos + basis.uy * startSin;
			double startZ = basis.rz * startCos + basis.uz * startSin;
			double endX = basis.rx * endCos + basis.ux * endSin;
			double endY = basis.ry * endCos + basis.uy * endSin;
			double endZ = basis.rz * endCos + basis.uz * endSin;
			float startOuter = radius * waveSwell(emitter, startAngle, radialPhase);
			float endOuter = radius * waveSwell(emitter, endAngle, radialPhase);
			float u0 = Mth.m_14179_((float) i / emitter.ringSegments, uv.u0, uv.u1);
			float u1 = Mth.m_14179_((float) (i + 1) / emitter.ringSegments, uv.u0, uv.u1);
			if (blastOnly) {
				waveBand(b, cx, cy, cz, startX, startY, startZ, endX, endY, endZ, nx, ny,
					nz, startOuter, endOuter, 0.0F, startOuter - rollRadial * 0.5F,
					endOuter - rollRadial * 0.5F, rollAxial * 0.5F, u0, u1,
					uv.v0, separatorV, leadingColor, color, light);
				waveBand(b, cx, cy, cz, startX, startY, startZ, endX, endY, endZ, nx, ny,
					nz, startOuter - rollRadial * 0.5F, endOuter - rollRadial * 0.5F,
					rollAxial * 0.5F, startOuter - rollRadial, endOuter - rollRadial,
					rollAxial, u0, u1, separatorV, uv.v1, color, trailingColor, light);
			} else {
				waveBand(b, cx, cy, cz, startX, startY, startZ, endX, endY, endZ, nx, ny,
					nz, startOuter, endOuter, 0.0F, startOuter - rollRadial,
					endOuter - rollRadial, rollAxial, u0, u1, uv.v0, uv.v1,
					leadingColor, trailingColor, light);
			}
		}
	}

	/**
	 * Draws branches of ribbon spiralling outward around the particle normal: the branch count is
	 * waterLobes rounded, with bounds 1 and 12. Each branch starts at a core radius (waterRim
	 * times radius, with bounds 0.035 and 0.82) and winds helixTurns turns as it grows to the full
	 * radius. helixWave scales angular wobble, radial turbulence and axial depth, all seeded by
	 * the slot's noise phase and branch index.
	 */
	private void spiralVortex(BufferBuilder b, int slot, double cx, double cy, double cz, float radius,
			float rotation, NydoVfxDefinition.Emitter emitter, NydoVfxUv uv, int color, int light) {
		float ax = particles.normalX[slot];
		float ay = particles.normalY[slot];
		float az = particles.normalZ[slot];
		float axisLength = Mth.m_14116_(ax * ax + ay * ay + az * az);
		if (axisLength < 1.0E-8) {
			ax = 0.0F;
			ay = 0.0F;
			az = 1.0F;
		} else {
			ax /= axisLength;
			ay /= axisLength;
			az /= axisLength;
		}
		NydoVfxBasis b1 = basisScratch;
		calculateBasis(ax, ay, az, b1);
		// Branch starts are spread evenly: with 3 branches they sit 120 degrees apart, offset by
		// the particle rotation.
		int branches = Mth.m_14045_(Math.round(emitter.waterLobes), 1, 12);
		int segments = emitter.ringSegments;
		double coreRadius = radius * Mth.m_14036_(emitter.waterRim, 0.035F, 0.82F);
		double radiusSpan = Math.max(1.0E-4, radius - coreRadius);
		double rewindAngle = emitter.helixTurns * (float) (Math.PI * 2.0D);
		double tipSnap = emitter.helixWave;
		double ribbonWidth = emitter.ringThickness * particles.scale[slot];
		double phase = particles.noisePhase[slot];
		for (int branch = 0; branch < branches; branch++) {
			double branchAngle = rotation + branch * (float) (Math.PI * 2.0D) / branches;
			for (int i = 0; i < segments; i++) {
				double progress0 = (double) i / segments;
				double progress1 = (double) (i + 1) / segments;
				// Radial growth eases out from the core towards the outer radius.
				double shape0 = 1.0D - Math.pow(1.0D - progress0, 1.22D);
				double shape1 = 1.0D - Math.pow(1.0D - progress1, 1.22D);
				double wobble0 = tipSnap * 0.24D
					* Math.sin((progress0 * 5.0D) * (float) (Math.PI * 2.0D) + phase + branch);
				double wobble1 = tipSnap * 0.24D
					* Math.sin((progress1 * 5.0D) * (float) (Math.PI * 2.0D) + phase + branch);
				double angle0 = branchAngle + rewindAngle * progress0 + wobble0;
				double angle1 = branchAngle + rewindAngle * progress1 + wobble1;
				double turbulence0 = 1.0D + tipSnap * 0.10D
					* Math.sin((progress0 * 3.0D) * (float) (Math.PI * 2.0D) + phase * 1.7D + branch * 0.73D);
				double turbulence1 = 1.0D + tipSnap * 0.10D
					* Math.sin((progress1 * 3.0D) * (float) (Math.PI * 2.0D) + phase * 1.7D + branch * 0.73D);
				double radius0 = (coreRadius + radiusSpan * shape0) * turbulence0;
				double radius1 = (coreRadius + radiusSpan * shape1) * turbulence1;
				double depth0 = radius * tipSnap * 0.055D
					* Math.sin((progress0 * 4.0D) * (float) (Math.PI * 2.0D) + phase + branch * 1.31D);
				double depth1 = radius * tipSnap * 0.055D
					* Math.sin((progress1 * 4.0D) * (float) (Math.PI * 2.0D) + phase + branch * 1.31D);
				double x0 = cx + (b1.rx * Math.cos(angle0) + b1.ux * Math.sin(angle0)) * radius0 + ax * depth0;
				double y0 = cy + (b1.ry * Math.cos(angle0) + b1.uy * Math.sin(angle0)) * radius0 + ay * depth0;
				double z0 = cz + (b1.rz * Math.cos(angle0) + b1.uz * Math.sin(angle0)) * radius0 + az * depth0;
				double x1 = cx + (b1.rx * Math.cos(angle1) + b1.ux * Math.sin(angle1)) * radius1 + ax * depth1;
				double y1 = cy + (b1.ry * Math.cos(angle1) + b1.uy * Math.sin(angle1)) * radius1 + ay * depth1;
				double z1 = cz + (b1.rz * Math.cos(angle1) + b1.uz * Math.sin(angle1)) * radius1 + az * depth1;
				// The ribbon's side direction is the axis crossed with the segment chord, so the
				// ribbon lies across the spiral plane. A chord that is zero or parallel to the
				// axis has no side, and that segment is skipped.
				double side0x = x1 - x0;
				double side0y = y1 - y0;
				double side0z = z1 - z0;
				double side0xCross = ay * side0z - az * side0y;
				double side0yCross = az * side0x - ax * side0z;
				double side0zCross = ax * side0y - ay * side0x;
				double side0Length = Math.sqrt(side0xCross * side0xCross + side0yCross * side0yCross + side0zCross * side0zCross);
				if (side0Length < 1.0E-8) {
					continue;
				}
				side0xCross /= side0Length;
				side0yCross /= side0Length;
				side0zCross /= side0Length;
				double midProgress = (progress0 + progress1) * 0.5D;
				// Sine-shaped width profile with a small minimum width at both ends.
				double widthShape = 0.16D + 0.84D * Math.pow(Math.sin(Math.PI * midProgress), 0.72D);
				// The extra factor narrows the ribbon toward the outside: at midProgress 1 it
				// keeps 70 percent.
				double segmentWidth = ribbonWidth * widthShape * (1.0D - 0.30D * midProgress);
				double halfWidth = segmentWidth * 0.5D;
				double l0x = x0 - side0xCross * halfWidth;
				double l0y = y0 - side0yCross * halfWidth;
				double l0z = z0 - side0zCross * halfWidth;
				double r0x = x0 + side0xCross * halfWidth;
				double r0y = y0 + side0yCross * halfWidth;
				double r0z = z0 + side0zCross * halfWidth;
				double l1x = x1 - side0xCross * halfWidth;
				double l1y = y1 - side0yCross * halfWidth;
				double l1z = z1 - side0zCross * halfWidth;
				double r1x = x1 + side0xCross * halfWidth;
				double r1y = y1 + side0yCross * halfWidth;
				double r1z = z1 + side0zCross * halfWidth;
				// Alpha along the spine never reaches zero: at progress 0 the sine argument is
				// 0.04 pi, giving about 0.125, which raised to 0.45 is about 0.39. The edges are
				// much dimmer than the spine, so each strip fades toward its outer border.
				float spineAlpha0 = (float) Math.pow(Math.sin(Math.PI * (0.04D + progress0 * 0.92D)), 0.45D);
				float spineAlpha1 = (float) Math.pow(Math.sin(Math.PI * (0.04D + progress1 * 0.92D)), 0.45D);
				int spineColor0 = shadeColor(scaleAlpha(color, spineAlpha0), 1.0F + emitter.helixCrest * 0.16F);
				int spineColor1 = shadeColor(scaleAlpha(color, spineAlpha1), 1.0F + emitter.helixCrest * 0.16F);
				int edgeColor0 = scaleAlpha(color, spineAlpha0 * (0.10F + 0.25F * emitter.helixCrest));
				int edgeColor1 = scaleAlpha(color, spineAlpha1 * (0.10F + 0.25F * emitter.helixCrest));
				float u0 = Mth.m_14179_((float) progress0, uv.u0, uv.u1);
				float u1 = Mth.m_14179_((float) progress1, uv.u0, uv.u1);
				float v = (uv.v0 + uv.v1) * 0.5F;
				// Two strips per segment: left edge to spine, then spine to right edge.
				vertex(b, l0x, l0y, l0z, u0, uv.v0, edgeColor0, light);
				vertex(b, x0, y0, z0, u0, v, spineColor0, light);
				vertex(b, x1, y1, z1, u1, v, spineColor1, light);
				vertex(b, l1x, l1y, l1z, u1, uv.v0, edgeColor1, light);
				vertex(b, x0, y0, z0, u0, v, spineColor0, light);
				vertex(b, r0x, r0y, r0z, u0, uv.v1, edgeColor0, light);
				vertex(b, r1x, r1y, r1z, u1, uv.v1, edgeColor1, light);
				vertex(b, x1, y1, z1, u1, v, spineColor1, light);
				renderedVertices += 8;
			}
		}
	}

	/**
	 * Orients the disc from the owner's blended forward and disc-right vectors, not from the
	 * particle normal, and hands all shape work to the futon helper. Every particle of that owner
	 * therefore shares one disc orientation.
	 */
	private void futonShuriken(BufferBuilder b, int slot, double cx, double cy, double cz, float radius,
			float rotation, NydoVfxDefinition.Emitter emitter, NydoVfxUv uv, int color, int light, float partialTick) {
		NydoVfxEffectInstance owner = particles.owner[slot];
		float nx = Mth.m_14179_(partialTick, owner.previousForwardX, owner.forwardX);
		float ny = Mth.m_14179_(partialTick, owner.previousForwardY, owner.forwardY);
		float nz = Mth.m_14179_(partialTick, owner.previousForwardZ, owner.forwardZ);
		float rx = Mth.m_14179_(partialTick, owner.previousDiscRightX, owner.discRightX);
		float ry = Mth.m_14179_(partialTick, owner.previousDiscRightY, owner.discRightY);
		float rz = Mth.m_14179_(partialTick, owner.previousDiscRightZ, owner.discRightZ);
		futonGeometry.rasenshuriken(b, cx, cy, cz, radius, rotation, nx, ny, nz,
			rx, ry, rz, emitter.ringSegments, emitter.ringThickness, emitter.waterRim,
			emitter.helixCrest, uv.u0, uv.u1, uv.v0, uv.v1, color, light);
	}

	/**
	 * Draws a latitude-longitude sphere around the particle normal as pole. Its surface pulses and
	 * twists, alpha depends on how squarely each vertex faces the camera, and the texture flows
	 * across it. Longitude is at least 6 and latitude half of that, at least 3. Example: 16 ring
	 * segments give 16 by 8 quads, 512 vertices. A radius at or below 0.0001 draws nothing.
	 */
	private void chakraSphere(BufferBuilder b, int slot, double cx, double cy, double cz, float radius,
		NydoVfxDefinition.Emitter emitter, NydoVfxUv uv, int color, int light, float partialTick) {
		if (radius <= 0.0001F) {
			return;
		}
		NydoVfxBasis basis = basisScratch;
		float nx = particles.normalX[slot];
		float ny = particles.normalY[slot];
		float nz = particles.normalZ[slot];
		calculateBasis(nx, ny, nz, basis);
		int longitude = Math.max(6, emitter.ringSegments);
		int latitude = Math.max(3, longitude / 2);
		float age = particles.age[slot] + partialTick;
		double phase = particles.noisePhase[slot] + age * 0.15D;
		double pulseDepth = emitter.helixWave;
		double pulseCount = Math.max(1.0D, emitter.waterLobes);
		double spiralTurns = emitter.waterSwirl;
		// Flow advances waterFlow texture repeats per 20 ticks of age and keeps only the fraction,
		// so u stays bounded however old the particle is.
		double flowProgress = age / 20.0D * emitter.waterFlow;
		flowProgress -= Math.floor(flowProgress);
		double flowScale = emitter.waterFlowTile;
		// waterRim maps linearly to a facing exponent from 0.35 at 0 to 2.95 at 1; a higher
		// exponent fades the grazing edges faster.
		double fresnelPower = 0.35D + 2.6D * emitter.waterRim;

		for (int lat = 0; lat < latitude; lat++) {
			double polar0 = Math.PI * lat / latitude;
			double polar1 = Math.PI * (lat + 1) / latitude;
			for (int lon = 0; lon < longitude; lon++) {
				double azimuth0 = (float) (Math.PI * 2.0D) * lon / longitude;
				double azimuth1 = (float) (Math.PI * 2.0D) * (lon + 1) / longitude;
				// The four corners go top-left, bottom-left, bottom-right, top-right in polar and
				// azimuth; v comes from latitude, u from longitude.
				chakraSphereVertex(b, slot, cx, cy, cz, radius, basis, polar0, azimuth0,
					phase, pulseDepth, spiralTurns, pulseCount,
					uv, flowProgress, flowScale, lat / (double) latitude,
					lon / (double) longitude, fresnelPower, emitter.waterGlow, color, light);
				chakraSphereVertex(b, slot, cx, cy, cz, radius, basis, polar1, azimuth0,
					phase, pulseDepth, spiralTurns, pulseCount,
					uv, flowProgress, flowScale, (lat + 1) / (double) latitude,
					lon / (double) longitude, fresnelPower, emitter.waterGlow, color, light);
				chakraSphereVertex(b, slot, cx, cy, cz, radius, basis, polar1, azimuth1,
					phase, pulseDepth, spiralTurns, pulseCount,
					uv, flowProgress, flowScale, (lat + 1) / (double) latitude,
					(lon + 1) / (double) longitude, fresnelPower, emitter.waterGlow,
					color, light);
				chakraSphereVertex(b, slot, cx, cy, cz, radius, basis, polar0, azimuth1,
					phase, pulseDepth, spiralTurns, pulseCount,
					uv, flowProgress, flowScale, lat / (double) latitude,
					(lon + 1) / (double) longitude, fresnelPower, emitter.waterGlow,
					color, light);
				renderedVertices += 4;
			}
		}
	}

	/**
	 * Places one sphere vertex and shades it. The azimuth is twisted by waterSwirl depending on
	 * polar angle and phase, then mapped to world directions with the basis axes and the particle
	 * normal as the pole. The radius is scaled by a pulse made of two sines. The facing term is
	 * the cosine between the surface direction and the camera-to-vertex direction (the camera is
	 * the origin). It is 1 where the surface faces the camera and 0 at the silhouette; alpha is
	 * scaled by it raised to fresnelPower.
	 */
	private void chakraSphereVertex(BufferBuilder b, int slot, double cx, double cy, double cz,
		float radius, NydoVfxBasis basis, double polar, double azimuth, double phase,
		double pulseDepth, double spiralTurns, double pulseCount,
		NydoVfxUv uv, double flowPhase, double flowScale, double v, double u,
		double fresnelPower, double rimGlow, int color, int light) {
		double sinPolar = Math.sin(polar);
		double rotatedAzimuth = azimuth + spiralTurns * 0.22D
			* Math.sin(polar * 2.0D - phase * 0.55D);
		double localX = sinPolar * Math.cos(rotatedAzimuth);
		double localY = sinPolar * Math.sin(rotatedAzimuth);
		double localZ = Math.cos(polar);
		double nx = basis.rx * localX + basis.ux * localY + particles.normalX[slot] * localZ;
		double ny = basis.ry * localX + basis.uy * localY + particles.normalY[slot] * localZ;
		double nz = basis.rz * localX + basis.uz * localY + particles.normalZ[slot] * localZ;
		double nLength = Math.sqrt(nx * nx + ny * ny + nz * nz);
		// A degenerate normal or basis could give a zero direction, so the vertex falls back to
		// world up rather than dividing by zero.
		if (nLength < 1.0E-8) {
			nx = 0.0D;
			ny = 1.0D;
			nz = 0.0D;
			nLength = 1.0D;
		}
		nx /= nLength;
		ny /= nLength;
		nz /= nLength;
		double pulse = 1.0D + pulseDepth * 0.5D
			* Math.sin(pulseCount * azimuth + phase)
			* Math.sin(pulseCount * 0.6D * polar + phase * 1.4D);
		double x = cx + nx * (radius * pulse);
		double y = cy + ny * (radius * pulse);
		double z = cz + nz * (radius * pulse);
		double rawFresnel = Math.sqrt(x * x + y * y + z * z);
		// A vertex at the camera itself has no view direction and is treated as fully facing.
		double dot = rawFresnel < 1.0E-8 ? 1.0D
			: Math.abs((nx * x + ny * y + nz * z) / rawFresnel);
		int shaded = scaleAlpha(color, (float) Math.pow(dot, fresnelPower));
		// Whitening uses the facing term cubed, so it is strongest where the surface faces the
		// camera and near zero at the edges.
		if (rimGlow > 0.0D) {
			shaded = whitenColor(shaded, (float) (Math.pow(dot, 3.0D) * rimGlow));
		}
		// UVs are repeated flowScale times across the sphere and wrapped into the atlas cell; only
		// u scrolls with the flow phase.
		float textureU = (float) Mth.m_14139_(fract(u * flowScale + flowPhase), uv.u0, uv.u1);
		float textureV = (float) Mth.m_14139_(fract(v * flowScale), uv.v0, uv.v1);
		vertex(b, x, y, z, textureU, textureV, shaded, light);
	}

	/**
	 * Fractional part toward negative infinity, so negative inputs still land in 0 to 1: -0.25
	 * gives 0.75.
	 */
	private static double fract(double value) {
		return value - Math.floor(value);
	}

	/**
	 * Radius multiplier for the shock wave outer edge: waterLobes bumps around the ring. Example:
	 * helixWave 0.4 swings between 0.8 and 1.2. A non-positive helixWave disables the swell and
	 * returns 1.
	 */
	private static float waveSwell(NydoVfxDefinition.Emitter emitter, float angle, float phase) {
		return emitter.helixWave <= 0.0F ? 1.0F
			: 1.0F + emitter.helixWave * 0.5F * Mth.m_14031_(emitter.waterLobes * angle + phase);
	}

	/**
	 * One quad of the shock-wave band between two ring directions. Each edge point is the centre
	 * plus the ring direction times an edge radius plus the normal times an axial offset. The
	 * outer edge uses outerAxial and the inner edge innerAxial, so the band can tilt out of the
	 * ring plane.
	 */
	private void waveBand(BufferBuilder b, double cx, double cy, double cz,
		double startX, double startY, double startZ, double endX, double endY, double endZ,
		float nx, float ny, float nz, float startOuter, float endOuter, float outerAxial,
		float startInner, float endInner, float innerAxial, float u0, float u1,
		float outerV, float innerV, int outerColor, int innerColor, int light) {
		vertex(b, cx + startX * startInner + nx * innerAxial,
			cy + startY * startInner + ny * innerAxial,
			cz + startZ * startInner + nz * innerAxial, u0, innerV, innerColor, light);
		vertex(b, cx + startX * startOuter + nx * outerAxial,
			cy + startY * startOuter + ny * outerAxial,
			cz + startZ * startOuter + nz * outerAxial, u0, outerV, outerColor, light);
		vertex(b, cx + endX * endOuter + nx * outerAxial,
			cy + endY * endOuter + ny * outerAxial,
			cz + endZ * endOuter + nz * outerAxial, u1, outerV, outerColor, light);
		vertex(b, cx + endX * endInner + nx * innerAxial,
			cy + endY * endInner + ny * innerAxial,
			cz + endZ * endInner + nz * innerAxial, u1, innerV, innerColor, light);
		renderedVertices += 4;
	}

	/**
	 * Draws a dome over the particle normal from the base ring up to the pole. Height is
	 * streakLength with a floor of 0.08, scaling the lift, so small values give a flattened cap.
	 * The base ring has full radius and v1, the top has v0. Latitudes are a quarter of the
	 * longitudes but at least 3. The basis comes from the raw normal, while the lift uses the
	 * normalised one, which falls back to world up when the normal is near zero.
	 */
	private void impactDome(BufferBuilder b, int slot, double cx, double cy, double cz, float radius,
		float rotation, NydoVfxDefinition.Emitter emitter, NydoVfxUv uv, int color, int light) {
		NydoVfxBasis b1 = basisScratch;
		calculateBasis(particles.normalX[slot], particles.normalY[slot], particles.normalZ[slot], b1);
		float nx = particles.normalX[slot];
		float ny = particles.normalY[slot];
		float nz = particles.normalZ[slot];
		float length = Mth.m_14116_(nx * nx + ny * ny + nz * nz);
		if (length < 1.0E-5F) {
			nx = 0.0F;
			ny = 1.0F;
			nz = 0.0F;
		} else {
			nx /= length;
			ny /= length;
			nz /= length;
		}
		int longitudes = emitter.ringSegments;
		int latitudes = Math.max(3, longitudes / 4);
		float height = Math.max(0.08F, emitter.streakLength);
		for (int lat = 0; lat < latitudes; lat++) {
			float a0 = (float) lat / latitudes;
			float a1 = (float) (lat + 1) / latitudes;
			float angle0 = a0 * (float) (Math.PI / 2.0);
			float angle1 = a1 * (float) (Math.PI / 2.0);
			// Ring radius shrinks with the cosine and lift grows with the sine of the latitude
			// angle, from 0 at the base to a quarter turn at the top.
			float ring0 = Mth.m_14089_(angle0) * radius;
			float ring1 = Mth.m_14089_(angle1) * radius;
			float lift0 = Mth.m_14031_(angle0) * radius * height;
			float lift1 = Mth.m_14031_(angle1) * radius * height;
			float vTop = Mth.m_14179_(a0, uv.v1, uv.v0);
			float vBottom = Mth.m_14179_(a1, uv.v1, uv.v0);
			for (int lon = 0; lon < longitudes; lon++) {
				// The particle rotation turns the whole dome about its axis, moving where the
				// texture seam sits.
				float lonA0 = 2.0F * (float) Math.PI * lon / longitudes + rotation;
				float lonA1 = 2.0F * (float) Math.PI * (lon + 1) / longitudes + rotation;
				float c0 = Mth.m_14089_(lonA0);
				float s0 = Mth.m_14031_(lonA0);
				float c1 = Mth.m_14089_(lonA1);
				float s1 = Mth.m_14031_(lonA1);
				float u0 = Mth.m_14179_((float) lon / longitudes, uv.u0, uv.u1);
				float u1 = Mth.m_14179_((float) (lon + 1) / longitudes, uv.u0, uv.u1);
				domeVertex(b, cx, cy, cz, b1, nx, ny, nz, ring0, lift0, c0, s0, u0, vTop, color, light);
				domeVertex(b, cx, cy, cz, b1, nx, ny, nz, ring1, lift1, c0, s0, u0, vBottom, color, light);
				domeVertex(b, cx, cy, cz, b1, nx, ny, nz, ring1, lift1, c1, s1, u1, vBottom, color, light);
				domeVertex(b, cx, cy, cz, b1, nx, ny, nz, ring0, lift0, c1, s1, u1, vTop, color, light);
				renderedVertices += 4;
			}
		}
	}

	/**
	 * One dome vertex: a point on the ring of the given radius in the basis plane, at angle (c,
	 * s), raised along the normal by lift.
	 */
	private void domeVertex(BufferBuilder b, double cx, double cy, double cz, NydoVfxBasis b1,
		float nx, float ny, float nz, float ring, float lift, float c, float s, float u, float v, int color, int light) {
		double rx = (b1.rx * c + b1.ux * s) * ring;
		double ry = (b1.ry * c + b1.uy * s) * ring;
		double rz = (b1.rz * c + b1.uz * s) * ring;
		vertex(b, cx + rx + nx * lift, cy + ry + ny * lift, cz + rz + nz * lift, u, v, color, light);
	}

	/**
	 * Draws a straight quad from the particle back along its velocity, length streakLength times
	 * scale after collision shortening, with total width diameter. The width points across the
	 * line of sight: the velocity is crossed with the vector from the particle's current tick
	 * position to the camera. A particle with no velocity draws nothing.
	 */
	private void streak(BufferBuilder b, int slot, double cx, double cy, double cz, float diameter,
			NydoVfxDefinition.Emitter emitter, Vec3 camera, NydoVfxUv uv, int color, int light) {
		double dx = particles.velocityX[slot];
		double dy = particles.velocityY[slot];
		double dz = particles.velocityZ[slot];
		double speed = Math.sqrt(dx * dx + dy * dy + dz * dz);
		if (speed < 1.0E-8) {
			return;
		}
		dx /= speed;
		dy /= speed;
		dz /= speed;
		double viewX = camera.f_82479_ - particles.x[slot];
		double viewY = camera.f_82480_ - particles.y[slot];
		double viewZ = camera.f_82481_ - particles.z[slot];
		double rx = dy * viewZ - dz * viewY;
		double ry = dz * viewX - dx * viewZ;
		double rz = dx * viewY - dy * viewX;
		double side = Math.sqrt(rx * rx + ry * ry + rz * rz);
		// When the camera sits on the line of motion the cross product vanishes, so a side axis
		// from the direction's basis is used instead.
		if (side < 1.0E-8) {
			NydoVfxBasis fallback = basisScratch;
			calculateBasis((float) dx, (float) dy, (float) dz, fallback);
			rx = fallback.rx;
			ry = fallback.ry;
			rz = fallback.rz;
		} else {
			rx /= side;
			ry /= side;
			rz /= side;
		}
		float half = (float) (diameter * 0.5D);
		double length = emitter.streakLength * particles.scale[slot];
		length = collisionLimitedLength(slot, length);
		// A streak shortened to nothing by collision is skipped rather than drawn as a zero-area
		// quad.
		if (length <= 1.0E-8) {
			return;
		}
		double tailX = cx - dx * length;
		double tailY = cy - dy * length;
		double tailZ = cz - dz * length;
		vertex(b, tailX - rx * half, tailY - ry * half, tailZ - rz * half, uv.u0, uv.v1, color, light);
		vertex(b, cx - rx * half, cy - ry * half, cz - rz * half, uv.u0, uv.v0, color, light);
		vertex(b, cx + rx * half, cy + ry * half, cz + rz * half, uv.u1, uv.v0, color, light);
		vertex(b, tailX + rx * half, tailY + ry * half, tailZ + rz * half, uv.u1, uv.v1, color, light);
		renderedVertices += 4;
	}

	/**
	 * Draws a diamond along the direction of motion. Its tail is at the full length behind the
	 * particle, the widest point 20 percent of the length behind and the tip 12 percent ahead.
	 * Example: length 1 puts the tail at -1, the width at -0.2 and the tip at +0.12 along the
	 * direction. With no velocity it uses the particle normal, and draws nothing only if that is
	 * zero as well.
	 */
	private void taperedStreak(BufferBuilder b, int slot, double cx, double cy, double cz, float diameter,
			NydoVfxDefinition.Emitter emitter, Vec3 camera, NydoVfxUv uv, int color, int light) {
		double dx = particles.velocityX[slot];
		double dy = particles.velocityY[slot];
		double dz = particles.velocityZ[slot];
		double speed = Math.sqrt(dx * dx + dy * dy + dz * dz);
		if (speed < 1.0E-8) {
			dx = particles.normalX[slot];
			dy = particles.normalY[slot];
			dz = particles.normalZ[slot];
			speed = Math.sqrt(dx * dx + dy * dy + dz * dz);
			if (speed < 1.0E-8) {
				return;
			}
		}
		dx /= speed;
		dy /= speed;
		dz /= speed;
		double viewX = camera.f_82479_ - particles.x[slot];
		double viewY = camera.f_82480_ - particles.y[slot];
		double viewZ = camera.f_82481_ - particles.z[slot];
		double rx = dy * viewZ - dz * viewY;
		double ry = dz * viewX - dx * viewZ;
		double rz = dx * viewY - dy * viewX;
		double side = Math.sqrt(rx * rx + ry * ry + rz * rz);
		if (side < 1.0E-8) {
			NydoVfxBasis fallback = basisScratch;
			calculateBasis((float) dx, (float) dy, (float) dz, fallback);
			rx = fallback.rx;
			ry = fallback.ry;
			rz = fallback.rz;
		} else {
			rx /= side;
			ry /= side;
			rz /= side;
		}

		double length = emitter.streakLength * particles.scale[slot];
		length = collisionLimitedLength(slot, length);
		if (length <= 1.0E-8) {
			return;
		}
		double tailX = cx - dx * length;
		double tailY = cy - dy * length;
		double tailZ = cz - dz * length;
		double tipX = cx + dx * length * 0.12D;
		double tipY = cy + dy * length * 0.12D;
		double tipZ = cz + dz * length * 0.12D;
		double taperX = cx - dx * length * 0.20D;
		double taperY = cy - dy * length * 0.20D;
		double taperZ = cz - dz * length * 0.20D;
		// The two side corners share the taper point, so the shape is one quad whose tail and tip
		// are single points.
		double half = diameter * 0.5D;
		vertex(b, tailX, tailY, tailZ, uv.u0, uv.v1, color, light);
		vertex(b, taperX - rx * half, taperY - ry * half, taperZ - rz * half, uv.u0, uv.v0, color, light);
		vertex(b, tipX, tipY, tipZ, uv.u1, uv.v0, color, light);
		vertex(b, taperX + rx * half, taperY + ry * half, taperZ + rz * half, uv.u1, uv.v1, color, light);
		renderedVertices += 4;
	}

	/**
	 * Draws a ribbon through the slot's recorded trail points, 16 entries per slot in the trail
	 * arrays. The first segment starts at the current rendered position, so the ribbon stays
	 * attached to the particle between ticks. Width and alpha fall along the trail as (1 - t) to
	 * the power trailTaper, reaching zero at the last point. Here width is the half-width on each
	 * side.
	 */
	private void trail(BufferBuilder b, int slot, double currentX, double currentY, double currentZ,
			float width, NydoVfxDefinition.Emitter emitter, Vec3 camera, NydoVfxUv uv, int color, int light) {
		// The count is read as an unsigned byte, so values are 0 to 255; fewer than two points
		// give no segment.
		int count = particles.trailCount[slot] & 255;
		if (count < 2) {
			return;
		}
		int base = slot * 16;
		int segments = count - 1;
		for (int i = 0; i < segments; i++) {
			double ax = i == 0 ? currentX : particles.trailX[base + i] - camera.f_82479_;
			double ay = i == 0 ? currentY : particles.trailY[base + i] - camera.f_82480_;
			double az = i == 0 ? currentZ : particles.trailZ[base + i] - camera.f_82481_;
			double bx = particles.trailX[base + i + 1] - camera.f_82479_;
			double by = particles.trailY[base + i + 1] - camera.f_82480_;
			double bz = particles.trailZ[base + i + 1] - camera.f_82481_;
			double tx = ax - bx;
			double ty = ay - by;
			double tz = az - bz;
			double length = tx * tx + ty * ty + tz * tz;
			// Repeated trail points give a zero tangent and are skipped, leaving no zero-length
			// quad.
			if (length < 1.0E-8) {
				continue;
			}
			// The camera is the origin, so the negated midpoint is the direction from the segment
			// to the camera; crossing the tangent with it keeps the ribbon facing the viewer.
			double sx = -(ax + bx) * 0.5D;
			double sy = -(ay + by) * 0.5D;
			double sz = -(az + bz) * 0.5D;
			double rx = ty * sz - tz * sy;
			double ry = tz * sx - tx * sz;
			double rz = tx * sy - ty * sx;
			double side = Math.sqrt(rx * rx + ry * ry + rz * rz);
			if (side < 1.0E-8) {
				NydoVfxBasis basis = basisScratch;
				calculateBasis((float) tx, (float) ty, (float) tz, basis);
				rx = basis.rx;
				ry = basis.ry;
				rz = basis.rz;
			} else {
				rx /= side;
				ry /= side;
				rz /= side;
			}
			float t0 = (float) i / segments;
			float t1 = (float) (i + 1) / segments;
			// Example: 5 points with trailTaper 1 give 4 segments with width factors 1, 0.75, 0.5,
			// 0.25 and 0 at the successive points.
			double width0 = width * Math.pow(Math.max(0.0F, 1.0F - t0), emitter.trailTaper);
			double width1 = width * Math.pow(Math.max(0.0F, 1.0F - t1), emitter.trailTaper);
			int color0 = scaleAlpha(color, (float) Math.pow(Math.max(0.0F, 1.0F - t0), emitter.trailTaper));
			int color1 = scaleAlpha(color, (float) Math.pow(Math.max(0.0F, 1.0F - t1), emitter.trailTaper));
			float u0 = Mth.m_14179_(t0, uv.u0, uv.u1);
			float u1 = Mth.m_14179_(t1, uv.u0, uv.u1);
			vertex(b, bx - rx * width1, by - ry * width1, bz - rz * width1, u1, uv.v1, color1, light);
			vertex(b, ax - rx * width0, ay - ry * width0, az - rz * width0, u0, uv.v1, color0, light);
			vertex(b, ax + rx * width0, ay + ry * width0, az + rz * width0, u0, uv.v0, color0, light);
			vertex(b, bx + rx * width1, by + ry * width1, bz + rz * width1, u1, uv.v0, color1, light);
			renderedVertices += 4;
		}
	}

}
