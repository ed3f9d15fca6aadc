// Stand-in for grillo78.clothes_mod.ClothesMod (Clothes mod): the mod's start; it gives every player the clothes
// capability. The launcher constructs it as an installed library mod.
package grillo78.clothes_mod;

import grillo78.clothes_mod.common.capabilities.ClothesProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod(ClothesMod.MOD_ID)
public class ClothesMod {
    public static final String MOD_ID = "clothes_mod";

    public ClothesMod() {
        MinecraftForge.EVENT_BUS.register(ClothesMod.class);
    }

    @SubscribeEvent
    public static void attachCapabilities(AttachCapabilitiesEvent<Entity> event) {
        if (event.getObject() instanceof Player player) {
            event.addCapability(new ResourceLocation(MOD_ID, "clothes"), new ClothesProvider(player));
        }
    }
}
