// Stand-in for Minecraft's CommonComponents: only what the mod calls.
package net.minecraft.network.chat;

public final class CommonComponents {
    private CommonComponents() {}

    public static final Component f_130655_ = Component.m_237115_("gui.done"); // GUI_DONE
}
