/*
 * Decides whether an entity is in the middle of a forward-hand jutsu, so that combat attack and
 * guard handling can be skipped. A jutsu counts as active in two cases: either stack read through
 * m_21205_ or m_21206_ is a Rasengan or Chidori ranged item in its live or activated state, or a
 * Chidori entity owned by the entity is found nearby. The attack check also accepts a player using
 * a jutsu item from the forward hand.
 */
package net.quavivel.combat.core;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.quavivel.entity.EntityChidori;
import net.quavivel.entity.EntityRasengan;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;
import net.quavivel.item.ItemNinjutsu;
import net.quavivel.item.ItemRaiton;
import net.quavivel.item.ItemSenjutsu;
import net.quavivel.item.JutsuRowSwap;

public final class NYCombatJutsuCompat {
    public static boolean hasActiveForwardHandJutsu(LivingEntity entity) {
        return entity != null && (hasActiveForwardHandStack(entity) || hasOwnedChidoriEntity(entity));
    }

    /**
     * Attacks are bypassed in one more case than guards: while the player is using a jutsu item
     * that is the very stack in its forward hand.
     */
    public static boolean shouldBypassCombatAttack(Player player) {
        return isUsingForwardHandJutsu(player) || hasActiveForwardHandJutsu(player);
    }

    public static boolean shouldBypassCombatGuard(Player player) {
        return hasActiveForwardHandJutsu(player);
    }

    private static boolean hasActiveForwardHandStack(LivingEntity entity) {
        return isActiveForwardHandStack(entity, entity.m_21205_()) || isActiveForwardHandStack(entity, entity.m_21206_());
    }

    private static boolean isUsingForwardHandJutsu(Player player) {
        if (player == null || !player.m_6117_()) return false;
        ItemStack usingStack = player.m_21211_();
        if (!(usingStack.m_41720_() instanceof ItemJutsu.Base)) return false;

        // For InteractionHand.MAIN_HAND the forward stack comes from JutsuRowSwap.resolveMainHand
        // rather than a direct read; for the other hand m_21206_ is read.
        InteractionHand usingHand = player.m_7655_();
        ItemStack forwardStack = usingHand == InteractionHand.MAIN_HAND
                ? JutsuRowSwap.resolveMainHand(player)
                : player.m_21206_();
        // The == comparison demands the same stack object, not an equal copy, and an empty forward
        // stack never matches.
        return !forwardStack.m_41619_() && usingStack == forwardStack;
    }

    private static boolean isActiveForwardHandStack(LivingEntity entity, ItemStack stack) {
        if (stack == null || stack.m_41619_() || !(stack.m_41720_() instanceof ItemJutsu.Base)) {
            return false;
        }

        // The item class and the currently selected jutsu must both match, so a Rasengan selected
        // on an ItemRaiton.RangedItem falls through to false. Both Rasengan branches defer to
        // isLiveActivation with the holder, while Chidori checks only the stack.
        ItemJutsu.JutsuEnum jutsu = ItemJutsu.getCurrentJutsu(stack);
        if (stack.m_41720_() instanceof ItemNinjutsu.RangedItem && jutsu == ItemNinjutsu.RASENGAN) {
            return EntityRasengan.EC.Jutsu.isLiveActivation(stack, entity);
        }
        if (stack.m_41720_() instanceof ItemSenjutsu.RangedItem && jutsu == ItemSenjutsu.RASENGAN) {
            return EntityRasengan.EC.Jutsu.isLiveActivation(stack, entity);
        }
        if (stack.m_41720_() instanceof ItemRaiton.RangedItem && jutsu == ItemRaiton.CHIDORI) {
            return ItemRaiton.CHIDORI.jutsu.isActivated(stack);
        }
        return false;
    }

    public static boolean hasOwnedChidoriEntity(LivingEntity entity) {
        return getOwnedChidoriEntity(entity) != null;
    }

    /**
     * Returns the first entity from an area search around the entity's box sized by 5.0 that
     * passes m_6084_, has exactly the registered CHIDORI type and has an owner with this entity's
     * id. Returns null for a null entity or level, or when nothing matches.
     */
    public static EntityChidori.EC getOwnedChidoriEntity(LivingEntity entity) {
        if (entity == null || entity.m_9236_() == null) return null;
        int ownerId = entity.m_19879_();
        for (EntityChidori.EC chidori : entity.m_9236_().m_45976_(
                EntityChidori.EC.class,
                entity.m_20191_().m_82400_(5.0D))) {
            if (chidori.m_6084_()
                    && chidori.m_6095_() == ModEntities.CHIDORI.get()
                    && owns(chidori.getOwner(), ownerId)) {
                return chidori;
            }
        }
        return null;
    }

    /**
     * Works like the Chidori lookup but with 8.0 instead of 5.0 and no registered-type check, so
     * any EntityRasengan.EC that passes m_6084_ and is owned by the entity qualifies.
     */
    public static EntityRasengan.EC getOwnedRasenganEntity(LivingEntity entity) {
        if (entity == null || entity.m_9236_() == null) return null;
        int ownerId = entity.m_19879_();
        for (EntityRasengan.EC rasengan : entity.m_9236_().m_45976_(
                EntityRasengan.EC.class,
                entity.m_20191_().m_82400_(8.0D))) {
            if (rasengan.m_6084_() && owns(rasengan.getOwner(), ownerId)) {
                return rasengan;
            }
        }
        return null;
    }

    /**
     * Ownership is compared by numeric entity id rather than object identity, and a null owner
     * never matches.
     */
    private static boolean owns(Entity owner, int ownerId) {
        return owner != null && owner.m_19879_() == ownerId;
    }

    private NYCombatJutsuCompat() {
    }
}
