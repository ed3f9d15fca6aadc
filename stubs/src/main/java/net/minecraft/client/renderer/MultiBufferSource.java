// Stand-in for net.minecraft.client.renderer.MultiBufferSource (Minecraft 1.20.1): hands out a vertex sink per render type; nothing is drawn.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    /** getBuffer */
    VertexConsumer m_6299_(RenderType type);

    /** immediate */
    static BufferSource m_109898_(BufferBuilder builder) {
        return new BufferSource(builder);
    }

    /**
     * Buffers are never begun or drawn, unlike Minecraft.
     */
    class BufferSource implements MultiBufferSource {
        protected final BufferBuilder f_109904_;

        protected BufferSource(BufferBuilder builder) {
            this.f_109904_ = builder;
        }

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            return f_109904_;
        }

        /** endBatch */
        public void m_109911_() {
        }

        /** endBatch(RenderType) */
        public void m_109912_(RenderType type) {
        }
    }
}
