/*
 * Registers a client-only /nydovfx chat command for testing and inspecting the VFX runtime.
 * Brigadier routes each subcommand to a static handler. play looks the effect up in
 * NydoVfxRegistry and enqueues a trigger at the local player; stats, list, clear and reset_stats
 * read or reset NydoVfxEngine and NydoVfxRegistry state. Handlers report through say and return 1
 * for success or 0 for failure.
 */
package net.quavivel.client.vfx;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.vfx.NydoVfxTriggerMessage;

/**
 * Without a bus argument the subscriber sits on the game event bus, and value = CLIENT keeps the
 * command off dedicated servers.
 */
@Mod.EventBusSubscriber(modid = "voidscythe", value = Dist.CLIENT)
public final class NydoVfxClientCommand {
    @SubscribeEvent
    public static void register(RegisterClientCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // Bare /nydovfx runs the same stats handler as /nydovfx stats.
        dispatcher.register(Commands.m_82127_("nydovfx")
                .executes(ctx -> stats())
                .then(Commands.m_82127_("stats").executes(ctx -> stats()))
                .then(Commands.m_82127_("list").executes(ctx -> list()))
                .then(Commands.m_82127_("clear").executes(ctx -> clear()))
                .then(Commands.m_82127_("reset_stats").executes(ctx -> resetStats()))
                .then(Commands.m_82127_("play")
                        .then(Commands.m_82129_("effect", ResourceLocationArgument.m_106984_())
                                .suggests(NydoVfxClientCommand::suggestEffects)
                                .executes(ctx -> play(ResourceLocationArgument.m_107011_(ctx, "effect"), 1f))
                                .then(Commands.m_82129_("scale", FloatArgumentType.floatArg(0.05f, 8f))
                                        .executes(ctx -> play(
                                                ResourceLocationArgument.m_107011_(ctx, "effect"),
                                                FloatArgumentType.getFloat(ctx, "scale")))))));
    }

    private static CompletableFuture<Suggestions> suggestEffects(
            CommandContext<CommandSourceStack> ctx,
            SuggestionsBuilder builder) {
        // The registry snapshot is read on each completion request, so the suggestions list the
        // ids present at that moment.
        return SharedSuggestionProvider.m_82926_(NydoVfxRegistry.snapshot().keySet(), builder);
    }

    private static int play(ResourceLocation id, float scale) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Without a local player there is no origin or direction, so the command returns 0 without
        // any message.
        if (minecraft.f_91074_ == null) return 0;
        NydoVfxDefinition definition = NydoVfxRegistry.get(id);
        // An unknown id fails with 0 and a chat hint pointing to the list subcommand.
        if (definition == null) {
            say("NYDO VFX: '" + id + "' no esta cargado. Usa /nydovfx list.");
            return 0;
        }
        // Origin and direction are both read from the local player with partial-tick argument 1.0.
        Vec3 eye = minecraft.f_91074_.m_20299_(1.0f);
        Vec3 direction = minecraft.f_91074_.m_20252_(1.0f);
        // Besides origin, direction and scale, the trigger carries the player's m_19879_() value
        // and a value from m_217043_().m_188505_().
        NydoVfxEngine.get().enqueue(new NydoVfxTriggerMessage(
                id, eye, direction, minecraft.f_91074_.m_19879_(), -1,
                minecraft.f_91074_.m_217043_().m_188505_(), scale, -1));
        say("NYDO VFX: reproduciendo " + id + " (escala " + scale + ").");
        return 1;
    }

    private static int stats() {
        NydoVfxEngine.Diagnostics d = NydoVfxEngine.get().diagnostics();
        // passes prints drawn over visible, with drawn computed as visible minus skipped; vertices
        // prints rendered over the engine's estimate.
        say("NYDO VFX | efectos=" + d.activeEffects()
            + " particulas=" + d.activeParticles()
            + " vertices=" + d.renderedVertices() + "/" + d.estimatedActiveVertices()
            + " drawCalls=" + d.drawCalls()
            + " passes=" + (d.visibleMaterialPasses() - d.skippedMaterialPasses()) + "/" + d.visibleMaterialPasses());
        // Timings arrive in nanoseconds and print as milliseconds with three decimals, so
        // 1_250_000 becomes 1.250. Locale.ROOT keeps a dot as the decimal separator whatever the
        // client language.
        say(String.format(Locale.ROOT,
            "Coste cliente | tick=%.3fms (pico %.3f) render=%.3fms (pico %.3f)",
            d.tickNanosAverage() / 1_000_000.0, d.tickNanosPeak() / 1_000_000.0,
            d.renderNanosAverage() / 1_000_000.0, d.renderNanosPeak() / 1_000_000.0));
        say("Recursos | efectos=" + d.loadedDefinitions()
            + " presets=" + d.loadedPresets()
            + " rechazados=" + d.rejectedResources()
            + " drops=" + d.droppedParticles() + "/" + d.droppedTriggers());
        return 1;
    }

    private static int list() {
        // Ids are sorted by their string form so the order is stable between runs.
        String values = NydoVfxRegistry.snapshot().keySet().stream()
            .map(ResourceLocation::toString).sorted().collect(Collectors.joining(", "));
        // The count comes from NydoVfxRegistry.size() and the names from the snapshot; an empty
        // list prints ninguno.
        say("NYDO VFX cargados (" + NydoVfxRegistry.size() + "): " + (values.isEmpty() ? "ninguno" : values));
        return 1;
    }

    private static int clear() {
        NydoVfxEngine.get().clear();
        say("NYDO VFX cliente limpiado.");
        return 1;
    }

    private static int resetStats() {
        NydoVfxEngine.get().resetDiagnostics();
        say("Metricas NYDO VFX reiniciadas.");
        return 1;
    }

    private static void say(String message) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Messages are dropped when there is no local player, for example before a world is
        // joined.
        if (minecraft.f_91074_ != null) minecraft.f_91074_.m_5661_(Component.m_237113_(message), false);
    }

    private NydoVfxClientCommand() {}
}
