package net.quavivel.vfx.anchor;

import net.minecraft.world.phys.Vec3;

/** Source of indexed anchor points. */
public interface NydoVfxAnchor
{
    /**
     * Valid indices for resolve are 0..count-1.
     */
    int count();

    /** Fills {@code frame} for {@code index}; returns false when the point could not be resolved. */
    boolean resolve(int index, NydoVfxFrame frame);

    /** Position, forward and up vectors and scale of one anchor point. */
    final class NydoVfxFrame
    {
        /**
         * Mutable public fields, so a single instance can be refilled on every call without
         * allocating.
         */
        public double x;
        public double y;
        public double z;
        public double forwardX;
        public double forwardY;
        public double forwardZ;
        public double upX;
        public double upY;
        public double upZ;
        /**
         * Multiplies the emitter's own scale; 1 leaves it unchanged.
         */
        public float scale = 1.0F;

        public void set(Vec3 position, Vec3 forward, Vec3 up, float scale)
        {
            this.x = position.f_82479_;
            this.y = position.f_82480_;
            this.z = position.f_82481_;
            this.forwardX = forward.f_82479_;
            this.forwardY = forward.f_82480_;
            this.forwardZ = forward.f_82481_;
            this.upX = up.f_82479_;
            this.upY = up.f_82480_;
            this.upZ = up.f_82481_;
            this.scale = scale;
        }

        /**
         * Returns a new Vec3 built from the current fields; later set calls do not change it.
         */
        public Vec3 position()
        {
            return new Vec3(x, y, z);
        }

        public Vec3 forward()
        {
            return new Vec3(forwardX, forwardY, forwardZ);
        }
    }
}
