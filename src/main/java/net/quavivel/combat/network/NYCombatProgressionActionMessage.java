/*
 * Carries a client request about combat progression: an Action and a string id. On the server main
 * thread handle skips a missing sender and any player whose m_5833_() returns true, then
 * dispatches on the action to NYCombatProgression; style selection and skill unlock use the id,
 * while a sync request ignores it.
 */
package net.quavivel.combat.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.combat.progression.NYCombatProgression;

public class NYCombatProgressionActionMessage {
    public enum Action {
        REQUEST_SYNC,
        SELECT_STYLE,
        UNLOCK_SKILL
    }

    private final Action action;
    private final String id;

    public NYCombatProgressionActionMessage(Action action, String id) {
        this.action = action == null ? Action.REQUEST_SYNC : action;
        this.id = id == null ? "" : id;
    }

    public NYCombatProgressionActionMessage(FriendlyByteBuf buf) {
        int ordinal = buf.m_130242_();
        Action[] values = Action.values();
        // An out-of-range ordinal becomes REQUEST_SYNC, the same default a null action gets.
        this.action = ordinal >= 0 && ordinal < values.length ? values[ordinal] : Action.REQUEST_SYNC;
        this.id = buf.m_130136_(64);
    }

    public void toBytes(FriendlyByteBuf buf) {
        // The Action ordinal is the wire value, so the order of Action constants must match on
        // both ends.
        buf.m_130130_(action.ordinal());
        buf.m_130072_(id, 64);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null || player.m_5833_()) return;
            switch (action) {
                case SELECT_STYLE -> NYCombatProgression.selectStyle(player, id);
                case UNLOCK_SKILL -> NYCombatProgression.unlockSkill(player, id);
                case REQUEST_SYNC -> NYCombatProgression.syncToClient(player);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
