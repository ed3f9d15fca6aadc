// Stand-in for net.minecraftforge.client.event.RenderBlockScreenEffectEvent (Forge 47): in-block overlay (client only).
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

@Cancelable
public class RenderBlockScreenEffectEvent extends Event {
    public enum OverlayType { FIRE, BLOCK, WATER }

    private final Player player;
    private final PoseStack poseStack;
    private final OverlayType overlayType;
    private final BlockState blockState;

    /**
     * blockPos is not stored, unlike Forge, which returns it from getBlockPos().
     */
    public RenderBlockScreenEffectEvent(Player player, PoseStack poseStack, OverlayType type, BlockState block, BlockPos blockPos) {
        this.player = player;
        this.poseStack = poseStack;
        this.overlayType = type;
        this.blockState = block;
    }

    public Player getPlayer() { return player; }

    public PoseStack getPoseStack() { return poseStack; }

    public OverlayType getOverlayType() { return overlayType; }

    public BlockState getBlockState() { return blockState; }
}
