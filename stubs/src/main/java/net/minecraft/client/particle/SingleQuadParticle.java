// Stand-in for net.minecraft.client.particle.SingleQuadParticle (Minecraft 1.20.1): a camera-facing quad of a given size; nothing is drawn.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;

public abstract class SingleQuadParticle extends Particle {
    /** quadSize */
    protected float f_107663_ = 0.1F * (f_107223_.m_188501_() * 0.5F + 0.5F) * 2.0F;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        super(level, x, y, z, xd, yd, zd);
    }

    /** render: nothing is drawn */
    @Override
    public void m_5744_(VertexConsumer consumer, Camera camera, float partialTick) {
    }

    /** getQuadSize */
    public float m_5902_(float partialTick) {
        return f_107663_;
    }

    /** getU0, getU1, getV0, getV1 */
    protected abstract float m_5970_();

    protected abstract float m_5952_();

    protected abstract float m_5951_();

    protected abstract float m_5950_();
}
