// Stand-in for net.minecraftforge.client.event.RegisterDimensionSpecialEffectsEvent (Forge 47): sky effects
// (client only).
package net.minecraftforge.client.event;

import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

public class RegisterDimensionSpecialEffectsEvent extends Event {
    /**
     * Empty body, so the effects are dropped; Forge keeps them for that dimension type.
     */
    public void register(ResourceLocation dimensionType, DimensionSpecialEffects effects) {
    }
}
