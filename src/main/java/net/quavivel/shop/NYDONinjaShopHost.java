package net.quavivel.shop;

import net.minecraft.resources.ResourceLocation;

/** Implemented by NPCs that can open a ninja shop. */
public interface NYDONinjaShopHost {
    /** Built-in shop type of this NPC. */
    NinjaShopType getShopType();

    /** Optional independent NYDO shop identifier. */
    default ResourceLocation getCustomShopId() { return null; }
}
