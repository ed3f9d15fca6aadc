/*
 * Exposes EntityKageBunshin's updateClones as a static call on this interface; Mixin generates the
 * body, so the AssertionError only runs if the mixin was not applied.
 */
package com.sysalix.voidscythe.v6.mixin;

import net.minecraft.world.entity.LivingEntity;
import net.quavivel.entity.EntityKageBunshin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(value = EntityKageBunshin.class, remap = false)
public interface KageBunshinInvoker {
    @Invoker("updateClones")
    static int voidscythe$updateClones(LivingEntity owner, boolean addClone) {
        throw new AssertionError();
    }
}
