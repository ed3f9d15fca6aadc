/*
 * On the server, the first time a player carries this map through an inventory tick, it finds the
 * closest biju through EntityBijuManager and works out which level that biju is in. It then builds
 * a fresh filled map centred on the biju and stamps a target marker on it. The tail count,
 * coordinates and dimension are copied into the stack tag and hasInitialized is set, after which
 * every later tick returns early. While no biju exists, a held map shows an overlay message once
 * per 20 game ticks and, one time only, strips any stored map and target data.
 */
package net.quavivel.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.maps.MapDecoration;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.quavivel.entity.EntityBijuManager;

public class ItemBijuMap {

    /**
     * Not instantiable; the class only groups the nested map item.
     */
    private ItemBijuMap() {}

    public static class TBMapItem extends MapItem {

        /**
         * Scale passed to the vanilla map factory; at scale 3 one map covers 128 × 2^3 = 1024
         * blocks per side.
         */
        private static final byte MAP_SCALE = 3;

        public TBMapItem() {
            // Stacks of one, since each stack holds its own map id and target in its tag.
            super(new Item.Properties().m_41487_(1));
        }

        @Override
        public void m_6883_(ItemStack stack, Level level, Entity entity, int idx, boolean isSelected) {
            super.m_6883_(stack, level, entity, idx, isSelected);

            // Only server levels with a player carrier go on; clients and other entities holding
            // the map are ignored.
            if (level.f_46443_ || !(level instanceof ServerLevel serverLevel) || !(entity instanceof Player player)) {
                return;
            }
            CompoundTag compoundTag = stack.m_41784_();
            // The first target sticks: once set up, the map is not rebuilt, even if the biju
            // moves.
            if (compoundTag.m_128471_("hasInitialized")) {
                return;
            }

            EntityBijuManager<?> biju = EntityBijuManager.getClosestBiju(player);
            if (biju == null) {
                // The game-time modulo limits both the message and the reset to one tick in 20,
                // and only while the map is selected.
                if (isSelected && level.m_46467_() % 20 == 0) {
                    player.m_5661_(Component.m_237115_("overlay.no_biju_available"), true);

                    // hasReset makes the removal happen once instead of every second; it is set
                    // back to false when a map is later set up.
                    if (!compoundTag.m_128471_("hasReset")) {
                        compoundTag.m_128473_("map");
                        compoundTag.m_128473_("TargetTails");
                        compoundTag.m_128473_("TargetX");
                        compoundTag.m_128473_("TargetY");
                        compoundTag.m_128473_("TargetZ");
                        compoundTag.m_128473_("TargetDimension");
                        compoundTag.m_128379_("hasReset", true);
                    }
                }
                return;
            }

            BlockPos targetPos = biju.getMapTargetPosition();
            if (targetPos == null) {
                // The closest biju has no target position yet, do nothing
                return;
            }
            String targetDimension = biju.getMapTargetDimensionName();
            ServerLevel targetLevel = resolveTargetLevel(serverLevel, targetDimension);
            // Null means the server has no level under that dimension name, so the raw name is
            // shown instead.
            if (targetLevel == null) {
                if (isSelected && level.m_46467_() % 20 == 0) {
                    player.m_5661_(Component.m_237113_("El Biju esta en " + targetDimension), true);
                }
                return;
            }

            // Tag fields are written only after the map exists, so a failed setup is simply tried
            // again on a later tick.
            if (setupNewMap(stack, targetLevel, targetPos, biju.getTails())) {
                compoundTag.m_128379_("hasInitialized", true);
                compoundTag.m_128379_("hasReset", false);

                compoundTag.m_128405_("TargetTails", biju.getTails());
                compoundTag.m_128405_("TargetX", targetPos.m_123341_());
                compoundTag.m_128405_("TargetY", targetPos.m_123342_());
                compoundTag.m_128405_("TargetZ", targetPos.m_123343_());
                compoundTag.m_128359_("TargetDimension", targetDimension);
            }
        }

        /**
         * Null or empty names and the current level's own id resolve to the current level; any
         * other name, e.g. "minecraft:the_nether", is looked up on the server and may come back
         * null.
         */
        private static ServerLevel resolveTargetLevel(ServerLevel currentLevel, String targetDimension) {
            if (targetDimension == null || targetDimension.isEmpty()) {
                return currentLevel;
            }

            if (targetDimension.equals(currentLevel.m_46472_().m_135782_().toString())) {
                return currentLevel;
            }

            MinecraftServer server = currentLevel.m_7654_();
            ResourceKey<Level> targetKey = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(targetDimension));
            return server.m_129880_(targetKey);
        }

        private static boolean setupNewMap(ItemStack stack, ServerLevel level, BlockPos targetPos, int tail) {
            // Creating the map item allocates new saved map data centred on the target's x and z;
            // only its id is reused here.
            ItemStack newMapStack = m_42886_(level, targetPos.m_123341_(), targetPos.m_123343_(), MAP_SCALE, true, true);

            Integer newMapId = m_151131_(newMapStack);
            if (newMapId == null) {
                return false;
            }
            CompoundTag compoundTag = stack.m_41784_();
            // Pointing this stack's map tag at the new id turns the carried item into that map.
            compoundTag.m_128405_("map", newMapId);

            // The marker is written into this stack's tag under the id biju_<tails>, e.g. biju_9
            // for nine tails.
            MapItemSavedData.m_77925_(stack, targetPos, "biju_" + tail, MapDecoration.Type.TARGET_X);
            MapItemSavedData savedData = m_42853_(stack, level);
            // Without saved data the id is removed again, so the stack is not left pointing at a
            // missing map.
            if (savedData == null) {
                compoundTag.m_128473_("map");
                return false;
            }
            // Marks the map data dirty so the change is saved.
            savedData.m_77762_();

            return true;
        }
    }
}
