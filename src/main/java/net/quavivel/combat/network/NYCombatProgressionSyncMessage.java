/*
 * Copies a player's combat progression to the client: xp, level, selected style, available points,
 * unlocked skill ids and available style ids. The main constructor fills defaults for nulls and
 * keeps unmodifiable copies of the lists, while the buffer constructor reads the layout toBytes
 * writes and caps list counts as it reads. handle passes the whole message to
 * NYCombatProgressionClientState.apply on the client main thread.
 */
package net.quavivel.combat.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.combat.client.NYCombatProgressionClientState;

public class NYCombatProgressionSyncMessage {
    public final double xp;
    public final double level;
    public final String selectedStyle;
    public final int availablePoints;
    public final List<String> unlockedSkills;
    public final List<String> availableStyles;

    public NYCombatProgressionSyncMessage(double xp, double level, String selectedStyle, int availablePoints,
            List<String> unlockedSkills, List<String> availableStyles) {
        this.xp = xp;
        this.level = level;
        // A null style becomes "basic_taijutsu", which is also the only entry in the default style
        // list.
        this.selectedStyle = selectedStyle == null ? "basic_taijutsu" : selectedStyle;
        this.availablePoints = Math.max(0, availablePoints);
        // List.copyOf makes unmodifiable copies, so later changes to the caller's lists do not
        // reach the message.
        this.unlockedSkills = unlockedSkills == null ? List.of() : List.copyOf(unlockedSkills);
        this.availableStyles = availableStyles == null ? List.of("basic_taijutsu") : List.copyOf(availableStyles);
    }

    public NYCombatProgressionSyncMessage(FriendlyByteBuf buf) {
        this.xp = buf.readDouble();
        this.level = buf.readDouble();
        this.selectedStyle = buf.m_130136_(64);
        this.availablePoints = buf.m_130242_();
        // The count is clamped to 0 through 64, e.g. 100 reads 64 ids and -3 reads none.
        int count = Math.max(0, Math.min(64, buf.m_130242_()));
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < count; i++) ids.add(buf.m_130136_(64));
        this.unlockedSkills = List.copyOf(ids);
        // Styles use a cap of 32 instead of 64, e.g. 40 reads 32 styles.
        int styleCount = Math.max(0, Math.min(32, buf.m_130242_()));
        List<String> styles = new ArrayList<>();
        for (int i = 0; i < styleCount; i++) styles.add(buf.m_130136_(64));
        this.availableStyles = List.copyOf(styles);
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.writeDouble(xp);
        buf.writeDouble(level);
        buf.m_130072_(selectedStyle, 64);
        buf.m_130130_(availablePoints);
        // Each list's size is written before its entries so the decoder knows how many strings
        // follow.
        buf.m_130130_(unlockedSkills.size());
        for (String id : unlockedSkills) buf.m_130072_(id == null ? "" : id, 64);
        buf.m_130130_(availableStyles.size());
        for (String id : availableStyles) buf.m_130072_(id == null ? "" : id, 64);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> NYCombatProgressionClientState.apply(this)));
        ctx.get().setPacketHandled(true);
    }
}
