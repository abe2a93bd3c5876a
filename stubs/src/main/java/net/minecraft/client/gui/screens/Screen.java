// Stand-in for Minecraft's Screen: only what the mod calls.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public abstract class Screen {
    protected final Component title;
    public final List<GuiEventListener> children = new ArrayList<>();
    public final List<Renderable> renderables = new ArrayList<>();
    protected Minecraft f_96541_; // minecraft
    protected Font f_96547_; // font
    public int f_96543_; // width
    public int f_96544_; // height

    protected Screen(Component title) { this.title = title; }

    public Component getTitle() { return title; }

    /** init(minecraft, width, height): sizes the screen and builds its widgets. */
    public final void init(Minecraft minecraft, int width, int height) {
        f_96541_ = minecraft;
        f_96547_ = minecraft.f_91062_;
        f_96543_ = width;
        f_96544_ = height;
        m_232761_();
    }

    protected void m_7856_() {} // init

    protected void m_232761_() { // rebuildWidgets
        children.clear();
        renderables.clear();
        m_7856_();
    }

    protected <T extends GuiEventListener & Renderable> T m_142416_(T widget) { // addRenderableWidget
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) { // render
        for (Renderable r : renderables) r.m_88315_(g, mouseX, mouseY, partialTick);
    }

    public void m_280273_(GuiGraphics g) { // renderBackground
        // One flat fill even outside a world; Minecraft fills a gradient down to 0xD0101010 in a
        // world and draws dirt outside one.
        g.m_280509_(0, 0, f_96543_, f_96544_, 0xC0101010);
    }

    public boolean m_6375_(double mouseX, double mouseY, int button) { // mouseClicked
        for (GuiEventListener c : new ArrayList<>(children))
            if (c.m_6375_(mouseX, mouseY, button)) return true;
        return false;
    }

    /**
     * Only Escape is handled here; Minecraft also passes keys to the focused child and moves focus
     * with Tab and the arrow keys.
     */
    public boolean m_7933_(int key, int scanCode, int modifiers) { // keyPressed
        if (key == GLFW.GLFW_KEY_ESCAPE && m_6913_()) {
            m_7379_();
            return true;
        }
        return false;
    }

    public boolean m_6913_() { return true; } // shouldCloseOnEsc

    public boolean m_7043_() { return true; } // isPauseScreen

    public void m_7379_() { f_96541_.m_91152_(null); } // onClose

    public void m_7861_() {} // removed
}
