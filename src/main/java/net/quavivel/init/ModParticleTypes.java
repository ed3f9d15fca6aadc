/*
 * Declares the mod's particle types as lazy handles. Each field asks REGISTRY for one entry, and
 * its supplier lambda runs only when Forge fires the particle registry event, building a
 * SimpleParticleType with false as its constructor flag in every case. Until that event has run,
 * calling get() on any of these fields fails, so client providers and spawn code must read them
 * only after registration. The class holds no other state; it only owns the register and its
 * handles.
 */
package net.quavivel.init;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/**
 * Holds every custom particle type under the "quavivel" namespace; REGISTRY must be attached to the
 * mod event bus or none of the RegistryObject fields below will resolve.
 */
public class ModParticleTypes {

    /**
     * The second argument is the namespace, so each entry below becomes "quavivel:<name>", and that
     * id must match the particle definition and client provider for it.
     */
    public static final DeferredRegister<ParticleType<?>> REGISTRY =
            DeferredRegister.create(Registries.f_256890_, "quavivel");

    /**
     * The string passed to register is the id path, so renaming it changes the registered id and
     * orphans any particle definition or provider keyed on the old name. Each path must be unique
     * within REGISTRY, since Forge rejects a second registration of the same name.
     */
    public static final RegistryObject<SimpleParticleType> FLAME =
            REGISTRY.register("flame", () -> new SimpleParticleType(false));

    public static final RegistryObject<SimpleParticleType> SMOKE =
            REGISTRY.register("smoke", () -> new SimpleParticleType(false));

    public static final RegistryObject<SimpleParticleType> SUSPENDED =
            REGISTRY.register("suspended", () -> new SimpleParticleType(false));

    public static final RegistryObject<SimpleParticleType> FALLING_DUST =
            REGISTRY.register("falling_dust", () -> new SimpleParticleType(false));

    /**
     * Every supplier returns a new instance, and the register calls each supplier once during
     * registration, so each field is bound to its own particle type object rather than sharing
     * one.
     */
    public static final RegistryObject<SimpleParticleType> HOMING_ORB =
            REGISTRY.register("homing_orb", () -> new SimpleParticleType(false));

    public static final RegistryObject<SimpleParticleType> PORTAL_SPIRAL =
            REGISTRY.register("portal_spiral", () -> new SimpleParticleType(false));

    public static final RegistryObject<SimpleParticleType> WATER_SPLASH =
            REGISTRY.register("water_splash", () -> new SimpleParticleType(false));

    public static final RegistryObject<SimpleParticleType> BEETLE =
            REGISTRY.register("beetle", () -> new SimpleParticleType(false));

    public static final RegistryObject<SimpleParticleType> PAPER =
            REGISTRY.register("paper", () -> new SimpleParticleType(false));

    public static final RegistryObject<SimpleParticleType> SUSANOO_AURA =
            REGISTRY.register("susanoo_aura", () -> new SimpleParticleType(false));

    public static final RegistryObject<SimpleParticleType> KOTON_SPARK =
            REGISTRY.register("koton_spark", () -> new SimpleParticleType(false));

    /**
     * Paths must use only the characters a ResourceLocation path allows, such as lowercase
     * letters, digits and underscores; an upper-case name here would throw when the id is built.
     */
    public static final RegistryObject<SimpleParticleType> MEITON_DARK =
            REGISTRY.register("meiton_dark",  () -> new SimpleParticleType(false));

    public static final RegistryObject<SimpleParticleType> SWIFT_STREAK =
            REGISTRY.register("swift_streak",  () -> new SimpleParticleType(false));
    // ── Combat VFX ──
    public static final RegistryObject<SimpleParticleType> NYCOMBAT_SLASH_BASIC =
            REGISTRY.register("nycombat_slash_basic", () -> new SimpleParticleType(false));
    /**
     * The combat entries follow the same pattern with a shared nycombat_ path prefix. Only hand
     * edits keep each field name and its path in step; nothing in the code ties them together.
     */
    public static final RegistryObject<SimpleParticleType> NYCOMBAT_SLASH_LEE =
            REGISTRY.register("nycombat_slash_lee", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> NYCOMBAT_SLASH_HEAVY =
            REGISTRY.register("nycombat_slash_heavy", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> NYCOMBAT_IMPACT =
            REGISTRY.register("nycombat_impact", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> NYCOMBAT_GUARD =
            REGISTRY.register("nycombat_guard", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> NYCOMBAT_PARRY =
            REGISTRY.register("nycombat_parry", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> NYCOMBAT_NARUTO_STRIKE =
            REGISTRY.register("nycombat_naruto_strike", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> NYCOMBAT_UCHIHA_SPARK =
            REGISTRY.register("nycombat_uchiha_spark", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> NYCOMBAT_MATATABI_CLAW =
            REGISTRY.register("nycombat_matatabi_claw", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> NYCOMBAT_MATATABI_FLAME =
            REGISTRY.register("nycombat_matatabi_flame", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> NYCOMBAT_MATATABI_AURA =
            REGISTRY.register("nycombat_matatabi_aura", () -> new SimpleParticleType(false));
    /**
     * The private constructor means the class is used only through its static fields.
     */
    private ModParticleTypes() {}
}
