/*
 * Listens for living-entity deaths, and when the dead entity is a TamableAnimal that passes the
 * level check and two pet checks, and its owner is a ServerPlayer, passes that player to
 * ProcedureKGDistribution.tryAwakenMangekyoFromPetDeath.
 */
package net.quavivel.event;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.procedure.ProcedureKGDistribution;

@Mod.EventBusSubscriber(modid = "voidscythe")
public final class MangekyoAwakeningHandler {
    private MangekyoAwakeningHandler() {
    }

    @SubscribeEvent
    public static void onPetDeath(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        if (dead.m_9236_().m_5776_())
            return;
        if (!(dead instanceof TamableAnimal pet))
            return;
        if (!pet.m_21824_() || !pet.m_8077_())
            return;
        // A null owner or an owner that is not a ServerPlayer fails the pattern match, so that
        // death is ignored.
        if (!(pet.m_269323_() instanceof ServerPlayer owner))
            return;

        ProcedureKGDistribution.tryAwakenMangekyoFromPetDeath(owner);
    }
}
