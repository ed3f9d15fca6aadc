// Stand-in for com.mojang.blaze3d.platform.InputConstants (Minecraft 1.20.1): key codes and key identities.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

public class InputConstants {
    public static final int PRESS = 1;
    public static final int MOUSE_BUTTON_LEFT = 0;
    public static final int MOUSE_BUTTON_RIGHT = 1;
    public static final int KEY_TAB = 258;
    public static final int KEY_V = 86;

    public static final class Key {
        private final Type type;
        private final int value;

        Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        /** getType */
        public Type m_84868_() {
            return type;
        }

        /** getValue */
        public int m_84873_() {
            return value;
        }

        /** the vanilla key name, e.g. key.keyboard.w or key.mouse.left */
        @Override
        public String toString() {
            if (type == Type.MOUSE) {
                return value == 0 ? "key.mouse.left" : value == 1 ? "key.mouse.right" : value == 2 ? "key.mouse.middle" : "key.mouse." + (value + 1);
            }
            if ((value >= 'A' && value <= 'Z') || (value >= '0' && value <= '9')) {
                return "key.keyboard." + Character.toLowerCase((char) value);
            }
            // Any other code keeps its number as name, e.g. 257 gives key.keyboard.257, and
            // scancode keys also get key.keyboard; Minecraft gives key.keyboard.enter and
            // scancode.257.
            return "key.keyboard." + (value == 32 ? "space" : value == 258 ? "tab" : value == 340 ? "left.shift" : value == 341 ? "left.control" : String.valueOf(value));
        }
    }

    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

        private final Map<Integer, Key> keys = new HashMap<>();

        /** getOrCreate */
        public Key m_84895_(int code) {
            return keys.computeIfAbsent(code, c -> new Key(this, c));
        }
    }
}
