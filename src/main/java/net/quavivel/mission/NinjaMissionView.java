/*
 * Immutable snapshot of one mission, sent over the network to the client. The compact constructor
 * normalises the fields so that no field is null and all numbers are kept in range. The read and
 * write methods must handle the fields in exactly the same order and with the same string limits,
 * or the buffer will fall out of step. The objective list is capped at MAX_SYNCED_OBJECTIVES on
 * both sides of the transfer.
 */
package net.quavivel.mission;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;

public record NinjaMissionView(
        String id,
        NYDOMissionSource source,
        String title,
        String description,
        boolean translatedText,
        String rankKey,
        int rankColor,
        int progress,
        int required,
        List<NYDOMissionObjectiveView> objectives,
        double ninjaXpReward,
        long ryoReward,
        boolean accepted,
        boolean claimable,
        boolean failed,
        boolean repeatable) {
    public static final int MAX_SYNCED = 128;
    /**
     * Applied in write and in read, so the count that is sent and the count that is accepted
     * always agree.
     */
    public static final int MAX_SYNCED_OBJECTIVES = 16;

    /**
     * Null strings become "", a null source becomes SINGLEPLAYER, and the objectives are copied
     * into an unmodifiable list. The numbers are clamped: a progress of -3 becomes 0, a required
     * of 0 becomes 1, and negative rewards become 0.
     */
    public NinjaMissionView {
        id = safe(id);
        source = source == null ? NYDOMissionSource.SINGLEPLAYER : source;
        title = safe(title);
        description = safe(description);
        rankKey = safe(rankKey);
        progress = Math.max(0, progress);
        required = Math.max(1, required);
        objectives = objectives == null ? List.of() : List.copyOf(objectives);
        ninjaXpReward = Math.max(0.0D, ninjaXpReward);
        ryoReward = Math.max(0L, ryoReward);
    }

    /**
     * translatedText decides which Component factory wraps the title. The same flag drives
     * descriptionComponent below.
     */
    public Component titleComponent() {
        return translatedText ? Component.m_237115_(title) : Component.m_237113_(title);
    }

    public Component descriptionComponent() {
        return translatedText ? Component.m_237115_(description) : Component.m_237113_(description);
    }

    /**
     * This must mirror write field for field. The string limits here (128, 192, 1024, 96) match
     * the maximum lengths used when writing.
     */
    public static NinjaMissionView read(FriendlyByteBuf buf) {
        String id = buf.m_130136_(128);
        NYDOMissionSource source = buf.m_130066_(NYDOMissionSource.class);
        String title = buf.m_130136_(192);
        String description = buf.m_130136_(1024);
        boolean translated = buf.readBoolean();
        String rank = buf.m_130136_(96);
        int rankColor = buf.readInt();
        int progress = buf.m_130242_();
        int required = buf.m_130242_();
        // The incoming count is clamped to the range 0 to 16, so a bad value can never size the
        // list beyond MAX_SYNCED_OBJECTIVES.
        int objectiveCount = Math.max(0, Math.min(MAX_SYNCED_OBJECTIVES, buf.m_130242_()));
        ArrayList<NYDOMissionObjectiveView> objectives = new ArrayList<>(objectiveCount);
        for (int index = 0; index < objectiveCount; index++) {
            objectives.add(NYDOMissionObjectiveView.read(buf));
        }
        // The trailing arguments are read inline. Java evaluates arguments from left to right, so
        // they consume the buffer in write's order: XP reward, ryo, accepted, claimable, failed,
        // repeatable.
        return new NinjaMissionView(
                id,
                source,
                title,
                description,
                translated,
                rank,
                rankColor,
                progress,
                required,
                objectives,
                buf.readDouble(),
                buf.m_130258_(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readBoolean());
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130072_(id, 128);
        buf.m_130068_(source);
        buf.m_130072_(title, 192);
        buf.m_130072_(description, 1024);
        buf.writeBoolean(translatedText);
        buf.m_130072_(rankKey, 96);
        buf.writeInt(rankColor);
        buf.m_130130_(progress);
        buf.m_130130_(required);
        // Objectives beyond the sixteenth are dropped, and the count written matches what read
        // will accept.
        int count = Math.min(MAX_SYNCED_OBJECTIVES, objectives.size());
        buf.m_130130_(count);
        for (int index = 0; index < count; index++) {
            objectives.get(index).write(buf);
        }
        buf.writeDouble(ninjaXpReward);
        buf.m_130103_(ryoReward);
        buf.writeBoolean(accepted);
        buf.writeBoolean(claimable);
        buf.writeBoolean(failed);
        buf.writeBoolean(repeatable);
    }

    /**
     * Maps null to "" so that the string writes in write always receive a value.
     */
    private static String safe(String value) {
        return value == null ? "" : value;
    }
}
