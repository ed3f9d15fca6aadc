// Stand-in for net.minecraftforge.event.LootTableLoadEvent (Forge 47): a loot table was loaded; it can be edited.
package net.minecraftforge.event;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

@Cancelable
public class LootTableLoadEvent extends Event {
    private final ResourceLocation name;
    private LootTable table;

    public LootTableLoadEvent(ResourceLocation name, LootTable table) {
        this.name = name;
        this.table = table;
    }

    public ResourceLocation getName() { return name; }

    /**
     * Forge also offers setTable to replace the table; here none exists.
     */
    public LootTable getTable() { return table; }
}
