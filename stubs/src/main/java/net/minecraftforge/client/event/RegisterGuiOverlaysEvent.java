// Stand-in for net.minecraftforge.client.event.RegisterGuiOverlaysEvent (Forge 47): HUD overlays (client only).
package net.minecraftforge.client.event;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

public class RegisterGuiOverlaysEvent extends Event {
    public void registerAboveAll(String id, IGuiOverlay overlay) {
    }

    public void registerAbove(ResourceLocation other, String id, IGuiOverlay overlay) {
    }

    public void registerBelow(ResourceLocation other, String id, IGuiOverlay overlay) {
    }
}
