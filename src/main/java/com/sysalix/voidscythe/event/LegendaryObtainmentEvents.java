/*
 * Adds the mod's legendary items to the world in two ways. Three mob types get extra drops when
 * they die in a server level, and eight vanilla chest loot tables get extra pools when those
 * tables load. Every drop and every pool rolls independently with its own chance, so one death or
 * one chest can yield several items or none. Boss drops are rolled with the level's random source
 * at death. Chest pools are built once per table load and then rolled by the loot system each time
 * that table is used.
 */
package com.sysalix.voidscythe.event;

import com.sysalix.voidscythe.registry.ModItems;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraftforge.event.LootTableLoadEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LegendaryObtainmentEvents {
    private LegendaryObtainmentEvents() {
    }

    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        // Drops are only added in a server level; any other level returns at once.
        if (!(event.getEntity().m_9236_() instanceof ServerLevel level)) {
            return;
        }
        EntityType<?> type = event.getEntity().m_6095_();
        // Each mob type has its own branch. The third type rolls twice independently, so both of
        // its items can drop together, with a 0.50 × 0.08 = 4% chance of both.
        if (type == EntityType.f_20496_) {
            addBossDrop(event, level, ModItems.GURA_GURA_NO_MI, 0.25f);
        } else if (type == EntityType.f_217015_) {
            addBossDrop(event, level, ModItems.KING_OF_CURSES, 0.35f);
        } else if (type == EntityType.f_20565_) {
            addBossDrop(event, level, ModItems.VOID_SCYTHE, 0.50f);
            addBossDrop(event, level, ModItems.HOLY_GRAIL, 0.08f);
        }
    }

    @SubscribeEvent
    public static void onLootTableLoad(LootTableLoadEvent event) {
        // The full namespaced id is compared, so only these exact tables change; any other table
        // passes through.
        String table = event.getName().toString();
        if ("minecraft:chests/ancient_city".equals(table)) {
            inject(event, "ancient_city_murcielago", ModItems.MURCIELAGO, 0.18f);
            inject(event, "ancient_city_fear", ModItems.FEAR_SCHRIFT, 0.14f);
            inject(event, "ancient_city_archers_bow", ModItems.ARCHERS_BOW, 0.12f);
            inject(event, "ancient_city_command_seals", ModItems.COMMAND_SEALS, 0.08f);
            inject(event, "ancient_city_holy_grail", ModItems.HOLY_GRAIL, 0.025f);
            inject(event, "ancient_city_prison_fragment", ModItems.PRISON_REALM_FRAGMENT, 0.30f);
        } else if ("minecraft:chests/bastion_treasure".equals(table)) {
            inject(event, "bastion_lanza", ModItems.LANZA_DEL_RELAMPAGO, 0.12f);
            inject(event, "bastion_venuzdonoa", ModItems.VENUZDONOA, 0.06f);
        } else if ("minecraft:chests/stronghold_library".equals(table)) {
            inject(event, "stronghold_book_of_end", ModItems.BOOK_OF_END, 0.22f);
            inject(event, "stronghold_kyoka_suigetsu", ModItems.KYOKA_SUIGETSU, 0.08f);
            inject(event, "stronghold_prison_fragment", ModItems.PRISON_REALM_FRAGMENT, 0.16f);
        } else if ("minecraft:chests/end_city_treasure".equals(table)) {
            inject(event, "end_city_quincy_cross", ModItems.LEGACY_QUINCY_CROSS, 0.22f);
            inject(event, "end_city_x_axis", ModItems.THE_X_AXIS, 0.08f);
            inject(event, "end_city_archers_bow", ModItems.ARCHERS_BOW, 0.14f);
            inject(event, "end_city_command_seals", ModItems.COMMAND_SEALS, 0.08f);
            inject(event, "end_city_holy_grail", ModItems.HOLY_GRAIL, 0.035f);
            inject(event, "end_city_prison_fragment", ModItems.PRISON_REALM_FRAGMENT, 0.24f);
            inject(event, "end_city_angel_trumpet", ModItems.ANGEL_TRUMPET, 0.045f);
        } else if ("minecraft:chests/underwater_ruin_big".equals(table) || "minecraft:chests/buried_treasure".equals(table)) {
            inject(event, "ocean_tiburon", ModItems.TIBURON, 0.14f);
        } else if ("minecraft:chests/jungle_temple".equals(table)) {
            inject(event, "jungle_pantera", ModItems.PANTERA, 0.14f);
        } else if ("minecraft:chests/nether_bridge".equals(table)) {
            inject(event, "nether_heat_schrift", ModItems.HEAT_SCHRIFT, 0.16f);
            inject(event, "nether_ryujin_jakka", ModItems.RYUJIN_JAKKA, 0.08f);
        }
    }

    private static void addBossDrop(LivingDropsEvent event, ServerLevel level, RegistryObject<Item> item, float chance) {
        // Drops when the roll between 0 and 1 is at most chance. With 0.25, a roll of 0.2 drops
        // the item and a roll of 0.3 returns early.
        if (level.f_46441_.m_188501_() > chance) {
            return;
        }
        ItemStack stack = new ItemStack(item.get());
        // Spawned at the dead entity's position and added to the event's drop list rather than the
        // level, so it spawns with the other drops.
        ItemEntity entity = new ItemEntity(level, event.getEntity().m_20185_(), event.getEntity().m_20186_(), event.getEntity().m_20189_(), stack);
        event.getDrops().add(entity);
    }

    private static void inject(LootTableLoadEvent event, String name, RegistryObject<Item> item, float chance) {
        // Builds one pool with a constant single roll and one entry for the item, gated by a
        // random-chance condition. With chance 0.08, the item appears in about 8 of 100 rolls of
        // the table. The prefix keeps names apart from vanilla pools. Names within one table must
        // stay distinct, because Forge's addPool rejects a duplicate pool name.
        LootPool pool = LootPool.m_79043_()
                .name("voidscythe_" + name)
                .m_165133_(ConstantValue.m_165692_(1.0f))
                .m_79076_(LootItem.m_79579_(item.get())
                        .m_79080_(LootItemRandomChanceCondition.m_81927_(chance)))
                .m_79082_();
        event.getTable().addPool(pool);
    }
}
