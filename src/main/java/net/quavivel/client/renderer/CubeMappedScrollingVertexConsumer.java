/*
 * Wraps another VertexConsumer and forwards every call to it, but changes the texture coordinates
 * and the alpha on the way. Each face of a cube gets its own UV rectangle stretched to 0..1, and
 * then a fixed scroll offset is added. Every colour call has its alpha replaced by one fixed
 * alpha. beginCube must be called before a cube's vertices are streamed, so that quads line up
 * with the vertex stream. m_5752_ counts four calls per face and then moves to the next non-null
 * quad; once the quads run out, only the scroll offset is applied.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import software.bernie.geckolib.cache.object.GeoCube;
import software.bernie.geckolib.cache.object.GeoQuad;
import software.bernie.geckolib.cache.object.GeoVertex;

public final class CubeMappedScrollingVertexConsumer implements VertexConsumer {
    private final VertexConsumer delegate;
    private final float uvScrollU;
    private final float uvScrollV;
    /**
     * Stored as an integer from 0 to 255 and used in place of whatever alpha callers pass.
     */
    private final int alpha;

    /**
     * Starts empty, so before any beginCube call quadIndex 0 is already past the end and UVs only
     * get the scroll offset.
     */
    private GeoQuad[] quads = new GeoQuad[0];
    private int quadIndex;
    private int vertexInFace;
    /**
     * UV bounds of the current face, refilled on that face's first UV call.
     */
    private float faceMinU;
    private float faceMaxU;
    private float faceMinV;
    private float faceMaxV;

    public CubeMappedScrollingVertexConsumer(VertexConsumer delegate, float uvScrollU, float uvScrollV, float alpha) {
        this.delegate = delegate;
        this.uvScrollU = uvScrollU;
        this.uvScrollV = uvScrollV;
        // Example: 0.5 becomes round(127.5) = 128, and 1.2 becomes 306, which is clamped to 255.
        this.alpha = Math.max(0, Math.min(255, Math.round(alpha * 255.0F)));
    }

    public void beginCube(GeoCube cube) {
        this.quads = cube.quads();
        // Leading null quads are skipped; if every quad is null, quadIndex ends at quads.length
        // and UVs pass through with scroll only.
        this.quadIndex = nextQuad(0);
        this.vertexInFace = 0;
    }

    /**
     * Returns the first index at or after start that holds a non-null quad, or quads.length if
     * there is none.
     */
    private int nextQuad(int start) {
        int index = start;
        while (index < this.quads.length && this.quads[index] == null) {
            index++;
        }
        return index;
    }

    private void mapCurrentFace() {
        // Starting at the infinities lets the first vertex set both bounds.
        this.faceMinU = Float.POSITIVE_INFINITY;
        this.faceMaxU = Float.NEGATIVE_INFINITY;
        this.faceMinV = Float.POSITIVE_INFINITY;
        this.faceMaxV = Float.NEGATIVE_INFINITY;

        for (GeoVertex vertex : this.quads[this.quadIndex].vertices()) {
            this.faceMinU = Math.min(this.faceMinU, vertex.texU());
            this.faceMaxU = Math.max(this.faceMaxU, vertex.texU());
            this.faceMinV = Math.min(this.faceMinV, vertex.texV());
            this.faceMaxV = Math.max(this.faceMaxV, vertex.texV());
        }
    }

    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
        return this.delegate.m_5483_(x, y, z);
    }

    @Override
    public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
        return this.delegate.m_6122_(red, green, blue, this.alpha);
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        if (this.quadIndex < this.quads.length) {
            // Bounds are computed once per face, on its first UV call, from the quad's own
            // vertices rather than from the incoming values.
            if (this.vertexInFace == 0) {
                mapCurrentFace();
            }
            u = normalize(u, this.faceMinU, this.faceMaxU);
            v = normalize(v, this.faceMinV, this.faceMaxV);
        }
        // Example: a face with u from 0.25 to 0.5 maps u=0.5 to 1.0, and a scroll of 0.1 gives
        // 1.1.
        return this.delegate.m_7421_(u + this.uvScrollU, v + this.uvScrollV);
    }

    private static float normalize(float value, float min, float max) {
        float range = max - min;
        // A face whose UV range is almost zero maps to 0.5, which avoids dividing by zero.
        return Math.abs(range) < 1.0E-6F ? 0.5F : (value - min) / range;
    }

    @Override
    public VertexConsumer m_7122_(int u, int v) {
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
        this.vertexInFace++;
        // Four vertices make one face; the count resets and the next non-null quad becomes
        // current.
        if (this.vertexInFace == 4) {
            this.vertexInFace = 0;
            this.quadIndex = nextQuad(this.quadIndex + 1);
        }
    }

    @Override
    public void m_7404_(int red, int green, int blue, int alpha) {
        this.delegate.m_7404_(red, green, blue, this.alpha);
    }

    @Override
    public void m_141991_() {
        this.delegate.m_141991_();
    }
}
