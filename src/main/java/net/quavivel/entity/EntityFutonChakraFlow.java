/*
 * A wind-element chakra flow that, on the server, keeps its user's reach effect refreshed and
 * drains chakra while the user holds a weapon, discarding itself when chakra runs out. It plays a
 * sound each time holding starts and strips the reach effect when its effects are removed. The
 * nested Jutsu callback works as a toggle: the item stack's tag holds the live entity's id, so a
 * second call turns it off. getData looks up that stack on a player to report and deactivate the
 * flow.
 */
package net.quavivel.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;
import net.quavivel.Chakra;
import net.quavivel.PlayerTracker;
import net.quavivel.init.ModEffects;
import net.quavivel.init.ModEntities;
import net.quavivel.init.ModItems;
import net.quavivel.item.ItemFuton;
import net.quavivel.item.ItemJutsu;
import net.quavivel.item.ItemKaton;
import net.quavivel.item.JutsuRowSwap;

public class EntityFutonChakraFlow extends EntityChakraFlow.Base implements ItemJutsu.IJutsu {
    private boolean holdingWeapon;

    public EntityFutonChakraFlow(EntityType<? extends EntityFutonChakraFlow> type, Level level) {
        super(type, level);
    }

    /**
     * The damage modifier is the inverse of the jutsu xp modifier, scaled for players by ninja
     * level over 30, then tripled. An xp modifier of 0.5 at level 60 gives 2 × 2 × 3 = 12. For
     * modifiers of 0 or less the inherited value is kept.
     */
    public EntityFutonChakraFlow(LivingEntity user, ItemStack itemstack) {
        super(ModEntities.FUTON_CHAKRA_FLOW.get(), user);
        if (itemstack.m_41720_() instanceof ItemFuton.RangedItem) {
            ItemFuton.RangedItem futon = (ItemFuton.RangedItem) itemstack.m_41720_();
            float modifier = futon.getCurrentJutsuXpModifier(itemstack, user);
            if (modifier > 0) {
                modifier = 1 / modifier;
                if (user instanceof Player)
                    modifier *= (float) (PlayerTracker.getNinjaLevel((Player) user) / 30D);
                this.damageModifier = modifier * 3;
            }
        }
    }

    @Override
    public ItemJutsu.JutsuEnum.Type getJutsuType() {
        return ItemJutsu.JutsuEnum.Type.FUTON;
    }

    @Override
    protected void addEffects() {
        super.addEffects();
        LivingEntity user = this.getUser();
        // Every 10 ticks the reach effect is given 12 ticks, so it overlaps by 2 and never lapses
        // while the flow lasts.
        if (user != null && this.f_19797_ % 10 == 0) {
            user.m_7292_(new MobEffectInstance(ModEffects.REACH.get(), 12, 0, false, false));
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().m_5776_())
            return;
        // holdingWeapon keeps the previous tick's state, so the sound plays only on the change
        // from not holding to holding.
        boolean holding = this.isUserHoldingWeapon();
        LivingEntity user = this.getUser();
        if (holding && user != null) {
            if (!this.holdingWeapon) {
                SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("quavivel:chakraflow"));
                if (sound != null)
                    this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), sound, SoundSource.NEUTRAL, 0.8F, 1);
            }
            // Drains a tenth of the jutsu's chakra cost every 10 ticks, only while a weapon is
            // held; a failed drain ends the flow.
            if (this.f_19797_ % 10 == 1) {
                if (!Chakra.pathway(user).consume(ItemFuton.CHAKRAFLOW.chakraUsage * 0.1))
                    this.m_146870_();
            }
        }
        this.holdingWeapon = holding;
    }

    @Override
    protected void removeEffects() {
        super.removeEffects();
        LivingEntity user = this.getUser();
        if (user != null && user.m_21023_(ModEffects.REACH.get()))
            user.m_21195_(ModEffects.REACH.get());
    }

    public static class Jutsu implements ItemJutsu.IJutsuCallback {
        private static final String ID_KEY = "FutonChakraFlowEntityIdKey";

        @Override
        public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
            // A missing key reads as 0. A live flow found by the stored id means this call turns
            // the jutsu off, and it returns false.
            Entity active = entity.m_9236_().m_6815_(stack.m_41784_().m_128451_(ID_KEY));
            if (active instanceof EntityFutonChakraFlow) {
                clearReach(entity);
                active.m_146870_();
                stack.m_41784_().m_128473_(ID_KEY);
                if (entity instanceof Player && !entity.m_9236_().m_5776_())
                    ((Player) entity).m_5661_(Component.m_237113_("Off"), true);
                return false;
            }
            // Turning this on first ends any active flame slice, so the two are not active
            // together.
            if (ItemKaton.FLAMESLICE.jutsu.isActivated(entity))
                ItemKaton.FLAMESLICE.jutsu.deactivate(entity);
            EntityFutonChakraFlow flow = new EntityFutonChakraFlow(entity, stack);
            entity.m_9236_().m_7967_(flow);
            // Spawn success is not checked; the id is stored regardless.
            stack.m_41784_().m_128405_(ID_KEY, flow.m_19879_());
            if (entity instanceof Player && !entity.m_9236_().m_5776_())
                ((Player) entity).m_5661_(Component.m_237113_("On"), true);
            return true;
        }

        @Override
        public boolean isActivated(LivingEntity entity) {
            return this.getData(entity) != null;
        }

        @Override
        public void deactivate(LivingEntity entity) {
            // The reach effect is cleared whether or not a flow is found, which covers users that
            // getData cannot match.
            JutsuData data = this.getData(entity);
            if (data != null) {
                clearReach(entity);
                data.entity.m_146870_();
                data.stack.m_41784_().m_128473_(ID_KEY);
            } else {
                clearReach(entity);
            }
        }

        @Override
        public JutsuData getData(LivingEntity entity) {
            if (entity instanceof Player) {
                Player player = (Player) entity;
                ItemStack stack = this.getFutonStack(player);
                if (!stack.m_41619_() && stack.m_41782_() && stack.m_41783_().m_128441_(ID_KEY)) {
                    Entity active = entity.m_9236_().m_6815_(stack.m_41783_().m_128451_(ID_KEY));
                    return active instanceof EntityFutonChakraFlow ? new JutsuData(active, stack) : null;
                }
            }
            return null;
        }

        /**
         * Search order is the selected jutsu row, then main hand, off hand, and inventory slots;
         * the first match wins, and the empty stack means none was found.
         */
        private ItemStack getFutonStack(Player player) {
            ItemStack selected = JutsuRowSwap.getSelectedJutsuStack(player);
            if (selected.m_150930_(ModItems.FUTON.get()))
                return selected;
            if (player.m_21205_().m_150930_(ModItems.FUTON.get()))
                return player.m_21205_();
            if (player.m_21206_().m_150930_(ModItems.FUTON.get()))
                return player.m_21206_();
            for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
                ItemStack stack = player.m_150109_().m_8020_(i);
                if (stack.m_150930_(ModItems.FUTON.get()))
                    return stack;
            }
            return ItemStack.f_41583_;
        }

        /**
         * Runs only on the server, and only when the effect is present.
         */
        private void clearReach(LivingEntity entity) {
            if (!entity.m_9236_().m_5776_() && entity.m_21023_(ModEffects.REACH.get()))
                entity.m_21195_(ModEffects.REACH.get());
        }
    }
}
