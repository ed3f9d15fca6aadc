/*
 * Server-side logic for the NPC cloner wand, which keeps a copied NPC template as a clipboard
 * compound inside the wand's own tag. The copy method fills that clipboard from a live NPC, paste
 * spawns a new NPC from it, and the preset actions move templates between the clipboard and two
 * stores: the clone library and legacy templates in the world data. handleAction dispatches the
 * actions sent from the cloner screen, and both it and open finish with sendSnapshot. That
 * snapshot gives the client the current clipboard and the merged preset names, so the screen
 * always reflects the latest state.
 */
package net.quavivel.customnpc;

import java.util.Optional;
import java.util.TreeSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.PacketDistributor;
import net.quavivel.Quavivel;
import net.quavivel.dialogue.NYDONpcInteractionBinding;
import net.quavivel.entity.EntityNYDOCustomNpc;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemNYDOCustomNpcClonerWand;
import net.quavivel.mission.NYDOMissionNpcTargets;
import net.quavivel.network.QuavivelNetwork;

public final class NYDOCustomNpcClonerService {
    /**
     * The wand's tag holds the clipboard under this key as a compound. Copy and LOAD_PRESET
     * overwrite it, clear removes it, and paste, copiedName and the private clipboard helper read
     * it.
     */
    public static final String CLIPBOARD_KEY = "NYDONpcClipboard";

    /**
     * Returns false after a denial message if the player is null, the stack is not a cloner wand,
     * or editing at the position is not permitted. Otherwise it only sends a snapshot and changes
     * no state.
     */
    public static boolean open(ServerPlayer player, ItemStack wand, InteractionHand hand, BlockPos position, float yaw) {
        if (player == null || !(wand.m_41720_() instanceof ItemNYDOCustomNpcClonerWand)
                || !NYDOCustomNpcPermissions.canEditAt(player, position)) {
            deny(player);
            return false;
        }
        sendSnapshot(player, wand, hand, position, yaw);
        return true;
    }

    /**
     * None of the arguments are trusted from an earlier open. The wand is looked up again in the
     * named hand, the target block's centre must be within 64 blocks (squared distance compared
     * against 4096), and edit permission at the position is checked again.
     */
    public static void handleAction(ServerPlayer player, NYDOCustomNpcNetwork.ClonerAction action,
                                    BlockPos position, float yaw, int handOrdinal, String name) {
        // Only the exact off-hand ordinal selects the off hand. Any other value, including
        // out-of-range ones, falls back to the main hand.
        InteractionHand hand = handOrdinal == InteractionHand.OFF_HAND.ordinal()
                ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        ItemStack wand = player.m_21120_(hand);
        if (!(wand.m_41720_() instanceof ItemNYDOCustomNpcClonerWand)
                || player.m_20275_(position.m_123341_() + 0.5, position.m_123342_() + 0.5, position.m_123343_() + 0.5) > 64.0 * 64.0
                || !NYDOCustomNpcPermissions.canEditAt(player, position)) {
            deny(player);
            return;
        }

        NYDOCustomNpcWorldData worldData = NYDOCustomNpcWorldData.get(player.f_8924_);
        NYDOCustomNpcCloneLibrary cloneLibrary = NYDOCustomNpcCloneLibrary.get(player.f_8924_);
        switch (action) {
            case PASTE -> paste(player, wand, position, yaw);
            case CLEAR -> {
                clear(wand);
                player.m_5661_(Component.m_237115_("message.quavivel.nydo_npc_cloner.cleared"), true);
            }
            case LOAD_PRESET -> {
                // On success the loaded template replaces whatever clipboard the wand held,
                // labelled with the requested preset name.
                Optional<NYDOCustomNpcCloneTemplate> template = cloneLibrary.loadOrMigrate(name, worldData);
                if (template.isPresent()) {
                    wand.m_41784_().m_128365_(CLIPBOARD_KEY, template.get().toClipboard(name));
                    player.m_5661_(Component.m_237110_(
                            "message.quavivel.nydo_npc_cloner.loaded", name), true);
                } else {
                    player.m_5661_(Component.m_237115_(
                            "message.quavivel.nydo_npc_cloner.missing_preset"), true);
                }
            }
            case SAVE_PRESET -> saveClipboardAsPreset(
                    player, wand, name, worldData, cloneLibrary);
            case DELETE_PRESET -> {
                // The bitwise | binds tighter than &&, so for a non-blank name both stores are
                // always asked to delete, not just the first. The result is true if either store
                // held the name. A null or blank name skips both and reports a missing preset.
                boolean removed = name != null && !name.isBlank() && cloneLibrary.delete(name)
                        | worldData.removeCloneTemplate(name);
                if (removed) {
                    player.m_5661_(Component.m_237110_(
                            "message.quavivel.nydo_npc_cloner.deleted", name), true);
                } else {
                    player.m_5661_(Component.m_237115_(
                            "message.quavivel.nydo_npc_cloner.missing_preset"), true);
                }
            }
            default -> {
            }
        }
        // Runs after every action, including failures and the empty default branch, so the open
        // screen is refreshed with the clipboard and preset list.
        sendSnapshot(player, wand, hand, position, yaw);
    }

    private static void sendSnapshot(ServerPlayer player, ItemStack wand, InteractionHand hand, BlockPos position, float yaw) {
        CompoundTag data = new CompoundTag();
        CompoundTag clipboard = clipboard(wand);
        // A copy is sent, so the packet does not share the wand's live compound.
        if (clipboard != null) data.m_128365_("Clipboard", clipboard.m_6426_());
        ListTag presets = new ListTag();
        NYDOCustomNpcWorldData worldData = NYDOCustomNpcWorldData.get(player.f_8924_);
        // The TreeSet merges library names with legacy world-data names, dropping duplicates and
        // sorting them in natural String order. For example, {"b","a"} plus {"a","c"} becomes a,
        // b, c.
        TreeSet<String> presetNames = new TreeSet<>(
                NYDOCustomNpcCloneLibrary.get(player.f_8924_).names());
        presetNames.addAll(worldData.cloneTemplateNames());
        for (String name : presetNames) presets.add(StringTag.m_129297_(name));
        data.m_128365_("Presets", presets);
        QuavivelNetwork.PACKET_HANDLER.send(
                PacketDistributor.PLAYER.with(() -> player),
                new NYDOCustomNpcNetwork.OpenClonerMessage(position, yaw, hand.ordinal(), data));
    }

    /**
     * Refuses, with a log warning, when the wand has no valid clipboard or the name is null or
     * blank. Otherwise the clipboard must parse as a template before it is saved into the clone
     * library.
     */
    private static void saveClipboardAsPreset(ServerPlayer player, ItemStack wand, String name,
            NYDOCustomNpcWorldData worldData, NYDOCustomNpcCloneLibrary cloneLibrary) {
        CompoundTag clipboard = clipboard(wand);
        if (clipboard == null || name == null || name.isBlank()) {
            Quavivel.LOGGER.warn("NYDO clone save refused for {}: clipboard {}, requested name '{}'",
                    player.m_36316_().getName(),
                    clipboard == null ? "empty" : "present",
                    name);
            player.m_5661_(Component.m_237115_("message.quavivel.nydo_npc_cloner.save_invalid"), true);
            return;
        }
        try {
            NYDOCustomNpcCloneTemplate template = NYDOCustomNpcCloneTemplate.load(clipboard);
            cloneLibrary.save(name, template);
            // New presets supersede any legacy entry stored under the same name.
            worldData.removeCloneTemplate(name);
            player.m_5661_(
                    Component.m_237110_("message.quavivel.nydo_npc_cloner.saved", name), true);
        } catch (IllegalArgumentException | IllegalStateException exception) {
            Quavivel.LOGGER.error("Could not save NYDO clone preset '{}' for {}", name,
                    player.m_36316_().getName(), exception);
            player.m_5661_(Component.m_237115_("message.quavivel.nydo_npc_cloner.save_invalid"), true);
        }
    }

    /**
     * Requires general edit permission, a non-empty wand, and a living NPC in the player's own
     * level within 16 blocks (squared distance against 256). Any failure denies and returns false.
     * On success the previous clipboard is overwritten.
     */
    public static boolean copy(ServerPlayer player, ItemStack wand, EntityNYDOCustomNpc npc) {
        if (!NYDOCustomNpcPermissions.canEdit(player) || wand == null || wand.m_41619_() || npc == null
                || !npc.m_6084_() || player.m_9236_() != npc.m_9236_() || player.m_20280_(npc) > 16.0 * 16.0) {
            deny(player);
            return false;
        }
        NYDOCustomNpcConfig snapshot = npc.snapshotNpcConfig();
        NYDOCustomNpcWorldData worldData = NYDOCustomNpcWorldData.get(player.f_8924_);
        NYDOCustomNpcCloneTemplate template = NYDOCustomNpcCloneTemplate.capture(npc, snapshot, worldData);
        wand.m_41784_().m_128365_(CLIPBOARD_KEY, template.toClipboard(snapshot.name()));
        player.m_5661_(Component.m_237110_(
                "message.quavivel.nydo_npc_cloner.copied", snapshot.name()), true);
        // Puts the wand item on a 5-tick cooldown.
        player.m_36335_().m_41524_(wand.m_41720_(), 5);
        return true;
    }

    /**
     * Checks run cheapest first and stop at the first failure, each with its own message:
     * permission and wand, clipboard presence, a parsable template, a known faction, an existing
     * shop, and a loaded position inside the world border. An entity is only created after all of
     * these pass.
     */
    public static boolean paste(ServerPlayer player, ItemStack wand, BlockPos position, float yaw) {
        if (!NYDOCustomNpcPermissions.canEditAt(player, position) || wand == null || wand.m_41619_()) {
            deny(player);
            return false;
        }
        CompoundTag root = wand.m_41783_();
        if (root == null || !root.m_128425_(CLIPBOARD_KEY, 10)) {
            player.m_5661_(Component.m_237115_("message.quavivel.nydo_npc_cloner.empty"), true);
            return false;
        }

        CompoundTag clipboard = root.m_128469_(CLIPBOARD_KEY);
        // A clipboard compound without a Config entry is removed from the wand, so later pastes
        // report an empty clipboard instead.
        if (!clipboard.m_128425_("Config", 10)) {
            clear(wand);
            player.m_5661_(Component.m_237115_("message.quavivel.nydo_npc_cloner.invalid"), true);
            return false;
        }
        NYDOCustomNpcConfig copied;
        ResourceLocation dialogue;
        try {
            NYDOCustomNpcCloneTemplate template = NYDOCustomNpcCloneTemplate.load(clipboard);
            copied = relocate(template.config(), position);
            dialogue = template.startDialogue();
        } catch (IllegalArgumentException exception) {
            player.m_5661_(Component.m_237115_("message.quavivel.nydo_npc_cloner.invalid"), true);
            return false;
        }
        ServerLevel level = player.m_284548_();
        NYDOCustomNpcWorldData worldData = NYDOCustomNpcWorldData.get(level);
        if (!NYDOCustomNpcFactionRegistry.builtInIds().contains(copied.factionId())
                && worldData.faction(copied.factionId()).isEmpty()) {
            player.m_5661_(Component.m_237115_("message.quavivel.nydo_npc_cloner.missing_faction"), true);
            return false;
        }
        if (copied.customShopId() != null && worldData.shop(copied.customShopId()).isEmpty()) {
            player.m_5661_(Component.m_237115_("message.quavivel.nydo_npc_cloner.missing_shop"), true);
            return false;
        }
        if (!level.m_46749_(position) || !level.m_6857_().m_61937_(position)) {
            player.m_5661_(Component.m_237115_("message.quavivel.nydo_npc_cloner.invalid_position"), true);
            return false;
        }

        EntityNYDOCustomNpc npc = ModEntities.NYDO_CUSTOM_NPC.get().m_20615_(level);
        // Returns false without any message if the entity type produces no instance.
        if (npc == null) return false;
        // A NaN or infinite yaw falls back to facing the player, the same as the hooks' choice.
        float safeYaw = Float.isFinite(yaw) ? yaw : player.m_146908_() + 180.0F;
        npc.m_7678_(position.m_123341_() + 0.5, position.m_123342_(), position.m_123343_() + 0.5, safeYaw, 0.0F);
        npc.setNydoSpawnAnchor(position, safeYaw);
        npc.applyNpcConfig(copied, true);
        // The box is inflated by 0.05 so an NPC touching a block also counts as blocked. If the
        // spawn fails, the unadded entity is discarded so it does not linger.
        if (!level.m_45756_(npc, npc.m_20191_().m_82406_(0.05)) || !level.m_7967_(npc)) {
            npc.m_146870_();
            player.m_5661_(Component.m_237115_("message.quavivel.nydo_npc_cloner.blocked"), true);
            return false;
        }

        NYDOCustomNpcPlacementData.get(level).track(npc);
        // The start dialogue is bound to the new NPC only if this world still defines it. A
        // missing dialogue is skipped silently and the paste still succeeds.
        if (dialogue != null && worldData.dialogue(dialogue).isPresent()) {
            worldData.putInteractionBinding(new NYDONpcInteractionBinding(
                    NYDOMissionNpcTargets.identity(npc), dialogue));
        }
        level.m_8767_(ParticleTypes.f_123760_,
                npc.m_20185_(), npc.m_20186_() + 1.0, npc.m_20189_(), 24, 0.35, 0.7, 0.35, 0.05);
        level.m_5594_(null, position, SoundEvents.f_11887_, SoundSource.PLAYERS, 0.8F, 1.15F);
        player.m_5661_(Component.m_237110_(
                "message.quavivel.nydo_npc_cloner.pasted", copied.name()), true);
        // Pasting puts the wand on an 8-tick cooldown, longer than a copy's 5.
        player.m_36335_().m_41524_(wand.m_41720_(), 8);
        return true;
    }

    public static void clear(ItemStack wand) {
        // Wands with no tag are left as they are, so no empty tag is created.
        if (wand != null && wand.m_41782_()) wand.m_41783_().m_128473_(CLIPBOARD_KEY);
    }

    /**
     * Returns an empty string when there is no clipboard, and never null.
     */
    public static String copiedName(ItemStack wand) {
        CompoundTag root = wand == null ? null : wand.m_41783_();
        if (root == null || !root.m_128425_(CLIPBOARD_KEY, 10)) return "";
        return root.m_128469_(CLIPBOARD_KEY).m_128461_("SourceName");
    }

    /**
     * Returns null both for a missing clipboard and for one without Config. Unlike paste, it
     * leaves a malformed clipboard in place.
     */
    private static CompoundTag clipboard(ItemStack wand) {
        CompoundTag root = wand == null ? null : wand.m_41783_();
        if (root == null || !root.m_128425_(CLIPBOARD_KEY, 10)) return null;
        CompoundTag clipboard = root.m_128469_(CLIPBOARD_KEY);
        return clipboard.m_128425_("Config", 10) ? clipboard : null;
    }

    /**
     * The config is round-tripped through its tag form, so the paste block becomes its custom home
     * while every other saved field is kept.
     */
    private static NYDOCustomNpcConfig relocate(NYDOCustomNpcConfig config, BlockPos position) {
        CompoundTag tag = config.save();
        tag.m_128379_("CustomHome", true);
        tag.m_128405_("HomeX", position.m_123341_());
        tag.m_128405_("HomeY", position.m_123342_());
        tag.m_128405_("HomeZ", position.m_123343_());
        return NYDOCustomNpcConfig.load(tag);
    }

    /**
     * Null-safe, so open can call it even when the player is null.
     */
    private static void deny(ServerPlayer player) {
        if (player != null) {
            player.m_5661_(Component.m_237115_("message.quavivel.nydo_custom_npc.denied"), true);
        }
    }

    private NYDOCustomNpcClonerService() {
    }
}
