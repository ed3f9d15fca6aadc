/*
 * Defines a wand item that, on the server, copies an EntityNYDOCustomNpc into the held stack
 * through NYDOCustomNpcClonerService and then asks the service to open at a chosen position,
 * facing serverPlayer.m_146908_() plus 180. The stack is the shared state: copy and clear write to
 * it, while open and copiedName read it. On the client each handler only returns a result built
 * from the level's f_46443_ flag and leaves the work to the server side of the call.
 */
package net.quavivel.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.quavivel.customnpc.NYDOCustomNpcClonerService;
import net.quavivel.entity.EntityNYDOCustomNpc;

public final class ItemNYDOCustomNpcClonerWand extends Item {

    public ItemNYDOCustomNpcClonerWand() {
        super(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC));
    }

    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // Targets that are not EntityNYDOCustomNpc get PASS, so other handlers can act on them.
        if (target instanceof EntityNYDOCustomNpc npc) {
            if (!player.m_9236_().f_46443_ && player instanceof ServerPlayer serverPlayer) {
                // A failed copy returns FAIL before open is reached, so open never runs on a stack
                // whose copy was refused.
                if (!NYDOCustomNpcClonerService.copy(serverPlayer, stack, npc)) {
                    return InteractionResult.FAIL;
                }
                NYDOCustomNpcClonerService.open(serverPlayer, stack, hand, npc.m_20183_(),
                        serverPlayer.m_146908_() + 180.0F);
                return InteractionResult.CONSUME;
            }
            // Reached on the client or for a non-ServerPlayer, where the result comes from
            // m_19078_ with the f_46443_ flag.
            return InteractionResult.m_19078_(player.m_9236_().f_46443_);
        }
        return InteractionResult.PASS;
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Player player = context.m_43723_();
        if (player instanceof ServerPlayer serverPlayer) {
            // The position is the clicked block moved by m_121945_ with the clicked face from
            // m_43719_.
            BlockPos pos = context.m_8083_().m_121945_(context.m_43719_());
            // The boolean from open picks the result: true gives CONSUME and false gives FAIL.
            return NYDOCustomNpcClonerService.open(serverPlayer, context.m_43722_(), context.m_43724_(),
                    pos, serverPlayer.m_146908_() + 180.0F)
                    ? InteractionResult.CONSUME
                    : InteractionResult.FAIL;
        }
        return InteractionResult.m_19078_(context.m_43725_().f_46443_);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // With m_6144_ true, the stack's copied data is cleared instead of opening, and the
        // cleared message key goes to the player through m_5661_.
        if (player.m_6144_()) {
            if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer) {
                NYDOCustomNpcClonerService.clear(stack);
                serverPlayer.m_5661_(Component.m_237115_("message.quavivel.nydo_npc_cloner.cleared"), true);
            }
            return InteractionResultHolder.m_19092_(stack, level.f_46443_);
        }
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer) {
            // The position is the player's position moved 2 steps along m_6350_.
            BlockPos pos = serverPlayer.m_20183_().m_5484_(serverPlayer.m_6350_(), 2);
            NYDOCustomNpcClonerService.open(serverPlayer, stack, hand, pos, serverPlayer.m_146908_() + 180.0F);
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.quavivel.nydo_npc_cloner_wand.tooltip")
                .m_130940_(ChatFormatting.DARK_PURPLE));
        // A blank name picks the empty key in gray, and any other name picks the loaded key in
        // aqua, with the name passed as its argument.
        String copiedName = NYDOCustomNpcClonerService.copiedName(stack);
        tooltip.add(Component.m_237110_(
                copiedName.isBlank()
                        ? "item.quavivel.nydo_npc_cloner_wand.empty"
                        : "item.quavivel.nydo_npc_cloner_wand.loaded",
                copiedName).m_130940_(copiedName.isBlank() ? ChatFormatting.GRAY : ChatFormatting.AQUA));
        tooltip.add(Component.m_237115_("item.quavivel.nydo_npc_cloner_wand.command_only")
                .m_130940_(ChatFormatting.DARK_GRAY));
    }
}
