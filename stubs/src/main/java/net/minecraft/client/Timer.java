// Stand-in for net.minecraft.client.Timer (Minecraft 1.20.1): the client tick length.
package net.minecraft.client;

/**
 * No partialTick or advanceTime here.
 */
public class Timer {
    /** msPerTick */
    public float f_92521_;

    public Timer(float ticksPerSecond, long now) {
        this.f_92521_ = 1000.0F / ticksPerSecond;
    }
}
