// Stand-in for net.minecraft.client.player.Input (Minecraft 1.20.1): the movement input state of the local player.
package net.minecraft.client.player;

public class Input {
    /** leftImpulse */
    public float f_108566_;
    /** forwardImpulse */
    public float f_108567_;
    /** up, down, left, right */
    public boolean f_108568_;
    public boolean f_108569_;
    public boolean f_108570_;
    public boolean f_108571_;
    /** jumping */
    public boolean f_108572_;
    /** shiftKeyDown */
    public boolean f_108573_;

    /** tick: recomputes the impulses from the direction flags (no keyboard here to read) */
    public void m_214106_(boolean slowDown, float slowFactor) {
        this.f_108567_ = f_108568_ == f_108569_ ? 0.0F : f_108568_ ? 1.0F : -1.0F;
        this.f_108566_ = f_108570_ == f_108571_ ? 0.0F : f_108570_ ? 1.0F : -1.0F;
        if (slowDown) {
            this.f_108566_ *= slowFactor;
            this.f_108567_ *= slowFactor;
        }
    }
}
