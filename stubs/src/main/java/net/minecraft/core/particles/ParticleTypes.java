// Stand-in for net.minecraft.core.particles.ParticleTypes (Minecraft 1.20.1): the vanilla particle kinds the mod
// names (block particles and dust carry settings; the rest are simple).
package net.minecraft.core.particles;

/**
 * None of these kinds is put in a particle registry, unlike Minecraft, which registers each one
 * under its name; each passes false as its limiter flag, which this stub's ParticleType ignores.
 */
public final class ParticleTypes {
    public static final ParticleType<BlockParticleOption> f_123794_ = new ParticleType<>(false) { };
    public static final SimpleParticleType f_123811_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123810_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123789_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123762_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123744_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123745_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_175830_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123796_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123812_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123747_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123813_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123766_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123760_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_235902_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123755_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123797_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123759_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123809_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123808_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123771_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_175821_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123765_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123746_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123777_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123815_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123799_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123756_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123750_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_276452_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_175828_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123778_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123769_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123767_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123748_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123784_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123753_ = new SimpleParticleType(false);

    private ParticleTypes() { }
}
