/*
 * Contract for objects whose lasting effects can be replayed to one player; defaults report
 * NO_ENTITY as owner, no owner pose, null render anchor and direction, and every effect active.
 */
package net.quavivel.vfx;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public interface NydoPersistentVfxSource
{
    void replayNydoVfx(ServerPlayer player);

    default int nydoVfxOwnerEntityId()
    {
        return NydoVfx.NO_ENTITY;
    }

    default boolean nydoVfxUsesOwnerPose()
    {
        return false;
    }

    default Vec3 nydoVfxRenderAnchor(float partialTick)
    {
        return null;
    }

    default Vec3 nydoVfxRenderDirection(float partialTick)
    {
        return null;
    }

    default boolean nydoVfxActive(ResourceLocation effect)
    {
        return true;
    }
}
