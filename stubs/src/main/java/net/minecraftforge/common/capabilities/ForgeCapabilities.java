// Stand-in for net.minecraftforge.common.capabilities.ForgeCapabilities (Forge 47): Forge's own capabilities.
package net.minecraftforge.common.capabilities;

import net.minecraftforge.items.IItemHandler;

public final class ForgeCapabilities {
    /**
     * Forge also defines energy and fluid capabilities; this stub doesn't.
     */
    public static final Capability<IItemHandler> ITEM_HANDLER = CapabilityManager.get(new CapabilityToken<>() { });

    private ForgeCapabilities() {
    }
}
