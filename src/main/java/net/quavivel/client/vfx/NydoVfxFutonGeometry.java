/*
 * Builds the mesh of a four-bladed spinning shape around a central core and writes it into a
 * BufferBuilder through the inherited vertex method. rasenshuriken first turns the axis and width
 * vectors into an orthonormal frame. It then walks three stacked layers, four blades and a number
 * of segments per blade, computing a swept spine point at each segment end and pushing two edges
 * out sideways by asymmetric profiles. The private helpers supply the sweep angle, its derivative,
 * the side direction, the two edge profiles and a per-segment color. Vertex counts go into the
 * inherited renderedVertices, and the attribute order depends on the flag beginGeometryFrame sets,
 * so that call must come first in each frame.
 */
package net.quavivel.client.vfx;

import com.mojang.blaze3d.vertex.BufferBuilder;

import net.minecraft.util.Mth;

/** Renders the Futon rasenshuriken as four swept, layered blades around a core. */
final class NydoVfxFutonGeometry extends NydoVfxGeometryBase {
    /**
     * Tilt of the two outer layers out of the blade plane: each is displaced along the axis by its
     * distance beyond the core times the tangent of this angle, one layer each way.
     */
    private static final double ORIGINAL_FLAP_FAN_RADIANS = 0.0436d;

    NydoVfxFutonGeometry(NydoVfxParticleStore particles) {
        super(particles);
    }

    /**
     * Per segment this emits 8 vertices for each outer layer and 20 for the middle one, 36 in all,
     * so 12 segments give 36 × 4 blades × 12 = 1728 vertices. Texture u runs from u0 at the root
     * to u1 at the tip; v0 sits on the left edge, the midpoint of v0 and v1 on the spine, and v1
     * on the right edge.
     */
    void rasenshuriken(
            BufferBuilder buffer,
            double centerX,
            double centerY,
            double centerZ,
            float radius,
            float rotation,
            float axisX,
            float axisY,
            float axisZ,
            float widthX,
            float widthY,
            float widthZ,
            int elementCount,
            float coneExpansionRatio,
            float coreRadiusRatio,
            float flamePulseRatio,
            float u0,
            float u1,
            float v0,
            float v1,
            int primaryArgb,
            int fullBright
    ) {
        // Radii at or below 0.0001 emit nothing and leave renderedVertices untouched.
        if (radius <= 0.0001f) {
            return;
        }
        float axisLength = Mth.m_14116_(axisX * axisX + axisY * axisY + axisZ * axisZ);
        // A zero-length axis falls back to straight down (-Y), so the frame below always has a
        // unit axis.
        if (axisLength < EPSILON) {
            axisX = 0.0f;
            axisY = -1.0f;
            axisZ = 0.0f;
        } else {
            axisX /= axisLength;
            axisY /= axisLength;
            axisZ /= axisLength;
        }
        // Removes the width vector's component along the axis so it lies in the blade plane; for
        // axis (0,1,0) and width (1,1,0) the projection is 1 and width becomes (1,0,0).
        float tangentDistance = widthX * axisX + widthY * axisY + widthZ * axisZ;
        widthX -= tangentDistance * axisX;
        widthY -= tangentDistance * axisY;
        widthZ -= tangentDistance * axisZ;
        float tangentLength = Mth.m_14116_(widthX * widthX + widthY * widthY + widthZ * widthZ);
        // Width was parallel to the axis or zero, so a replacement is picked: (-axisZ, 0, axisX)
        // is perpendicular to the axis but shrinks toward zero when the axis is nearly vertical,
        // where +X is used instead.
        if (tangentLength < EPSILON) {
            if (Math.abs(axisY) < 0.99f) {
                widthX = -axisZ;
                widthY = 0.0f;
                widthZ = axisX;
            } else {
                widthX = 1.0f;
                widthY = 0.0f;
                widthZ = 0.0f;
            }
            tangentLength = Mth.m_14116_(widthX * widthX + widthY * widthY + widthZ * widthZ);
        }
        widthX /= tangentLength;
        widthY /= tangentLength;
        widthZ /= tangentLength;
        // width × axis; both are unit length and perpendicular, so the bitangent is unit length
        // too, and width and bitangent span the plane the blades turn in.
        float bitangentX = widthY * axisZ - widthZ * axisY;
        float bitangentY = widthZ * axisX - widthX * axisZ;
        float bitangentZ = widthX * axisY - widthY * axisX;
        // elementCount is held within 12 to 32 segments per blade.
        int segmentsPerBlade = Mth.m_14045_(elementCount, 12, 32);
        // The ratio is held within 0.14 to 0.38; with radius 2 and ratio 0.25 the core is 0.5 and
        // the span from core to tip is 1.5. Span is floored just above zero.
        double coreRadius = radius * Mth.m_14036_(coreRadiusRatio, 0.140f, 0.380f);
        double span = Math.max(0.0001d, radius - coreRadius);
        // bladeWidth is the base for both edge offsets below; the ratio is held within 0.20 to
        // 0.60 of the radius.
        double bladeWidth = radius * Mth.m_14036_(coneExpansionRatio, 0.20f, 0.60f);
        // Spine vertices sample this middle row, splitting the texture evenly between the two edge
        // halves.
        float midV = (v0 + v1) * 0.5f;
        // Layer 0 is the opaque middle sheet; layers -1 and 1 are faint copies at 0.28 alpha,
        // scaled radially by ±0.6%, turned by ±0.014 rad and bowed along the axis in opposite
        // directions.
        for (int layer = -1; layer <= 1; ++layer) {
            double authoredAlpha = layer == 0 ? 1.0d : 0.28d;
            double spiralScale = 1.0d + layer * 0.006d;
            double phaseOffset = layer * 0.014d;
            for (int blade = 0; blade < 4; ++blade) {
                // Blades are a quarter turn (π/2 as a float) apart.
                double bladePhase = rotation + blade * 1.5707964f;
                for (int segment = 0; segment < segmentsPerBlade; ++segment) {
                    // t0 and t1 are the segment's ends as fractions of the blade length, 0 at the
                    // core and 1 at the tip.
                    double t0 = segment / (double) segmentsPerBlade;
                    double t1 = (segment + 1) / (double) segmentsPerBlade;
                    double s0 = smooth(t0);
                    double s1 = smooth(t1);
                    // Angle around the axis at each segment end; bladeSweep bends the blade back
                    // by up to 0.38 rad at the tip.
                    double tangent0 = bladePhase + phaseOffset + bladeSweep(t0);
                    double tangent1 = bladePhase + phaseOffset + bladeSweep(t1);
                    // The radial profile eases the blade spine outward from the core.
                    double radial0 = (coreRadius + span * (0.90d * t0 + 0.10d * s0)) * spiralScale;
                    // At t = 0.5 smooth also gives 0.5, so the spine sits halfway along the span;
                    // at t = 1 it reaches coreRadius + span, the full radius for the middle layer.
                    double radial1 = (coreRadius + span * (0.90d * t1 + 0.10d * s1)) * spiralScale;
                    // Bow is zero at the core and grows linearly outward; layer 0 multiplies it by
                    // zero, so the middle sheet stays flat.
                    double axialBow0 = layer * (radial0 - coreRadius) * Math.tan(ORIGINAL_FLAP_FAN_RADIANS);
                    double axialBow1 = layer * (radial1 - coreRadius) * Math.tan(ORIGINAL_FLAP_FAN_RADIANS);

                    double cos0 = Math.cos(tangent0);
                    double sin0 = Math.sin(tangent0);
                    double cos1 = Math.cos(tangent1);
                    double sin1 = Math.sin(tangent1);
                    // Spine point: center, plus the in-plane direction at that angle scaled by the
                    // radial distance, plus the axial bow.
                    double freeX0 = centerX + (widthX * cos0 + bitangentX * sin0) * radial0 + axisX * axialBow0;
                    double freeY0 = centerY + (widthY * cos0 + bitangentY * sin0) * radial0 + axisY * axialBow0;
                    double freeZ0 = centerZ + (widthZ * cos0 + bitangentZ * sin0) * radial0 + axisZ * axialBow0;
                    double freeX1 = centerX + (widthX * cos1 + bitangentX * sin1) * radial1 + axisX * axialBow1;
                    double freeY1 = centerY + (widthY * cos1 + bitangentY * sin1) * radial1 + axisY * axialBow1;
                    double freeZ1 = centerZ + (widthZ * cos1 + bitangentZ * sin1) * radial1 + axisZ * axialBow1;

                    // The side direction is perpendicular to the swept spine. The
                    // leading and trailing edges use different profiles, so every
                    // segment has real thickness.
                    double sideAngle0 = bladeSideAngle(tangent0, t0, radial0, span);
                    double sideAngle1 = bladeSideAngle(tangent1, t1, radial1, span);
                    double sideCos0 = Math.cos(sideAngle0);
                    double sideSin0 = Math.sin(sideAngle0);
                    double sideCos1 = Math.cos(sideAngle1);
                    double sideSin1 = Math.sin(sideAngle1);
                    double sideX0 = widthX * sideCos0 + bitangentX * sideSin0;
                    double sideY0 = widthY * sideCos0 + bitangentY * sideSin0;
                    double sideZ0 = widthZ * sideCos0 + bitangentZ * sideSin0;
                    double sideX1 = widthX * sideCos1 + bitangentX * sideSin1;
                    double sideY1 = widthY * sideCos1 + bitangentY * sideSin1;
                    double sideZ1 = widthZ * sideCos1 + bitangentZ * sideSin1;
                    // crown drives the left edge and hollow the right edge; both are 0 at the root
                    // and at the tip, so every blade pinches to a point at both ends.
                    double crown0 = convexBladeProfile(t0);
                    double crown1 = convexBladeProfile(t1);
                    double hollow0 = concaveBladeProfile(t0);
                    double hollow1 = concaveBladeProfile(t1);
                    // Asymmetric concave/convex profiles shape the two blade edges.
                    double centerCrown0 = Math.min(1.0d, (crown0 + hollow0) * 0.55d);
                    double centerCrown1 = Math.min(1.0d, (crown1 + hollow1) * 0.55d);
                    // The right-edge factor tapers from 0.50 at the root to 0.465 at the tip,
                    // while the left edge below uses 0.78 down to 0.69, so the left side is the
                    // broader one.
                    double negative0 = bladeWidth * hollow0 * (0.50d - 0.035d * t0);
                    double negative1 = bladeWidth * hollow1 * (0.50d - 0.035d * t1);
                    double positive0 = bladeWidth * crown0 * (0.78d - 0.09d * t0);
                    double positive1 = bladeWidth * crown1 * (0.78d - 0.09d * t1);
                    // Left points step against the side vector and right points along it, putting
                    // the two edges on opposite sides of the spine.
                    double leftX0 = freeX0 - sideX0 * positive0;
                    double leftY0 = freeY0 - sideY0 * positive0;
                    double leftZ0 = freeZ0 - sideZ0 * positive0;
                    double rightXv0 = freeX0 + sideX0 * negative0;
                    double rightYv0 = freeY0 + sideY0 * negative0;
                    double rightZv0 = freeZ0 + sideZ0 * negative0;
                    double leftX1 = freeX1 - sideX1 * positive1;
                    double leftY1 = freeY1 - sideY1 * positive1;
                    double leftZ1 = freeZ1 - sideZ1 * positive1;
                    double rightXv1 = freeX1 + sideX1 * negative1;
                    double rightYv1 = freeY1 + sideY1 * negative1;
                    double rightZv1 = freeZ1 + sideZ1 * negative1;

                    // Blades fade in over the first part of their length.
                    float factor0 = Mth.m_14036_((float) (t0 / 0.075d), 0.0f, 1.0f);
                    // factor is t/0.075 held within 0..1, so the first segment's root vertex is
                    // fully transparent, and with 12 segments t1 ≈ 0.083 is already at full
                    // strength.
                    float factor1 = Mth.m_14036_((float) (t1 / 0.075d), 0.0f, 1.0f);
                    // Color is computed at both ends, so the profile and wave vary smoothly across
                    // each quad.
                    int envelope0 = bladeFlowColor(primaryArgb, t0, blade, rotation);
                    int envelope1 = bladeFlowColor(primaryArgb, t1, blade, rotation);
                    // Spine vertices get half the layer alpha; edge vertices get 0.54 plus up to
                    // 0.16 more from flamePulseRatio and are then whitened 24%, so edges read
                    // brighter than the body.
                    int bodyStart = scaleAlpha(envelope0, (float) (factor0 * authoredAlpha * 0.50d));
                    int bodyEnd = scaleAlpha(envelope1, (float) (factor1 * authoredAlpha * 0.50d));
                    int edgeStart = whitenColor(scaleAlpha(
                            envelope0, (float) (factor0 * authoredAlpha * (0.54d + flamePulseRatio * 0.16d))), 0.24f);
                    int edgeEnd = whitenColor(scaleAlpha(
                            envelope1, (float) (factor1 * authoredAlpha * (0.54d + flamePulseRatio * 0.16d))), 0.24f);
                    // u follows t linearly between u0 and u1.
                    float textureU0 = Mth.m_14179_((float) t0, u0, u1);
                    float textureU1 = Mth.m_14179_((float) t1, u0, u1);

                    // Trailing and leading halves of the blade, one quad each.
                    vertex(buffer, leftX0, leftY0, leftZ0, textureU0, v0, edgeStart, fullBright);
                    vertex(buffer, freeX0, freeY0, freeZ0, textureU0, midV, bodyStart, fullBright);
                    vertex(buffer, freeX1, freeY1, freeZ1, textureU1, midV, bodyEnd, fullBright);
                    vertex(buffer, leftX1, leftY1, leftZ1, textureU1, v0, edgeEnd, fullBright);

                    // Like the left quad, this one goes from its minus-side point to its plus-side
                    // point at the root and back at the tip, so both halves share one winding.
                    vertex(buffer, freeX0, freeY0, freeZ0, textureU0, midV, bodyStart, fullBright);
                    vertex(buffer, rightXv0, rightYv0, rightZv0, textureU0, v1, edgeStart, fullBright);
                    vertex(buffer, rightXv1, rightYv1, rightZv1, textureU1, v1, edgeEnd, fullBright);
                    vertex(buffer, freeX1, freeY1, freeZ1, textureU1, midV, bodyEnd, fullBright);
                    // Keeps the inherited counter matching the eight vertices just written.
                    renderedVertices += 8;

                    // The middle layer adds bright outlines along both edges and a
                    // thin channel along the spine.
                    if (layer == 0) {
                        // Outline strips span from each edge to a point 10.5% of the way toward
                        // the spine; their outer vertices get a stronger, 52%-whitened color while
                        // the inner ones reuse the body color, so each strip fades inward.
                        double hole = 0.105d;
                        double holeLeftX0 = Mth.m_14139_(hole, leftX0, freeX0);
                        double holeLeftY0 = Mth.m_14139_(hole, leftY0, freeY0);
                        double holeLeftZ0 = Mth.m_14139_(hole, leftZ0, freeZ0);
                        double holeLeftX1 = Mth.m_14139_(hole, leftX1, freeX1);
                        double holeLeftY1 = Mth.m_14139_(hole, leftY1, freeY1);
                        double holeLeftZ1 = Mth.m_14139_(hole, leftZ1, freeZ1);
                        double holeRightX0 = Mth.m_14139_(hole, rightXv0, freeX0);
                        double holeRightY0 = Mth.m_14139_(hole, rightYv0, freeY0);
                        double holeRightZ0 = Mth.m_14139_(hole, rightZv0, freeZ0);
                        double holeRightX1 = Mth.m_14139_(hole, rightXv1, freeX1);
                        double holeRightY1 = Mth.m_14139_(hole, rightYv1, freeY1);
                        double holeRightZ1 = Mth.m_14139_(hole, rightZv1, freeZ1);
                        // Alpha here is factor × (0.82 + 0.14 × flamePulseRatio) without
                        // authoredAlpha, which is 1 on this layer anyway.
                        int holeEdge0 = whitenColor(scaleAlpha(
                                envelope0, factor0 * (0.82f + flamePulseRatio * 0.14f)), 0.52f);
                        int holeEdge1 = whitenColor(scaleAlpha(
                                envelope1, factor1 * (0.82f + flamePulseRatio * 0.14f)), 0.52f);

                        vertex(buffer, leftX0, leftY0, leftZ0, textureU0, v0, holeEdge0, fullBright);
                        vertex(buffer, holeLeftX0, holeLeftY0, holeLeftZ0, textureU0, midV, bodyStart, fullBright);
                        vertex(buffer, holeLeftX1, holeLeftY1, holeLeftZ1, textureU1, midV, bodyEnd, fullBright);
                        vertex(buffer, leftX1, leftY1, leftZ1, textureU1, v0, holeEdge1, fullBright);

                        vertex(buffer, holeRightX0, holeRightY0, holeRightZ0, textureU0, midV, bodyStart, fullBright);
                        vertex(buffer, rightXv0, rightYv0, rightZv0, textureU0, v1, holeEdge0, fullBright);
                        vertex(buffer, rightXv1, rightYv1, rightZv1, textureU1, v1, holeEdge1, fullBright);
                        vertex(buffer, holeRightX1, holeRightY1, holeRightZ1, textureU1, midV, bodyEnd, fullBright);
                        renderedVertices += 8;

                        // The channel's half-width is 4.6% of bladeWidth times centerCrown; with
                        // bladeWidth 0.8 and centerCrown 1 that is about 0.037 on each side of the
                        // spine.
                        double barrel = bladeWidth * centerCrown0 * 0.046d;
                        double barrel1 = bladeWidth * centerCrown1 * 0.046d;
                        double innerLeftX0 = freeX0 - sideX0 * barrel;
                        double innerLeftY0 = freeY0 - sideY0 * barrel;
                        double innerLeftZ0 = freeZ0 - sideZ0 * barrel;
                        double innerRightX0 = freeX0 + sideX0 * barrel;
                        double innerRightY0 = freeY0 + sideY0 * barrel;
                        double innerRightZ0 = freeZ0 + sideZ0 * barrel;
                        double innerLeftX1 = freeX1 - sideX1 * barrel1;
                        double innerLeftY1 = freeY1 - sideY1 * barrel1;
                        double innerLeftZ1 = freeZ1 - sideZ1 * barrel1;
                        double innerRightX1 = freeX1 + sideX1 * barrel1;
                        double innerRightY1 = freeY1 + sideY1 * barrel1;
                        double innerRightZ1 = freeZ1 + sideZ1 * barrel1;
                        int barrelColor0 = whitenColor(scaleAlpha(envelope0, factor0 * 0.62f), 0.58f);
                        int barrelColor1 = whitenColor(scaleAlpha(envelope1, factor1 * 0.62f), 0.58f);
                        // All four channel vertices sample midV, so the strip shows only the spine
                        // row of the texture.
                        vertex(buffer, innerLeftX0, innerLeftY0, innerLeftZ0, textureU0, midV, barrelColor0, fullBright);
                        vertex(buffer, innerRightX0, innerRightY0, innerRightZ0, textureU0, midV, barrelColor0, fullBright);
                        vertex(buffer, innerRightX1, innerRightY1, innerRightZ1, textureU1, midV, barrelColor1, fullBright);
                        vertex(buffer, innerLeftX1, innerLeftY1, innerLeftZ1, textureU1, midV, barrelColor1, fullBright);
                        renderedVertices += 4;
                    }
                }
            }
        }
    }

    /**
     * Smoothstep 3t² − 2t³: 0 maps to 0, 0.5 to 0.5 and 1 to 1, with zero slope at both ends.
     */
    private static double smooth(double t) {
        return t * t * (3.0d - 2.0d * t);
    }

    /**
     * A smooth backward turn reaching −0.38 rad at t = 1 plus a forward bulge largest mid-blade;
     * at t = 0.5 it gives −0.19 + 0.065 × 0.875 ≈ −0.133.
     */
    private static double bladeSweep(double t) {
        double clamped = Mth.m_14008_(t, 0.0d, 1.0d);
        return -0.380d * smooth(clamped) + 0.065d * Math.sin(Math.PI * clamped) * (1.0d - clamped * 0.25d);
    }

    /**
     * Exact derivative of bladeSweep term by term, with 6t(1−t) the slope of smooth; the two must
     * change together or the side direction stops being perpendicular to the spine.
     */
    private static double bladeSweepDerivative(double t) {
        double clamped = Mth.m_14008_(t, 0.0d, 1.0d);
        double smoothDerivative = 6.0d * clamped * (1.0d - clamped);
        return -0.380d * smoothDerivative + 0.065d * (
                Math.PI * Math.cos(Math.PI * clamped) * (1.0d - clamped * 0.25d)
                        - 0.25d * Math.sin(Math.PI * clamped));
    }

    /**
     * pathDerivative is the slope of the radial profile, span × (0.90 + 0.10 × 6t(1−t)), without
     * the layer's spiralScale. The atan2 of the sideways rate r·dθ/dt against the outward rate
     * gives how far the spine heading turns from straight outward; a further quarter turn gives
     * the side. The floor keeps the angle defined when span is tiny.
     */
    private static double bladeSideAngle(double tangent, double t, double radialDistance, double span) {
        double pathDerivative = span * (0.90d + 0.60d * t * (1.0d - t));
        double turnAngle = Math.atan2(radialDistance * bladeSweepDerivative(t), Math.max(EPSILON, pathDerivative));
        return tangent + turnAngle + Math.PI / 2.0d;
    }

    /**
     * Left-edge profile: a smoothstep rise over the first 18% of the blade, then tail^0.62, which
     * stays fuller than linear toward the tip; at t = 0.59 the tail is 0.5 and the profile about
     * 0.65.
     */
    private static double convexBladeProfile(double t) {
        double transition = 0.180d;
        if (t <= transition) {
            return smooth(Mth.m_14008_(t / transition, 0.0d, 1.0d));
        }
        double tail = Mth.m_14008_((1.0d - t) / (1.0d - transition), 0.0d, 1.0d);
        return Math.pow(tail, 0.62d);
    }

    /**
     * Right-edge profile: a rise over the first 14%, then tail^1.28, which falls faster than
     * linear, times a hollow that cuts up to 38% mid-blade; at t = 0.5 the tail term is about 0.50
     * and the hollow 0.62, giving about 0.31.
     */
    private static double concaveBladeProfile(double t) {
        double voiceShoulders = 0.140d;
        if (t <= voiceShoulders) {
            return smooth(Mth.m_14008_(t / voiceShoulders, 0.0d, 1.0d));
        }
        double tail = Mth.m_14008_((1.0d - t) / (1.0d - voiceShoulders), 0.0d, 1.0d);
        double centralHollow = 1.0d - 0.38d * Math.pow(Math.sin(Math.PI * t), 1.35d);
        return Math.pow(tail, 1.28d) * centralHollow;
    }

    private static int bladeFlowColor(int primaryArgb, double t, int blade, float rotation) {
        // Blends the base color toward a cyan target, strongest at the shoulder
        // and apex, with a wave that moves along the blade as it rotates.
        double shoulder = Math.exp(-Math.pow((t - 0.20d) / 0.17d, 2.0d));
        // shoulder is a bell peaking at t = 0.20; apex ramps from 0 at t = 0.58 to 1 at the tip.
        double apex = smooth(Mth.m_14008_((t - 0.58d) / 0.42d, 0.0d, 1.0d));
        // sin(7πt) gives three and a half waves per blade; each blade is offset by 1.37 rad, and
        // the wave shifts as rotation grows.
        double packetWave = 0.5d + 0.5d * Math.sin(t * Math.PI * 7.0d
                - rotation * 1.70d + blade * 1.37d);
        // Intensity is the blend weight toward the target, from 0.18 up to 0.82, so the primary
        // color always keeps at least 18% weight; at t = 0.2 it spans 0.48 to 0.60 as the wave
        // turns.
        float intensity = (float) Mth.m_14008_(
                0.18d + shoulder * 0.30d + apex * 0.22d + packetWave * 0.12d, 0.0d, 0.82d);
        // Target red and green rise with apex, so the tip leans paler.
        int qiRed = Mth.m_14045_((int) Mth.m_14179_((float) apex, 42.0f, 132.0f), 0, 150);
        int qiGreen = Mth.m_14045_((int) Mth.m_14179_((float) apex, 166.0f, 232.0f), 120, 240);
        // Each blended channel is held in a fixed band (red at most 176, green 110 to 244, blue at
        // least 210), keeping blue high whatever primaryArgb is; alpha passes through from
        // primaryArgb.
        int red = Mth.m_14045_((int) Mth.m_14179_(intensity, (primaryArgb >> 16) & 0xFF, qiRed), 0, 176);
        int green = Mth.m_14045_((int) Mth.m_14179_(intensity, (primaryArgb >> 8) & 0xFF, qiGreen), 110, 244);
        int blue = Mth.m_14045_((int) Mth.m_14179_(intensity, primaryArgb & 0xFF, 255.0f), 210, 255);
        return (primaryArgb & 0xFF000000) | (red << 16) | (green << 8) | blue;
    }
}
