// Stand-in for net.minecraft.client.particle.Particle (Minecraft 1.20.1): a client particle's position, motion, colour, age and box; ticks move it, nothing is drawn.
package net.minecraft.client.particle;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.AABB;

public abstract class Particle {
    /** level */
    protected final ClientLevel f_107208_;
    /** xo, yo, zo */
    protected double f_107209_;
    protected double f_107210_;
    protected double f_107211_;
    /** x, y, z */
    protected double f_107212_;
    protected double f_107213_;
    protected double f_107214_;
    /** xd, yd, zd */
    protected double f_107215_;
    protected double f_107216_;
    protected double f_107217_;
    /** onGround */
    protected boolean f_107218_;
    /** hasPhysics */
    protected boolean f_107219_ = true;
    /** removed */
    protected boolean f_107220_;
    /** bbWidth, bbHeight */
    protected float f_107221_ = 0.6F;
    protected float f_107222_ = 1.8F;
    /** random */
    protected final RandomSource f_107223_ = RandomSource.m_216327_();
    /** age */
    protected int f_107224_;
    /** lifetime */
    protected int f_107225_;
    /** gravity */
    protected float f_107226_;
    /** rCol, gCol, bCol, alpha */
    protected float f_107227_ = 1.0F;
    protected float f_107228_ = 1.0F;
    protected float f_107229_ = 1.0F;
    protected float f_107230_ = 1.0F;
    /** roll, oRoll */
    protected float f_107231_;
    protected float f_107204_;
    /** friction */
    protected float f_172258_ = 0.98F;
    private AABB bb;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.f_107208_ = level;
        setPos(x, y, z);
        this.f_107209_ = x;
        this.f_107210_ = y;
        this.f_107211_ = z;
        // Vanilla's constructor first shrinks the box to 0.2 by 0.2; this one keeps the 0.6 by 1.8
        // field defaults, so the box that setPos builds is that large.
        this.f_107225_ = (int) (4.0F / (f_107223_.m_188501_() * 0.9F + 0.1F));
    }

    protected Particle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        this(level, x, y, z);
        // The given motion is stored as is; vanilla adds random spread to it and rescales it.
        this.f_107215_ = xd;
        this.f_107216_ = yd;
        this.f_107217_ = zd;
    }

    private void setPos(double x, double y, double z) {
        this.f_107212_ = x;
        this.f_107213_ = y;
        this.f_107214_ = z;
        float w = f_107221_ / 2.0F;
        this.bb = new AABB(x - w, y, z - w, x + w, y + f_107222_, z + w);
    }

    /** tick: ages, falls by gravity, moves and slows down */
    public void m_5989_() {
        this.f_107209_ = f_107212_;
        this.f_107210_ = f_107213_;
        this.f_107211_ = f_107214_;
        if (f_107224_++ >= f_107225_) {
            m_107274_();
            return;
        }
        this.f_107216_ -= 0.04 * f_107226_;
        m_6257_(f_107215_, f_107216_, f_107217_);
        this.f_107215_ *= f_172258_;
        this.f_107216_ *= f_172258_;
        this.f_107217_ *= f_172258_;
    }

    /** move */
    public void m_6257_(double dx, double dy, double dz) {
        // The box is shifted with no collision against the level, so hasPhysics has no effect and
        // onGround never changes, unlike vanilla's move.
        m_107259_(m_107277_().m_82386_(dx, dy, dz));
        m_107275_();
    }

    /** render */
    public abstract void m_5744_(com.mojang.blaze3d.vertex.VertexConsumer consumer, Camera camera, float partialTick);

    /** getRenderType */
    public abstract ParticleRenderType m_7556_();

    /** getLightColor: full light, there is no light engine here */
    protected int m_6355_(float partialTick) {
        return 0xF000F0;
    }

    /** setColor */
    public void m_107253_(float r, float g, float b) {
        this.f_107227_ = r;
        this.f_107228_ = g;
        this.f_107229_ = b;
    }

    /** setAlpha */
    protected void m_107271_(float alpha) {
        this.f_107230_ = alpha;
    }

    /** remove */
    public void m_107274_() {
        this.f_107220_ = true;
    }

    /** Forge: shouldCull */
    public boolean shouldCull() {
        return true;
    }

    /** getBoundingBox */
    public AABB m_107277_() {
        return bb;
    }

    /** setBoundingBox */
    public void m_107259_(AABB box) {
        this.bb = box;
    }

    /** setLocationFromBoundingbox */
    protected void m_107275_() {
        this.f_107212_ = (bb.minX + bb.maxX) / 2.0;
        this.f_107213_ = bb.minY;
        this.f_107214_ = (bb.minZ + bb.maxZ) / 2.0;
    }
}
