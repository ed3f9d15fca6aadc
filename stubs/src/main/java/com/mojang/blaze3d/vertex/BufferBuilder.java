// Stand-in for com.mojang.blaze3d.vertex.BufferBuilder (Minecraft 1.20.1): accepts vertices and draws nothing.
package com.mojang.blaze3d.vertex;

public class BufferBuilder implements VertexConsumer {
    private boolean building;

    public BufferBuilder(int capacity) {
    }

    /** begin */
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        building = true;
    }


    /** end */
    public RenderedBuffer m_231175_() {
        // Never checks that begin ran; Minecraft's end throws IllegalStateException when not
        // building.
        building = false;
        return new RenderedBuffer();
    }

    /** endOrDiscardIfEmpty */
    public RenderedBuffer m_231168_() {
        return m_231175_();
    }

    @Override public VertexConsumer m_5483_(double x, double y, double z) { return this; }
    @Override public VertexConsumer m_6122_(int r, int g, int b, int a) { return this; }
    @Override public VertexConsumer m_7421_(float u, float v) { return this; }
    @Override public VertexConsumer m_7122_(int u, int v) { return this; }
    @Override public VertexConsumer m_7120_(int u, int v) { return this; }
    @Override public VertexConsumer m_5601_(float x, float y, float z) { return this; }
    @Override public void m_5752_() { }
    @Override public void m_7404_(int r, int g, int b, int a) { }
    @Override public void m_141991_() { }

    public static class RenderedBuffer {
    }
}
