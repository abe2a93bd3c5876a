// Stand-in for Minecraft's KeyMapping: only what the mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.settings.IKeyConflictContext;
import net.minecraftforge.client.settings.KeyConflictContext;

public class KeyMapping implements Comparable<KeyMapping> {
    /** Every key mapping made so far; key input reaches all of them (as vanilla's MAP). */
    public static final List<KeyMapping> ALL = new ArrayList<>();
    static { // as the game's KeybindResolver.setKeyResolver(KeyMapping::createNameSupplier): keybind texts name the bound key
        net.minecraft.network.chat.contents.KeybindContents.keyResolver = n -> () -> ALL.stream().filter(k -> k.name.equals(n))
                .findFirst().map(KeyMapping::m_90863_).orElse(Component.m_237115_(n));
    }
    private final String name;
    private final String category;
    private final IKeyConflictContext context;
    private InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this(name, KeyConflictContext.UNIVERSAL, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public KeyMapping(String name, IKeyConflictContext context, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.context = context;
        this.key = type.getOrCreate(keyCode);
        this.category = category;
        ALL.add(this);
    }

    /** A press or release of {@code key}: every active mapping bound to it follows (click counted on press). */
    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping k : ALL)
            if (k.key == key && (!down || k.context.isActive())) {
                if (down && !k.isDown) k.clickCount++;
                k.isDown = down;
            }
    }

    /** releaseAll: every mapping up, queued clicks dropped. */
    public static void releaseAll() {
        for (KeyMapping k : ALL) {
            k.isDown = false;
            k.clickCount = 0;
        }
    }

    public String getName() { return name; }

    public String getCategory() { return category; }

    public IKeyConflictContext getKeyConflictContext() { return context; }

    public InputConstants.Key getKey() { return key; }

    public void setKey(InputConstants.Key key) { this.key = key; }

    public boolean m_90857_() { return isDown && context.isActive(); } // isDown

    public void m_7249_(boolean down) { isDown = down; } // setDown

    /** consumeClick: takes one queued press. */
    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** matches(keyCode, scanCode) */
    public boolean m_90832_(int keyCode, int scanCode) {
        return keyCode == -1 ? key.getType() == InputConstants.Type.SCANCODE && key.m_84873_() == scanCode
                : key.getType() == InputConstants.Type.KEYSYM && key.m_84873_() == keyCode;
    }

    public boolean isActiveAndMatches(InputConstants.Key other) {
        return other != InputConstants.UNKNOWN && other == key && context.isActive();
    }

    /** getTranslatedKeyMessage: the bound key's name. */
    public Component m_90863_() {
        return Component.m_237113_(keyName(key));
    }

    /** The key's name (there is no window to ask GLFW): printable keys by their character. */
    static String keyName(InputConstants.Key k) {
        int v = k.m_84873_();
        if (k.getType() == InputConstants.Type.MOUSE) return "Button " + (v + 1);
        if (v > 32 && v < 97) return String.valueOf((char) v);
        return switch (v) {
            case 32 -> "Space"; case 256 -> "Escape"; case 257 -> "Enter"; case 258 -> "Tab";
            case 259 -> "Backspace"; case 340 -> "Left Shift"; case 341 -> "Left Control";
            default -> "Key " + v;
        };
    }

    @Override
    public int compareTo(KeyMapping o) {
        int c = category.compareTo(o.category);
        return c != 0 ? c : name.compareTo(o.name);
    }
}
