/*
 * Builds fire particle meshes as quads written into a BufferBuilder: a wisp of two bending
 * ribbons, a flame of four rolled ribbons, a tapered tube, and a cloud tube that can dent against
 * an impact plane and add two lobes spreading over a hit surface. Each entry point (fireWisp,
 * flame, fireVolume, fireCloud) starts the same way. It reads the particle's normal from the
 * shared particle store as its axis and falls back to a fixed axis when that normal is near zero.
 * It then shortens the streak through collisionLimitedLength and returns when nothing is left.
 * Points come from sine-driven offsets around a per-particle phase and go to vertex four at a
 * time, while renderedVertices counts them. The basis and the four volume points are scratch
 * objects from the base class that every call overwrites.
 */
package net.quavivel.client.vfx;

import com.mojang.blaze3d.vertex.BufferBuilder;

import net.minecraft.util.Mth;
import net.quavivel.client.vfx.geometry.NydoVfxBasis;
import net.quavivel.client.vfx.geometry.NydoVfxUv;
import net.quavivel.client.vfx.geometry.NydoVfxVolumePoint;

import org.joml.Vector3f;

/**
 * Declares no fields of its own; the methods write quads into the builder they are given and add
 * to the inherited renderedVertices counter.
 */
final class NydoVfxFireGeometry extends NydoVfxGeometryBase {
    NydoVfxFireGeometry(NydoVfxParticleStore particles) {
        super(particles);
    }

    /**
     * Draws a main ribbon along the particle's normal, then a thinner, shorter, more transparent
     * ribbon that starts partway up and leans off the axis. The two ribbons share the same phase,
     * offset by a constant.
     */
    void fireWisp(
            BufferBuilder builder,
            int slot,
            double x,
            double y,
            double z,
            float renderWidth,
            NydoVfxDefinition.Emitter source,
            Vector3f cameraRight,
            NydoVfxUv uv,
            int color,
            int light,
            float partialTick
    ) {
        // A near-zero normal falls back to straight up, (0, 1, 0), so the cross products further
        // down always start from a unit axis.
        double axisX = particles.normalX[slot];
        double axisY = particles.normalY[slot];
        double axisZ = particles.normalZ[slot];
        double axisLength = Math.sqrt(axisX * axisX + axisY * axisY + axisZ * axisZ);
        if (axisLength < 1.0E-8D) {
            axisX = 0.0D;
            axisY = 1.0D;
            axisZ = 0.0D;
        } else {
            axisX /= axisLength;
            axisY /= axisLength;
            axisZ /= axisLength;
        }

        // When collisionLimitedLength leaves no length, nothing is drawn, not even the secondary
        // ribbon.
        double length = collisionLimitedLength(
                slot,
                source.streakLength * particles.scale[slot]
        );
        if (length <= 1.0E-8D) {
            return;
        }

        // The phase advances with age, so the wisp keeps moving between ticks. Example: an age of
        // 10 with a partialTick of 0.5 adds 10.5 × 0.31 = 3.255 radians to the stored noisePhase.
        double phase = particles.noisePhase[slot]
                + (particles.age[slot] + partialTick) * 0.31D;

        // The main ribbon spans the full collision-limited length and uses the emitter's
        // ringSegments as its segment count.
        fireWispRibbon(
                builder,
                x,
                y,
                z,
                axisX,
                axisY,
                axisZ,
                length,
                renderWidth,
                phase,
                source.ringSegments,
                cameraRight,
                uv,
                color,
                light
        );

        // basis refers to the inherited basisScratch object, so its values hold only until the
        // next calculateBasis call on that object.
        NydoVfxBasis basis = basisScratch;
        calculateBasis((float) axisX, (float) axisY, (float) axisZ, basis);

        // swirlSide swings between 0.10 and 0.26 with the phase. The secondary direction is the
        // unit axis tilted by that amount along the basis rx components and by a fixed 0.14 along
        // the ux components.
        double swirlSide = 0.18D + Math.sin(phase) * 0.08D;
        double secondaryX = axisX + basis.rx * swirlSide + basis.ux * 0.14D;
        double secondaryY = axisY + basis.ry * swirlSide + basis.uy * 0.14D;
        double secondaryZ = axisZ + basis.rz * swirlSide + basis.uz * 0.14D;
        double secondaryLength = Math.sqrt(
                secondaryX * secondaryX
                        + secondaryY * secondaryY
                        + secondaryZ * secondaryZ
        );
        // The tilted direction is divided by its own length so that the ribbon length passed on
        // stays in world units.
        secondaryX /= secondaryLength;
        secondaryY /= secondaryLength;
        secondaryZ /= secondaryLength;

        // The secondary ribbon starts 16% along the axis and is shifted sideways by a tenth of the
        // width. It is 58% as long and 56% as wide as the main ribbon, its phase is shifted by
        // 1.87, and its alpha is scaled by 0.72. Example: ringSegments of 6 gives it 5 segments,
        // and ringSegments of 2 gives it the floor of 3.
        double secondaryStart = length * 0.16D;
        fireWispRibbon(
                builder,
                x + axisX * secondaryStart + basis.rx * renderWidth * 0.1D,
                y + axisY * secondaryStart + basis.ry * renderWidth * 0.1D,
                z + axisZ * secondaryStart + basis.rz * renderWidth * 0.1D,
                secondaryX,
                secondaryY,
                secondaryZ,
                length * 0.58D,
                renderWidth * 0.56D,
                phase + 1.87D,
                Math.max(3, source.ringSegments - 1),
                cameraRight,
                uv,
                scaleAlpha(shadeColor(color, 0.92F), 0.72F),
                light
        );
    }

    /**
     * Builds one ribbon as a strip of segments quads. The strip turns its flat side toward the
     * zero point of the coordinate space and wanders along the bend and side directions. Each quad
     * starts where the previous one ended, so the strip has no gaps. A segments value of zero
     * draws nothing.
     */
    private void fireWispRibbon(
            BufferBuilder builder,
            double originX,
            double originY,
            double originZ,
            double axisX,
            double axisY,
            double axisZ,
            double length,
            double renderWidth,
            double phase,
            int segments,
            Vector3f cameraRight,
            NydoVfxUv uv,
            int color,
            int light
    ) {
        // The negated origin is used as the toCamera direction, so it points from the ribbon back
        // to the coordinate zero point. It is normalised only when it is longer than 1e-8.
        double toCameraX = -originX;
        double toCameraY = -originY;
        double toCameraZ = -originZ;
        double toCameraLength = Math.sqrt(
                toCameraX * toCameraX
                        + toCameraY * toCameraY
                        + toCameraZ * toCameraZ
        );
        if (toCameraLength > 1.0E-8D) {
            toCameraX /= toCameraLength;
            toCameraY /= toCameraLength;
            toCameraZ /= toCameraLength;
        }

        // Taking the cross product of the axis with toCamera gives a width direction that is
        // perpendicular to both. This keeps the ribbon's face turned toward the zero point.
        double sideX = axisY * toCameraZ - axisZ * toCameraY;
        double sideY = axisZ * toCameraX - axisX * toCameraZ;
        double sideZ = axisX * toCameraY - axisY * toCameraX;
        double sideLength = Math.sqrt(
                sideX * sideX + sideY * sideY + sideZ * sideZ
        );
        // When the axis points almost straight at the zero point, the cross product shrinks below
        // 0.05 and its direction becomes unstable, so the supplied cameraRight vector is used as
        // the width direction instead.
        if (sideLength < 0.05D) {
            sideX = cameraRight.x;
            sideY = cameraRight.y;
            sideZ = cameraRight.z;
            sideLength = Math.sqrt(
                    sideX * sideX + sideY * sideY + sideZ * sideZ
            );
        }
        sideX /= sideLength;
        sideY /= sideLength;
        sideZ /= sideLength;

        // bend is the cross product of side and axis, a third direction perpendicular to both. The
        // tail wave pushes the centre line along it, out of the ribbon's plane.
        double bendX = sideY * axisZ - sideZ * axisY;
        double bendY = sideZ * axisX - sideX * axisZ;
        double bendZ = sideX * axisY - sideY * axisX;

        double previousX = originX;
        double previousY = originY;
        double previousZ = originZ;
        // The first quad starts at 16% of renderWidth, not zero, so the root of the ribbon has a
        // visible base.
        double previousWidth = renderWidth * 0.16D;

        for (int segment = 0; segment < segments; segment++) {
            // t is the fraction at the far end of the current segment. With 4 segments, it takes
            // the values 0.25, 0.5, 0.75 and 1.0.
            double t = (segment + 1.0D) / segments;
            // The tail's amplitude grows from 0.06 to 0.28 of renderWidth along the ribbon, so the
            // tip wanders more than the root. The smaller sideWave also grows with t.
            double tail = Math.sin(phase + t * 4.2D)
                    * renderWidth
                    * (0.06D + t * 0.22D);
            double sideWave = Math.cos(phase * 0.73D + t * 3.1D)
                    * renderWidth
                    * t
                    * 0.08D;
            // The next centre point moves length × t along the axis, then is displaced by the tail
            // wave along bend and by sideWave along side.
            double nextX = originX + axisX * length * t
                    + bendX * tail
                    + sideX * sideWave;
            double nextY = originY + axisY * length * t
                    + bendY * tail
                    + sideY * sideWave;
            double nextZ = originZ + axisZ * length * t
                    + bendZ * tail
                    + sideZ * sideWave;

            // Width follows a sine hump times a falloff toward the end. At t = 0.5 the profile is
            // 1, so the width is renderWidth × 0.68 × 0.5^0.24 ≈ 0.576 renderWidth. At t = 1 the
            // last factor is zero, so the ribbon closes to a point.
            double profile = Math.pow(Math.max(0.0D, Math.sin(t * Math.PI)), 0.62D);
            double nextWidth = renderWidth
                    * (profile * 0.62D + (1.0D - t) * 0.12D)
                    * Math.pow(Math.max(0.0D, 1.0D - t), 0.24D);

            // v0 and v1 come from the segment's start and end fractions together with uv.v0 and
            // uv.v1. Each quad therefore covers its own band of the v range.
            float v0 = Mth.m_14179_(
                    (float) segment / segments,
                    uv.v0,
                    uv.v1
            );
            float v1 = Mth.m_14179_(
                    (segment + 1.0F) / segments,
                    uv.v0,
                    uv.v1
            );
            // Brightness follows the width profile, from a factor of 0.86 at the ends to 1.04
            // where the ribbon is widest.
            int brightness = shadeColor(color, 0.86F + (float) profile * 0.18F);
            flameRibbonSegment(
                    builder,
                    previousX,
                    previousY,
                    previousZ,
                    nextX,
                    nextY,
                    nextZ,
                    sideX,
                    sideY,
                    sideZ,
                    previousWidth,
                    nextWidth,
                    uv.u0,
                    uv.u1,
                    v0,
                    v1,
                    brightness,
                    light
            );

            // This segment's end becomes the next segment's start, so neighbouring quads share an
            // edge.
            previousX = nextX;
            previousY = nextY;
            previousZ = nextZ;
            previousWidth = nextWidth;
        }
    }

    /**
     * Draws four ribbons around the particle axis, each rolled another 45° so together they span
     * half a turn, and each waving in its own plane. Unlike fireWisp and fireVolume, the phase
     * gets no age term. The shape moves over time only through the roll argument.
     */
    void flame(
            BufferBuilder builder,
            int slot,
            double x,
            double y,
            double z,
            float renderWidth,
            float roll,
            NydoVfxDefinition.Emitter source,
            NydoVfxUv uv,
            int color,
            int light
    ) {
        // As in fireWisp, a near-zero normal falls back to (0, 1, 0).
        double axisX = particles.normalX[slot];
        double axisY = particles.normalY[slot];
        double axisZ = particles.normalZ[slot];
        double axisLength = Math.sqrt(
                axisX * axisX + axisY * axisY + axisZ * axisZ
        );
        if (axisLength < 1.0E-8D) {
            axisX = 0.0D;
            axisY = 1.0D;
            axisZ = 0.0D;
        } else {
            axisX /= axisLength;
            axisY /= axisLength;
            axisZ /= axisLength;
        }

        NydoVfxBasis basis = basisScratch;
        calculateBasis((float) axisX, (float) axisY, (float) axisZ, basis);

        // Every ribbon uses ringSegments segments, so the method emits 4 × ringSegments quads.
        int segments = source.ringSegments;
        double length = collisionLimitedLength(
                slot,
                source.streakLength * particles.scale[slot]
        );
        if (length <= 1.0E-8D) {
            return;
        }

        double phase = particles.noisePhase[slot];
        for (int ribbon = 0; ribbon < 4; ribbon++) {
            // The ribbons are offset by 0, π/4, π/2 and 3π/4 from roll. Each also gets its own
            // jitter of at most ±0.10 radians from the phase.
            double rollOffset = ribbon * Math.PI * 0.25D;
            double ribbonRoll = roll
                    + rollOffset
                    + Math.sin(phase + ribbon * 1.71D) * 0.10D;
            double cos = Math.cos(ribbonRoll);
            double sin = Math.sin(ribbonRoll);

            // side and bend are the basis rx and ux components rotated together by ribbonRoll, so
            // they stay perpendicular to each other and to the axis.
            double sideX = basis.rx * cos + basis.ux * sin;
            double sideY = basis.ry * cos + basis.uy * sin;
            double sideZ = basis.rz * cos + basis.uz * sin;
            double bendX = basis.ux * cos - basis.rx * sin;
            double bendY = basis.uy * cos - basis.ry * sin;
            double bendZ = basis.uz * cos - basis.rz * sin;
            // widthScale lies between 0.64 and 0.84 and differs per ribbon. It sets the ribbon's
            // starting width, 56% of its scale, and its later widths.
            double widthScale = 0.74D
                    + 0.10D * Math.sin(phase * 1.31D + ribbon * 2.17D);

            double previousX = x;
            double previousY = y;
            double previousZ = z;
            double previousWidth = renderWidth * widthScale * 0.56D;

            for (int segment = 0; segment < segments; segment++) {
                // t is a float here. It runs from 1/segments up to exactly 1 on the last segment.
                float t = (segment + 1.0F) / segments;
                double taper = Math.max(0.0D, 1.0D - t);
                double waveA = phase
                        + ribbon * 1.43D
                        + t * (4.35D + ribbon * 0.17D);
                double waveB = Math.cos(waveA * 0.79D + 1.13D);
                double waveSide = Math.sin(waveA) * renderWidth * (0.09D + t * 0.19D);
                double waveBend = waveB * renderWidth * (0.07D + t * 0.24D);
                // lengthScale ties reach to width. It ranges from 0.9824 to 1.0144, so wider
                // ribbons reach slightly further.
                double lengthScale = 0.88D + widthScale * 0.16D;
                double forwardWave = length * lengthScale * t;

                double nextX = x + axisX * forwardWave
                        + sideX * waveSide
                        + bendX * waveBend;
                double nextY = y + axisY * forwardWave
                        + sideY * waveSide
                        + bendY * waveBend;
                double nextZ = z + axisZ * forwardWave
                        + sideZ * waveSide
                        + bendZ * waveBend;

                // belly swells the middle, from 0.66 at the ends to 1.28 at t = 0.5. lick
                // alternates 0.9 and 1.07 between even and odd segments, which gives a notched
                // edge. The taper term makes the last segment end at zero width.
                double belly = 0.66D + Math.sin(t * Math.PI) * 0.62D;
                double lick = segment % 2 == 0 ? 0.9D : 1.07D;
                double nextWidth = renderWidth
                        * widthScale
                        * Math.pow(taper, 0.64D)
                        * belly
                        * lick;

                float v0 = Mth.m_14179_((float) segment / segments, uv.v0, uv.v1);
                float v1 = Mth.m_14179_((segment + 1.0F) / segments, uv.v0, uv.v1);
                // The shade rises with the ribbon index and with t, and even segments get a larger
                // boost. Example: ribbon 3, an even segment and t = 1 give 0.78 + 0.165 + 0.16 +
                // 0.05 = 1.155.
                float bandShade = 0.78F
                        + ribbon * 0.055F
                        + (segment % 2 == 0 ? 0.16F : 0.03F)
                        + t * 0.05F;
                flameRibbonSegment(
                        builder,
                        previousX,
                        previousY,
                        previousZ,
                        nextX,
                        nextY,
                        nextZ,
                        sideX,
                        sideY,
                        sideZ,
                        previousWidth,
                        nextWidth,
                        uv.u0,
                        uv.u1,
                        v0,
                        v1,
                        shadeColor(color, bandShade),
                        light
                );

                // Carrying the end forward keeps each ribbon continuous, and previousWidth is
                // reset for every new ribbon.
                previousX = nextX;
                previousY = nextY;
                previousZ = nextZ;
                previousWidth = nextWidth;
            }
        }
    }

    /**
     * Emits one quad from start to end. Each end is offset both ways along side by its width, so
     * the width arguments are half-widths and a width of w spans 2w. The side vector is assumed to
     * be unit length.
     */
    private void flameRibbonSegment(
            BufferBuilder builder,
            double startX,
            double startY,
            double startZ,
            double endX,
            double endY,
            double endZ,
            double sideX,
            double sideY,
            double sideZ,
            double startWidth,
            double endWidth,
            float u0,
            float u1,
            float v0,
            float v1,
            int color,
            int light
    ) {
        // The corner order is start minus side, start plus side, end plus side, end minus side.
        // This order pairs with u0/u1 across the strip and v0/v1 along it.
        vertex(builder, startX - sideX * startWidth, startY - sideY * startWidth, startZ - sideZ * startWidth, u0, v0, color, light);
        vertex(builder, startX + sideX * startWidth, startY + sideY * startWidth, startZ + sideZ * startWidth, u1, v0, color, light);
        vertex(builder, endX + sideX * endWidth, endY + sideY * endWidth, endZ + sideZ * endWidth, u1, v1, color, light);
        vertex(builder, endX - sideX * endWidth, endY - sideY * endWidth, endZ - sideZ * endWidth, u0, v1, color, light);
        // The counter grows by four because every call issues exactly four vertex calls.
        renderedVertices += 4;
    }

    /**
     * Draws a closed tube of ringSegments rings by 8 sides around the particle axis. Its radius
     * profile comes from fireVolumePoint, and each ring quad is shaded by its position along the
     * tube and its place around it.
     */
    void fireVolume(
            BufferBuilder builder,
            int slot,
            double x,
            double y,
            double z,
            float contactWidth,
            float roll,
            NydoVfxDefinition.Emitter source,
            NydoVfxUv uv,
            int color,
            int light,
            float partialTick
    ) {
        double axisX = particles.normalX[slot];
        double axisY = particles.normalY[slot];
        double axisZ = particles.normalZ[slot];
        double axisLength = Math.sqrt(
                axisX * axisX + axisY * axisY + axisZ * axisZ
        );
        if (axisLength < 1.0E-8D) {
            axisX = 0.0D;
            axisY = 1.0D;
            axisZ = 0.0D;
        } else {
            axisX /= axisLength;
            axisY /= axisLength;
            axisZ /= axisLength;
        }
        NydoVfxBasis basis = basisScratch;
        calculateBasis((float) axisX, (float) axisY, (float) axisZ, basis);

        // The side count is fixed at 8, so the quad count is 8 × ringSegments.
        int longitudinalSegments = source.ringSegments;
        int radialSegments = 8;
        double length = collisionLimitedLength(
                slot,
                source.streakLength * particles.scale[slot]
        );
        if (length <= 1.0E-8D) {
            return;
        }
        // The phase advances at 0.34 radians per tick of age, a little faster than the wisp's
        // 0.31.
        double phase = particles.noisePhase[slot]
                + (particles.age[slot] + partialTick) * 0.34D;

        for (int segment = 0; segment < longitudinalSegments; segment++) {
            // t0 and t1 are the near and far fractions of the current slice. They set both the v
            // band and the envelope used for the ring points.
            double t0 = (double) segment / longitudinalSegments;
            double t1 = (segment + 1.0D) / longitudinalSegments;
            float v0 = Mth.m_14179_((float) t0, uv.v0, uv.v1);
            float v1 = Mth.m_14179_((float) t1, uv.v0, uv.v1);

            // The argument is the midpoint fraction times 2π. The shade therefore peaks at 1.04 a
            // quarter of the way along and falls to 0.80 at three quarters. Example: the first of
            // four slices has a midpoint of 0.125, which gives about 1.005.
            float centerShade = 0.92F
                    + (float) Math.sin((t0 + t1) * Math.PI) * 0.12F;
            for (int side = 0; side < radialSegments; side++) {
                // The ring angles start from roll and step by 2π/8. The last side's angle1 equals
                // the first side's angle0 plus a full turn, which closes the ring.
                double angle0 = roll + side * 6.2831855F / radialSegments;
                double angle1 = roll + (side + 1) * 6.2831855F / radialSegments;

                // The four corners are filled in quad order: near ring at angle0, near at angle1,
                // far at angle1, far at angle0. The volume points are shared scratch, so they must
                // be used before the next side overwrites them.
                fireVolumePoint(volumePoint0, x, y, z, axisX, axisY, axisZ, basis, contactWidth, length, t0, angle0, phase);
                fireVolumePoint(volumePoint1, x, y, z, axisX, axisY, axisZ, basis, contactWidth, length, t0, angle1, phase);
                fireVolumePoint(volumePoint2, x, y, z, axisX, axisY, axisZ, basis, contactWidth, length, t1, angle1, phase);
                fireVolumePoint(volumePoint3, x, y, z, axisX, axisY, axisZ, basis, contactWidth, length, t1, angle0, phase);

                // sideShade ranges from 0.72 to 1.00 around the ring and drifts with the phase. It
                // is multiplied by centerShade and applied to all four corners.
                float sideShade = 0.86F
                        + 0.14F * (float) Math.sin(
                        (side + 0.5D) * 6.2831855F / radialSegments
                                + phase * 0.31D
                );
                int shaded = shadeColor(color, centerShade * sideShade);
                vertex(builder, volumePoint0.x, volumePoint0.y, volumePoint0.z, uv.u0, v0, shaded, light);
                vertex(builder, volumePoint1.x, volumePoint1.y, volumePoint1.z, uv.u1, v0, shaded, light);
                vertex(builder, volumePoint2.x, volumePoint2.y, volumePoint2.z, uv.u1, v1, shaded, light);
                vertex(builder, volumePoint3.x, volumePoint3.y, volumePoint3.z, uv.u0, v1, shaded, light);
                renderedVertices += 4;
            }
        }
    }

    /**
     * Places one point of the tube surface. It takes the fraction t along the tube and the angle
     * around it, and writes the position into result.
     */
    private static void fireVolumePoint(
            NydoVfxVolumePoint result,
            double originX,
            double originY,
            double originZ,
            double axisX,
            double axisY,
            double axisZ,
            NydoVfxBasis basis,
            double contactWidth,
            double totalLength,
            double t,
            double angle,
            double phase
    ) {
        double envelope;
        // Below t = 0.34, progress runs from −1 to 0, and the square root of 1 − progress² traces
        // a quarter circle from radius 0 up to 1. Example: t = 0.17 gives progress −0.5 and an
        // envelope of √0.75 ≈ 0.866.
        if (t <= 0.34D) {
            double progress = (t - 0.34D) / 0.34D;
            double curve = Math.max(0.0D, 1.0D - progress * progress);
            envelope = Math.sqrt(curve);
        } else {
            // Past 0.34 the envelope falls as (1 − progress)^0.68 and reaches zero at t = 1, so
            // both ends of the tube close.
            double progress = (t - 0.34D) / 0.66D;
            envelope = Math.pow(Math.max(0.0D, 1.0D - progress), 0.68D);
        }

        // The 3- and 5-fold sine terms ripple the ring by up to about ±14%. breathing adds a
        // further ±4.5% along the length.
        double broadLobes = 1.0D
                + Math.sin(angle * 3.0D + phase + t * 2.7D) * 0.095D
                + Math.sin(angle * 5.0D - phase * 0.73D + t * 5.1D) * 0.045D;
        double breathing = 1.0D + Math.sin(phase * 1.47D + t * 7.4D) * 0.045D;
        // The radius is also cut by up to 18% toward the far end.
        double radius = contactWidth * envelope * broadLobes * breathing * (1.0D - t * 0.18D);

        // The wind offsets grow with t², so the base stays put while the tip sways across the
        // basis plane.
        double windX = Math.sin(phase * 0.82D + t * 4.8D)
                * contactWidth * t * t * 0.17D;
        double windY = Math.cos(phase * 0.67D + t * 4.1D)
                * contactWidth * t * t * 0.14D;
        // The tube starts 0.38 of its length behind the given position and extends 0.62 of it
        // ahead, so the position lies inside the tube near its widest part.
        double axialOffset = (t - 0.38D) * totalLength;
        double radialRight = Math.cos(angle) * radius;
        double radialUp = Math.sin(angle) * radius;

        // The point is the origin moved along the axis, then out along the rx and ux basis
        // components by the radial offsets plus wind.
        result.x = originX
                + axisX * axialOffset
                + basis.rx * (radialRight + windX)
                + basis.ux * (radialUp + windY);
        result.y = originY
                + axisY * axialOffset
                + basis.ry * (radialRight + windX)
                + basis.uy * (radialUp + windY);
        result.z = originZ
                + axisZ * axialOffset
                + basis.rz * (radialRight + windX)
                + basis.uz * (radialUp + windY);
    }

    /**
     * Draws the cloud tube, which can grow in and shrink away over the particle's life and can be
     * cut short by collision. With IMPACT it dents against the impact plane. With
     * CollisionMode.WORLD it is pushed out of the hit surface, and with BOUNCE or SURFACE_FLOW it
     * adds two flow lobes over that surface.
     */
    void fireCloud(
            BufferBuilder builder,
            int slot,
            double x,
            double y,
            double z,
            float contactWidth,
            float roll,
            NydoVfxDefinition.Emitter source,
            NydoVfxUv uv,
            int color,
            int light,
            float partialTick
    ) {
        double axisX = particles.normalX[slot];
        double axisY = particles.normalY[slot];
        double axisZ = particles.normalZ[slot];
        double axisLength = Math.sqrt(
                axisX * axisX + axisY * axisY + axisZ * axisZ
        );
        // Unlike the other entry points, this one falls back to (0, 0, 1) when the normal is near
        // zero.
        if (axisLength < 1.0E-8D) {
            axisX = 0.0D;
            axisY = 0.0D;
            axisZ = 1.0D;
        } else {
            axisX /= axisLength;
            axisY /= axisLength;
            axisZ /= axisLength;
        }
        NydoVfxBasis basis = basisScratch;
        calculateBasis((float) axisX, (float) axisY, (float) axisZ, basis);

        // The tube has ringSegments sides and four more slices than sides. Example: ringSegments 8
        // gives 12 slices and 96 quads.
        int radialSegments = source.ringSegments;
        int longitudinalSegments = radialSegments + 4;
        NydoVfxEffectInstance effect = particles.owner[slot];
        double particleAge = particles.age[slot] + partialTick;
        // Deployment and release both scale the requested length. Release also narrows the width
        // further down.
        double deployment = fireCloudDeployment(particleAge);
        double release = fireCloudRelease(
                particleAge,
                particles.life[slot],
                particles.owner[slot].stopEmitting
        );
        double requestedLength = source.streakLength
                * particles.scale[slot]
                * deployment
                * release;
        double length = collisionLimitedLength(slot, requestedLength);
        double collisionDeformation = 0.0D;
        // Deformation applies only when collision actually shortened the tube by more than 1e-4,
        // and only the IMPACT response gives it a non-zero value.
        if (length + 1.0E-4D < requestedLength) {
            collisionDeformation = switch (source.collisionResponse) {
                case CLIP -> 0.00D;
                case IMPACT -> source.collisionDeformation;
                case BOUNCE, SURFACE_FLOW -> 0.00D;
            };
        }
        // releasedWidth keeps 36% of contactWidth and adds the remaining 64% in proportion to
        // √release. Example: a release of 0.25 gives 0.36 + 0.5 × 0.64 = 0.68 of the width.
        double releasedWidth = contactWidth * (0.36D + Math.sqrt(release) * 0.64D);
        double phase = particles.noisePhase[slot]
                + (particles.age[slot] + partialTick) * 0.27D;
        // axialStart is the particle's offset from the effect origin projected onto the effect's
        // forward vector. Adding t × length to it gives each ring's distance along that forward
        // direction for the surface test.
        double axialStart = ((particles.x[slot] - effect.originX) * effect.forwardX)
                + ((particles.y[slot] - effect.originY) * effect.forwardY)
                + ((particles.z[slot] - effect.originZ) * effect.forwardZ);
        // lengthRatio compares the limited length with the requested one through Mth.m_14008_ with
        // bounds 0 and 1. It is set to 0 outright when nothing was requested, which avoids a
        // division by zero.
        double lengthRatio = requestedLength > 1.0E-8D
                ? Mth.m_14008_(length / requestedLength, 0.0D, 1.0D)
                : 0.0D;

        // A zero length skips the tube, but the surface-flow lobes after the loop can still be
        // drawn.
        for (int segment = 0; length > 1.0E-8D && segment < longitudinalSegments; segment++) {
            double t0 = (double) segment / longitudinalSegments;
            double t1 = (segment + 1.0D) / longitudinalSegments;
            // Shape terms are sampled at radialT rather than t. A clipped tube therefore shows
            // only the first part of the full profile instead of a squashed whole one. Example:
            // with lengthRatio 0.5, the last ring uses the shape at 0.5.
            double radialT0 = t0 * lengthRatio;
            double radialT1 = t1 * lengthRatio;
            float v0 = Mth.m_14179_((float) t0, uv.v0, uv.v1);
            float v1 = Mth.m_14179_((float) t1, uv.v0, uv.v1);
            // The alpha ramp comes from each ring's own fraction, so the first ring, at t = 0,
            // gets the ramp's value at zero.
            float emergence0 = throatIgnite(t0);
            float emergence1 = throatIgnite(t1);

            for (int side = 0; side < radialSegments; side++) {
                double angle0 = roll + side * 6.2831855F / radialSegments;
                double angle1 = roll + (side + 1) * 6.2831855F / radialSegments;
                // The four corners repeat fireVolume's quad order. Each call also records the
                // point's tongue value, which the colour step reads later.
                fireCloudPoint(
                        volumePoint0,
                        x,
                        y,
                        z,
                        axisX,
                        axisY,
                        axisZ,
                        basis,
                        releasedWidth,
                        length,
                        source.fireCloudFrontScale,
                        t0,
                        radialT0,
                        angle0,
                        phase,
                        collisionDeformation,
                        effect
                );
                fireCloudPoint(
                        volumePoint1,
                        x,
                        y,
                        z,
                        axisX,
                        axisY,
                        axisZ,
                        basis,
                        releasedWidth,
                        length,
                        source.fireCloudFrontScale,
                        t0,
                        radialT0,
                        angle1,
                        phase,
                        collisionDeformation,
                        effect
                );
                fireCloudPoint(
                        volumePoint2,
                        x,
                        y,
                        z,
                        axisX,
                        axisY,
                        axisZ,
                        basis,
                        releasedWidth,
                        length,
                        source.fireCloudFrontScale,
                        t1,
                        radialT1,
                        angle1,
                        phase,
                        collisionDeformation,
                        effect
                );
                fireCloudPoint(
                        volumePoint3,
                        x,
                        y,
                        z,
                        axisX,
                        axisY,
                        axisZ,
                        basis,
                        releasedWidth,
                        length,
                        source.fireCloudFrontScale,
                        t1,
                        radialT1,
                        angle0,
                        phase,
                        collisionDeformation,
                        effect
                );

                // Sag runs before the surface constraint, so any point that sag pushes below the
                // hit surface is then corrected by the constraint.
                if (source.sag > 0.0F) {
                    sagVolumePoint(volumePoint0, source.sag, t0, length);
                    sagVolumePoint(volumePoint1, source.sag, t0, length);
                    sagVolumePoint(volumePoint2, source.sag, t1, length);
                    sagVolumePoint(volumePoint3, source.sag, t1, length);
                }
                // Each corner is constrained using the distance of its own ring along the effect's
                // forward direction, so only rings near the recorded surface distance are moved.
                if (source.collisionMode == NydoVfxDefinition.CollisionMode.WORLD) {
                    constrainFireCloudToSurface(
                            volumePoint0,
                            slot,
                            x,
                            y,
                            z,
                            axialStart + t0 * length,
                            releasedWidth
                    );
                    constrainFireCloudToSurface(
                            volumePoint1,
                            slot,
                            x,
                            y,
                            z,
                            axialStart + t0 * length,
                            releasedWidth
                    );
                    constrainFireCloudToSurface(
                            volumePoint2,
                            slot,
                            x,
                            y,
                            z,
                            axialStart + t1 * length,
                            releasedWidth
                    );
                    constrainFireCloudToSurface(
                            volumePoint3,
                            slot,
                            x,
                            y,
                            z,
                            axialStart + t1 * length,
                            releasedWidth
                    );
                }

                // The colours must be computed after fireCloudPoint, because the shade reads each
                // corner's tongue. Alpha is then scaled by the emergence value of that corner's
                // ring.
                int color0 = scaleAlpha(shadeColor(
                        color,
                        fireCloudShade(t0, angle0, phase, volumePoint0.tongue)
                ), emergence0);
                int color1 = scaleAlpha(shadeColor(
                        color,
                        fireCloudShade(t0, angle1, phase, volumePoint1.tongue)
                ), emergence0);
                int color2 = scaleAlpha(shadeColor(
                        color,
                        fireCloudShade(t1, angle1, phase, volumePoint2.tongue)
                ), emergence1);
                int color3 = scaleAlpha(shadeColor(
                        color,
                        fireCloudShade(t1, angle0, phase, volumePoint3.tongue)
                ), emergence1);
                vertex(builder, volumePoint0.x, volumePoint0.y, volumePoint0.z, uv.u0, v0, color0, light);
                vertex(builder, volumePoint1.x, volumePoint1.y, volumePoint1.z, uv.u1, v0, color1, light);
                vertex(builder, volumePoint2.x, volumePoint2.y, volumePoint2.z, uv.u1, v1, color2, light);
                vertex(builder, volumePoint3.x, volumePoint3.y, volumePoint3.z, uv.u0, v1, color3, light);
                renderedVertices += 4;
            }
        }

        // This runs after the tube loop. The lobe renderer calls calculateBasis on basisScratch,
        // the same object that basis refers to here, and it also reuses volumePoint0 to 3. The
        // phase is passed on as the lobes' time.
        if (source.collisionResponse == NydoVfxDefinition.CollisionResponse.BOUNCE
                || source.collisionResponse == NydoVfxDefinition.CollisionResponse.SURFACE_FLOW) {
            fireSurfaceFlow(
                    builder,
                    slot,
                    x,
                    y,
                    z,
                    releasedWidth,
                    roll,
                    source,
                    uv,
                    color,
                    light,
                    phase
            );
        }
    }

    /**
     * Lowers a point in world y by sag × progress² × length. Example: sag 0.5, progress 1 and
     * length 4 drop it by 2.
     */
    private static void sagVolumePoint(
            NydoVfxVolumePoint point,
            float sag,
            double progress,
            double length
    ) {
        point.y -= sag * progress * progress * length;
    }

    /**
     * Eases a ramp that covers the first 12% of progress. The input is progress / 0.12 passed
     * through Mth.m_14008_ with 0 and 1, then shaped by x²(3 − 2x). An input of 0.5 gives 0.5, and
     * inputs of 0 and 1 give 0 and 1.
     */
    private static float throatIgnite(double progress) {
        double ignite = Mth.m_14008_(progress / 0.12D, 0.0D, 1.0D);
        return (float) (ignite * ignite * (3.0D - 2.0D * ignite));
    }

    /**
     * Pushes a tube point out of the recorded hit surface. The push fades in over a transition
     * zone before the surface distance and is scaled by the effect's collision strength.
     */
    private void constrainFireCloudToSurface(
            NydoVfxVolumePoint point,
            int slot,
            double originX,
            double originY,
            double originZ,
            double axialDistance,
            double contactWidth
    ) {
        NydoVfxEffectInstance effect = particles.owner[slot];
        // Nothing is moved when the strength is at most 0.01, when no finite surface distance
        // exists, or when the recorded hit was an entity.
        if (effect.collisionStrength <= 0.01F
                || !Double.isFinite(effect.surfaceCollisionDistance)
                || effect.surfaceCollisionEntity) {
            return;
        }

        // The transition zone is at least 0.12 long and otherwise 1.15 × contactWidth. It ends at
        // surfaceCollisionDistance, where the raw ratio reaches 1.
        double transition = Math.max(0.12D, contactWidth * 1.15D);
        double progress = Mth.m_14008_(
                (axialDistance - (effect.surfaceCollisionDistance - transition)) / transition,
                0.0D,
                1.0D
        );
        double smooth = progress * progress * (3.0D - 2.0D * progress);
        // The x²(3 − 2x) ease is scaled by collisionStrength, so a half-strength collision can
        // push at most half as hard.
        double blend = smooth * effect.collisionStrength;
        if (blend <= 1.0E-8D) {
            return;
        }

        // The stored collision point is moved by the same offset as between the render origin and
        // the particle's stored position. This puts it in the render coordinates used for the
        // point.
        double contactX = originX + effect.collisionPointX - particles.x[slot];
        double contactY = originY + effect.collisionPointY - particles.y[slot];
        double contactZ = originZ + effect.collisionPointZ - particles.z[slot];
        // The signed distance along the surface normal is negated, so a positive penetration means
        // the point lies behind the surface.
        double penetration = -(
                ((point.x - contactX) * effect.surfaceCollisionNormalX)
                        + ((point.y - contactY) * effect.surfaceCollisionNormalY)
                        + ((point.z - contactZ) * effect.surfaceCollisionNormalZ)
        );
        if (penetration > 0.0D) {
            // Push the point back out along the surface normal, saturating towards softLimit.
            double requestedCorrection = penetration * blend;
            double softLimit = Math.max(0.10D, contactWidth * 1.18D);
            // The correction approaches softLimit but never reaches it. Example: with a softLimit
            // of 0.2 and a requested correction of 0.2, the point moves 0.2 × (1 − e⁻¹) ≈ 0.126.
            double correction = softLimit * (1.0D - Math.exp(-requestedCorrection / softLimit));
            point.x += effect.surfaceCollisionNormalX * correction;
            point.y += effect.surfaceCollisionNormalY * correction;
            point.z += effect.surfaceCollisionNormalZ * correction;
        }
    }

    /**
     * Returns a brightness factor for one cloud vertex, built from its position along the tube,
     * its angle plus phase, and its tongue value.
     */
    private static float fireCloudShade(
            double t,
            double angle,
            double phase,
            double separation
    ) {
        float core = 0.84F + (float) Math.sin(t * Math.PI) * 0.18F;
        float roll = 0.90F + 0.10F * (float) Math.sin(angle + phase * 0.43D);
        // Tongue-free points get a factor of 1.08, and a full tongue, separation 1, gets 0.78, so
        // tongue tips come out darker.
        float tongueMask = 1.08F - (float) separation * 0.30F;
        return core * roll * tongueMask;
    }

    /**
     * Places one cloud surface point and stores its normalized tongue amount in result.tongue. t
     * sets the axial position, while radialT sets the shape, front and wind. When
     * collisionDeformation is positive, points past t = 0.52 widen and are pulled toward the
     * impact plane through the tube's end.
     */
    private static void fireCloudPoint(
            NydoVfxVolumePoint result,
            double originX,
            double originY,
            double originZ,
            double axisX,
            double axisY,
            double axisZ,
            NydoVfxBasis basis,
            double contactWidth,
            double maxLength,
            double frontScale,
            double t,
            double radialT,
            double angle,
            double phase,
            double collisionDeformation,
            NydoVfxEffectInstance effect
    ) {
        double radialProfile = fireCloudProfile(radialT);
        // The impact ramp runs from t = 0.52 to 0.92 and is eased. It only matters when
        // collisionDeformation is non-zero, which fireCloud sets only for IMPACT.
        double impactT = Mth.m_14008_((t - 0.52D) / 0.40D, 0.0D, 1.0D);
        double impactBend = impactT * impactT
                * (3.0D - 2.0D * impactT)
                * collisionDeformation;
        // The profile swells by up to 0.38 × impactBend. The sin(tπ) factor falls to zero at t =
        // 1.
        radialProfile += Math.sin(t * Math.PI) * impactBend * 0.38D;
        // The front blend eases in over radialT from 0.46 to 0.88. It is passed with 1.0 and
        // frontScale to Mth.m_14139_, which gives the end radius multiplier.
        double frontT = Mth.m_14008_((radialT - 0.46D) / 0.42D, 0.0D, 1.0D);
        double front = frontT * frontT * (3.0D - 2.0D * frontT);
        double endMultiplier = Mth.m_14139_(front, 1.0D, frontScale);

        // Only the positive halves of these sine lobes are kept. Raising them to the third and
        // fourth powers sharpens them into narrow tongues around the ring.
        double tongueA = Math.max(
                0.0D,
                Math.sin(angle * 3.0D + phase * 0.90D + radialT * 4.2D)
        );
        double tongueB = Math.max(
                0.0D,
                Math.sin(angle * 5.0D - phase * 0.70D + radialT * 7.1D + 1.7D)
        );
        double tongueDepth = 0.08D + front * 0.38D;
        // tongueDepth grows from 0.08 to 0.46 with the front, so tongues are shallow near the base
        // and deep at the front.
        double tongues = tongueA * tongueA * tongueA * tongueDepth
                + tongueB * tongueB * tongueB * tongueB * tongueDepth * 0.55D;
        double basePetal = 0.94D
                + tongues
                + Math.sin(angle * 7.0D + phase * 0.50D + radialT * 9.6D)
                * (0.035D + front * 0.02D);
        double breathing = 1.0D + Math.sin(phase * 1.33D + radialT * 9.1D) * 0.045D;
        double radius = contactWidth * radialProfile * endMultiplier * basePetal * breathing;
        // The largest possible tongues value is tongueDepth × (1 + 0.55) = 1.55 × tongueDepth.
        // Dividing by that maps the tongue amount into 0..1, and it reaches 1 only where both
        // lobes peak together.
        result.tongue = Math.min(1.0D, tongues / (tongueDepth * 1.55D));

        double windPhase = Math.sin(
                phase * 0.76D
                        + radialT * 4.4D
        );
        // As in fireVolumePoint, wind grows with the square of radialT, so the base stays
        // anchored.
        double windCurve = radialT * radialT;
        double windRight = windPhase * contactWidth * windCurve * 0.13D;
        double windUp = Math.cos(
                phase * 0.61D
                        + radialT * 3.8D
        ) * contactWidth * windCurve * 0.11D;

        // Unlike fireVolumePoint, the tube starts at the origin. Tongue points near the front also
        // reach up to 14% of maxLength further forward.
        double axialOffset = (t + tongues * front * 0.14D) * maxLength;
        double radialRight = Math.cos(angle) * radius;
        double radialUp = Math.sin(angle) * radius;
        result.x = originX + axisX * axialOffset
                + basis.rx * (radialRight + windRight)
                + basis.ux * (radialUp + windUp);
        result.y = originY + axisY * axialOffset
                + basis.ry * (radialRight + windRight)
                + basis.uy * (radialUp + windUp);
        result.z = originZ + axisZ * axialOffset
                + basis.rz * (radialRight + windRight)
                + basis.uz * (radialUp + windUp);

        // The plane passes through the tube's end along the effect's collisionNormal. A point with
        // a negative signed distance is moved back by penetration × impactBend. With an impactBend
        // of 1 it lands exactly on the plane.
        if (impactBend > 0.0D) {
            double contactX = originX + axisX * maxLength;
            double contactY = originY + axisY * maxLength;
            double contactZ = originZ + axisZ * maxLength;
            double penetration = (
                    (result.x - contactX) * effect.collisionNormalX
                            + (result.y - contactY) * effect.collisionNormalY
                            + (result.z - contactZ) * effect.collisionNormalZ
            );
            if (penetration < 0.0D) {
                result.x -= effect.collisionNormalX * penetration * impactBend;
                result.y -= effect.collisionNormalY * penetration * impactBend;
                result.z -= effect.collisionNormalZ * penetration * impactBend;
            }
        }
    }

    /**
     * Adds two lobes that spread over the hit surface from the contact point. The primary lobe
     * runs along the incoming motion's tangent, and the secondary one runs partly backwards and to
     * one side. Both are sized by collision strength and the emitter's collision settings.
     */
    private void fireSurfaceFlow(
            BufferBuilder builder,
            int slot,
            double originX,
            double originY,
            double originZ,
            double contactWidth,
            float roll,
            NydoVfxDefinition.Emitter source,
            NydoVfxUv uv,
            int color,
            int light,
            double time
    ) {
        NydoVfxEffectInstance effect = particles.owner[slot];
        double strength = effect.collisionStrength;
        // The lobes need a finite surface hit, a strength above 0.015, and non-zero surface normal
        // and incoming vectors. Otherwise the method returns without drawing.
        if (strength <= 0.015D || !Double.isFinite(effect.surfaceCollisionDistance)) {
            return;
        }

        double normalX = effect.surfaceCollisionNormalX;
        double normalY = effect.surfaceCollisionNormalY;
        double normalZ = effect.surfaceCollisionNormalZ;
        double normalLength = Math.sqrt(
                normalX * normalX + normalY * normalY + normalZ * normalZ
        );
        if (normalLength < 1.0E-8D) {
            return;
        }
        normalX /= normalLength;
        normalY /= normalLength;
        normalZ /= normalLength;

        double incomingX = effect.surfaceIncomingX;
        double incomingY = effect.surfaceIncomingY;
        double incomingZ = effect.surfaceIncomingZ;
        double incomingLength = Math.sqrt(
                incomingX * incomingX + incomingY * incomingY + incomingZ * incomingZ
        );
        if (incomingLength < 1.0E-8D) {
            return;
        }
        incomingX /= incomingLength;
        incomingY /= incomingLength;
        incomingZ /= incomingLength;

        // normalVelocity is the dot product of the unit incoming vector and the normal, so
        // −normalVelocity is 1 for a head-on hit and 0 for a grazing one.
        double normalVelocity = incomingX * normalX
                + incomingY * normalY
                + incomingZ * normalZ;
        double incidence = Mth.m_14008_(-normalVelocity, 0.0D, 1.0D);
        // Removing the normal component leaves the part of the incoming motion that runs along the
        // surface.
        double tangentX = incomingX - normalVelocity * normalX;
        double tangentY = incomingY - normalVelocity * normalY;
        double tangentZ = incomingZ - normalVelocity * normalZ;
        double tangentLength = Math.sqrt(
                tangentX * tangentX + tangentY * tangentY + tangentZ * tangentZ
        );
        // A near head-on hit leaves a tangent shorter than 0.08, so a fixed direction is picked
        // instead. On non-flat surfaces it is (−nz, 0, nx), which is horizontal and perpendicular
        // to the normal. On near-flat floors and ceilings, with |ny| ≥ 0.92, it is the x axis.
        if (tangentLength < 0.08D) {
            if (Math.abs(normalY) < 0.92D) {
                tangentX = -normalZ;
                tangentY = 0.0D;
                tangentZ = normalX;
            } else {
                tangentX = 1.0D;
                tangentY = 0.0D;
                tangentZ = 0.0D;
            }
            // The fallback direction flips with the sign of sin(time), so a head-on flow
            // alternates sides over time.
            if (Math.sin(time) < 0.0D) {
                tangentX = -tangentX;
                tangentY = -tangentY;
                tangentZ = -tangentZ;
            }
            tangentLength = Math.sqrt(
                    tangentX * tangentX + tangentY * tangentY + tangentZ * tangentZ
            );
        }
        tangentX /= tangentLength;
        tangentY /= tangentLength;
        tangentZ /= tangentLength;

        // side is normal × tangent, which lies in the surface at right angles to the flow.
        double sideX = normalY * tangentZ - normalZ * tangentY;
        double sideY = normalZ * tangentX - normalX * tangentZ;
        double sideZ = normalX * tangentY - normalY * tangentX;
        double sideLength = Math.sqrt(
                sideX * sideX + sideY * sideY + sideZ * sideZ
        );
        if (sideLength > 1.0E-8D) {
            sideX /= sideLength;
            sideY /= sideLength;
            sideZ /= sideLength;
        }

        // up is world +y with its normal component removed. On a level floor, normal (0, 1, 0), it
        // is the zero vector and stays zero, so every up term drops out.
        double upX = -normalX * normalY;
        double upY = 1.0D - normalY * normalY;
        double upZ = -normalZ * normalY;
        double upLength = Math.sqrt(
                upX * upX + upY * upY + upZ * upZ
        );
        if (upLength > 1.0E-8D) {
            upX /= upLength;
            upY /= upLength;
            upZ /= upLength;
        }

        double shiver = Math.sin(time * 0.73D) * 0.12D;
        // The forward weight ranges from 0.72 to 1.10 as restitution goes from 0 to 1. detach
        // lifts the lobe off the surface and grows with both lift and incidence.
        double forward = 0.72D + source.collisionRestitution * 0.38D;
        double detach = source.collisionLift
                * (0.055D + incidence * 0.075D);
        // The primary direction is mostly tangent, with a ±0.12 side shiver plus up and normal
        // lift. renderSurfaceFlowLobe normalises it.
        double primaryX = tangentX * forward
                + sideX * shiver
                + upX * source.collisionLift * 0.16D
                + normalX * detach;
        double primaryY = tangentY * forward
                + sideY * shiver
                + upY * source.collisionLift * 0.16D
                + normalY * detach;
        double primaryZ = tangentZ * forward
                + sideZ * shiver
                + upZ * source.collisionLift * 0.16D
                + normalZ * detach;

        // The secondary lobe points partly against the tangent and mostly to one side. Which side
        // depends on the sign of cos(0.61 × time), and a steeper incidence strengthens both pulls.
        double sidePhase = Math.cos(time * 0.61D);
        double sideDirection = sidePhase < 0.0D ? -1.0D : 1.0D;
        double secondaryX = -tangentX * (0.30D + incidence * 0.42D)
                + sideX * sideDirection * (0.58D + incidence * 0.34D)
                + upX * source.collisionLift * 0.19D
                + normalX * detach * 0.72D;
        double secondaryY = -tangentY * (0.30D + incidence * 0.42D)
                + sideY * sideDirection * (0.58D + incidence * 0.34D)
                + upY * source.collisionLift * 0.19D
                + normalY * detach * 0.72D;
        double secondaryZ = -tangentZ * (0.30D + incidence * 0.42D)
                + sideZ * sideDirection * (0.58D + incidence * 0.34D)
                + upZ * source.collisionLift * 0.19D
                + normalZ * detach * 0.72D;

        // The contact point is moved into render coordinates as in constrainFireCloudToSurface,
        // then raised 0.025 along the normal to keep the lobes off the surface.
        double contactX = originX
                + effect.collisionPointX
                - particles.x[slot]
                + normalX * 0.025D;
        double contactY = originY
                + effect.collisionPointY
                - particles.y[slot]
                + normalY * 0.025D;
        double contactZ = originZ
                + effect.collisionPointZ
                - particles.z[slot]
                + normalZ * 0.025D;
        // Length is the smaller of half the streak and a width-based reach, scaled by strength.
        // Example: width 1, spread 0, strength 0.5 and an authored length of 3 give min(3, 1.55) ×
        // 0.5 = 0.775.
        double authoredLength = source.streakLength
                * particles.scale[slot]
                * 0.48D;
        double surfaceLength = Math.min(
                authoredLength,
                contactWidth * (1.55D + source.collisionSpread * 0.82D)
        ) * strength;
        double surfaceWidth = contactWidth
                * (0.58D + source.collisionRestitution * 0.24D)
                * strength;
        if (surfaceLength <= 1.0E-8D || surfaceWidth <= 1.0E-8D) {
            return;
        }

        // Alpha scales from 0.30 at zero strength to 1.0 at full strength. Example: a strength of
        // 0.5 gives 0.65.
        int flowColor = scaleAlpha(
                color,
                (float) Math.min(1.0D, 0.30D + strength * 0.70D)
        );
        renderSurfaceFlowLobe(
                builder,
                contactX,
                contactY,
                contactZ,
                primaryX,
                primaryY,
                primaryZ,
                normalX,
                normalY,
                normalZ,
                surfaceLength,
                surfaceWidth,
                roll,
                time,
                source,
                uv,
                flowColor,
                light
        );
        // The secondary lobe is 62 to 78% as long, depending on incidence, and 82% as wide. Its
        // roll, time and alpha are offset so it does not mirror the primary lobe.
        renderSurfaceFlowLobe(
                builder,
                contactX,
                contactY,
                contactZ,
                secondaryX,
                secondaryY,
                secondaryZ,
                normalX,
                normalY,
                normalZ,
                surfaceLength
                        * (0.62D + incidence * 0.16D),
                surfaceWidth * 0.82D,
                roll + 0.37F,
                time + 1.91D,
                source,
                uv,
                scaleAlpha(flowColor, 0.78F),
                light
        );
    }

    /**
     * Draws one surface lobe as a tube of 6 slices by ringSegments sides along the given
     * direction. surfaceFlowPoint keeps every point on the normal's side of the contact plane.
     */
    private void renderSurfaceFlowLobe(
            BufferBuilder builder,
            double contactX,
            double contactY,
            double contactZ,
            double directionX,
            double directionY,
            double directionZ,
            double normalX,
            double normalY,
            double normalZ,
            double length,
            double contactWidth,
            float roll,
            double time,
            NydoVfxDefinition.Emitter source,
            NydoVfxUv uv,
            int color,
            int light
    ) {
        double directionLength = Math.sqrt(
                directionX * directionX
                        + directionY * directionY
                        + directionZ * directionZ
        );
        if (directionLength < 1.0E-8D) {
            return;
        }
        directionX /= directionLength;
        directionY /= directionLength;
        directionZ /= directionLength;
        // basisScratch is filled from the lobe direction here. The same object served as
        // fireCloud's tube basis, which is why the lobes are drawn only after the tube.
        NydoVfxBasis flowBasis = basisScratch;
        calculateBasis(
                (float) directionX,
                (float) directionY,
                (float) directionZ,
                flowBasis
        );
        // The slice count is fixed at 6, so each lobe adds 6 × ringSegments quads.
        int longitudinalSegments = 6;
        int radialSegments = source.ringSegments;

        for (int segment = 0; segment < longitudinalSegments; segment++) {
            double t0 = (double) segment / longitudinalSegments;
            double t1 = (segment + 1.0D) / longitudinalSegments;
            float v0 = Mth.m_14179_((float) t0, uv.v0, uv.v1);
            float v1 = Mth.m_14179_((float) t1, uv.v0, uv.v1);

            for (int side = 0; side < radialSegments; side++) {
                double angle0 = roll + side * 6.2831855F / radialSegments;
                double angle1 = roll + (side + 1) * 6.2831855F / radialSegments;
                // The corners repeat the tube quad order, and every quad is completed before the
                // shared volume points are overwritten.
                surfaceFlowPoint(
                        volumePoint0,
                        contactX,
                        contactY,
                        contactZ,
                        directionX,
                        directionY,
                        directionZ,
                        normalX,
                        normalY,
                        normalZ,
                        flowBasis,
                        length,
                        contactWidth,
                        t0,
                        angle0,
                        time,
                        source.collisionLift
                );
                surfaceFlowPoint(
                        volumePoint1,
                        contactX,
                        contactY,
                        contactZ,
                        directionX,
                        directionY,
                        directionZ,
                        normalX,
                        normalY,
                        normalZ,
                        flowBasis,
                        length,
                        contactWidth,
                        t0,
                        angle1,
                        time,
                        source.collisionLift
                );
                surfaceFlowPoint(
                        volumePoint2,
                        contactX,
                        contactY,
                        contactZ,
                        directionX,
                        directionY,
                        directionZ,
                        normalX,
                        normalY,
                        normalZ,
                        flowBasis,
                        length,
                        contactWidth,
                        t1,
                        angle1,
                        time,
                        source.collisionLift
                );
                surfaceFlowPoint(
                        volumePoint3,
                        contactX,
                        contactY,
                        contactZ,
                        directionX,
                        directionY,
                        directionZ,
                        normalX,
                        normalY,
                        normalZ,
                        flowBasis,
                        length,
                        contactWidth,
                        t1,
                        angle0,
                        time,
                        source.collisionLift
                );
                // The shade ranges from 0.56 to 1.00 around the lobe and rotates with time.
                float shade = 0.78F + 0.22F * (float) Math.sin(
                        (side + 0.5D) * 6.2831855F / radialSegments + time
                );
                int shaded = shadeColor(color, shade);
                vertex(builder, volumePoint0.x, volumePoint0.y, volumePoint0.z, uv.u0, v0, shaded, light);
                vertex(builder, volumePoint1.x, volumePoint1.y, volumePoint1.z, uv.u1, v0, shaded, light);
                vertex(builder, volumePoint2.x, volumePoint2.y, volumePoint2.z, uv.u1, v1, shaded, light);
                vertex(builder, volumePoint3.x, volumePoint3.y, volumePoint3.z, uv.u0, v1, shaded, light);
                renderedVertices += 4;
            }
        }
    }

    /**
     * Places one lobe surface point. The ring's centre slides along the direction and bows off the
     * surface, and any point that ends up behind the contact plane is projected back onto it.
     */
    private static void surfaceFlowPoint(
            NydoVfxVolumePoint result,
            double originX,
            double originY,
            double originZ,
            double directionX,
            double directionY,
            double directionZ,
            double normalX,
            double normalY,
            double normalZ,
            NydoVfxBasis basis,
            double length,
            double contactWidth,
            double t,
            double angle,
            double time,
            double lift
    ) {
        // The envelope swells and tapers along the lobe; the angular terms below
        // make its contour uneven instead of a round disc.
        double envelope = Math.pow(Math.max(0.0D, Math.sin(t * Math.PI)), 0.68D);
        // The extra (1 − t) × 0.055 term leaves a small ring of 0.055 × contactWidth at the
        // contact end, while the far end still closes to zero.
        double lobeTaper = envelope * (0.78D - t * 0.24D)
                + Math.max(0.0D, 1.0D - t) * 0.055D;
        double lobes = 1.0D
                + Math.sin(angle * 3.0D + time + t * 5.7D) * 0.13D
                + Math.sin(angle * 5.0D - time * 0.63D + t * 8.1D) * 0.055D;
        double radius = contactWidth * lobeTaper * lobes;

        // bow raises the middle of the lobe off the surface along the normal, by up to 0.10 to
        // 0.30 × contactWidth as lift goes from 0 to 1. forwardDrift adds a further t²-growing
        // rise along the normal, and shiftRight sways the centre sideways.
        double bow = Math.sin(t * Math.PI)
                * contactWidth * (0.10D + lift * 0.20D);
        double forwardDrift = t * t * contactWidth * 0.035D;
        double shiftRight = Math.sin(time * 0.71D + t * 4.6D)
                * contactWidth * t * 0.12D;
        double centerX = originX
                + directionX * length * t
                + normalX * (bow + forwardDrift)
                + basis.rx * shiftRight;
        double centerY = originY
                + directionY * length * t
                + normalY * (bow + forwardDrift)
                + basis.ry * shiftRight;
        double centerZ = originZ
                + directionZ * length * t
                + normalZ * (bow + forwardDrift)
                + basis.rz * shiftRight;

        // The ring is built around the lobe direction from the flowBasis rx and ux components, not
        // around the surface normal, so parts of it can dip below the contact plane.
        result.x = centerX
                + basis.rx * Math.cos(angle) * radius
                + basis.ux * Math.sin(angle) * radius;
        result.y = centerY
                + basis.ry * Math.cos(angle) * radius
                + basis.uy * Math.sin(angle) * radius;
        result.z = centerZ
                + basis.rz * Math.cos(angle) * radius
                + basis.uz * Math.sin(angle) * radius;

        // behind is the signed distance from the contact plane along the normal. A negative value
        // is removed, which flattens that part of the lobe onto the plane. Example: a behind of
        // −0.03 moves the point 0.03 along the normal.
        double behind = (result.x - originX) * normalX
                + (result.y - originY) * normalY
                + (result.z - originZ) * normalZ;
        if (behind < 0.0D) {
            result.x -= normalX * behind;
            result.y -= normalY * behind;
            result.z -= normalZ * behind;
        }
    }
}
