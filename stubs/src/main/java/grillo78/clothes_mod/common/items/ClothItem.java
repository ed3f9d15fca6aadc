// Stand-in for grillo78.clothes_mod.common.items.ClothItem (Clothes mod): an item worn in a clothes slot.
package grillo78.clothes_mod.common.items;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ClothItem extends Item {
    private final ClothesSlot slot;

    public ClothItem(Item.Properties properties, ClothesSlot slot) {
        super(properties);
        this.slot = slot;
    }

    public ClothesSlot getSlot() { return slot; }

    public boolean canDropOnDeath(Player player, ItemStack stack) { return true; }

    public boolean canPickUp(Player player, ItemStack stack) { return true; }

    /** Client-only: draws the cloth on the player model. */
    @SuppressWarnings("rawtypes")
    public void renderCloth(PoseStack poseStack, MultiBufferSource buffer, int packedLight, Player livingEntity, float limbSwing,
            float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch, PlayerModel bipedModel) {
    }
}
