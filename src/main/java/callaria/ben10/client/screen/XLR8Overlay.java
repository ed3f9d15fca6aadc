/*
 * Draws a full-screen mask texture for the local player while the Omnitrix in their clothes wrist
 * slot holds an XLR8 transformation. The player comes from Minecraft.m_91087_().f_91074_, and the
 * drawing size comes from the window returned by m_91268_. The vertical offset follows the
 * transformation's mask progress, so the image moves as that value changes from frame to frame.
 */
package callaria.ben10.client.screen;

import callaria.ben10.common.aliens.XLR8;
import callaria.ben10.common.capabilities.Omnitrix;
import callaria.ben10.common.capabilities.OmnitrixProvider;

import grillo78.clothes_mod.common.capabilities.ClothesInvWrapper;
import grillo78.clothes_mod.common.capabilities.ClothesProvider;
import grillo78.clothes_mod.common.items.ClothesSlot;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

public class XLR8Overlay implements IGuiOverlay {


    /**
     * The texture lives in the callaria_ben10 namespace and is drawn at the window's width and
     * height.
     */
    private static final ResourceLocation MASK_TEXTURE = new ResourceLocation("callaria_ben10", "textures/screen/player/xlr8_overlay.png");


    /**
     * Nothing is drawn unless the clothes capability, the wrist-slot Omnitrix capability and an
     * XLR8.XLR8Transformation are all present.
     */
    @Override
    public void render(ForgeGui gui, GuiGraphics guiGraphics, float partialTick, int screenWidth, int screenHeight) {
        Minecraft.m_91087_().f_91074_.getCapability(ClothesProvider.CLOTHES_INVENTORY).ifPresent(capability -> {
            ClothesInvWrapper clothes = (ClothesInvWrapper) capability;
            clothes.getInventory().getStackInSlot(ClothesSlot.WRIST.getID()).getCapability(OmnitrixProvider.OMNITRIX).ifPresent(innerCapability -> {
                Omnitrix omnitrix = innerCapability;
                if(omnitrix.getCurrentTransformation() != null && omnitrix.getCurrentTransformation() instanceof XLR8.XLR8Transformation){
                    Minecraft minecraft = Minecraft.m_91087_();
                    Font font = minecraft.f_91062_;

                    int width = minecraft.m_91268_().m_85445_();
                    // The height also sets the offset y = -height * (1 - maskProgress), truncated
                    // toward zero by the int cast. With a height of 240, a progress of 0.25 gives
                    // -180, 0.5 gives -120, and 1 gives 0, where the mask's top edge meets the top
                    // of the screen.
                    int height = minecraft.m_91268_().m_85446_();

                // The mask slides down from above the screen as the mask progress grows
                guiGraphics.m_280398_(MASK_TEXTURE,
                        0,
                        (int) (- height * (1 - ((XLR8.XLR8Transformation)omnitrix.getCurrentTransformation()).getMaskProgress())),
                        0,
                        0,
                        0,
                        width,
                        height,
                        width,
                        height);
                }
            });
        });
    }

}
