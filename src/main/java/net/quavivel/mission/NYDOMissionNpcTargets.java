/*
 * Builds quavivel-namespace ResourceLocation identities for matching mission targets against
 * entities. An NPC can be identified by a sanitized config name (custom_npc/<name>, the legacy
 * form), by entity id (custom_npc/id/<id>), or by a sanitized custom name (npc_name/<name>).
 * identities() gathers every form that applies to one entity so a target can match any of them,
 * and displayName turns an identity back into readable text.
 */
package net.quavivel.mission;

import java.text.Normalizer;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;
import net.quavivel.customnpc.NYDOCustomNpcConfig;
import net.quavivel.entity.EntityNYDOCustomNpc;

public final class NYDOMissionNpcTargets {
    private static final String PATH_PREFIX = "custom_npc/";
    private NYDOMissionNpcTargets() {}

    public static ResourceLocation identity(NYDOCustomNpcConfig config) {
        String name = config == null ? "unnamed" : config.name();
        return identity(name);
    }

    public static ResourceLocation identity(String npcName) {
        return new ResourceLocation("quavivel",
                PATH_PREFIX + sanitize(npcName));
    }

    public static ResourceLocation identity(EntityNYDOCustomNpc npc) {
        if (npc == null) return identity((String) null);
        return new ResourceLocation("quavivel",
                PATH_PREFIX + "id/" + npc.m_20148_());
    }

    public static ResourceLocation legacyIdentity(EntityNYDOCustomNpc npc) {
        return identity(npc == null ? null : npc.getNpcConfig());
    }

    /**
     * Only the name-based form counts as legacy: custom_npc/guard is legacy, while
     * custom_npc/id/... and any other namespace are not.
     */
    public static boolean isLegacyCustomNpcIdentity(ResourceLocation identity) {
        if (identity == null || !"quavivel".equals(identity.m_135827_())) {
            return false;
        }
        String path = identity.m_135815_();
        return path.startsWith(PATH_PREFIX) && !path.startsWith(PATH_PREFIX + "id/");
    }

    /**
     * Includes the registry type key when one exists, both custom-NPC forms for
     * EntityNYDOCustomNpc, and npc_name only when the custom-name check passes. Duplicates
     * collapse, and the returned set is unmodifiable.
     */
    public static Set<ResourceLocation> identities(LivingEntity entity) {
        LinkedHashSet<ResourceLocation> out = new LinkedHashSet<>();
        if (entity == null) return out;
        ResourceLocation typeId = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        if (typeId != null) out.add(typeId);
        if (entity instanceof EntityNYDOCustomNpc customNpc) {
            out.add(identity(customNpc));
            out.add(legacyIdentity(customNpc));
        }
        if (entity.m_8077_()) {
            out.add(new ResourceLocation("quavivel",
                    "npc_name/" + sanitize(entity.m_7755_().getString())));
        }
        return Set.copyOf(out);
    }

    /**
     * Strips custom_npc/ only in the quavivel namespace and turns underscores into spaces:
     * quavivel:custom_npc/leaf_guard shows as "leaf guard", and an id-based identity shows as
     * "id/...".
     */
    public static String displayName(ResourceLocation identity) {
        if (identity == null) return "";
        String path = identity.m_135815_();
        if (identity.m_135827_().equals("quavivel")
                && path.startsWith(PATH_PREFIX)) {
            path = path.substring(PATH_PREFIX.length());
        }
        return path.replace('_', ' ');
    }

    /**
     * Trims, lower-cases, removes accents by NFD-decomposing and deleting combining marks,
     * replaces anything outside a-z, 0-9 and /._- with underscores, collapses runs of underscores
     * and caps the result at 96 characters. "Élan Kage!" becomes "elan_kage_".
     */
    private static String sanitize(String value) {
        String safe = value == null ? "unnamed"
                : value.trim().toLowerCase(Locale.ROOT);
        safe = Normalizer.normalize(safe, Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "");
        safe = safe.replaceAll("[^a-z0-9/._-]", "_").replaceAll("_+", "_");
        // Empty or all-whitespace names arrive here as an empty string and become unnamed.
        if (safe.isBlank()) safe = "unnamed";
        safe = safe.substring(0, Math.min(96, safe.length()));
        return safe;
    }
}
