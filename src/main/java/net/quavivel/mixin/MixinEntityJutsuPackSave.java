/*
 * Injects at the head of Entity.saveWithoutId. For server players only, it persists the cached
 * jutsu pack snapshot before the entity's data is written into the output tag. Because the hook
 * runs at HEAD, the persisted state is in place before the save writes anything.
 */
package net.quavivel.mixin;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.quavivel.item.JutsuScrollInventory;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Entity.class)
public abstract class MixinEntityJutsuPackSave {
    @Inject(method = "saveWithoutId", at = @At("HEAD"))
    private void nydo$persistJutsuPackBeforeSave(CompoundTag output, CallbackInfoReturnable<CompoundTag> cir) {
        // The Object cast is needed because the mixin class is not related to ServerPlayer at
        // compile time.
        if ((Object) this instanceof ServerPlayer player) {
            JutsuScrollInventory.persistCachedSnapshot(player);
        }
    }
}
