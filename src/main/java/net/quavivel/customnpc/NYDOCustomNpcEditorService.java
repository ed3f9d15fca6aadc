/*
 * Handles the server side of a custom NPC editor. Each public method first checks
 * NYDOCustomNpcPermissions and then validates what the client sent: faction ids against the
 * built-in ids and the level's NYDOCustomNpcWorldData, and shop ids against that same world data.
 * It then changes the world by spawning, updating or discarding NPC entities, or by storing
 * presets, factions and dialogue bindings. Most outcomes go back to the player as a translation
 * key through NYDOCustomNpcNetwork. Spawned NPCs are registered with NYDOCustomNpcPlacementData,
 * and faction edits are checked against a revision number held by the world data.
 */
package net.quavivel.customnpc;

import java.io.IOException;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.AABB;
import net.quavivel.dialogue.NYDONpcInteractionBinding;
import net.quavivel.entity.EntityNYDOCustomNpc;
import net.quavivel.init.ModEntities;
import net.quavivel.mission.NYDOMissionNpcTargets;

public final class NYDOCustomNpcEditorService {
    /**
     * Sends the editor with npc id -1 and default config; save treats any negative id as a request
     * to create a new NPC at the given position.
     */
    public static void openCreate(ServerPlayer player, BlockPos position) {
        if (!NYDOCustomNpcPermissions.canEditAt(player, position)) {
            deny(player);
            return;
        }
        NYDOCustomNpcNetwork.sendOpen(player, -1, position, NYDOCustomNpcConfig.defaults());
    }

    /**
     * Checks only canEdit, not canEditAt, and refuses a null npc, an npc whose m_9236_ differs
     * from the player's, or one whose m_20280_ value exceeds 256.0. Otherwise it opens the editor
     * with the entity's own id, position and current config, so a later save takes the update
     * branch.
     */
    public static void openEdit(ServerPlayer player, EntityNYDOCustomNpc npc) {
        if (!NYDOCustomNpcPermissions.canEdit(player)
            || npc == null
            || player.m_9236_() != npc.m_9236_()
            || player.m_20280_(npc) > 256.0D) {
            deny(player);
            return;
        }
        NYDOCustomNpcNetwork.sendOpen(player, npc.m_19879_(), npc.m_20183_(), npc.getNpcConfig());
    }

    /**
     * A non-negative npcId updates that existing entity and a negative one creates a new NPC at
     * position. Checks run in this order: permission at position, faction, shop, then entity
     * lookup or position. Only the first failure is reported.
     */
    public static void save(ServerPlayer player, int npcId, BlockPos position, CompoundTag tag) {
        if (!NYDOCustomNpcPermissions.canEditAt(player, position)) {
            deny(player);
            NYDOCustomNpcNetwork.sendSaveResult(
                player, false, npcId, "gui.quavivel.nydo_custom_npc.save_failed_permission");
            return;
        }
        NYDOCustomNpcConfig config = NYDOCustomNpcConfig.load(tag);
        // The faction id must be non-null and known, while a null shop id passes shopExists, so a
        // config may have no shop but must always have a faction.
        if (!factionExists(player.m_284548_(), config.factionId())) {
            NYDOCustomNpcNetwork.sendSaveResult(
                player, false, npcId, "gui.quavivel.nydo_custom_npc.save_failed_faction");
            return;
        }
        if (!shopExists(player.m_284548_(), config.customShopId())) {
            NYDOCustomNpcNetwork.sendSaveResult(
                player, false, npcId, "gui.quavivel.nydo_custom_npc.save_failed_shop");
            return;
        }
        // The id is looked up in the player's own level, and the same 256.0 limit used by openEdit
        // applies, so a stale or forged id from the client fails here with save_failed_entity.
        if (npcId >= 0) {
            Entity found = player.m_9236_().m_6815_(npcId);
            if (!(found instanceof EntityNYDOCustomNpc npc) || player.m_20280_(npc) > 256.0D) {
                deny(player);
                NYDOCustomNpcNetwork.sendSaveResult(
                    player, false, npcId, "gui.quavivel.nydo_custom_npc.save_failed_entity");
                return;
            }
            npc.applyNpcConfig(config, false);
            // Called right after the new config is applied so the NPC's placement record reflects
            // the edited config; the creation path below tracks new NPCs instead.
            npc.syncNydoPlacement();
            player.m_5661_(
                Component.m_237115_("message.quavivel.nydo_custom_npc.saved"), true);
            NYDOCustomNpcNetwork.sendSaveResult(
                player, true, npc.m_19879_(), "gui.quavivel.nydo_custom_npc.save_confirmed");
            return;
        }

        ServerLevel level = player.m_284548_();
        // Both m_46749_ and the world border check must pass before any entity is created, so a
        // rejected position leaves nothing to clean up.
        if (!level.m_46749_(position) || !level.m_6857_().m_61937_(position)) {
            player.m_5661_(
                Component.m_237115_("message.quavivel.nydo_custom_npc.invalid_position"), true);
            NYDOCustomNpcNetwork.sendSaveResult(
                player, false, npcId, "gui.quavivel.nydo_custom_npc.save_failed_position");
            return;
        }

        EntityNYDOCustomNpc npc = ModEntities.NYDO_CUSTOM_NPC.get().m_20615_(level);
        if (npc == null) {
            NYDOCustomNpcNetwork.sendSaveResult(
                player, false, npcId, "gui.quavivel.nydo_custom_npc.save_failed");
            return;
        }
        // Centres the NPC on the block and sets its angle to the player's m_146908_ value plus
        // 180. For example, position (10, 64, -3) with a player value of 30 gives x 10.5, y 64, z
        // -2.5 and angle 210.
        npc.m_7678_(
            position.m_123341_() + 0.5D,
            position.m_123342_(),
            position.m_123343_() + 0.5D,
            player.m_146908_() + 180.0F,
            0.0F);
        // The anchor stores the same block and angle as the initial placement, so the two agree
        // from the start.
        npc.setNydoSpawnAnchor(position, player.m_146908_() + 180.0F);
        npc.applyNpcConfig(config, true);

        // The bounding box is grown by 0.05 on every side before the level test. On failure the
        // unspawned entity is discarded with m_146870_ before returning.
        AABB box = npc.m_20191_().m_82406_(0.05D);
        if (!level.m_45756_(npc, box)) {
            npc.m_146870_();
            player.m_5661_(
                Component.m_237115_("message.quavivel.nydo_custom_npc.blocked_position"), true);
            NYDOCustomNpcNetwork.sendSaveResult(
                player, false, npcId, "gui.quavivel.nydo_custom_npc.save_failed_collision");
            return;
        }
        if (!level.m_7967_(npc)) {
            NYDOCustomNpcNetwork.sendSaveResult(
                player, false, npcId, "gui.quavivel.nydo_custom_npc.save_failed");
            return;
        }
        // Tracking happens only after m_7967_ accepts the entity, so a rejected add never gets a
        // placement record.
        NYDOCustomNpcPlacementData.get(level).track(npc);
        player.m_5661_(Component.m_237110_(
            "message.quavivel.nydo_custom_npc.created", config.name()), true);
        NYDOCustomNpcNetwork.sendSaveResult(
            player, true, npc.m_19879_(), "gui.quavivel.nydo_custom_npc.create_confirmed");
    }

    /**
     * IMPORT reads a preset by name through NYDOCustomNpcPresetTransfer and ignores tag. Every
     * other action loads tag, validates it, and stores it as a preset; EXPORT then also writes it
     * out. Import and the other actions both check faction before shop, as save does.
     */
    public static void presetAction(ServerPlayer player,
                                    NYDOCustomNpcNetwork.PresetAction action,
                                    String requestedName,
                                    CompoundTag tag) {
        if (!NYDOCustomNpcPermissions.canEdit(player) || action == null) {
            deny(player);
            NYDOCustomNpcNetwork.sendActionResult(
                player, false, "gui.quavivel.nydo_custom_npc.action_failed_permission");
            return;
        }
        // Sanitized once before branching, so the stored key, the transfer file name and the chat
        // messages all use the same name.
        String name = NYDOCustomNpcWorldData.sanitizePresetName(requestedName);
        try {
            if (action == NYDOCustomNpcNetwork.PresetAction.IMPORT) {
                NYDOCustomNpcConfig imported = NYDOCustomNpcPresetTransfer.importPreset(
                    player.m_20194_(), name);
                if (!factionExists(player.m_284548_(), imported.factionId())) {
                    NYDOCustomNpcNetwork.sendActionResult(
                        player, false, "gui.quavivel.nydo_custom_npc.action_failed_faction");
                    return;
                }
                if (!shopExists(player.m_284548_(), imported.customShopId())) {
                    NYDOCustomNpcNetwork.sendActionResult(
                        player, false, "gui.quavivel.nydo_custom_npc.action_failed_shop");
                    return;
                }
                // The imported preset is stored only after its faction and shop pass validation.
                NYDOCustomNpcWorldData.get(player.m_284548_()).putPreset(name, imported);
                // Opens the editor for a new NPC (id -1) at a block two steps from the player
                // along m_6350_, prefilled with the imported config.
                BlockPos position = player.m_20183_().m_5484_(player.m_6350_(), 2);
                NYDOCustomNpcNetwork.sendOpen(player, -1, position, imported);
                player.m_5661_(Component.m_237110_(
                    "message.quavivel.nydo_custom_npc.preset_imported", name), true);
                NYDOCustomNpcNetwork.sendActionResult(
                    player, true, "gui.quavivel.nydo_custom_npc.preset_import_confirmed");
                return;
            }

            NYDOCustomNpcConfig submitted = NYDOCustomNpcConfig.load(tag);
            if (!factionExists(player.m_284548_(), submitted.factionId())) {
                NYDOCustomNpcNetwork.sendActionResult(
                    player, false, "gui.quavivel.nydo_custom_npc.action_failed_faction");
                return;
            }
            if (!shopExists(player.m_284548_(), submitted.customShopId())) {
                NYDOCustomNpcNetwork.sendActionResult(
                    player, false, "gui.quavivel.nydo_custom_npc.action_failed_shop");
                return;
            }
            // Stored before the EXPORT branch runs, so a failed export still leaves the preset
            // saved in world data.
            NYDOCustomNpcWorldData.get(player.m_284548_()).putPreset(name, submitted);
            if (action == NYDOCustomNpcNetwork.PresetAction.EXPORT) {
                NYDOCustomNpcPresetTransfer.exportPreset(
                    player.m_20194_(), name, submitted);
                player.m_5661_(Component.m_237110_(
                    "message.quavivel.nydo_custom_npc.preset_exported", name), true);
                NYDOCustomNpcNetwork.sendActionResult(
                    player, true, "gui.quavivel.nydo_custom_npc.preset_export_confirmed");
            } else {
                player.m_5661_(Component.m_237110_(
                    "message.quavivel.nydo_custom_npc.preset_saved", name), true);
                NYDOCustomNpcNetwork.sendActionResult(
                    player, true, "gui.quavivel.nydo_custom_npc.preset_save_confirmed");
            }
        } catch (IOException | IllegalStateException exception) {
            player.m_5661_(Component.m_237110_(
                "message.quavivel.nydo_custom_npc.preset_failed", name), true);
            NYDOCustomNpcNetwork.sendActionResult(
                player, false, "gui.quavivel.nydo_custom_npc.action_failed");
        }
    }

    /**
     * Clones an existing NPC within the 256.0 limit using the submitted config. A template is
     * captured from the source entity, that config and the world data, then up to four spawn spots
     * near the player are tried.
     */
    public static void cloneNearPlayer(ServerPlayer player, int npcId, CompoundTag config) {
        if (!NYDOCustomNpcPermissions.canEdit(player)) {
            deny(player);
            NYDOCustomNpcNetwork.sendActionResult(
                player, false, "gui.quavivel.nydo_custom_npc.action_failed_permission");
            return;
        }
        Entity found = player.m_9236_().m_6815_(npcId);
        if (!(found instanceof EntityNYDOCustomNpc source)
            || player.m_20280_(source) > 256.0D) {
            deny(player);
            NYDOCustomNpcNetwork.sendActionResult(
                player, false, "gui.quavivel.nydo_custom_npc.clone_failed_entity");
            return;
        }
        NYDOCustomNpcConfig submitted = NYDOCustomNpcConfig.load(config);
        if (!factionExists(player.m_284548_(), submitted.factionId())) {
            NYDOCustomNpcNetwork.sendActionResult(
                player, false, "gui.quavivel.nydo_custom_npc.action_failed_faction");
            return;
        }
        if (!shopExists(player.m_284548_(), submitted.customShopId())) {
            NYDOCustomNpcNetwork.sendActionResult(
                player, false, "gui.quavivel.nydo_custom_npc.action_failed_shop");
            return;
        }
        NYDOCustomNpcWorldData data = NYDOCustomNpcWorldData.get(player.f_8924_);
        NYDOCustomNpcCloneTemplate template = NYDOCustomNpcCloneTemplate.capture(
            source, submitted, data);
        // If the template carries a start dialogue that world data does not hold, the clone is
        // refused before any spawn attempt, so no clone is left without its dialogue.
        if (template.startDialogue() != null
            && data.dialogue(template.startDialogue()).isEmpty()) {
            NYDOCustomNpcNetwork.sendActionResult(
                player, false, "gui.quavivel.nydo_custom_npc.clone_failed_content");
            return;
        }
        // Try in front of the player first, then right, left and behind.
        Direction forward = player.m_6350_();
        Direction[] directions = {
            forward, forward.m_122427_(), forward.m_122428_(), forward.m_122424_()
        };
        // Each candidate is two blocks from the player's block. spawnCopy returns null on any
        // failure, so the loop moves on, and the first success ends the method.
        for (Direction direction : directions) {
            BlockPos position = player.m_20183_().m_5484_(direction, 2);
            EntityNYDOCustomNpc clone = spawnCopy(player.m_284548_(), player, position,
                template.config());
            if (clone == null) {
                continue;
            }
            // The clone gets its own binding keyed by its identity, so it opens the same start
            // dialogue as the template.
            if (template.startDialogue() != null) {
                data.putInteractionBinding(new NYDONpcInteractionBinding(
                    NYDOMissionNpcTargets.identity(clone), template.startDialogue()));
            }
            player.m_5661_(
                Component.m_237110_("message.quavivel.nydo_custom_npc.cloned", submitted.name()),
                true);
            NYDOCustomNpcNetwork.sendActionResult(
                player, true, "gui.quavivel.nydo_custom_npc.clone_confirmed");
            return;
        }
        // Reached only when all four candidate spots failed.
        player.m_5661_(
            Component.m_237115_("message.quavivel.nydo_custom_npc.clone_blocked"), true);
        NYDOCustomNpcNetwork.sendActionResult(
            player, false, "gui.quavivel.nydo_custom_npc.clone_failed_collision");
    }

    /**
     * Unlike the other entity checks, an unknown or distant id here sends only the delete result,
     * with no denial message.
     */
    public static void deleteNpc(ServerPlayer player, int npcId) {
        if (!NYDOCustomNpcPermissions.canEdit(player)) {
            deny(player);
            NYDOCustomNpcNetwork.sendDeleteResult(
                player, false, "gui.quavivel.nydo_custom_npc.delete_failed_permission");
            return;
        }
        Entity found = player.m_9236_().m_6815_(npcId);
        if (!(found instanceof EntityNYDOCustomNpc npc)
            || player.m_20280_(npc) > 256.0D) {
            NYDOCustomNpcNetwork.sendDeleteResult(
                player, false, "gui.quavivel.nydo_custom_npc.delete_failed_entity");
            return;
        }
        // The name is read before the entity is discarded so the confirmation message can still
        // show it.
        String name = npc.getNpcConfig().name();
        // Placement record, pending spawns and interaction binding are all cleared before
        // m_146870_. This leaves no world-data entry pointing at the removed NPC's m_20148_ value
        // or identity.
        NYDOCustomNpcPlacementData.get(player.f_8924_).remove(npc.m_20148_());
        NYDOCustomNpcWorldData worldData = NYDOCustomNpcWorldData.get(player.f_8924_);
        worldData.removePendingSpawns(npc.m_20148_());
        worldData.removeInteractionBinding(NYDOMissionNpcTargets.identity(npc));
        npc.m_146870_();
        player.m_5661_(
            Component.m_237110_("message.quavivel.nydo_custom_npc.deleted", name), true);
        NYDOCustomNpcNetwork.sendDeleteResult(
            player, true, "gui.quavivel.nydo_custom_npc.delete_confirmed");
    }

    /**
     * A denied player gets only the chat denial; the library is not sent.
     */
    public static void sendFactionLibrary(ServerPlayer player) {
        if (!NYDOCustomNpcPermissions.canEdit(player)) {
            deny(player);
            return;
        }
        NYDOCustomNpcNetwork.sendFactionLibrary(
            player, NYDOCustomNpcWorldData.get(player.m_284548_()));
    }

    public static void saveFaction(ServerPlayer player, CompoundTag tag, long revision) {
        if (!NYDOCustomNpcPermissions.canEdit(player)) {
            deny(player);
            return;
        }
        NYDOCustomNpcWorldData data = NYDOCustomNpcWorldData.get(player.m_284548_());
        // Optimistic check: a client editing from revision 4 while world data is at 5 gets stale
        // and must reload. This keeps an older view from overwriting newer changes.
        if (data.revision() != revision) {
            NYDOCustomNpcNetwork.sendFactionMutationResult(
                player, data, false, "gui.quavivel.nydo_faction.stale");
            return;
        }
        try {
            NYDOFactionDefinition definition = NYDOFactionDefinition.load(tag);
            // Built-in ids cannot be redefined, since resolution in NYDOCustomNpcFactionRegistry
            // would always prefer the built-in profile.
            if (NYDOCustomNpcFactionRegistry.builtInIds().contains(definition.id())) {
                player.m_5661_(
                    Component.m_237115_("message.quavivel.nydo_faction.builtin_locked"), true);
                NYDOCustomNpcNetwork.sendFactionMutationResult(
                    player, data, false, "gui.quavivel.nydo_faction.builtin_locked");
                return;
            }
            // Each relation target must be the faction itself, a built-in id, or an existing
            // custom faction. For example, a new faction relating to itself and to a built-in
            // passes, but one relating to an unsaved custom id is refused.
            boolean invalidRelation = definition.relations().keySet().stream().anyMatch(target ->
                !target.equals(definition.id())
                    && !NYDOCustomNpcFactionRegistry.builtInIds().contains(target)
                    && data.faction(target).isEmpty());
            if (invalidRelation) {
                NYDOCustomNpcNetwork.sendFactionMutationResult(
                    player, data, false, "gui.quavivel.nydo_faction.invalid_relation");
                return;
            }
            data.putFaction(definition);
            player.m_5661_(Component.m_237110_(
                "message.quavivel.nydo_faction.saved", definition.displayName()), true);
            NYDOCustomNpcNetwork.sendFactionMutationResult(
                player, data, true, "gui.quavivel.nydo_faction.saved");
        } catch (IllegalArgumentException | IllegalStateException exception) {
            player.m_5661_(
                Component.m_237115_("message.quavivel.nydo_faction.invalid"), true);
            NYDOCustomNpcNetwork.sendFactionMutationResult(
                player, data, false, "gui.quavivel.nydo_faction.invalid");
        }
    }

    public static void deleteFaction(ServerPlayer player, ResourceLocation id, long revision) {
        if (!NYDOCustomNpcPermissions.canEdit(player)) {
            deny(player);
            return;
        }
        NYDOCustomNpcWorldData data = NYDOCustomNpcWorldData.get(player.m_284548_());
        if (data.revision() != revision) {
            NYDOCustomNpcNetwork.sendFactionMutationResult(
                player, data, false, "gui.quavivel.nydo_faction.stale");
            return;
        }
        // A null id is reported with the same builtin_locked key as a built-in id.
        if (id == null || NYDOCustomNpcFactionRegistry.builtInIds().contains(id)) {
            player.m_5661_(
                Component.m_237115_("message.quavivel.nydo_faction.builtin_locked"), true);
            NYDOCustomNpcNetwork.sendFactionMutationResult(
                player, data, false, "gui.quavivel.nydo_faction.builtin_locked");
            return;
        }
        // Deletion is refused while the faction is referenced from world data, by any loaded NPC
        // on the server, or by this placement data. The cheaper world-data check runs first.
        if (data.factionIsReferenced(id)
            || loadedNpcUsesFaction(player, id)
            || NYDOCustomNpcPlacementData.get(player.f_8924_).usesFaction(id)) {
            player.m_5661_(
                Component.m_237115_("message.quavivel.nydo_faction.referenced"), true);
            NYDOCustomNpcNetwork.sendFactionMutationResult(
                player, data, false, "gui.quavivel.nydo_faction.referenced");
            return;
        }
        // False means no custom faction with this id was stored, which is reported separately from
        // a reference conflict.
        if (!data.removeFaction(id)) {
            NYDOCustomNpcNetwork.sendFactionMutationResult(
                player, data, false, "gui.quavivel.nydo_faction.not_found");
            return;
        }
        player.m_5661_(Component.m_237110_(
            "message.quavivel.nydo_faction.deleted", id), true);
        NYDOCustomNpcNetwork.sendFactionMutationResult(
            player, data, true, "gui.quavivel.nydo_faction.deleted");
    }

    /**
     * Walks every level from m_129785_ and every entity from m_8583_, returning true at the first
     * custom NPC whose config names factionId. Null arguments simply yield false.
     */
    private static boolean loadedNpcUsesFaction(ServerPlayer player, ResourceLocation factionId) {
        if (player == null || factionId == null) {
            return false;
        }
        for (ServerLevel level : player.f_8924_.m_129785_()) {
            for (Entity entity : level.m_8583_()) {
                if (entity instanceof EntityNYDOCustomNpc npc
                    && factionId.equals(npc.getNpcConfig().factionId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A null shop id means no shop and is accepted; only a non-null id must exist in world data.
     */
    private static boolean shopExists(ServerLevel level, ResourceLocation shopId) {
        return shopId == null || NYDOCustomNpcWorldData.get(level).shop(shopId).isPresent();
    }

    /**
     * Unlike shops, a null faction id is rejected, and an id passes if it is either built-in or
     * stored as a custom faction in this level's data.
     */
    private static boolean factionExists(ServerLevel level, ResourceLocation factionId) {
        return factionId != null
            && (NYDOCustomNpcFactionRegistry.builtInIds().contains(factionId)
                || NYDOCustomNpcWorldData.get(level).faction(factionId).isPresent());
    }

    /**
     * Follows the same placement, collision and add steps as the creation branch of save, but
     * reports every failure by returning null instead of messaging. It also applies a config whose
     * home is moved to the new position.
     */
    private static EntityNYDOCustomNpc spawnCopy(ServerLevel level,
                                                 ServerPlayer player,
                                                 BlockPos position,
                                                 NYDOCustomNpcConfig config) {
        if (!level.m_46749_(position) || !level.m_6857_().m_61937_(position)) {
            return null;
        }
        EntityNYDOCustomNpc npc = ModEntities.NYDO_CUSTOM_NPC.get().m_20615_(level);
        if (npc == null) {
            return null;
        }
        npc.m_7678_(
            position.m_123341_() + 0.5D,
            position.m_123342_(),
            position.m_123343_() + 0.5D,
            player.m_146908_() + 180.0F,
            0.0F);
        npc.setNydoSpawnAnchor(position, player.m_146908_() + 180.0F);
        npc.applyNpcConfig(relocatedClone(config, position), true);
        AABB box = npc.m_20191_().m_82406_(0.05D);
        if (!level.m_45756_(npc, box)) {
            npc.m_146870_();
            return null;
        }
        if (!level.m_7967_(npc)) {
            return null;
        }
        NYDOCustomNpcPlacementData.get(level).track(npc);
        return npc;
    }

    /**
     * Round-trips the config through its tag and overrides the home fields. For example, position
     * (100, 70, -20) sets CustomHome true, HomeX 100, HomeY 70 and HomeZ -20. A null source falls
     * back to defaults.
     */
    private static NYDOCustomNpcConfig relocatedClone(NYDOCustomNpcConfig source,
                                                      BlockPos position) {
        CompoundTag tag = (source == null
            ? NYDOCustomNpcConfig.defaults()
            : source).save();
        tag.m_128379_("CustomHome", true);
        tag.m_128405_("HomeX", position.m_123341_());
        tag.m_128405_("HomeY", position.m_123342_());
        tag.m_128405_("HomeZ", position.m_123343_());
        return NYDOCustomNpcConfig.load(tag);
    }

    private static void deny(ServerPlayer player) {
        // Null-safe so callers can deny before checking the player.
        if (player != null) {
            player.m_5661_(
                Component.m_237115_("message.quavivel.nydo_custom_npc.denied"), true);
        }
    }

    private NYDOCustomNpcEditorService() {
    }
}
