/*
 * Declares the six prototype Omnitrix sound events on a deferred register, each under the mod
 * namespace with a name that serves as both registry id and sound location.
 */
package callaria.ben10.common.sounds;

import callaria.ben10.Ben10;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModSounds {
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, Ben10.MOD_ID);

    public static final RegistryObject<SoundEvent> PROTOTYPE_TRANSFORM = register("prototype_transform");
    public static final RegistryObject<SoundEvent> PROTOTYPE_UNTRANSFORM = register("prototype_untransform");
    public static final RegistryObject<SoundEvent> PROTOTYPE_ACTIVATION = register("prototype_activation");
    public static final RegistryObject<SoundEvent> PROTOTYPE_DIAL_ROTATION = register("prototype_dial_rotation");
    public static final RegistryObject<SoundEvent> PROTOTYPE_TIMEOUT = register("prototype_timeout");
    public static final RegistryObject<SoundEvent> PROTOTYPE_RECHARGED = register("prototype_recharged");

    /**
     * Example: register("prototype_timeout") registers id prototype_timeout with a sound event for
     * location MOD_ID:prototype_timeout; the supplier runs only when the register fills the sound
     * registry.
     */
    private static RegistryObject<SoundEvent> register(String name) {
        return SOUNDS.register(name, () -> SoundEvent.m_262824_(new ResourceLocation(Ben10.MOD_ID, name)));
    }
}
