// Stand-in for Forge's KeyConflictContext: only what the mod calls.
package net.minecraftforge.client.settings;

import net.minecraft.client.Minecraft;

public enum KeyConflictContext implements IKeyConflictContext {
    UNIVERSAL {
        public boolean isActive() { return true; }
        public boolean conflicts(IKeyConflictContext other) { return true; }
    },
    GUI {
        // Unlike Forge, this gives false when no Minecraft instance exists.
        public boolean isActive() { return Minecraft.m_91087_() != null && Minecraft.m_91087_().f_91080_ != null; }
        public boolean conflicts(IKeyConflictContext other) { return this == other; }
    },
    IN_GAME {
        public boolean isActive() { return !GUI.isActive(); }
        public boolean conflicts(IKeyConflictContext other) { return this == other; }
    }
}
