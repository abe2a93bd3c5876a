// Stand-in for Minecraft's ToastComponent: only what the mod calls.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

/** The toasts shown at the top right (advancements and the like), kept as their titles. */
public class ToastComponent {
    public final List<Component> visible = new ArrayList<>();

    public void addToast(Component title) { visible.add(title); }

    public void m_94919_() { visible.clear(); } // clear
}
