/*
 * Simulates VFX particles, storing each per-particle attribute in its own array indexed by slot. A
 * free-slot stack and a dense active list kept in sync by activePosition let allocate and remove
 * run in constant time. tick moves every live particle: it follows its effect's origin, aim and
 * scale, applies forces, integrates, clips against the effect's collision distance, records trails
 * and samples light through a per-tick cache. It removes expired particles in place. The store
 * updates owner counters and the vertex estimate on removal, and contributeBounds feeds positions
 * back to the owning effects.
 */
package net.quavivel.client.vfx;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.quavivel.client.vfx.geometry.NydoVfxBasis;

/** Struct-of-arrays storage for the simulation hot path. */
final class NydoVfxParticleStore {
    /**
     * Scratch basis that calculateBasis overwrites for each anchored particle in tick.
     */
    private final NydoVfxBasis followBasis = new NydoVfxBasis();
    /**
     * Reset at the start of every tick, so cached light values are never older than the current
     * tick.
     */
    private final NydoVfxLightCache lightCache = new NydoVfxLightCache();
    /**
     * Live slot indices packed into positions 0 to count-1, in no fixed order.
     */
    final int[] active;
    /**
     * Inverse of active: the position of a slot in active, or -1 when the slot is free.
     */
    final int[] activePosition;
    /**
     * Stack of free slot indices whose top is at freeCount-1.
     */
    final int[] free;
    final NydoVfxEffectInstance[] owner;
    final NydoVfxDefinition.Emitter[] emitter;
    /**
     * Index of the emitter within its effect, used to decrement activeByEmitter; -1 for free
     * slots.
     */
    final int[] emitterIndex;
    final double[] x;
    final double[] y;
    final double[] z;
    /**
     * Position at the start of the latest tick; contributeBounds passes it with the current
     * position to the owner.
     */
    final double[] previousX;
    final double[] previousY;
    final double[] previousZ;
    /**
     * Flattened trail points: slot i owns entries i*MAX_TRAIL_POINTS up to the next slot's base.
     */
    final double[] trailX;
    final double[] trailY;
    final double[] trailZ;
    /**
     * Number of recorded trail points, read as unsigned with & 0xFF.
     */
    final byte[] trailCount;
    final double[] velocityX;
    final double[] velocityY;
    final double[] velocityZ;
    /**
     * Both age and life are counted in ticks: age gains 1 per tick, plus small extra steps on
     * collision, and the particle is removed once age reaches life.
     */
    final float[] age;
    final float[] life;
    final float[] rotation;
    final float[] spin;
    final float[] normalX;
    final float[] normalY;
    final float[] normalZ;
    final float[] scale;
    final float[] colorMultiplier;
    final float[] noisePhase;
    final int[] light;
    int count;
    /**
     * Running sum of estimatedVertexCost over live particles' emitters. initialize adds to it and
     * remove subtracts from it, clamped at 0.
     */
    int estimatedVertices;
    int freeCount;

    /**
     * Trail arrays take capacity*MAX_TRAIL_POINTS entries; for example, capacity 4096 gives 65,536
     * doubles per axis.
     */
    NydoVfxParticleStore(int capacity) {
        active = new int[capacity];
        activePosition = new int[capacity];
        free = new int[capacity];
        owner = new NydoVfxEffectInstance[capacity];
        emitter = new NydoVfxDefinition.Emitter[capacity];
        emitterIndex = new int[capacity];
        x = new double[capacity]; y = new double[capacity]; z = new double[capacity];
        previousX = new double[capacity]; previousY = new double[capacity]; previousZ = new double[capacity];
        trailX = new double[capacity * NydoVfxLimits.MAX_TRAIL_POINTS];
        trailY = new double[capacity * NydoVfxLimits.MAX_TRAIL_POINTS];
        trailZ = new double[capacity * NydoVfxLimits.MAX_TRAIL_POINTS];
        trailCount = new byte[capacity];
        velocityX = new double[capacity]; velocityY = new double[capacity]; velocityZ = new double[capacity];
        age = new float[capacity]; life = new float[capacity]; rotation = new float[capacity]; spin = new float[capacity];
        normalX = new float[capacity]; normalY = new float[capacity]; normalZ = new float[capacity];
        scale = new float[capacity];
        colorMultiplier = new float[capacity];
        noisePhase = new float[capacity];
        light = new int[capacity];
        clear();
    }

    /**
     * Does not reset owners' counters or the per-particle values; initialize overwrites those.
     * Free slots are pushed in reverse so the lowest index comes off first: capacity 3 gives free
     * = [2, 1, 0], and the first allocate returns 0.
     */
    void clear() {
        count = 0;
        estimatedVertices = 0;
        freeCount = free.length;
        for (int i = 0; i < free.length; i++) {
            free[i] = free.length - 1 - i;
            owner[i] = null;
            emitter[i] = null;
            emitterIndex[i] = -1;
            activePosition[i] = -1;
        }
    }

    /**
     * Returns -1 when every slot is live. The slot joins active immediately, so initialize must
     * follow before the next tick, which dereferences the slot's emitter.
     */
    int allocate() {
        if (freeCount == 0) return -1;
        int index = free[--freeCount];
        activePosition[index] = count;
        active[count++] = index;
        return index;
    }

    /**
     * Previous position equals the spawn position, so the first bounds contribution has no sweep.
     * Final scale is the effect scale times the given scale. The trail is seeded with the spawn
     * point and a count of 1. remove later decrements the owner's liveParticles and
     * activeByEmitter, which this method does not increment.
     */
    void initialize(
            int index, NydoVfxEffectInstance effect, NydoVfxDefinition.Emitter emitter, int emitterIndex,
            double px, double py, double pz, double vx, double vy, double vz,
            float life, float rotation, float spin, float axisX, float axisY, float axisZ,
            float scale, float colorMultiplier, float noisePhase, int light
    ) {
        this.owner[index] = effect;
        this.emitter[index] = emitter;
        this.emitterIndex[index] = emitterIndex;
        this.estimatedVertices += emitter.estimatedVertexCost;
        this.x[index] = previousX[index] = px;
        this.y[index] = previousY[index] = py;
        this.z[index] = previousZ[index] = pz;
        this.velocityX[index] = vx; this.velocityY[index] = vy; this.velocityZ[index] = vz;
        this.age[index] = 0f; this.life[index] = life;
        this.rotation[index] = rotation; this.spin[index] = spin;
        this.normalX[index] = axisX; this.normalY[index] = axisY; this.normalZ[index] = axisZ;
        this.light[index] = light;
        this.scale[index] = effect.scale * scale; this.colorMultiplier[index] = colorMultiplier;
        this.noisePhase[index] = noisePhase;
        int base = index * NydoVfxLimits.MAX_TRAIL_POINTS;
        trailX[base] = px; trailY[base] = py; trailZ[base] = pz;
        trailCount[index] = 1;
    }

    void tick(ClientLevel level) {
        // Invalidates last tick's light samples before any particle is moved.
        lightCache.beginTick();
        int i = 0;
        // The index i advances only when the particle survives, because remove moves the last
        // active slot into position i, and that slot still has to be processed.
        while (i < count) {
            int index = active[i];
            NydoVfxDefinition.Emitter emitter = this.emitter[index];
            NydoVfxEffectInstance effect = owner[index];
            // Saved before any movement, so the previous position covers origin following, forces
            // and clipping together.
            previousX[index] = x[index];
            previousY[index] = y[index];
            previousZ[index] = z[index];
            if (emitter.followOrigin) {
                // Rescales by the ratio of the new and old effect scale; a scale change from 1 to
                // 2 doubles the particle. The guard skips the step when the old scale is near
                // zero, which would make the division blow up.
                if (effect.previousScale > 1.0e-8
                        && Math.abs(effect.scale - effect.previousScale) > 1.0e-8) {
                    this.scale[index] *= effect.scale / effect.previousScale;
                }
                if (NydoVfxRuntimeSupport.anchoredVolumeGeometry(emitter.geometry)) {
                    // Anchored volumes are re-placed from the emitter offset in the effect's current frame.
                    NydoVfxRuntimeSupport.calculateBasis(effect.forwardX, effect.forwardY, effect.forwardZ, followBasis);
                    double lx = emitter.offset.f_82479_ * effect.scale;
                    double ly = emitter.offset.f_82480_ * effect.scale;
                    double lz = emitter.offset.f_82481_ * effect.scale;
                    // For world-colliding emitters with these responses, the forward offset lz is
                    // limited by impactAnchorDistance using the collision distance and scaled
                    // padding.
                    if (emitter.collisionMode == NydoVfxDefinition.CollisionMode.WORLD
                            && (emitter.collisionResponse == NydoVfxDefinition.CollisionResponse.IMPACT
                            || emitter.collisionResponse == NydoVfxDefinition.CollisionResponse.BOUNCE
                            || emitter.collisionResponse == NydoVfxDefinition.CollisionResponse.SURFACE_FLOW)) {
                        lz = NydoVfxRuntimeSupport.impactAnchorDistance(lz, emitter.streakLength * effect.scale,
                                effect.collisionDistance, emitter.collisionPadding * effect.scale);
                    }
                    x[index] = effect.originX + followBasis.rx * lx + followBasis.ux * ly + effect.forwardX * lz;
                    y[index] = effect.originY + followBasis.ry * lx + followBasis.uy * ly + effect.forwardY * lz;
                    z[index] = effect.originZ + followBasis.rz * lx + followBasis.uz * ly + effect.forwardZ * lz;
                    normalX[index] = effect.forwardX;
                    normalY[index] = effect.forwardY;
                    normalZ[index] = effect.forwardZ;
                } else {
                    // Other following particles keep their own offset and are moved by how far the
                    // origin moved since the last tick.
                    x[index] += effect.originX - effect.previousOriginX;
                    y[index] += effect.originY - effect.previousOriginY;
                    z[index] += effect.originZ - effect.previousOriginZ;
                    if (effect.aimRotationActive
                            && NydoVfxRuntimeSupport.aimSweptGeometry(emitter.geometry)) {
                        sweepWithAim(index, effect);
                    }
                }
            }
            // A finished effect shortens remaining life: anchored volumes drop to at most 10 ticks
            // left, and other particles to 6 when emission stops. Math.max never makes a particle
            // younger. For example, with life 40 and age 5, age becomes 30 and the particle is
            // removed 10 ticks later. Anchored volumes whose effect stopped emitting take the
            // 10-tick branch.
            if (NydoVfxRuntimeSupport.anchoredVolumeGeometry(emitter.geometry)
                    && (effect.stopEmitting || effect.ageTicks >= effect.definition.durationTicks)) {
                age[index] = Math.max(age[index], life[index] - 10f);
            } else if (effect.stopEmitting) {
                age[index] = Math.max(age[index], life[index] - 6f);
            }
            // Three sine waves with different frequencies and offsets; noisePhase decorrelates
            // particles, and the result depends only on age and phase.
            if (emitter.turbulence > 0f) {
                double phase = age[index] * 0.73 + noisePhase[index];
                velocityX[index] += Math.sin(phase) * emitter.turbulence * 0.0125;
                velocityY[index] += Math.sin(phase * 1.37 + 2.1) * emitter.turbulence * 0.0125;
                velocityZ[index] += Math.sin(phase * 1.91 + 4.2) * emitter.turbulence * 0.0125;
            }
            if (emitter.vortex > 0f || emitter.vortexPull != 0f) {
                applyVortex(index, emitter, effect);
            }
            // Gravity changes velocity before the position step, while drag is applied after it,
            // so this tick's move uses the undamped velocity.
            velocityY[index] -= emitter.gravity;
            x[index] += velocityX[index];
            y[index] += velocityY[index];
            z[index] += velocityZ[index];
            // A non-finite collision distance skips clipping. Otherwise, position is projected
            // onto the forward axis; any part past the collision distance minus padding is pushed
            // back. With a limit of 5 and along of 5.3, the particle moves back 0.3 along forward.
            // The velocity part along the collision normal is removed, the rest is kept at 92%,
            // and age advances an extra 0.22.
            if (emitter.collisionMode == NydoVfxDefinition.CollisionMode.WORLD
                    && NydoVfxRuntimeSupport.spriteClipGeometry(emitter.geometry)
                    && Double.isFinite(effect.collisionDistance)) {
                double along = (x[index] - effect.originX) * effect.forwardX
                        + (y[index] - effect.originY) * effect.forwardY
                        + (z[index] - effect.originZ) * effect.forwardZ;
                double limit = effect.collisionDistance - emitter.collisionPadding * effect.scale;
                if (along > limit) {
                    double excess = along - limit;
                    x[index] -= effect.forwardX * excess;
                    y[index] -= effect.forwardY * excess;
                    z[index] -= effect.forwardZ * excess;
                    double inward = velocityX[index] * effect.collisionNormalX
                            + velocityY[index] * effect.collisionNormalY
                            + velocityZ[index] * effect.collisionNormalZ;
                    velocityX[index] = (velocityX[index] - inward * effect.collisionNormalX) * 0.92;
                    velocityY[index] = (velocityY[index] - inward * effect.collisionNormalY) * 0.92;
                    velocityZ[index] = (velocityZ[index] - inward * effect.collisionNormalZ) * 0.92;
                    age[index] = Math.min(life[index], age[index] + 0.22f);
                }
            }
            // Recorded after integration and clipping, so the stored point is this tick's final
            // position.
            if (emitter.geometry == NydoVfxDefinition.Geometry.TRAIL) {
                recordTrail(index, emitter);
            }
            velocityX[index] *= emitter.drag;
            velocityY[index] *= emitter.drag;
            velocityZ[index] *= emitter.drag;
            rotation[index] += spin[index];
            age[index]++;
            // Light sampling interval in ticks: 4 for visible or priority 3 and above effects,
            // then 8, 12 and 16 for priorities 2, 1 and anything lower.
            int lightInterval = effect.visible || effect.definition.priority >= 3
                    ? 4
                    : effect.definition.priority == 2 ? 8
                    : effect.definition.priority == 1 ? 12 : 16;
            // Uses the age after this tick's increment, truncated. With an interval of 4, sampling
            // happens when age is 4, 8 and so on. Collision steps of 0.22 can shift which ticks
            // match.
            if (!emitter.material.fullbright && (int) age[index] % lightInterval == 0) {
                light[index] = lightCache.light(level, x[index], y[index], z[index]);
            }
            // Checked after the increment, so a particle with life 20 is removed on the tick its
            // age reaches 20.
            if (age[index] >= life[index]) {
                remove(index);
            } else {
                i++;
            }
        }
    }

    /**
     * Splits the offset from the effect origin into a part along forward and a radial part, then
     * pushes the particle around the axis and toward or away from it.
     */
    private void applyVortex(
            int index, NydoVfxDefinition.Emitter emitter, NydoVfxEffectInstance effect
    ) {
        double px = x[index] - effect.originX;
        double py = y[index] - effect.originY;
        double pz = z[index] - effect.originZ;
        double along = px * effect.forwardX + py * effect.forwardY + pz * effect.forwardZ;
        double rx = px - effect.forwardX * along;
        double ry = py - effect.forwardY * along;
        double rz = pz - effect.forwardZ * along;
        double distance = Math.sqrt(rx * rx + ry * ry + rz * rz);
        // Particles on the axis have no radial direction, so they get no vortex force.
        if (distance < 1.0e-8) return;
        rx /= distance;
        ry /= distance;
        rz /= distance;
        // Floored at 0.05 so a tiny effect scale still gives a small force.
        double scale = Math.max(0.05, effect.scale);
        if (emitter.vortex > 0f) {
            // The cross product of forward and the radial unit vector, giving the orbit direction
            // around the axis.
            double tx = effect.forwardY * rz - effect.forwardZ * ry;
            double ty = effect.forwardZ * rx - effect.forwardX * rz;
            double tz = effect.forwardX * ry - effect.forwardY * rx;
            // Strength falls off with distance but is capped near the axis. With vortex 1 and
            // scale 1, it is 0.02/0.35 ≈ 0.057 at distance 0.2 and 0.01 at distance 2.
            double orbit = emitter.vortex * 0.02 * scale / Math.max(0.35 * scale, distance);
            velocityX[index] += tx * orbit;
            velocityY[index] += ty * orbit;
            velocityZ[index] += tz * orbit;
        }
        if (emitter.vortexPull != 0f) {
            // A positive pull moves the particle toward the axis and a negative one pushes it
            // outward.
            double pull = emitter.vortexPull * 0.01 * scale;
            velocityX[index] -= rx * pull;
            velocityY[index] -= ry * pull;
            velocityZ[index] -= rz * pull;
        }
    }

    /**
     * Rotates the offset from the origin, the velocity and the normal by the same aim rotation.
     * Each uses v·cos + (a×v)·sin + a(a·v)(1−cos) with the effect's precomputed cos and sin; this
     * keeps lengths only when the axis has unit length.
     */
    private void sweepWithAim(int index, NydoVfxEffectInstance effect) {
        double ax = effect.aimRotationAxisX;
        double ay = effect.aimRotationAxisY;
        double az = effect.aimRotationAxisZ;
        double cos = effect.aimRotationCos;
        double sin = effect.aimRotationSin;
        double px = x[index] - effect.originX;
        double py = y[index] - effect.originY;
        double pz = z[index] - effect.originZ;
        double dot = ax * px + ay * py + az * pz;
        x[index] = effect.originX + px * cos + (ay * pz - az * py) * sin
                + ax * dot * (1.0 - cos);
        y[index] = effect.originY + py * cos + (az * px - ax * pz) * sin
                + ay * dot * (1.0 - cos);
        z[index] = effect.originZ + pz * cos + (ax * py - ay * px) * sin
                + az * dot * (1.0 - cos);

        double vx = velocityX[index];
        double vy = velocityY[index];
        double vz = velocityZ[index];
        double vDot = ax * vx + ay * vy + az * vz;
        velocityX[index] = vx * cos + (ay * vz - az * vy) * sin
                + ax * vDot * (1.0 - cos);
        velocityY[index] = vy * cos + (az * vx - ax * vz) * sin
                + ay * vDot * (1.0 - cos);
        velocityZ[index] = vz * cos + (ax * vy - ay * vx) * sin
                + az * vDot * (1.0 - cos);

        double nx = normalX[index];
        double ny = normalY[index];
        double nz = normalZ[index];
        double nDot = ax * nx + ay * ny + az * nz;
        normalX[index] = (float) (nx * cos + (ay * nz - az * ny) * sin
                + ax * nDot * (1.0 - cos));
        normalY[index] = (float) (ny * cos + (az * nx - ax * nz) * sin
                + ay * nDot * (1.0 - cos));
        normalZ[index] = (float) (nz * cos + (ax * ny - ay * nx) * sin
                + az * nDot * (1.0 - cos));
    }

    /**
     * Min and break distances scale with the particle scale, floored at 0.25. The count returned
     * by NydoTrailHistory.record becomes the new count, stored in a byte.
     */
    private void recordTrail(int index, NydoVfxDefinition.Emitter emitter) {
        int base = index * NydoVfxLimits.MAX_TRAIL_POINTS;
        int current = trailCount[index] & 0xFF;
        double spatialScale = Math.max(0.25, scale[index]);
        trailCount[index] = (byte) NydoTrailHistory.record(
                trailX, trailY, trailZ, base, current, emitter.trailPoints,
                x[index], y[index], z[index],
                emitter.trailMinDistance * spatialScale,
                emitter.trailBreakDistance * spatialScale
        );
    }

    void contributeBounds() {
        for (int i = 0; i < count; i++) {
            int index = active[i];
            NydoVfxDefinition.Emitter emitter = this.emitter[index];
            // Normalized age, clamped to 0 to 1, used to sample the size curve.
            float size = Mth.m_14036_(age[index] / life[index], 0f, 1f);
            double extent = Math.abs(emitter.size.sample(size) * scale[index]);
            // Elongated geometries reach past the particle centre, so streakLength times scale is
            // added to the extent.
            if (emitter.geometry == NydoVfxDefinition.Geometry.FLAME
                    || emitter.geometry == NydoVfxDefinition.Geometry.FIRE_VOLUME
                    || emitter.geometry == NydoVfxDefinition.Geometry.FIRE_CLOUD
                    || emitter.geometry == NydoVfxDefinition.Geometry.IMPACT_DOME
                    || emitter.geometry == NydoVfxDefinition.Geometry.STREAK
                    || emitter.geometry == NydoVfxDefinition.Geometry.TAPERED_STREAK
                    || emitter.geometry == NydoVfxDefinition.Geometry.WATER_HELIX
                    || emitter.geometry == NydoVfxDefinition.Geometry.WATER_LANCE
                    || emitter.geometry == NydoVfxDefinition.Geometry.WATER_RIBBON) {
                extent += emitter.streakLength * scale[index];
            }
            // Passes both current and previous position so the owner can cover the movement since
            // the last tick. The extent is floored at 0.05.
            owner[index].includeParticle(x[index], y[index], z[index],
                    previousX[index], previousY[index], previousZ[index], Math.max(0.05, extent));
            if (emitter.geometry == NydoVfxDefinition.Geometry.TRAIL) {
                int base = index * NydoVfxLimits.MAX_TRAIL_POINTS;
                int count = trailCount[index] & 0xFF;
                // Starts at point 1; each further trail point is passed as a stationary point with
                // the same extent.
                for (int point = 1; point < count; point++) {
                    owner[index].includeParticle(trailX[base + point], trailY[base + point],
                            trailZ[base + point], trailX[base + point], trailY[base + point],
                            trailZ[base + point], Math.max(0.05, extent));
                }
            }
        }
    }

    /**
     * The index must be live, because its activePosition is used directly. Owner counters are
     * decremented, with the emitter count bounds-checked and clamped at 0.
     */
    void remove(int index) {
        NydoVfxEffectInstance effect = this.owner[index];
        if (effect != null) {
            effect.liveParticles--;
            int emitterIndex = this.emitterIndex[index];
            if (emitterIndex >= 0 && emitterIndex < effect.activeByEmitter.length) {
                effect.activeByEmitter[emitterIndex] = Math.max(
                        0, effect.activeByEmitter[emitterIndex] - 1);
            }
        }
        NydoVfxDefinition.Emitter emitter = this.emitter[index];
        if (emitter != null) {
            estimatedVertices = Math.max(0,
                    estimatedVertices - emitter.estimatedVertexCost);
        }
        // Moves the last active slot into the removed one's position. For example, with active [5,
        // 9, 2], removing 9 moves 2 into position 1, leaving [5, 2]. When the removed slot is
        // itself last, it is written onto itself, and the -1 written afterward clears it.
        int position = activePosition[index];
        int last = active[--count];
        active[position] = last;
        activePosition[last] = position;
        activePosition[index] = -1;
        owner[index] = null;
        this.emitter[index] = null;
        emitterIndex[index] = -1;
        free[freeCount++] = index;
    }

    /**
     * Uses the same scan as tick, advancing only past kept slots, because remove moves another
     * slot into position i.
     */
    void removeOwned(NydoVfxEffectInstance effect) {
        int i = 0;
        while (i < count) {
            int index = active[i];
            if (owner[index] == effect) remove(index);
            else i++;
        }
    }
}
