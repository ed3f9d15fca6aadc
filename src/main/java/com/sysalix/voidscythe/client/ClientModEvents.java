/*
 * Client setup that binds the gate weapon projectile renderer and registers the item property
 * functions that item models read to choose variants. The archer's bow gets pull progress and a
 * pulling flag. Gae Bolg, Prison Realm and Los Lobos each get a value supplied by their own item
 * class. All of this is done on the main thread through enqueueWork.
 */
package com.sysalix.voidscythe.client;

import com.sysalix.voidscythe.item.GaeBolgItem;
import com.sysalix.voidscythe.item.LosLobosItem;
import com.sysalix.voidscythe.item.PrisonRealmItem;
import com.sysalix.voidscythe.registry.ModEntities;
import com.sysalix.voidscythe.registry.ModItems;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = "voidscythe", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ClientModEvents {

    private ClientModEvents() {
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork moves these registrations onto the main thread, because the setup event
        // handlers run in parallel.
        event.enqueueWork(() -> {
            EntityRenderers.m_174036_(ModEntities.GATE_WEAPON_PROJECTILE.get(), GateWeaponProjectileRenderer::new);
            // The keys have no namespace, so they resolve to minecraft:pull and minecraft:pulling,
            // the same keys the vanilla bow's model overrides read.
            ItemProperties.register(
                    ModItems.ARCHERS_BOW.get(),
                    new ResourceLocation("pull"),
                    ClientModEvents::bowPull
            );
            ItemProperties.register(
                    ModItems.ARCHERS_BOW.get(),
                    new ResourceLocation("pulling"),
                    ClientModEvents::bowPulling
            );
            ItemProperties.register(
                    ModItems.GAE_BOLG.get(),
                    new ResourceLocation("voidscythe", "gae_bolg_state"),
                    (stack, level, entity, seed) -> GaeBolgItem.visualState(stack, entity)
            );
            ItemProperties.register(
                    ModItems.PRISON_REALM.get(),
                    new ResourceLocation("voidscythe", "active"),
                    (stack, level, entity, seed) -> PrisonRealmItem.activeProperty(stack)
            );
            // This is the same form value that ClientForgeEvents compares against 0.5, so the
            // model and the gun-mode input both read one number.
            ItemProperties.register(
                    ModItems.LOS_LOBOS.get(),
                    new ResourceLocation("voidscythe", "los_lobos_form"),
                    (stack, level, entity, seed) -> LosLobosItem.visualForm(stack)
            );
        });
    }

    private static float bowPull(ItemStack stack, ClientLevel level, LivingEntity entity, int seed) {
        // Returns 0 unless this exact stack instance is the entity's item in use. The comparison
        // is by reference, so an equal copy does not count.
        if (entity == null || entity.m_21211_() != stack) {
            return 0.0F;
        }
        // Ticks of use so far (the stack's use duration minus the entity's remaining use ticks),
        // divided by 20. For example, 10 ticks gives 0.5 and 20 ticks gives 1.0. There is no
        // clamp, so longer draws go above 1.
        return (stack.m_41779_() - entity.m_21212_()) / 20.0F;
    }

    private static float bowPulling(ItemStack stack, ClientLevel level, LivingEntity entity, int seed) {
        // Returns 1 only while the entity is using an item and that item is this same stack
        // instance. Otherwise it returns 0, including when the entity is null.
        return entity != null && entity.m_6117_() && entity.m_21211_() == stack ? 1.0F : 0.0F;
    }
}
