// Stand-in for Minecraft's InputConstants: only what the mod calls.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

public class InputConstants {
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

    public enum Type {
        KEYSYM, SCANCODE, MOUSE;
        private final Map<Integer, Key> keys = new HashMap<>();

        public Key getOrCreate(int value) { return keys.computeIfAbsent(value, v -> new Key(this, v)); }
    }

    public static final class Key {
        private final Type type;
        private final int value;

        Key(Type type, int value) { this.type = type; this.value = value; }

        public Type getType() { return type; }

        public int m_84873_() { return value; } // getValue

        /**
         * Gives type:value, unlike Minecraft, whose key gives its translation name.
         */
        @Override public String toString() { return type + ":" + value; }
    }

    /** getKey(keyCode, scanCode): a key code when known, else the scan code. */
    public static Key m_84827_(int keyCode, int scanCode) {
        return keyCode == -1 ? Type.SCANCODE.getOrCreate(scanCode) : Type.KEYSYM.getOrCreate(keyCode);
    }
}
