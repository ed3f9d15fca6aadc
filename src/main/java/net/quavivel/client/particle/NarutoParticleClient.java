/*
 * A static client-side registry that maps Particles.Types IDs to particle factories and sprite
 * sets, and spawns bursts from them. bindSprites fills the factory map, while putSpriteSet fills
 * the sprite map separately from outside callers. spawn binds the factories lazily, looks up the
 * factory and sprite set for the type, and creates count particles with Gaussian position scatter
 * and, for bursts, per-axis speed jitter, adding each one to the client's particle engine. Both
 * maps and the random source are static and shared by every call.
 */
package net.quavivel.client.particle;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.quavivel.Particles;

@OnlyIn(Dist.CLIENT)
public final class NarutoParticleClient {
    
    /**
     * The sprites argument may be null when no set was registered for the type, and args carries
     * whatever per-type ints the caller passed to spawn.
     */
    public interface Factory {
        Particle create(ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed, SpriteSet sprites, int... args);
    }

    /**
     * Both maps are keyed by getID(), so a later put with the same ID replaces the earlier entry.
     */
    private static final Map<Integer, Factory> FACTORIES = new HashMap<>();
    private static final Map<Integer, SpriteSet> SPRITE_SETS = new HashMap<>();
    private static final Random RAND = new Random();
    private static boolean factoriesBound = false;

    /**
     * Every call re-puts the full set of entries, so calling it again restores the mapping and
     * overwrites any entry added in spawn.
     */
    public static void bindSprites() {

        FACTORIES.put(Particles.Types.SMOKE.getID(), SmokeParticle.FACTORY);
        FACTORIES.put(Particles.Types.SUSPENDED.getID(), LegacyParticles.Suspended.FACTORY);
        FACTORIES.put(Particles.Types.FALLING_DUST.getID(), LegacyParticles.FallingDust.FACTORY);
        FACTORIES.put(Particles.Types.FLAME.getID(), FlameParticle.FACTORY);
        FACTORIES.put(Particles.Types.MOB_APPEARANCE.getID(), LegacyParticles.MobAppearance.FACTORY);
        FACTORIES.put(Particles.Types.BURNING_ASH.getID(), LegacyParticles.BurningAsh.FACTORY);
        FACTORIES.put(Particles.Types.HOMING_ORB.getID(), LegacyParticles.HomingOrb.FACTORY);
        FACTORIES.put(Particles.Types.EXPANDING_SPHERE.getID(), LegacyParticles.ExpandingSphere.FACTORY);
        FACTORIES.put(Particles.Types.PORTAL_SPIRAL.getID(), LegacyParticles.PortalSpiral.FACTORY);
        FACTORIES.put(Particles.Types.SEAL_FORMULA.getID(), LegacyParticles.SealFormula.FACTORY);
        FACTORIES.put(Particles.Types.ACID_SPIT.getID(), LegacyParticles.AcidSpit.FACTORY);
        FACTORIES.put(Particles.Types.WHIRLPOOL.getID(), LegacyParticles.Whirlpool.FACTORY);
        FACTORIES.put(Particles.Types.BLOCK_DUST.getID(), LegacyParticles.BLOCK_DUST_FACTORY);
        FACTORIES.put(Particles.Types.SONIC_BOOM.getID(), LegacyParticles.SonicBoom.FACTORY);
        FACTORIES.put(Particles.Types.SAND.getID(), LegacyParticles.Sand.FACTORY);
        FACTORIES.put(Particles.Types.WATER_SPLASH.getID(), LegacyParticles.WATER_SPLASH_FACTORY);
        FACTORIES.put(Particles.Types.SPIT.getID(), LegacyParticles.Spit.FACTORY);
        FACTORIES.put(Particles.Types.CLAY_SPIT.getID(), LegacyParticles.ClaySpit.FACTORY);
        FACTORIES.put(Particles.Types.CONCENTRIC_SPHERES.getID(), LegacyParticles.ExpandingConcentricSpheres.FACTORY);
        FACTORIES.put(Particles.Types.FUTTON_STEAM.getID(), FuttonSteamParticle.FACTORY);
        FACTORIES.put(Particles.Types.SUSANOO_AURA.getID(), SusanooAuraParticle.FACTORY);
        // Ninjutsu FX reuse the existing Suspended factory.
        FACTORIES.put(Particles.Types.KOTON_SPARK.getID(), LegacyParticles.Suspended.FACTORY);
        FACTORIES.put(Particles.Types.MEITON_DARK.getID(), LegacyParticles.Suspended.FACTORY);
        FACTORIES.put(Particles.Types.SWIFT_STREAK.getID(), LegacyParticles.Suspended.FACTORY);

        factoriesBound = true;
    }

    /**
     * This only stores the set; a type whose factory is absent still spawns nothing.
     */
    public static void putSpriteSet(int typeId, SpriteSet set) {
        SPRITE_SETS.put(typeId, set);
    }

    public static void registerFactories() {
        bindSprites();
    }

    public static void spawn(Particles.Types type, double x, double y, double z, int count, double xOff, double yOff, double zOff, double xSpeed, double ySpeed, double zSpeed, int[] args) {
        Minecraft mc = Minecraft.m_91087_();
        // spawn returns silently when any of the three client references is null.
        if (mc.m_91288_() != null && mc.f_91061_ != null && mc.f_91073_ != null) {
            ClientLevel level = mc.f_91073_;

            // Binding is checked here, so spawn works even if registerFactories never ran, and an
            // emptied factory map is refilled.
            ensureFactoriesBound();
            Factory factory = FACTORIES.get(type.getID());
            // bindSprites already puts CONCENTRIC_SPHERES, so this fallback only fires if that
            // entry is missing, and it then caches the factory.
            if (factory == null && type == Particles.Types.CONCENTRIC_SPHERES) {
                factory = LegacyParticles.ExpandingConcentricSpheres.FACTORY;
                FACTORIES.put(type.getID(), factory);
            }
            if (factory == null) {
                return;
            }

            SpriteSet sprites = SPRITE_SETS.get(type.getID());

            for (int i = 0; i < count; i++) {
                // The offsets act as standard deviations, so zero offsets put every particle at
                // the exact point, and an xOff of 0.5 places about two thirds of them within ±0.5.
                double dx = RAND.nextGaussian() * xOff;
                double dy = RAND.nextGaussian() * yOff;
                double dz = RAND.nextGaussian() * zOff;

                double vx = xSpeed;
                double vy = ySpeed;
                double vz = zSpeed;

                // The jitter applies only to bursts, so a single particle keeps the exact
                // requested speed; each axis is scaled independently by a factor between 0.85 and
                // 1.15.
                if (count > 1) {
                    vx *= RAND.nextDouble() * 0.3 + 0.85;
                    vy *= RAND.nextDouble() * 0.3 + 0.85;
                    vz *= RAND.nextDouble() * 0.3 + 0.85;
                }

                Particle p = factory.create(level, x + dx, y + dy, z + dz, vx, vy, vz, sprites, args);
                // A factory may return null, in which case that iteration adds nothing.
                if (p != null) {
                    mc.f_91061_.m_107344_(p);
                }
            }
        }
    }

    private static void ensureFactoriesBound() {
        if (!factoriesBound || FACTORIES.isEmpty()) {
            bindSprites();
        }
    }

    private NarutoParticleClient() {}
}
