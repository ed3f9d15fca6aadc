/*
 * Exposes EntitySusanooBase's setOwnerPlayer, so other code can assign an owner by casting the
 * entity to this interface.
 */
package com.sysalix.voidscythe.v6.mixin;

import net.minecraft.world.entity.LivingEntity;
import net.quavivel.entity.EntitySusanooBase;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(value = EntitySusanooBase.class, remap = false)
public interface SusanooEntityInvoker {
    @Invoker("setOwnerPlayer")
    void voidscythe$setOwnerPlayer(LivingEntity owner);
}
