/*
 * Client-side emitter that, on each tick, plays an effect at pointsPerTick consecutive anchor
 * points of a carrier, then moves its starting point so repeated ticks sweep the points. The
 * anchor comes from the carrier's NydoVfxAnchored lookup, and one reused frame receives each
 * resolved point.
 */
package net.quavivel.vfx.anchor;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.quavivel.vfx.NydoVfx;

public final class NydoAnchoredVfxEmitter
{
    private final ResourceLocation effect;
    private final String anchorId;
    private final int pointsPerTick;
    private final float scale;
    private final double maxDistance;
    private final NydoVfxAnchor.NydoVfxFrame frame = new NydoVfxAnchor.NydoVfxFrame();
    private int cursor;

    public NydoAnchoredVfxEmitter(ResourceLocation effect, String anchorId, int pointsPerTick,
                                  float scale, double maxDistance)
    {
        this.effect = effect;
        this.anchorId = anchorId;
        // Zero or negative counts become one point per tick.
        this.pointsPerTick = Math.max(1, pointsPerTick);
        this.scale = scale;
        this.maxDistance = maxDistance;
    }

    /** On the client, plays the effect at a rotating subset of the carrier's anchor points. */
    public void tick(Entity carrier)
    {
        if (carrier == null || !carrier.m_9236_().m_5776_()
                || !(carrier instanceof NydoVfxAnchored anchored)) return;
        NydoVfxAnchor anchor = anchored.nydoAnchor(anchorId);
        if (anchor == null) return;
        int total = anchor.count();
        if (total <= 0) return;
        for (int step = 0; step < pointsPerTick; step++)
        {
            // With 20 points, 3 per tick and the stride of 7, ticks cover 0-2, 7-9, 14-16, then
            // 1-3 as 21 wraps to 1.
            int index = Math.floorMod(cursor + step, total);
            // Points that fail to resolve are skipped without replacement.
            if (!anchor.resolve(index, frame)) continue;
            Vec3 forward = frame.forward();
            // On a client level play queues locally; a degenerate forward falls back to +Y, and
            // the frame's scale multiplies the emitter's.
            NydoVfx.play(carrier.m_9236_(), effect, frame.position(),
                    forward.m_82556_() > 1.0E-8D ? forward.m_82541_() : new Vec3(0.0D, 1.0D, 0.0D),
                    null, null, scale * frame.scale, NydoVfx.NO_COLOR_OVERRIDE, maxDistance);
        }
        // Advance the starting point by a fixed stride of 7.
        cursor = Math.floorMod(cursor + 7, Math.max(1, total));
    }

    public void reset()
    {
        cursor = 0;
    }
}
