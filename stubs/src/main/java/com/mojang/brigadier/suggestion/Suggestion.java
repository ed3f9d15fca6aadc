// Stand-in for com.mojang.brigadier.suggestion.Suggestion (Brigadier): a text offered for a span of the input.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;

/**
 * No tooltip here, unlike Brigadier's Suggestion.
 */
public record Suggestion(StringRange getRange, String getText) {
}
