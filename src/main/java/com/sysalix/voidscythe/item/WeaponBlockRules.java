/*
 * Decides whether a player counts as carrying a block-breaking weapon: true when either hand holds
 * an item of one of the listed classes.
 */
package com.sysalix.voidscythe.item;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class WeaponBlockRules {
    private WeaponBlockRules() {
    }

    public static boolean canBreakBlocks(Player player) {
        // Either hand is enough, so an off-hand weapon counts as well.
        return canBreakBlocks(player.m_21205_()) || canBreakBlocks(player.m_21206_());
    }

    public static boolean canBreakBlocks(ItemStack stack) {
        // Empty stacks are rejected before their item is inspected.
        if (stack.m_41619_()) {
            return false;
        }
        return canBreakBlocks(stack.m_41720_());
    }

    public static boolean canBreakBlocks(Item item) {
        // Uses instanceof, so subclasses of any listed class also qualify; an item class not
        // listed here never counts.
        return item instanceof VoidScytheItem
                || item instanceof BlueFlameScytheItem
                || item instanceof GateKeyItem
                || item instanceof EaItem
                || item instanceof SixEyesLimitlessItem
                || item instanceof KingOfCursesItem
                || item instanceof NineTailsChakraItem
                || item instanceof GuraGuraNoMiItem
                || item instanceof SculkHeartItem
                || item instanceof ShirouWeaponItem
                || item instanceof ArcherBowItem
                || item instanceof RyujinJakkaItem
                || item instanceof ReawakenWeaponItem
                || item instanceof DangaiTensaZangetsuItem
                || item instanceof ReawakenAbilityManifestItem;
    }
}
