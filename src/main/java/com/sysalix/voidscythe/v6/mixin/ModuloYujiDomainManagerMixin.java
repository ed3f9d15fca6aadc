/*
 * Replaces four static methods of the legacy Yuji domain manager with calls into
 * LegacyDomainAdapters or ArenaManager under the arena kind "yuji_domain". Each injection fires at
 * the method head and either sets a return value or cancels, so no legacy body ever runs.
 */
package com.sysalix.voidscythe.v6.mixin;

import com.sysalix.voidscythe.v6.arena.ArenaManager;
import com.sysalix.voidscythe.v6.arena.LegacyDomainAdapters;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Routes the legacy Yuji domain manager through the shared arena system.
 */
@Mixin(targets = "com.sysalix.voidscythe.item.ModuloYujiDomainManager", remap = false)
public abstract class ModuloYujiDomainManagerMixin {
    @Inject(method = "toggleDomain", at = @At("HEAD"), cancellable = true, remap = false)
    private static void voidscythe$toggle(ServerPlayer caster, CallbackInfoReturnable<Boolean> cir) {
        cir.setReturnValue(LegacyDomainAdapters.toggleYuji(caster));
    }

    @Inject(method = "hasActiveDomain", at = @At("HEAD"), cancellable = true, remap = false)
    private static void voidscythe$active(ServerPlayer caster, CallbackInfoReturnable<Boolean> cir) {
        // A domain counts as active only when ArenaManager finds a yuji_domain arena for the
        // caster's f_8924_ and m_20148_ values; a null lookup means there is none.
        cir.setReturnValue(ArenaManager.activeByOwner(caster.f_8924_, caster.m_20148_(), "yuji_domain") != null);
    }

    @Inject(method = "resetCooldowns", at = @At("HEAD"), cancellable = true, remap = false)
    private static void voidscythe$reset(ServerPlayer player, CallbackInfo ci) {
        LegacyDomainAdapters.resetYuji(player);
        // Cancelling here stops the legacy reset from also running after the adapter's reset.
        ci.cancel();
    }

    @Inject(method = "collapseAllToOverworld", at = @At("HEAD"), cancellable = true, remap = false)
    private static void voidscythe$collapse(MinecraftServer server, CallbackInfoReturnable<Integer> cir) {
        // The count handed back is whatever closeAll reports for yuji_domain arenas.
        cir.setReturnValue(ArenaManager.closeAll(server, "yuji_domain"));
    }
}
