/*
 * Sets bone hidden flags by name so the entity's own head area and central torso are hidden while
 * isMountedFirstPerson holds and SusanooRiderPolicy says the phase uses a partial shell. Otherwise
 * the same bones are shown again. Names are lowercased before matching. Bones that match neither
 * list are never changed. A bone matching both lists follows the head rule.
 */
package net.quavivel.client.susanoo;

import java.util.Collection;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.quavivel.entity.EntitySusanooBase;
import net.quavivel.susanoo.SusanooRiderPolicy;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;

public final class SusanooFirstPersonVisibility {
    public static void apply(Collection<? extends CoreGeoBone> bones, EntitySusanooBase entity) {
        boolean partialShell = isMountedFirstPerson(entity)
                && SusanooRiderPolicy.usesPartialShellInFirstPerson(entity.getSusanooPhase());
        for (CoreGeoBone bone : bones) {
            String name = bone.getName().toLowerCase(Locale.ROOT);
            if (isHeadOccluder(name)) {
                // Each call writes the flags in both directions, so leaving first person shows
                // these bones again on the next call.
                bone.setHidden(partialShell);
                bone.setChildrenHidden(partialShell);
            } else if (isCentralOccluder(name)) {
                bone.setHidden(partialShell);
                // Hide only this bone's own geometry; its children stay visible.
                bone.setChildrenHidden(false);
            }
        }
    }

    private static boolean isMountedFirstPerson(EntitySusanooBase entity) {
        Minecraft minecraft = Minecraft.m_91087_();
        // The null check covers the case where there is no client player, for example outside a
        // world.
        return minecraft.f_91075_ != null
                && minecraft.f_91075_.equals(entity.m_6688_())
                && minecraft.f_91066_.m_92176_().m_90612_();
    }

    /**
     * "_neck" must end the name, so "arm_neck_guard" does not match. The other parts match
     * anywhere in the name, such as "susanoo_eye_left".
     */
    private static boolean isHeadOccluder(String name) {
        return name.contains("_head") || name.endsWith("_neck") || name.contains("_chin")
                || name.contains("_mask") || name.contains("_eye") || name.contains("_horn")
                || name.contains("_jaw") || name.contains("_mouth");
    }

    /**
     * Most parts must end the name, so "susanoo_body_armor" is not central. "_skeleton_chest"
     * matches anywhere in the name.
     */
    private static boolean isCentralOccluder(String name) {
        return name.endsWith("_body") || name.endsWith("_body_sa")
                || name.endsWith("_torso") || name.endsWith("_torso_core")
                || name.endsWith("_upper_body") || name.endsWith("_chest")
                || name.contains("_skeleton_chest");
    }

    private SusanooFirstPersonVisibility() {}
}
