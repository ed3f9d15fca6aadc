/*
 * Returns true only when the client, its player and options exist, the m_92176_().m_90612_() check
 * passes, the camera entity is that player, and the player's m_20202_ is the given entity.
 */
package net.quavivel.client.renderer;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

final class BijuMountedFirstPerson {
    private BijuMountedFirstPerson() {}

    static boolean shouldHideMountedParts(Entity entity) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft == null || minecraft.f_91074_ == null || minecraft.f_91066_ == null) return false;
        if (!minecraft.f_91066_.m_92176_().m_90612_()) return false;
        if (minecraft.m_91288_() != minecraft.f_91074_) return false;
        return minecraft.f_91074_.m_20202_() == entity;
    }
}
