package net.quavivel.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.Music;
import net.quavivel.client.gui.mainmenu.NydoMenuMusic;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Supplies menu ambience when no player is present and the current screen
 * does not provide music of its own.
 */
@Mixin(Minecraft.class)
public class MixinMinecraftMenuMusic {
    /**
     * Steps in only on menus, with no player present, and never overrides music the current screen
     * provides.
     */
    @Inject(method = "getSituationalMusic", at = @At("HEAD"), cancellable = true)
    private void nydo$menuAmbient(CallbackInfoReturnable<Music> callback) {
        Minecraft minecraft = (Minecraft) (Object) this;
        if (minecraft.f_91074_ != null) return;
        if (minecraft.f_91080_ != null && minecraft.f_91080_.m_278176_() != null) return;
        Music ambient = NydoMenuMusic.ambient();
        // A null ambient track falls through to vanilla music selection.
        if (ambient != null) callback.setReturnValue(ambient);
    }
}
