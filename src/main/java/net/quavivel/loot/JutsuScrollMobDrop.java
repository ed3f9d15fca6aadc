/*
 * Adds a jutsu scroll to the drops of a dying monster or ninja mob when the event's damage source
 * reports a Player. The drops event passes three early-return guards, the roll is delegated to
 * JutsuScrollLootModifier.rollMobDrop with the dead entity's random source, and a result that
 * passes the stack check is added as an item entity at the corpse's coordinates.
 */
package net.quavivel.loot;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.entity.EntityNinjaMob;

@Mod.EventBusSubscriber(modid = "voidscythe")
public class JutsuScrollMobDrop {

    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        LivingEntity dead = event.getEntity();
        if (dead.m_9236_().m_5776_()) return;
        if (!(event.getSource().m_7639_() instanceof Player)) return;
        if (!isEligible(dead)) return;

        ItemStack scroll = JutsuScrollLootModifier.rollMobDrop(dead.m_217043_());
        if (scroll.m_41619_()) return;

        event.getDrops().add(new ItemEntity(dead.m_9236_(), dead.m_20185_(), dead.m_20186_(), dead.m_20189_(), scroll));
    }

    /**
     * Any Monster subclass or any EntityNinjaMob.Base qualifies; every other living entity never
     * rolls a scroll.
     */
    private static boolean isEligible(LivingEntity entity) {
        if (entity instanceof Monster) return true;
        return entity instanceof EntityNinjaMob.Base;
    }
}
