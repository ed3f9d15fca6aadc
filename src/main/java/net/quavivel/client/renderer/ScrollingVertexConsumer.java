/*
 * Wraps a VertexConsumer and forwards every call to it, with two changes. Float texture
 * coordinates get a fixed offset added. Colour calls keep r, g and b but replace alpha with a
 * value fixed at construction.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public class ScrollingVertexConsumer implements VertexConsumer {
    private final VertexConsumer delegate;
    private final float uvScrollU;
    private final float uvScrollV;
    /**
     * Computed once as alphaMultiplier times 255 and truncated, so 0.5 gives 127. It is not
     * clamped, so a multiplier above 1 gives a value over 255.
     */
    private final int alpha;

    public ScrollingVertexConsumer(VertexConsumer delegate, float uvScroll, float alphaMultiplier) {
        // A single value scrolls U and V by the same amount.
        this(delegate, uvScroll, uvScroll, alphaMultiplier);
    }

    public ScrollingVertexConsumer(VertexConsumer delegate, float uvScrollU, float uvScrollV, float alphaMultiplier) {
        this.delegate = delegate;
        this.uvScrollU = uvScrollU;
        this.uvScrollV = uvScrollV;
        this.alpha = (int) (alphaMultiplier * 255.0F);
    }

    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
        return this.delegate.m_5483_(x, y, z);
    }

    @Override
    public VertexConsumer m_6122_(int r, int g, int b, int a) {
        // The caller's alpha is discarded, not multiplied, so any per-vertex alpha is lost.
        return this.delegate.m_6122_(r, g, b, this.alpha);
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        return this.delegate.m_7421_(u + this.uvScrollU, v + this.uvScrollV);
    }

    @Override
    public VertexConsumer m_7122_(int u, int v) {
        // The two int-pair calls pass through without the scroll offset.
        return this.delegate.m_7122_(u, v);
    }

    @Override
    public VertexConsumer m_7120_(int u, int v) {
        return this.delegate.m_7120_(u, v);
    }

    @Override
    public VertexConsumer m_5601_(float x, float y, float z) {
        return this.delegate.m_5601_(x, y, z);
    }

    @Override
    public void m_5752_() {
        this.delegate.m_5752_();
    }

    @Override
    public void m_7404_(int r, int g, int b, int a) {
        this.delegate.m_7404_(r, g, b, a);
    }

    @Override
    public void m_141991_() {
        this.delegate.m_141991_();
    }
}
