// Stand-in for net.minecraft.commands.SharedSuggestionProvider (Minecraft 1.20.1): helpers that offer the candidates
// matching what has been typed.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;
import net.minecraft.resources.ResourceLocation;

public interface SharedSuggestionProvider {
    /** matchesSubStr: the input matches the start of the text or of one of its '_'-separated parts */
    static boolean m_82954_(String input, String text) {
        for (int i = 0; !text.startsWith(input, i); i++) {
            i = text.indexOf('_', i);
            if (i < 0) return false;
        }
        return true;
    }

    /** suggest(Stream) */
    static CompletableFuture<Suggestions> m_82981_(Stream<String> candidates, SuggestionsBuilder builder) {
        String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
        candidates.filter(c -> m_82954_(remaining, c.toLowerCase(Locale.ROOT))).forEach(builder::suggest);
        return builder.buildFuture();
    }

    /** suggest(String[]) */
    static CompletableFuture<Suggestions> m_82967_(String[] candidates, SuggestionsBuilder builder) {
        return m_82981_(Arrays.stream(candidates), builder);
    }

    /** suggestResource(Iterable) */
    static CompletableFuture<Suggestions> m_82926_(Iterable<ResourceLocation> candidates, SuggestionsBuilder builder) {
        String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
        boolean namespaced = remaining.indexOf(':') > -1;
        for (ResourceLocation location : candidates) {
            if (namespaced ? m_82954_(remaining, location.toString())
                    : m_82954_(remaining, location.m_135827_()) || location.m_135827_().equals("minecraft") && m_82954_(remaining, location.m_135815_())) {
                builder.suggest(location.toString());
            }
        }
        return builder.buildFuture();
    }
}
