// Stand-in for com.mojang.blaze3d.vertex.VertexBuffer (Minecraft 1.20.1): a GPU buffer handle with nothing behind it.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.ShaderInstance;
import org.joml.Matrix4f;

public class VertexBuffer implements AutoCloseable {
    public VertexBuffer(Usage usage) {
    }

    /** bind */
    public void m_85921_() {
    }

    /** unbind */
    public static void m_85931_() {
    }

    /** upload */
    public void m_231221_(BufferBuilder.RenderedBuffer buffer) {
    }

    /** drawWithShader */
    public void m_253207_(Matrix4f modelView, Matrix4f projection, ShaderInstance shader) {
    }

    @Override
    public void close() {
    }

    public enum Usage { STATIC, DYNAMIC }
}
