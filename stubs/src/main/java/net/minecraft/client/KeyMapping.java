// Stand-in for net.minecraft.client.KeyMapping (Minecraft 1.20.1 with Forge 47 constructors): a named key with its pressed state and click counter.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.settings.IKeyConflictContext;

public class KeyMapping {
    private InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this(name, null, type, keyCode, category);
    }

    public KeyMapping(String name, IKeyConflictContext context, InputConstants.Type type, int keyCode, String category) {
        this.key = type.m_84895_(keyCode);
    }

    /** isDown */
    public boolean m_90857_() {
        return isDown;
    }

    /** setDown: a press also counts one click */
    public void m_7249_(boolean down) {
        // Vanilla setDown only sets the state; its clicks come from click().
        if (down && !isDown) {
            ++clickCount;
        }
        this.isDown = down;
    }

    /** consumeClick */
    public boolean m_90859_() {
        if (clickCount == 0) {
            return false;
        }
        --clickCount;
        return true;
    }

    /** matches: a keyboard mapping matches the given key code */
    public boolean m_90832_(int keysym, int scancode) {
        // Scancode mappings never match here, unlike vanilla.
        return keysym != -1 && key.m_84868_() == InputConstants.Type.KEYSYM && key.m_84873_() == keysym;
    }

    /** getTranslatedKeyMessage: the key's translation key, e.g. key.keyboard.w */
    public Component m_90863_() {
        return Component.m_237115_(key.toString());
    }

    /** Forge: getKey */
    public InputConstants.Key getKey() {
        return key;
    }



}
