/*
 * Takes over primary use of the King of Curses item for some modes, read from the KingOfCursesMode
 * tag and wrapped into 0 to 15. Modes 8, 9, 10, 11 and 13 summon a shikigami and mode 15
 * dismisses, each with its own chakra cost and cooldown. Modes 0, 1 and 5 run shrine techniques
 * through LegendaryTechniqueBridge. Both branches follow one order: check the cooldown, spend
 * chakra, attempt the action, refund on failure, then start the cooldown and show the ability
 * name. Any other mode returns without a value so the original usePrimary handles it.
 */
package com.sysalix.voidscythe.v6.mixin;

import com.sysalix.voidscythe.item.AbilityCooldowns;
import com.sysalix.voidscythe.v6.embedded.gilgamesh.LegendaryTechniqueBridge;
import com.sysalix.voidscythe.v6.entity.TenShadowsSummonEntity;
import com.sysalix.voidscythe.v6.system.ChakraSystem;
import com.sysalix.voidscythe.v6.system.TenShadowsSystem;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "com.sysalix.voidscythe.item.KingOfCursesItem", remap = false)
public abstract class KingOfCursesGilgameshMixin {

    @Inject(method = "usePrimary", at = @At("HEAD"), cancellable = true, remap = false)
    private void voidscythe$gilgameshShrine(ServerPlayer player, InteractionHand hand, ItemStack stack, CallbackInfoReturnable<Boolean> cir) {
        // floorMod keeps negative or large stored values in range: a stored 17 reads as mode 1,
        // and -1 reads as 15.
        int mode = Math.floorMod(stack.m_41784_().m_128451_("KingOfCursesMode"), 16);

        TenShadowsSummonEntity.Variant shikigami = switch (mode) {
            case 8 -> TenShadowsSummonEntity.Variant.DIVINE_DOG_WHITE;
            case 9 -> TenShadowsSummonEntity.Variant.DIVINE_DOG_TOTALITY;
            case 10 -> TenShadowsSummonEntity.Variant.MAHORAGA;
            case 11 -> TenShadowsSummonEntity.Variant.MERGED_BEAST_AGITO;
            case 13 -> TenShadowsSummonEntity.Variant.NUE;
            default -> null;
        };

        // Mode 15 has no variant, so only this explicit check lets it in. It then takes the
        // default branch of each switch below: "Dismiss Shikigami", cost 0, cooldown 20.
        if (shikigami != null || mode == 15) {
            String ability = switch (mode) {
                case 8 -> "Divine Dogs";
                case 9 -> "Divine Dog Totality";
                case 10 -> "Mahoraga";
                case 11 -> "Merged Beast Agito";
                case 13 -> "Giant Nue";
                default -> "Dismiss Shikigami";
            };

            int summonCost = switch (mode) {
                case 8 -> 22;
                case 9 -> 62;
                case 10 -> 95;
                case 11 -> 78;
                case 13 -> 38;
                default -> 0;
            };

            int summonCooldown = switch (mode) {
                case 8 -> 80;
                case 9 -> 260;
                case 10 -> 600;
                case 11 -> 420;
                case 13 -> 150;
                default -> 20;
            };

            if (AbilityCooldowns.isOnCooldown(player, stack, ability)) {
                cir.setReturnValue(false);
                return;
            }

            // Chakra is spent only after the cooldown check passes, so a use blocked by its
            // cooldown never takes chakra.
            if (!ChakraSystem.spendExact(player, summonCost)) {
                cir.setReturnValue(false);
                return;
            }

            // shikigami is null here only when mode is 15, so summon always receives a variant.
            boolean used = mode == 15
                    ? TenShadowsSystem.dismiss(player)
                    : TenShadowsSystem.summon(player, shikigami);

            if (!used) {
                // A failed summon or dismiss refunds exactly what was spent and starts no
                // cooldown. For example, mode 10 gets its 95 back.
                ChakraSystem.restore(player, summonCost);
                cir.setReturnValue(false);
                return;
            }

            AbilityCooldowns.start(player, stack, ability, summonCooldown);
            player.m_5661_(Component.m_237113_(ability).m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD), true);
            cir.setReturnValue(true);
            return;
        }
        // donorMove is the move number passed to LegendaryTechniqueBridge.shrine and differs from
        // the mode. For example, mode 5 uses move 3.
        int donorMove;
        int cost;
        int cooldown;
        String ability;

        if (mode == 0) {
            donorMove = 0;
            cost = 18;
            cooldown = 25;
            ability = "Dismantle";
        } else if (mode == 1) {
            donorMove = 1;
            cost = 26;
            cooldown = 0;
            ability = "Cleave";
        } else if (mode == 5) {
            donorMove = 3;
            cost = 90;
            cooldown = 6000;
            ability = "Malevolent Shrine";
        } else {
            return;
        }

        // Using the shrine while its domain is still up closes it without cost or cooldown
        boolean toggleClosing = mode == 5
                && player.getPersistentData().m_128451_("gilgamesh_expansion:domain_type") == 2
                && player.getPersistentData().m_128454_("gilgamesh_expansion:domain_until") > player.m_284548_().m_46467_();

        // A closing use skips both the cooldown check and the chakra cost, so the shrine can be
        // closed even while its 6000 cooldown is running.
        if (!toggleClosing && AbilityCooldowns.isOnCooldown(player, stack, ability)) {
            cir.setReturnValue(false);
            return;
        }

        if (!toggleClosing && !ChakraSystem.spendExact(player, cost)) {
            cir.setReturnValue(false);
            return;
        }

        boolean used = LegendaryTechniqueBridge.shrine(player, donorMove);
        if (!used) {
            // Only a use that actually spent chakra gets a refund.
            if (!toggleClosing) ChakraSystem.restore(player, cost);
            cir.setReturnValue(false);
            return;
        }

        // No cooldown starts for Cleave, whose cooldown is 0, or for a use that closed an open
        // domain.
        if (!toggleClosing && cooldown > 0) {
            AbilityCooldowns.start(player, stack, ability, cooldown);
        }

        // Shrine moves show the name in dark red and bold, while shikigami moves use dark purple.
        player.m_5661_(Component.m_237113_(ability).m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD), true);
        cir.setReturnValue(true);
    }
}
