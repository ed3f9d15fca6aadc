/*
 * Activates the Unlimited Void ability for a caster holding the given stack, returning whether
 * anything happened.
 */
package com.sysalix.voidscythe.v6.arena;

import com.sysalix.voidscythe.item.AbilityCooldowns;
import com.sysalix.voidscythe.v6.embedded.gilgamesh.LegendaryTechniqueBridge;
import com.sysalix.voidscythe.v6.system.ChakraSystem;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class InfiniteVoidDomain {
    public static final String ABILITY_NAME = "Domain Expansion: Unlimited Void";
    public static final String SHORT_NAME = "Domain Expansion: Unlimited Void - 0.2 Seconds";
    private static final int CHAKRA_COST = 200;

    public static boolean activate(ServerPlayer caster, ItemStack stack) {
        // While the bridge's own Unlimited Void is active, the call goes straight to it, skipping
        // the cooldown and the chakra cost.
        if (LegendaryTechniqueBridge.unlimitedVoidActive(caster)) {
            return LegendaryTechniqueBridge.limitless(caster, 3);
        }

        ArenaRecord legacy = ArenaManager.activeByOwner(caster.f_8924_, caster.m_20148_(), "infinite_void");
        // If the caster already owns an open arena of this type, that arena is closed instead of
        // starting a new cast.
        if (legacy != null) {
            ArenaManager.requestClose(caster.f_8924_, legacy);
            return true;
        }

        if (AbilityCooldowns.isOnCooldown(caster, stack, ABILITY_NAME)) {
            return false;
        }
        // The cooldown is checked before chakra is spent, so a cast blocked by cooldown costs
        // nothing.
        if (!ChakraSystem.spendExact(caster, (double) CHAKRA_COST)) {
            return false;
        }
        // If the technique fails after payment, the 200 chakra is given back and no cooldown
        // starts.
        if (!LegendaryTechniqueBridge.limitless(caster, 3)) {
            ChakraSystem.restore(caster, CHAKRA_COST);
            return false;
        }
        AbilityCooldowns.start(caster, stack, ABILITY_NAME, ArenaConfig.INFINITE_VOID_COOLDOWN.get());
        caster.m_5661_(Component.m_237113_(ABILITY_NAME)
                .m_130944_(ChatFormatting.DARK_AQUA, ChatFormatting.BOLD), true);
        return true;
    }

    private InfiniteVoidDomain() {
    }
}
