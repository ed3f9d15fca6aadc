package net.quavivel.mission;

import java.util.Locale;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public record NYDOMissionObjectiveDefinition(
        String id,
        NYDOMissionObjectiveType type,
        ResourceLocation targetId,
        ItemStack targetStack,
        int requiredAmount,
        boolean consumeItems,
        NYDOMissionLocationKind locationKind,
        ResourceLocation dimensionId,
        BlockPos position,
        double radius,
        String label) {
    public static final ResourceLocation AIR = new ResourceLocation("minecraft", "air");
    public static final ResourceLocation OVERWORLD = new ResourceLocation("minecraft", "overworld");
    public static final int MAX_REQUIRED = 1_000_000;

    public NYDOMissionObjectiveDefinition {
        id = sanitizeId(id);
        type = type == null ? NYDOMissionObjectiveType.KILL : type;
        targetId = targetId == null ? AIR : targetId;
        targetStack = copyOne(targetStack);
        requiredAmount = Math.max(1, Math.min(MAX_REQUIRED, requiredAmount));
        locationKind = locationKind == null ? NYDOMissionLocationKind.COORDINATE : locationKind;
        dimensionId = dimensionId == null ? OVERWORLD : dimensionId;
        position = position == null ? BlockPos.f_121853_ : position.m_7949_();
        radius = Double.isFinite(radius) ? Math.max(1.0, Math.min(2_048.0, radius)) : 8.0;
        label = sanitizeText(label, "", 160);
        if (type != NYDOMissionObjectiveType.FETCH) consumeItems = false;
    }

    public static NYDOMissionObjectiveDefinition kill(String id, ResourceLocation entity, int amount) {
        return new NYDOMissionObjectiveDefinition(id, NYDOMissionObjectiveType.KILL, entity, ItemStack.f_41583_, amount, false,
                NYDOMissionLocationKind.COORDINATE, OVERWORLD, BlockPos.f_121853_, 8.0, "");
    }

    public static NYDOMissionObjectiveDefinition fetch(String id, ItemStack stack, int amount, boolean consume) {
        return new NYDOMissionObjectiveDefinition(id, NYDOMissionObjectiveType.FETCH, AIR, stack, amount, consume,
                NYDOMissionLocationKind.COORDINATE, OVERWORLD, BlockPos.f_121853_, 8.0, "");
    }

    public static NYDOMissionObjectiveDefinition location(String id, NYDOMissionLocationKind kind, ResourceLocation target,
                                                          ResourceLocation dimension, BlockPos position, double radius) {
        return new NYDOMissionObjectiveDefinition(id, NYDOMissionObjectiveType.LOCATION, target, ItemStack.f_41583_, 1,
                false, kind, dimension, position, radius, "");
    }

    public static NYDOMissionObjectiveDefinition dialogue(String id, ResourceLocation npcIdentity) {
        return new NYDOMissionObjectiveDefinition(id, NYDOMissionObjectiveType.DIALOGUE, npcIdentity, ItemStack.f_41583_, 1,
                false, NYDOMissionLocationKind.COORDINATE, OVERWORLD, BlockPos.f_121853_, 8.0, "");
    }

    public static NYDOMissionObjectiveDefinition escort(String id, ResourceLocation preset, ResourceLocation dimension,
                                                        BlockPos destination, double radius) {
        return new NYDOMissionObjectiveDefinition(id, NYDOMissionObjectiveType.ESCORT, preset, ItemStack.f_41583_, 1,
                false, NYDOMissionLocationKind.COORDINATE, dimension, destination, radius, "");
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Id", id);
        tag.m_128359_("Type", type.name());
        tag.m_128359_("Target", targetId.toString());
        if (!targetStack.m_41619_()) tag.m_128365_("TargetItem", targetStack.m_41739_(new CompoundTag()));
        tag.m_128405_("Required", requiredAmount);
        tag.m_128379_("ConsumeItems", consumeItems);
        tag.m_128359_("LocationKind", locationKind.name());
        tag.m_128359_("Dimension", dimensionId.toString());
        tag.m_128405_("X", position.m_123341_());
        tag.m_128405_("Y", position.m_123342_());
        tag.m_128405_("Z", position.m_123343_());
        tag.m_128347_("Radius", radius);
        tag.m_128359_("Label", label);
        return tag;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof NYDOMissionObjectiveDefinition value)) return false;
        return requiredAmount == value.requiredAmount && consumeItems == value.consumeItems
                && Double.compare(radius, value.radius) == 0 && id.equals(value.id) && type == value.type
                && targetId.equals(value.targetId) && ItemStack.m_41728_(targetStack, value.targetStack)
                && locationKind == value.locationKind && dimensionId.equals(value.dimensionId)
                && position.equals(value.position) && label.equals(value.label);
    }

    @Override
    public int hashCode() {
        Object itemId = targetStack.m_41619_() ? null : ForgeRegistries.ITEMS.getKey(targetStack.m_41720_());
        return Objects.hash(id, type, targetId, itemId, targetStack.m_41619_() ? null : targetStack.m_41783_(),
                requiredAmount, consumeItems, locationKind, dimensionId, position, radius, label);
    }

    public static NYDOMissionObjectiveDefinition load(CompoundTag tag) {
        NYDOMissionObjectiveType type = NYDOMissionObjectiveType.parse(tag.m_128461_("Type"));
        ItemStack stack = tag.m_128425_("TargetItem", 10) ? ItemStack.m_41712_(tag.m_128469_("TargetItem")) : ItemStack.f_41583_;
        return new NYDOMissionObjectiveDefinition(tag.m_128461_("Id"), type, resource(tag.m_128461_("Target"), AIR),
                stack, tag.m_128451_("Required"), tag.m_128471_("ConsumeItems"),
                NYDOMissionLocationKind.parse(tag.m_128461_("LocationKind")), resource(tag.m_128461_("Dimension"), OVERWORLD),
                new BlockPos(tag.m_128451_("X"), tag.m_128451_("Y"), tag.m_128451_("Z")),
                tag.m_128441_("Radius") ? tag.m_128459_("Radius") : 8.0, tag.m_128461_("Label"));
    }

    static String sanitizeId(String value) {
        String safe = value == null ? "objective" : value.trim().toLowerCase(Locale.ROOT);
        safe = safe.replaceAll("[^a-z0-9._-]", "_");
        return safe.isBlank() ? "objective" : safe.substring(0, Math.min(64, safe.length()));
    }

    static String sanitizeText(String value, String fallback, int maxLength) {
        String safe = value == null || value.isBlank() ? fallback : value.trim();
        safe = safe.replace('\u0000', ' ');
        return safe.substring(0, Math.min(Math.max(1, maxLength), safe.length()));
    }

    private static ResourceLocation resource(String value, ResourceLocation fallback) {
        if (value == null || value.isBlank()) return fallback;
        ResourceLocation parsed = ResourceLocation.m_135820_(value);
        return parsed == null ? fallback : parsed;
    }

    private static ItemStack copyOne(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return ItemStack.f_41583_;
        ItemStack copy = stack.m_41777_();
        copy.m_41764_(1);
        return copy;
    }
}
