// Stand-in for net.minecraftforge.client.event.InputEvent (Forge 47): keyboard and mouse input (client only).
package net.minecraftforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public abstract class InputEvent extends Event {
    public static class Key extends InputEvent {
        private final int key, scanCode, action, modifiers;

        public Key(int key, int scanCode, int action, int modifiers) {
            this.key = key;
            this.scanCode = scanCode;
            this.action = action;
            this.modifiers = modifiers;
        }

        public int getKey() { return key; }

        public int getScanCode() { return scanCode; }

        public int getAction() { return action; }

        public int getModifiers() { return modifiers; }
    }

    public abstract static class MouseButton extends InputEvent {
        private final int button, action, modifiers;

        protected MouseButton(int button, int action, int modifiers) {
            this.button = button;
            this.action = action;
            this.modifiers = modifiers;
        }

        public int getButton() { return button; }

        public int getAction() { return action; }

        public int getModifiers() { return modifiers; }

        @Cancelable
        public static class Pre extends MouseButton {
            public Pre(int button, int action, int modifiers) {
                super(button, action, modifiers);
            }
        }
    }

    @Cancelable
    public static class MouseScrollingEvent extends InputEvent {
        private final double scrollDelta;

        /**
         * Only the scroll delta is kept, while Forge's event also stores the button states and the
         * mouse position.
         */
        public MouseScrollingEvent(double scrollDelta, boolean leftDown, boolean middleDown, boolean rightDown, double mouseX, double mouseY) {
            this.scrollDelta = scrollDelta;
        }

        public double getScrollDelta() { return scrollDelta; }
    }

    @Cancelable
    public static class InteractionKeyMappingTriggered extends InputEvent {
        private final int button;
        private final InteractionHand hand;
        private boolean handSwing = true;

        /**
         * The key mapping is dropped, while Forge keeps it for getKeyMapping and adds isPickBlock
         * for button 2.
         */
        public InteractionKeyMappingTriggered(int button, KeyMapping keyMapping, InteractionHand hand) {
            this.button = button;
            this.hand = hand;
        }

        /**
         * Nothing reads this flag in this stub, while Forge exposes it through shouldSwingHand.
         */
        public void setSwingHand(boolean value) { handSwing = value; }

        public InteractionHand getHand() { return hand; }

        public boolean isAttack() { return button == 0; }

        public boolean isUseItem() { return button == 1; }
    }
}
