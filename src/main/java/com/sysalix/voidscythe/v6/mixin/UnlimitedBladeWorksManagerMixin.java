/*
 * Takes over each of the legacy Unlimited Blade Works manager's six static methods at its head, so
 * none of their legacy bodies run. Toggling and resets go to LegacyDomainAdapters. Empowerment,
 * damage and cooldown all hinge on one question: whether ArenaManager lists the player as a
 * participant of an unlimited_blade_works arena, keyed by the player's f_8924_ and m_20148_
 * values.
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
 * Routes the legacy Unlimited Blade Works manager through the shared arena
 * system; arena participants get the damage and cooldown bonuses.
 */
@Mixin(targets = "com.sysalix.voidscythe.item.UnlimitedBladeWorksManager", remap = false)
public abstract class UnlimitedBladeWorksManagerMixin {
    @Inject(method = "toggle", at = @At("HEAD"), cancellable = true, remap = false)
    private static void voidscythe$toggle(ServerPlayer player, CallbackInfoReturnable<Boolean> cir) {
        cir.setReturnValue(LegacyDomainAdapters.toggleUbw(player));
    }

    @Inject(method = "isEmpowered", at = @At("HEAD"), cancellable = true, remap = false)
    private static void voidscythe$empowered(ServerPlayer player, CallbackInfoReturnable<Boolean> cir) {
        cir.setReturnValue(ArenaManager.isParticipant(
                player.f_8924_, player.m_20148_(), "unlimited_blade_works"));
    }

    @Inject(method = "damageBoost", at = @At("HEAD"), cancellable = true, remap = false)
    private static void voidscythe$damage(ServerPlayer player, float damage, CallbackInfoReturnable<Float> cir) {
        // Participants deal 35% more, so 20 damage becomes 27; non-participants get their input
        // back unchanged.
        cir.setReturnValue(ArenaManager.isParticipant(
                player.f_8924_, player.m_20148_(), "unlimited_blade_works") ? damage * 1.35F : damage);
    }

    @Inject(method = "adjustCooldown", at = @At("HEAD"), cancellable = true, remap = false)
    private static void voidscythe$cooldown(ServerPlayer player, int cooldown, CallbackInfoReturnable<Integer> cir) {
        cir.setReturnValue(ArenaManager.isParticipant(
                player.f_8924_, player.m_20148_(), "unlimited_blade_works")
                ? Math.max(20, (int) (cooldown * 0.70F)) : cooldown);
    }

    @Inject(method = "resetCooldowns", at = @At("HEAD"), cancellable = true, remap = false)
    private static void voidscythe$reset(ServerPlayer player, CallbackInfo ci) {
        LegacyDomainAdapters.resetUbw(player);
        // Cancelling keeps the legacy reset from running after the adapter's reset.
        ci.cancel();
    }

    @Inject(method = "collapseAllToOverworld", at = @At("HEAD"), cancellable = true, remap = false)
    private static void voidscythe$collapse(MinecraftServer server, CallbackInfoReturnable<Integer> cir) {
        // The reported count sums the cancelled chants and the closed arenas, and the chants are
        // cancelled before the arenas close.
        cir.setReturnValue(LegacyDomainAdapters.cancelUbwChants(server)
                + ArenaManager.closeAll(server, "unlimited_blade_works"));
    }
}
