// Stand-in for Minecraft's Button: only what the mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class Button extends AbstractWidget {
    private static final ResourceLocation WIDGETS = new ResourceLocation("minecraft", "textures/gui/widgets.png");
    private final OnPress onPress;

    @FunctionalInterface
    public interface OnPress {
        void m_93750_(Button button); // onPress
    }

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    /** builder(message, onPress) */
    public static Builder m_253074_(Component message, OnPress onPress) { return new Builder(message, onPress); }

    public void m_5691_() { onPress.m_93750_(this); } // onPress

    @Override
    public void onClick(double mouseX, double mouseY) { m_5691_(); }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;
        // Draws one plain blit at v 66 or 46, so a hovered button looks like an idle one;
        // Minecraft nine-slices the texture and uses row 86 when the button is hovered or focused.
        g.m_280163_(WIDGETS, m_252754_(), m_252907_(), 0, active ? 66 : 46, width, height, 256, 256);
        g.m_280653_(Minecraft.m_91087_().f_91062_, m_6035_(), m_252754_() + width / 2, m_252907_() + (height - 8) / 2,
                active ? 0xFFFFFF : 0xA0A0A0);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x, y, width = 150, height = 20;

        public Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder m_252987_(int x, int y, int width, int height) { // bounds
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Button m_253136_() { return new Button(x, y, width, height, message, onPress); } // build
    }
}
