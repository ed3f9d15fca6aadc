package net.quavivel.customnpc;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.dialogue.NYDONpcInteractionBinding;
import net.quavivel.entity.EntityNYDOCustomNpc;
import net.quavivel.mission.NYDOMissionNpcTargets;

/**
 * Everything a clone copies from a custom NPC: its configuration and the start dialogue bound to
 * it. Stored as a tag in clone presets and on the cloner wand's clipboard.
 */
public final class NYDOCustomNpcCloneTemplate {
    private static final int SCHEMA_VERSION = 1;

    private final NYDOCustomNpcConfig config;
    @Nullable private final ResourceLocation startDialogue;

    private NYDOCustomNpcCloneTemplate(NYDOCustomNpcConfig config, @Nullable ResourceLocation startDialogue) {
        // A null config falls back to the defaults, so config() never returns null.
        this.config = config == null ? NYDOCustomNpcConfig.defaults() : config;
        this.startDialogue = startDialogue;
    }

    /**
     * The dialogue is taken from the NPC's own binding, falling back to the binding of its
     * name-based legacy identity; a binding without a start dialogue copies none.
     */
    public static NYDOCustomNpcCloneTemplate capture(EntityNYDOCustomNpc npc, NYDOCustomNpcConfig config,
                                                     NYDOCustomNpcWorldData data) {
        ResourceLocation dialogue = null;
        // Without an NPC or world data the template carries no dialogue instead of failing.
        if (npc != null && data != null) {
            Optional<NYDONpcInteractionBinding> binding = data.interactionBinding(NYDOMissionNpcTargets.identity(npc));
            // The NPC's own identity wins; the legacy identity is asked only when that finds no
            // binding.
            if (binding.isEmpty()) {
                binding = data.interactionBinding(NYDOMissionNpcTargets.legacyIdentity(npc));
            }
            dialogue = binding.map(NYDONpcInteractionBinding::startDialogue).orElse(null);
        }
        return new NYDOCustomNpcCloneTemplate(config, dialogue);
    }

    /** @throws IllegalArgumentException when the tag holds no Config compound or a bad dialogue id. */
    public static NYDOCustomNpcCloneTemplate load(CompoundTag tag) {
        // 10 = compound tag
        if (tag == null || !tag.m_128425_("Config", 10)) {
            throw new IllegalArgumentException("Clone template has no Config compound");
        }
        ResourceLocation dialogue = null;
        String dialogueId = tag.m_128461_("StartDialogue");
        // A blank id counts as no start dialogue, which matches a save that left the key out.
        if (!dialogueId.isBlank()) {
            dialogue = ResourceLocation.m_135820_(dialogueId);
            // An id that does not parse rejects the whole template rather than silently dropping
            // the dialogue.
            if (dialogue == null) {
                throw new IllegalArgumentException("Invalid start dialogue id " + dialogueId);
            }
        }
        return new NYDOCustomNpcCloneTemplate(NYDOCustomNpcConfig.load(tag.m_128469_("Config")), dialogue);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("SchemaVersion", SCHEMA_VERSION);
        tag.m_128365_("Config", config.save());
        // A missing dialogue is saved by leaving out the key.
        if (startDialogue != null) tag.m_128359_("StartDialogue", startDialogue.toString());
        return tag;
    }

    /** The saved template plus the name shown for what the wand holds. */
    public CompoundTag toClipboard(String sourceName) {
        CompoundTag tag = save();
        // A null name is stored as an empty string, so the clipboard always holds the SourceName
        // key.
        tag.m_128359_("SourceName", sourceName == null ? "" : sourceName);
        return tag;
    }

    public NYDOCustomNpcConfig config() { return config; }
    @Nullable public ResourceLocation startDialogue() { return startDialogue; }
}
