/*
 * Routes the angel domain logic of AngelTechniqueSystem through ArenaManager by injecting at the
 * head of two of its static methods. openDomain becomes a toggle. An active "angel_domain" arena
 * owned by the caster is asked to close; otherwise a new one is created if ArenaManager allows it.
 * collapseAllDomains returns the count from ArenaManager.closeAllDomains, and its own body never
 * runs.
 */
package com.sysalix.voidscythe.v6.mixin;

import com.sysalix.voidscythe.v6.arena.ArenaManager;
import com.sysalix.voidscythe.v6.arena.ArenaRecord;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "com.sysalix.voidscythe.item.AngelTechniqueSystem", remap = false)
public abstract class AngelTechniqueSystemMixin {
    @Inject(method = "openDomain", at = @At("HEAD"), cancellable = true, remap = false)
    private static void voidscythe$open(ServerPlayer caster, CallbackInfoReturnable<Boolean> cir) {
        // The owner lookup runs before the activation check, so a second use closes the running
        // domain instead of opening another. Both the close and the open paths return true.
        ArenaRecord active = ArenaManager.activeByOwner(
                caster.f_8924_, caster.m_20148_(), "angel_domain");
        if (active != null) {
            ArenaManager.requestClose(caster.f_8924_, active);
            cir.setReturnValue(true);
            return;
        }
        // A refused activation returns false. Setting any return value cancels the original
        // method, so its body does not run on this path either.
        if (!ArenaManager.canActivateClosedArena(caster, "angel_domain")) {
            cir.setReturnValue(false);
            return;
        }
        ArenaManager.createAngelDomain(caster);
        caster.m_5661_(Component.m_237113_("Angel Domain")
                .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD), true);
        cir.setReturnValue(true);
    }

    @Inject(method = "collapseAllDomains", at = @At("HEAD"), cancellable = true, remap = false)
    private static void voidscythe$collapse(MinecraftServer server, CallbackInfoReturnable<Integer> cir) {
        // The injection always sets a value, so the original collapseAllDomains is never reached.
        cir.setReturnValue(ArenaManager.closeAllDomains(server));
    }
}
