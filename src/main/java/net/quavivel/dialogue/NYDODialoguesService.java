/*
 * Runs server-side dialogue sessions between a player and a custom NPC, keeping per-player state
 * in a compound tag stored under PLAYER_ROOT in the player's persistent data. open looks up the
 * binding for the NPC's identity and passes its start dialogue to openDefinition. openDefinition
 * filters the dialogue's options, records a session (dialogue, NPC UUID, identity, world-data
 * revision and a visible-to-original option map), marks the dialogue read and sends a trimmed copy
 * to the client. choose checks that stored session against the live world before acting on the
 * picked option, and close or clearSession drop it. copyProgress carries only the read list over
 * to a clone.
 */
package net.quavivel.dialogue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.quavivel.customnpc.NYDOCustomNpcWorldData;
import net.quavivel.entity.EntityNYDOCustomNpc;
import net.quavivel.mission.NYDOMissionNpcTargets;
import net.quavivel.mission.NYDOMissionsService;

public final class NYDODialoguesService {
    public static final String PLAYER_ROOT = "quavivel:dialogues_v1";
    private static final String READ = "Read", SESSION_DIALOGUE = "SessionDialogue", SESSION_NPC = "SessionNpc", SESSION_IDENTITY = "SessionIdentity", SESSION_REVISION = "SessionRevision", SESSION_OPTIONS = "SessionOptions";
    /**
     * Squared limit of 12 units, compared against a squared distance so no square root is needed;
     * at 13 units the squared distance is 169, which exceeds 144, so the session is dropped.
     */
    private static final double MAX_INTERACTION_DISTANCE_SQR = 12.0 * 12.0;
    private NYDODialoguesService() {}

    public static boolean open(ServerPlayer player, EntityNYDOCustomNpc npc) {
        if (player == null || npc == null || !npc.m_6084_()) return false;
        ResourceLocation identity = NYDOMissionNpcTargets.identity(npc);
        NYDOCustomNpcWorldData data = NYDOCustomNpcWorldData.get(player.f_8924_);
        Optional<NYDONpcInteractionBinding> binding = data.interactionBinding(identity);
        // Without a binding, or with one whose start dialogue was cleared by withoutDialogue, the
        // NPC offers no dialogue.
        if (binding.isEmpty() || binding.get().startDialogue() == null) return false;
        return openDefinition(player, npc, identity, binding.get().startDialogue(), true);
    }

    /**
     * optionIndex is a position among the options the client was shown, not in the full
     * definition; SESSION_OPTIONS maps it back to the definition.
     */
    public static void choose(ServerPlayer player, int optionIndex) {
        if (player == null) return;
        CompoundTag root = root(player);
        ResourceLocation dialogueId = ResourceLocation.m_135820_(root.m_128461_(SESSION_DIALOGUE));
        ResourceLocation identity = ResourceLocation.m_135820_(root.m_128461_(SESSION_IDENTITY));
        UUID npcUuid = root.m_128403_(SESSION_NPC) ? root.m_128342_(SESSION_NPC) : null;
        // If any session field is missing or unreadable there is nothing to continue, so the
        // leftover keys are wiped without notifying the client.
        if (dialogueId == null || identity == null || npcUuid == null) { clearSession(player); return; }
        Entity rawNpc = player.m_284548_().m_8791_(npcUuid);
        // The NPC must still be found in the player's level, pass its m_6084_ check, be in range
        // and still carry the identity the session was opened with.
        if (!(rawNpc instanceof EntityNYDOCustomNpc) || !((EntityNYDOCustomNpc) rawNpc).m_6084_()
                || player.m_20280_(rawNpc) > MAX_INTERACTION_DISTANCE_SQR || !NYDOMissionNpcTargets.identities((EntityNYDOCustomNpc) rawNpc).contains(identity)) { clearSession(player); return; }
        NYDOCustomNpcWorldData data = NYDOCustomNpcWorldData.get(player.f_8924_);
        Optional<NYDODialogueDefinition> current = data.dialogue(dialogueId);
        Optional<NYDONpcInteractionBinding> binding = data.interactionBinding(identity);
        int[] visibleOptions = root.m_128465_(SESSION_OPTIONS);
        // A changed world-data revision means the definitions may have been edited since the
        // options were sent, so the stored index map may no longer match them.
        if (root.m_128454_(SESSION_REVISION) != data.revision() || current.isEmpty() || binding.isEmpty()
                || optionIndex < 0 || optionIndex >= visibleOptions.length) { clearSession(player); return; }
        Set<ResourceLocation> read = readDialogues(player);
        // Conditions are checked again at choice time because missions or read state can change
        // while the screen is open; failing here also sends a close to the client.
        if (!current.get().enabled() || current.get().prerequisites().stream().anyMatch(required -> !NYDOMissionsService.hasCompleted(player, required))
                || !current.get().availability().isAvailable(player, read)) { close(player); return; }
        // With visible options mapped as [0, 2], an optionIndex of 1 selects definition option 2.
        int originalOption = visibleOptions[optionIndex];
        if (originalOption < 0 || originalOption >= current.get().options().size()) { clearSession(player); return; }
        NYDODialogueOption option = current.get().options().get(originalOption);
        if (!option.availability().isAvailable(player, read)) { close(player); return; }
        ResourceLocation target = option.targetId();
        switch (option.action()) {
            // NONE shares the OPEN_DIALOGUE path. With a target it opens that dialogue without
            // recording a new interaction; with no target, or if the target fails to open, the
            // screen closes.
            case OPEN_DIALOGUE, NONE -> { if (target == null || !openDefinition(player, (EntityNYDOCustomNpc) rawNpc, identity, target, false)) close(player); }
            case ACCEPT_MISSION -> {
                // A null target counts as a failed accept; mission ids are passed on as strings.
                boolean accepted = target != null && NYDOMissionsService.acceptGranted(player, target.toString());
                player.m_5661_(Component.m_237115_(accepted
                        ? "dialogue.quavivel.mission.accepted" : "dialogue.quavivel.mission.accept_failed"), true);
                close(player); }
            case CLAIM_MISSION -> { boolean claimed = target != null && NYDOMissionsService.claim(player, target.toString());
                if (!claimed) player.m_5661_(Component.m_237115_("dialogue.quavivel.mission.claim_failed"), true);
                close(player); }
            // The dialogue session is closed before the trader menu is tried, so a shop that
            // cannot open still leaves the dialogue closed.
            case OPEN_SHOP -> { close(player); if (!((EntityNYDOCustomNpc) rawNpc).openTraderMenu(player))
                    player.m_5661_(Component.m_237115_("dialogue.quavivel.shop.unavailable"), true); }
            case CLOSE -> close(player);
        }
    }

    /**
     * Collects the Id of each compound entry (tag type 10) in the READ list, skips ids that come
     * back null, and returns an unmodifiable copy.
     */
    public static Set<ResourceLocation> readDialogues(ServerPlayer player) {
        HashSet<ResourceLocation> out = new HashSet<>();
        ListTag list = root(player).m_128437_(READ, 10);
        for (int i = 0; i < list.size(); i++) { var id = ResourceLocation.m_135820_(list.m_128728_(i).m_128461_("Id")); if (id != null) out.add(id); }
        return Set.copyOf(out);
    }

    /**
     * The clone gets a fresh root holding only READ, so once-per-player dialogues stay read while
     * session keys are not carried over.
     */
    public static void copyProgress(ServerPlayer original, ServerPlayer clone) {
        if (original == null || clone == null) return;
        CompoundTag persistent = original.getPersistentData();
        // A player with no dialogue root has nothing to copy, and the clone is left unchanged.
        if (!persistent.m_128425_(PLAYER_ROOT, 10)) return;
        CompoundTag source = persistent.m_128469_(PLAYER_ROOT);
        CompoundTag durable = new CompoundTag();
        durable.m_128365_(READ, source.m_128437_(READ, 10).m_6426_());
        clone.getPersistentData().m_128365_(PLAYER_ROOT, durable);
    }

    public static void close(ServerPlayer player) { clearSession(player); NYDODialogueNetwork.sendClose(player); }
    /**
     * Returns false without touching the session if the dialogue is unknown, disabled,
     * once-per-player and already read, blocked by an incomplete prerequisite, or unavailable; the
     * caller decides whether to close.
     */
    private static boolean openDefinition(ServerPlayer player, EntityNYDOCustomNpc npc, ResourceLocation identity, ResourceLocation dialogueId, boolean initialInteraction) {
        NYDOCustomNpcWorldData data = NYDOCustomNpcWorldData.get(player.f_8924_);
        Optional<NYDODialogueDefinition> found = data.dialogue(dialogueId);
        if (found.isEmpty()) return false;
        NYDODialogueDefinition dialogue = found.get();
        Set<ResourceLocation> read = readDialogues(player);
        if (!dialogue.enabled() || dialogue.oncePerPlayer() && read.contains(dialogue.id())) return false;
        if (dialogue.prerequisites().stream().anyMatch(required -> !NYDOMissionsService.hasCompleted(player, required))
                || !dialogue.availability().isAvailable(player, read)) return false;
        CompoundTag root = root(player);
        List<NYDODialogueOption> options = new ArrayList<>();
        List<Integer> optionIndexes = new ArrayList<>();
        // Option order is kept. For example, if option 1 of three is unavailable, the client gets
        // options 0 and 2 and the stored map is [0, 2].
        for (int i = 0; i < dialogue.options().size(); i++) {
            NYDODialogueOption option = dialogue.options().get(i);
            if (option.availability().isAvailable(player, read)) { options.add(option); optionIndexes.add(i); }
        }
        root.m_128359_(SESSION_DIALOGUE, dialogue.id().toString());
        root.m_128362_(SESSION_NPC, npc.m_20148_());
        root.m_128359_(SESSION_IDENTITY, identity.toString());
        root.m_128356_(SESSION_REVISION, data.revision());
        // maps each visible option index to its index in the full definition
        root.m_128385_(SESSION_OPTIONS, optionIndexes.stream().mapToInt(Integer::intValue).toArray());
        // The dialogue is marked read when it opens, not when an option is chosen, so a
        // once-per-player dialogue stays spent even if the player leaves without choosing.
        markRead(root, dialogue.id());
        // The client copy carries only the visible options, with no prerequisites, ALWAYS
        // availability and fixed boolean flags, so hidden options and conditions are not sent.
        NYDODialogueDefinition clientView = new NYDODialogueDefinition(dialogue.id(), dialogue.title(), dialogue.text(), options,
                List.of(), NYDODialogueAvailability.ALWAYS, false, true);
        NYDODialogueNetwork.sendOpen(player, npc.m_5446_().getString(), clientView);
        // Only a dialogue opened by interacting with the NPC is reported to recordDialogue;
        // follow-ups opened from options are not.
        if (initialInteraction) NYDOMissionsService.recordDialogue(player, npc);
        return true;
    }
    /**
     * Adds the id only once. The list stops growing at 8192 entries, and any dialogue past that
     * cap is not marked read, so oncePerPlayer no longer blocks it.
     */
    private static void markRead(CompoundTag root, ResourceLocation id) { ListTag read = root.m_128437_(READ, 10);
        for (int i = 0; i < read.size(); i++) if (id.toString().equals(read.m_128728_(i).m_128461_("Id"))) return;
        if (read.size() >= 8192) return;
        CompoundTag entry = new CompoundTag(); entry.m_128359_("Id", id.toString()); read.add(entry); root.m_128365_(READ, read); }
    /**
     * Only the session keys are removed; the READ list is kept.
     */
    private static void clearSession(ServerPlayer player) { CompoundTag root = root(player);
        root.m_128473_(SESSION_DIALOGUE); root.m_128473_(SESSION_NPC); root.m_128473_(SESSION_IDENTITY); root.m_128473_(SESSION_REVISION); root.m_128473_(SESSION_OPTIONS); }
    /**
     * Puts an empty compound under PLAYER_ROOT when none is present, so callers always get a tag
     * to read and write.
     */
    private static CompoundTag root(ServerPlayer player) { CompoundTag persistent = player.getPersistentData();
        if (!persistent.m_128425_(PLAYER_ROOT, 10)) persistent.m_128365_(PLAYER_ROOT, new CompoundTag());
        return persistent.m_128469_(PLAYER_ROOT); }
}
