// Stand-in for net.minecraft.world.item.SpawnEggItem (Minecraft 1.20.1): an egg that spawns an entity type.
package net.minecraft.world.item;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

public class SpawnEggItem extends Item {

    public SpawnEggItem(EntityType<? extends Mob> type, int backgroundColor, int highlightColor, Item.Properties properties) {
        // Type and colours are ignored; vanilla stores both.
        super(properties);
    }
}
