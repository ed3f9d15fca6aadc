package net.quavivel.customnpc;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;
import net.quavivel.dialogue.NYDODialogueDefinition;
import net.quavivel.dialogue.NYDODialogueOption;
import net.quavivel.dialogue.NYDONpcInteractionBinding;
import net.quavivel.mission.NYDOMissionDefinition;
import net.quavivel.mission.NYDOMissionsAdminService;
import net.quavivel.mission.NYDOMissionsCatalog;

/**
 * Cross-reference checks of the admin-authored content: every mission or dialogue a definition
 * points at must exist (missions may also be built-in), and content still pointed at may not be
 * deleted. Validation returns "" when valid, else the translation key of the first problem.
 */
public final class NYDOContentIntegrity {
    private static final String INVALID_MISSION = "gui.quavivel.nydo_content.error.invalid_mission";
    private static final String MISSING_MISSION = "gui.quavivel.nydo_content.error.missing_mission";
    private static final String MISSING_DIALOGUE = "gui.quavivel.nydo_content.error.missing_dialogue";
    private static final String MISSING_TARGET = "gui.quavivel.nydo_content.error.missing_target";

    private NYDOContentIntegrity() {
    }

    private static boolean missionExists(NYDOCustomNpcWorldData data, ResourceLocation id) {
        return id != null && (data.mission(id).isPresent() || NYDOMissionsCatalog.find(id).isPresent());
    }

    /** Objectives complete, and the prerequisites and next mission exist and are not itself. */
    public static String validateMission(NYDOCustomNpcWorldData data, NYDOMissionDefinition mission) {
        if (mission == null || !NYDOMissionsAdminService.isStructurallyValid(mission)) return INVALID_MISSION;
        for (ResourceLocation required : mission.prerequisites()) {
            if (mission.id().equals(required)) return INVALID_MISSION;
            if (!missionExists(data, required)) return MISSING_MISSION;
        }
        ResourceLocation next = mission.nextMissionId();
        if (next != null) {
            if (mission.id().equals(next)) return INVALID_MISSION;
            if (!missionExists(data, next)) return MISSING_MISSION;
        }
        return "";
    }

    /**
     * Each option that needs a target has one; a mission target exists; a dialogue target exists
     * or is this dialogue; the required missions exist.
     */
    public static String validateDialogue(NYDOCustomNpcWorldData data, NYDODialogueDefinition dialogue) {
        if (dialogue == null) return "gui.quavivel.nydo_content.error.invalid_dialogue";
        for (NYDODialogueOption option : dialogue.options()) {
            if (!option.action().requiresTarget()) continue;
            ResourceLocation target = option.targetId();
            if (target == null) return MISSING_TARGET;
            if (option.action().usesMission() && !missionExists(data, target)) return MISSING_MISSION;
            if (option.action().opensDialogue() && !target.equals(dialogue.id()) && data.dialogue(target).isEmpty())
                return MISSING_DIALOGUE;
        }
        for (ResourceLocation required : dialogue.prerequisites()) {
            if (!missionExists(data, required)) return MISSING_MISSION;
        }
        return "";
    }

    /** Another mission needs or continues into it, or a dialogue offers or requires it. */
    public static boolean missionIsReferenced(NYDOCustomNpcWorldData data, ResourceLocation id) {
        if (id == null) return false;
        for (NYDOMissionDefinition mission : data.missions()) {
            if (mission.id().equals(id)) continue;
            if (mission.prerequisites().contains(id) || id.equals(mission.nextMissionId())) return true;
        }
        for (NYDODialogueDefinition dialogue : data.dialogues()) {
            if (dialogue.prerequisites().contains(id)) return true;
            for (NYDODialogueOption option : dialogue.options()) {
                if (option.action().usesMission() && id.equals(option.targetId())) return true;
            }
        }
        for (NYDONpcInteractionBinding binding : data.interactionBindings()) {
            if (binding.offeredMissions().contains(id)) return true;
        }
        return false;
    }

    /** Another dialogue leads to it, or an NPC starts with it. */
    public static boolean dialogueIsReferenced(NYDOCustomNpcWorldData data, ResourceLocation id) {
        if (id == null) return false;
        for (NYDODialogueDefinition dialogue : data.dialogues()) {
            if (dialogue.id().equals(id)) continue;
            for (NYDODialogueOption option : dialogue.options()) {
                if (option.action().opensDialogue() && id.equals(option.targetId())) return true;
            }
        }
        for (NYDONpcInteractionBinding binding : data.interactionBindings()) {
            if (Objects.equals(id, binding.startDialogue())) return true;
        }
        return false;
    }
}
