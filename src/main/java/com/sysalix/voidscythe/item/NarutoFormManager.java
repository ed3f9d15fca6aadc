/*
 * Keeps a transformation form, and a chosen move for each form, in an item stack's tag data and
 * shows changes to the player as status messages. form and formIndex wrap whatever integer is
 * stored onto the Form constants. The move index is likewise wrapped by the current form's move
 * count, so reads stay in range for any stored value. Changing form steps along enum order without
 * wrapping, while each form remembers its own move under a key built from the constant name.
 */
package com.sysalix.voidscythe.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class NarutoFormManager {
    /**
     * Key for the stored form index, which is the Form ordinal.
     */
    public static final String FORM_TAG = "NineTailsChakraForm";
    /**
     * Joined with Form.name(), as in NineTailsChakraMove_KCM2, so renaming a constant loses that
     * form's saved move.
     */
    private static final String MOVE_TAG_PREFIX = "NineTailsChakraMove_";

    /**
     * Declaration order is the order changeForm steps through and the index that is stored, so
     * reordering constants changes what saved stacks read as.
     */
    public enum Form {
        BASE("Base Naruto", ChatFormatting.YELLOW, List.of(
                new Move("Rasengan", 80), new Move("Shadow Clone", 120), new Move("Giant Rasengan", 200),
                new Move("Naruto Barrage", 160), new Move("Sexy Jutsu", 240), new Move("Multi Shadow Clone", 360))),
        NINE_TAILS("Nine-Tails Chakra Mode", ChatFormatting.GOLD, List.of(
                new Move("Rasengan", 60), new Move("Giant Rasengan", 160), new Move("Super Mini Tailed Beast Bomb", 440),
                new Move("Chakra Arms", 180), new Move("Kurama Roar", 280), new Move("Spiraling Ring", 360))),
        KCM("KCM", ChatFormatting.GOLD, List.of(
                new Move("Planetary Rasengan", 200), new Move("Rasenshuriken", 480), new Move("Mini Tailed Beast Bomb", 360),
                new Move("Shadow Clone Barrage", 320), new Move("Chakra Arm Smash", 240), new Move("Great Spiraling Ring", 560))),
        KCM2("KCM2", ChatFormatting.GOLD, List.of(
                new Move("Massive Rasenshuriken", 680), new Move("Tailed Beast Bomb Barrage", 960), new Move("Kurama Punch", 280),
                new Move("Kurama Roar", 240), new Move("Massive Chakra Arms", 360), new Move("Massive Spiraling Ring", 720))),
        /**
         * Eight moves here against six in the other forms, so the move index wraps differently for
         * this form.
         */
        SIX_PATHS("Six Paths Sage Mode", ChatFormatting.YELLOW, List.of(
                new Move("Six Paths Rasenshuriken", 720), new Move("Lava Release Rasenshuriken", 760), new Move("Magnet Release Rasengan", 320),
                new Move("Planetary Rasengan", 180), new Move("Massive Tailed Beast Bomb", 2400), new Move("Truth-Seeking Orb Barrage", 560),
                new Move("Truth-Seeking Orb Shield", 680), new Move("Massive Chakra Arms", 280)));

        private final String displayName;
        private final ChatFormatting color;
        private final List<Move> moves;

        Form(String displayName, ChatFormatting color, List<Move> moves) {
            this.displayName = displayName;
            this.color = color;
            this.moves = moves;
        }

        public String displayName() {
            return this.displayName;
        }

        public ChatFormatting color() {
            return this.color;
        }

        public List<Move> moves() {
            return this.moves;
        }
    }

    /**
     * Pairs a move's display name with a tick count; the same name can appear in several forms
     * with different counts.
     */
    public record Move(String name, int cooldownTicks) {
    }

    private NarutoFormManager() {
    }

    public static Form form(ItemStack stack) {
        Form[] values = Form.values();
        // floorMod maps any stored integer, negatives included, onto a form: with five forms, 7
        // gives index 2 (KCM) and -1 gives 4 (SIX_PATHS).
        return values[Math.floorMod(stack.m_41784_().m_128451_(FORM_TAG), values.length)];
    }

    public static int formIndex(ItemStack stack) {
        return Math.floorMod(stack.m_41784_().m_128451_(FORM_TAG), Form.values().length);
    }

    /**
     * Adds direction to the current index; stepping past the first or last form does not wrap,
     * writes nothing, shows the current form again and returns false.
     */
    public static boolean changeForm(ServerPlayer player, ItemStack stack, int direction) {
        int currentIndex = formIndex(stack);
        int requestedIndex = currentIndex + direction;
        if (requestedIndex < 0 || requestedIndex >= Form.values().length) {
            showForm(player, Form.values()[currentIndex]);
            return false;
        }
        stack.m_41784_().m_128405_(FORM_TAG, requestedIndex);
        showForm(player, Form.values()[requestedIndex]);
        return true;
    }

    public static int selectedMoveIndex(ItemStack stack) {
        Form form = form(stack);
        // A stored 8 under SIX_PATHS, which has eight moves, reads as 0.
        return Math.floorMod(stack.m_41784_().m_128451_(MOVE_TAG_PREFIX + form.name()), form.moves().size());
    }

    public static Move selectedMove(ItemStack stack) {
        Form form = form(stack);
        return form.moves().get(selectedMoveIndex(stack));
    }

    public static boolean selectMove(ServerPlayer player, ItemStack stack, int index) {
        Form form = form(stack);
        // Out-of-range indices are refused with no message; unlike reads, writes are never
        // wrapped.
        if (index < 0 || index >= form.moves().size()) {
            return false;
        }
        stack.m_41784_().m_128405_(MOVE_TAG_PREFIX + form.name(), index);
        player.m_5661_(Component.m_237113_(form.displayName() + ": " + form.moves().get(index).name()).m_130940_(form.color()), true);
        return true;
    }

    public static void cycleMove(ServerPlayer player, ItemStack stack) {
        Form form = form(stack);
        // Wraps to the first move after the last, so index 5 in a six-move form becomes 0; the
        // result is always in range, so selectMove succeeds.
        int nextIndex = (selectedMoveIndex(stack) + 1) % form.moves().size();
        selectMove(player, stack, nextIndex);
    }

    public static void showForm(ServerPlayer player, Form form) {
        player.m_5661_(Component.m_237113_("Current Form: " + form.displayName()).m_130944_(form.color(), ChatFormatting.BOLD), true);
    }
}
