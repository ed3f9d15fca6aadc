/*
 * Registers the mod's items. The only one is the Prototype Omnitrix, an anonymous OmnitrixItem
 * that carries its dial aliens and overrides the item's sound hooks with the prototype sound set.
 * The supplier runs when the deferred register fills the item registry, not at class load.
 */
package callaria.ben10.common.items;

import callaria.ben10.Ben10;
import callaria.ben10.common.aliens.Alien;
import callaria.ben10.common.aliens.AliensSet;
import callaria.ben10.common.sounds.ModSounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModItems {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, Ben10.MOD_ID);

    /**
     * The Prototype Omnitrix, worn in the wrist clothes slot, starting with XLR8, Stinkfly and
     * Upgrade on its dial.
     */
    public static final RegistryObject<Item> PROTOTYPE = ITEMS.register("prototype_omnitrix", () -> new OmnitrixItem(new Item.Properties().m_41487_(1), new AliensSet(Alien.XLR8, Alien.STINKFLY, Alien.UPGRADE)) {
        // Each of the six sound getters calls get() on its RegistryObject at call time, so none
        // may be used before the sound registry has been filled.
        @Override
        public SoundEvent getTransformSound() {
            return ModSounds.PROTOTYPE_TRANSFORM.get();
        }

        @Override
        public SoundEvent getUntransformSound() {
            return ModSounds.PROTOTYPE_UNTRANSFORM.get();
        }

        @Override
        public SoundEvent getActivationSound() {
            return ModSounds.PROTOTYPE_ACTIVATION.get();
        }

        @Override
        public SoundEvent getDialRotationSound() {
            return ModSounds.PROTOTYPE_DIAL_ROTATION.get();
        }

        @Override
        public SoundEvent getTimeoutSound() {
            return ModSounds.PROTOTYPE_TIMEOUT.get();
        }

        @Override
        public SoundEvent getRechargedSound() {
            return ModSounds.PROTOTYPE_RECHARGED.get();
        }
    });
}
