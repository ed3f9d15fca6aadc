package net.quavivel.customnpc;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.entity.EntityNYDOCustomNpc;

/**
 * What a custom NPC currently looks like, read from its synced entity data (so it is right on the
 * client too): name, model, texture, scale and visual mode.
 */
public record NYDOCustomNpcAppearanceSnapshot(@Nullable String name, ResourceLocation modelId, ResourceLocation texture,
        float scale, NYDOCustomNpcVisualConfig visual) {

    public static NYDOCustomNpcAppearanceSnapshot capture(EntityNYDOCustomNpc npc) {
        Component customName = npc.m_7770_();
        return new NYDOCustomNpcAppearanceSnapshot(customName == null ? null : customName.getString(),
                npc.getNpcModelId(), npc.getNpcTexture(), npc.getNpcScale(), npc.getNpcVisualConfig());
    }

    /** {@code config} with its appearance replaced by this snapshot; everything else kept. */
    public NYDOCustomNpcConfig applyTo(NYDOCustomNpcConfig config) {
        return new NYDOCustomNpcConfig(name == null || name.isBlank() ? config.name() : name, modelId, texture, scale, visual,
                config.aiMode(), config.role(), config.rank(), config.factionId(), config.shopType(), config.customShopId(),
                config.maxHealth(), config.chakraCapacity(), config.combatChakraRegen(), config.idleChakraRegen(),
                config.healthRegenPerSecond(), config.movementMode(), config.customHome(), config.homePosition(),
                config.homeRadius(), config.respawnMode(), config.respawnDelaySeconds(), config.taijutsuStyleId(),
                config.jutsuLoadout(), config.inventory());
    }
}
