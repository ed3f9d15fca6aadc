/*
 * Exposes ProcedureSusanoo's changeEntity as a static interface method; Mixin supplies the real
 * body, so the stub's AssertionError is reached only if the invoker is not applied.
 */
package com.sysalix.voidscythe.v6.mixin;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.quavivel.procedure.ProcedureSusanoo;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(value = ProcedureSusanoo.class, remap = false)
public interface ProcedureSusanooInvoker {

    @Invoker("changeEntity")
    static void voidscythe$changeEntity(Player player, Entity oldEntity, Entity newEntity) {
        throw new AssertionError();
    }
}
