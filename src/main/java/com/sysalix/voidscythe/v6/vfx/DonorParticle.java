/*
 * Client particle with four colour styles, built through provider, which binds a sprite set and
 * style into a factory. The constructor turns off physics and gravity, sets friction, lifetime (22
 * ticks for VOID_SHADOW, 15 otherwise), size and colour. Each tick while alive, it picks the
 * sprite for its age, fades alpha linearly from 0.94 toward 0 and shrinks its size by 1.5%. It
 * always renders at full brightness.
 */
package com.sysalix.voidscythe.v6.vfx;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

public final class DonorParticle extends TextureSheetParticle {
    public enum Style { BLUE_WHITE, RED_BLACK, BLACK, VOID_SHADOW }

    private final SpriteSet sprites;

    private DonorParticle(ClientLevel level, double x, double y, double z, double vx, double vy, double vz,
                          SpriteSet sprites, Style style) {
        super(level, x, y, z, vx, vy, vz);
        this.sprites = sprites;
        this.f_107219_ = false;
        this.f_172258_ = 0.92F;
        this.f_107226_ = 0.0F;
        this.f_107225_ = style == Style.VOID_SHADOW ? 22 : 15;
        this.f_107663_ = style == Style.VOID_SHADOW ? 0.62F : 0.42F;
        switch (style) {
            case BLUE_WHITE -> m_107253_(0.68F, 0.88F, 1.0F);
            case RED_BLACK -> m_107253_(1.0F, 0.24F, 0.22F);
            case BLACK -> m_107253_(0.10F, 0.10F, 0.12F);
            case VOID_SHADOW -> m_107253_(0.30F, 0.09F, 0.42F);
        }
        m_107271_(0.92F);
        m_108339_(sprites);
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        // Skipped once the particle is removed, so a dead particle is not updated again.
        if (!f_107220_) {
            m_108339_(sprites);
            // Linear fade clamped at zero: at age 11 of a 22-tick lifetime, alpha is 0.94 × 0.5 =
            // 0.47.
            f_107230_ = Math.max(0.0F, 0.94F * (1.0F - (float) f_107224_ / f_107225_));
            f_107663_ *= 0.985F;
        }
    }

    @Override
    public ParticleRenderType m_7556_() { return ParticleRenderType.f_107431_; }

    @Override
    protected int m_6355_(float partialTicks) { return 0xF000F0; }

    public static ParticleProvider<SimpleParticleType> provider(SpriteSet sprites, Style style) {
        return (type, level, x, y, z, vx, vy, vz) -> new DonorParticle(level, x, y, z, vx, vy, vz, sprites, style);
    }
}
