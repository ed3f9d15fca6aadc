// Stand-in for net.minecraft.world.level.block.SoundType (Minecraft 1.20.1): a block's sound volume and pitch
// (no sounds are played on this host).
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType f_56742_ = new SoundType(1.0F, 1.0F);
    public static final SoundType f_56743_ = new SoundType(1.0F, 1.0F);
    public static final SoundType f_56744_ = new SoundType(1.0F, 1.5F);
    public static final SoundType f_56745_ = new SoundType(1.0F, 1.0F);
    public static final SoundType f_222469_ = new SoundType(1.0F, 1.0F);
    public static final SoundType f_279557_ = new SoundType(1.0F, 1.0F);

    private final float volume;
    private final float pitch;

    public SoundType(float volume, float pitch) { this.volume = volume; this.pitch = pitch; }

}
