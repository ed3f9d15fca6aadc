/*
 * Registers client-side particle providers for the mod's particle types when Forge raises its
 * provider registration event. For eleven of the types, the sprite-set callback first records the
 * supplied SpriteSet in NarutoParticleClient under the matching Particles.Types id, and then
 * returns a provider. Each provider forwards every spawn's level, position and velocity to a
 * particle factory or constructor, adding fixed trailing arguments. CombatEffectProvider instead
 * carries tint and shape values chosen per type into NYCombatEffectParticle. After every
 * registerSpriteSet call, the handler runs NarutoParticleClient.registerFactories and logs one
 * line.
 */
package net.quavivel.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.Quavivel;
import net.quavivel.Particles;
import net.quavivel.init.ModParticleTypes;

/**
 * Maps the registered Quavivel particle types to their sprite-set providers.
 *
 * <p>Most providers also record the resulting {@link SpriteSet} in
 * {@link NarutoParticleClient} under the matching {@link Particles.Types} id.
 */
@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class NarutoParticleProviders {
    /**
     * The class-level subscriber annotation puts this handler on the mod bus for the client dist
     * only, so it runs once per provider registration event.
     */
    @SubscribeEvent
    public static void onRegisterProviders(RegisterParticleProvidersEvent event) {
        // In each callback, the SpriteSet stored in NarutoParticleClient is the same object the
        // returned provider draws from, so both read the same sprites.
        event.registerSpriteSet(ModParticleTypes.FLAME.get(), set -> {
            NarutoParticleClient.putSpriteSet(Particles.Types.FLAME.getID(), set);
            return new DefaultingProvider(set, true); });
        event.registerSpriteSet(ModParticleTypes.SMOKE.get(), set -> {
            NarutoParticleClient.putSpriteSet(Particles.Types.SMOKE.getID(), set);
            return new DefaultingProvider(set, false); });
        event.registerSpriteSet(ModParticleTypes.SUSPENDED.get(), set -> {
            NarutoParticleClient.putSpriteSet(Particles.Types.SUSPENDED.getID(), set);
            return new SuspendedProvider(set); });
        event.registerSpriteSet(ModParticleTypes.FALLING_DUST.get(), set -> {
            NarutoParticleClient.putSpriteSet(Particles.Types.FALLING_DUST.getID(), set);
            return new FallingDustProvider(set); });
        event.registerSpriteSet(ModParticleTypes.HOMING_ORB.get(), set -> {
            NarutoParticleClient.putSpriteSet(Particles.Types.HOMING_ORB.getID(), set);
            return new HomingOrbProvider(set); });
        event.registerSpriteSet(ModParticleTypes.PORTAL_SPIRAL.get(), set -> {
            NarutoParticleClient.putSpriteSet(Particles.Types.PORTAL_SPIRAL.getID(), set);
            return new PortalSpiralProvider(set); });
        event.registerSpriteSet(ModParticleTypes.WATER_SPLASH.get(), set -> {
            NarutoParticleClient.putSpriteSet(Particles.Types.WATER_SPLASH.getID(), set);
            return new WaterSplashProvider(set); });
        // BEETLE and PAPER get the smoke branch of DefaultingProvider but record no sprite set, so
        // NarutoParticleClient gets no entry for them here.
        event.registerSpriteSet(ModParticleTypes.BEETLE.get(), set -> new DefaultingProvider(set, false));
        event.registerSpriteSet(ModParticleTypes.PAPER.get(), set -> new DefaultingProvider(set, false));
        event.registerSpriteSet(ModParticleTypes.SUSANOO_AURA.get(), set -> {
            NarutoParticleClient.putSpriteSet(Particles.Types.SUSANOO_AURA.getID(), set);
            return new SusanooAuraProvider(set); });
        // KOTON_SPARK, MEITON_DARK and SWIFT_STREAK reuse SuspendedProvider, so they spawn the
        // same particle and differ only by their sprite set and recorded id.
        event.registerSpriteSet(ModParticleTypes.KOTON_SPARK.get(), set -> {
            NarutoParticleClient.putSpriteSet(Particles.Types.KOTON_SPARK.getID(), set);
            return new SuspendedProvider(set); });
        event.registerSpriteSet(ModParticleTypes.MEITON_DARK.get(), set -> {
            NarutoParticleClient.putSpriteSet(Particles.Types.MEITON_DARK.getID(), set);
            return new SuspendedProvider(set); });
        event.registerSpriteSet(ModParticleTypes.SWIFT_STREAK.get(), set -> {
            NarutoParticleClient.putSpriteSet(Particles.Types.SWIFT_STREAK.getID(), set);
            return new SuspendedProvider(set); });
        // NYCombat effects share one particle class and differ by tint and shape params.
        event.registerSpriteSet(ModParticleTypes.NYCOMBAT_SLASH_BASIC.get(), set -> new CombatEffectProvider(set, 0xA8EAF8FF, 0.46f, 7, 0.06f, 0.22f, false));
        // The argument order is tint, scale, lifetime, spinSpeed, grow and fullFade, matching
        // CombatEffectProvider's constructor. The slash types pass false for the last flag.
        event.registerSpriteSet(ModParticleTypes.NYCOMBAT_SLASH_LEE.get(), set -> new CombatEffectProvider(set, 0xA88FE6A6, 0.48f, 7, 0.09f, 0.25f, false));
        event.registerSpriteSet(ModParticleTypes.NYCOMBAT_SLASH_HEAVY.get(), set -> new CombatEffectProvider(set, 0xB8D4E1ED, 0.72f, 10, 0.04f, 0.35f, false));
        // Impact, guard and parry pass true for fullFade, unlike the three slash types above.
        event.registerSpriteSet(ModParticleTypes.NYCOMBAT_IMPACT.get(), set -> new CombatEffectProvider(set, 0xA6E6F2F4, 0.36f, 7, 0.10f, 0.40f, true));
        event.registerSpriteSet(ModParticleTypes.NYCOMBAT_GUARD.get(), set -> new CombatEffectProvider(set, 0xA8E3EAEC, 0.42f, 6, 0.05f, 0.20f, true));
        event.registerSpriteSet(ModParticleTypes.NYCOMBAT_PARRY.get(), set -> new CombatEffectProvider(set, 0xEAF7FBFF, 0.78f, 8, 0.18f, 0.50f, true));
        // Large Naruto strike burst.
        event.registerSpriteSet(ModParticleTypes.NYCOMBAT_NARUTO_STRIKE.get(), set -> new CombatEffectProvider(set, 0xEAF8D66A, 0.62f, 8, 0.22f, 0.46f, true));
        // Red Uchiha spark, smaller and faster spinning.
        event.registerSpriteSet(ModParticleTypes.NYCOMBAT_UCHIHA_SPARK.get(), set -> new CombatEffectProvider(set, 0xF2FF4848, 0.58f, 7, 0.28f, 0.38f, true));
        // Matatabi: claw streak, flame and aura.
        event.registerSpriteSet(ModParticleTypes.NYCOMBAT_MATATABI_CLAW.get(), NYMatatabiClawParticle.Provider::new);
        // Flame and aura share one provider class, and only the boolean argument separates them.
        event.registerSpriteSet(ModParticleTypes.NYCOMBAT_MATATABI_FLAME.get(), set -> new NYMatatabiFlameParticle.Provider(set, false));
        event.registerSpriteSet(ModParticleTypes.NYCOMBAT_MATATABI_AURA.get(), set -> new NYMatatabiFlameParticle.Provider(set, true));

        // Register the factories NarutoParticleClient spawns particles through.
        NarutoParticleClient.registerFactories();
        Quavivel.LOGGER.info("Registered quavivel particle providers + sprite sets");
    }

    /**
     * Serves FLAME, SMOKE, BEETLE and PAPER. Only FLAME is registered with flame set to true.
     */
    private static class DefaultingProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        private final boolean flame;

        DefaultingProvider(SpriteSet sprites, boolean flame) {
            this.sprites = sprites;
            this.flame = flame;
        }

        /**
         * The particle type argument is ignored here and in every other provider in this class;
         * only the spawn's level, position and velocity are passed on.
         */
        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                double x, double y, double z, double dx, double dy, double dz) {
            // The smoke branch passes rise 4 thousandths (0.004 added to vertical speed each tick)
            // and bounce 0. A blocked axis therefore loses all its speed, and landing while
            // falling makes later ticks scale horizontal speed by 0.7. With lifetime 0 the
            // particle draws its own: a random draw of 0.5 gives 8 / 0.6 = 13 ticks.
            if (flame)
                return FlameParticle.FACTORY.create(level, x, y, z, dx, dy, dz, sprites, -1, 10);
            // Smoke defaults: faint light-blue tint, scale 1.0, random lifetime, no hidden viewer.
            return SmokeParticle.FACTORY.create(level, x, y, z, dx, dy, dz, sprites,
                    0x106AD1FF, 10, 0, 0, -1, 4, 0);
        }
    }

    /**
     * Creates a falling-dust particle from LegacyParticles for FALLING_DUST.
     */
    private static class FallingDustProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        FallingDustProvider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                double x, double y, double z, double dx, double dy, double dz) {
            // The same three trailing constants are passed for every spawn, and the spawn's
            // velocity goes through as given.
            return LegacyParticles.FallingDust.FACTORY.create(level, x, y, z, dx, dy, dz, sprites,
                    -1, 0, 10);
        }
    }

    /**
     * Used by SUSPENDED and the three jutsu types registered below it.
     */
    private static class SuspendedProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        SuspendedProvider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                double x, double y, double z, double dx, double dy, double dz) {
            // The fixed trailing arguments are identical for all four types that use this
            // provider.
            return LegacyParticles.Suspended.FACTORY.create(level, x, y, z, dx, dy, dz, sprites,
                    -1, 10, 0);
        }
    }

    /**
     * Creates the portal spiral particle for PORTAL_SPIRAL.
     */
    private static class PortalSpiralProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        PortalSpiralProvider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                double x, double y, double z, double dx, double dy, double dz) {
            // Passes fixed trailing arguments, so every spiral of this type is built with the same
            // settings.
            return LegacyParticles.PortalSpiral.FACTORY.create(level, x, y, z, dx, dy, dz, sprites,
                    0, -1, 10);
        }
    }

    /**
     * Creates the water splash particle for WATER_SPLASH.
     */
    private static class WaterSplashProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        WaterSplashProvider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                double x, double y, double z, double dx, double dy, double dz) {
            // WATER_SPLASH_FACTORY takes one extra argument here, 40, which is the same for every
            // splash.
            return LegacyParticles.WATER_SPLASH_FACTORY.create(level, x, y, z, dx, dy, dz, sprites, 40);
        }
    }

    /**
     * Creates the homing orb particle for HOMING_ORB.
     */
    private static class HomingOrbProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        HomingOrbProvider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                double x, double y, double z, double dx, double dy, double dz) {
            // The two trailing arguments are fixed, so orbs differ only by spawn position and
            // velocity.
            return LegacyParticles.HomingOrb.FACTORY.create(level, x, y, z, dx, dy, dz, sprites, 0,
                    10);
        }
    }

    /**
     * Creates the aura particle for SUSANOO_AURA.
     */
    private static class SusanooAuraProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        SusanooAuraProvider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                double x, double y, double z, double dx, double dy, double dz) {
            // The tint and the three integers after it are fixed for every aura spawned through
            // this provider.
            return SusanooAuraParticle.FACTORY.create(level, x, y, z, dx, dy, dz, sprites,
                    0x70FFFFFF, 10, 22, 240);
        }
    }

    /**
     * Holds one set of effect values per registered type and builds a new NYCombatEffectParticle
     * with them on each spawn.
     */
    private static class CombatEffectProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        /**
         * A packed 32-bit tint, passed straight to the particle.
         */
        private final int color;
        private final float scale;
        private final int lifetime;
        private final float spinSpeed;
        private final float grow;
        /**
         * True for impact, guard, parry, Naruto strike and Uchiha spark, and false for the three
         * slash types.
         */
        private final boolean fullFade;

        CombatEffectProvider(SpriteSet sprites, int color, float scale, int lifetime,
                float spinSpeed, float grow, boolean fullFade) {
            this.sprites = sprites;
            this.color = color;
            this.scale = scale;
            this.lifetime = lifetime;
            this.spinSpeed = spinSpeed;
            this.grow = grow;
            this.fullFade = fullFade;
        }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                double x, double y, double z, double dx, double dy, double dz) {
            // All seven stored values go to the particle constructor unchanged, so every particle
            // of one type shares them.
            return new NYCombatEffectParticle(level, x, y, z, dx, dy, dz, sprites,
                    color, scale, lifetime, spinSpeed, grow, fullFade);
        }
    }

    /**
     * The class holds only the static handler and its nested providers, so it is never
     * instantiated.
     */
    private NarutoParticleProviders() {
    }
}
