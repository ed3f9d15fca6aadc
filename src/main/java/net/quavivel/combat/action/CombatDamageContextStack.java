/*
 * Keeps a stack of damage contexts for each thread, so code deep inside a hit can read the
 * innermost context and record defensive outcomes against it. push returns a Scope that must be
 * closed in last-in, first-out order, for example with try-with-resources. markDefensiveOutcome
 * merges into both the top frame and its context. With an empty stack, current is empty and
 * defensiveOutcome returns NONE.
 */
package net.quavivel.combat.action;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Optional;

/**
 * Thread-local stack of damage contexts for nested combat hits.
 */
public final class CombatDamageContextStack {
    /**
     * The stack is held per thread, so contexts pushed on one thread cannot be seen from another.
     */
    private static final ThreadLocal<Deque<Frame>> STACK =
            ThreadLocal.withInitial(ArrayDeque::new);

    public static Scope push(CombatDamageContext context) {
        Frame frame = new Frame(context);
        STACK.get().addLast(frame);
        return new Scope(frame);
    }

    public static Optional<CombatDamageContext> current() {
        Frame frame = STACK.get().peekLast();
        return frame == null ? Optional.empty() : Optional.of(frame.context);
    }

    /**
     * Does nothing when no context is pushed or the outcome is null.
     */
    public static void markDefensiveOutcome(CombatOutcome outcome) {
        Frame frame = STACK.get().peekLast();
        if (frame != null && outcome != null) {
            frame.defensiveOutcome = CombatOutcome.merge(frame.defensiveOutcome, outcome);
            frame.context.markGuardOutcome(outcome);
        }
    }

    public static CombatOutcome defensiveOutcome() {
        Frame frame = STACK.get().peekLast();
        return frame == null ? CombatOutcome.NONE : frame.defensiveOutcome;
    }

    private static final class Frame {
        private final CombatDamageContext context;
        private CombatOutcome defensiveOutcome = CombatOutcome.NONE;

        private Frame(CombatDamageContext context) {
            this.context = context;
        }
    }

    public static final class Scope implements AutoCloseable {
        private final Frame frame;
        private boolean closed;

        private Scope(Frame frame) {
            this.frame = frame;
        }

        /**
         * Reads this scope's own frame, so it still works after close.
         */
        public CombatOutcome defensiveOutcome() {
            return frame.defensiveOutcome;
        }

        @Override
        public void close() {
            // Closing again after a successful close does nothing.
            if (closed) {
                return;
            }
            Deque<Frame> frames = STACK.get();
            if (frames.peekLast() != frame) {
                frames.removeLastOccurrence(frame);
                throw new IllegalStateException("combat damage context closed out of order");
            }
            frames.removeLast();
            // The thread-local is dropped once the stack is empty, so an idle thread keeps no
            // deque.
            if (frames.isEmpty()) {
                STACK.remove();
            }
            closed = true;
        }
    }

    private CombatDamageContextStack() {
    }
}
