// Stand-in for Forge's ForgeGui: only what the mod calls.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.common.MinecraftForge;

/** The in-game GUI: RenderGuiEvent.Pre, each overlay in order (with its own Pre/Post events), RenderGuiEvent.Post. */
public class ForgeGui extends Gui {
    public ForgeGui(Minecraft minecraft) { super(minecraft); }

    public Minecraft getMinecraft() { return minecraft; }

    /**
     * Forge's render also resets leftHeight and rightHeight and prepares render state; this stub
     * only posts the events and draws each overlay.
     */
    public void render(GuiGraphics g, float partialTick) {
        var window = minecraft.m_91268_();
        if (MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Pre(window, g, partialTick))) return;
        int w = window.m_85445_(), h = window.m_85446_();
        for (NamedGuiOverlay o : GuiOverlayManager.getOverlays()) {
            if (MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(window, g, partialTick, o))) continue;
            o.overlay().render(this, g, partialTick, w, h);
            MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(window, g, partialTick, o));
        }
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(window, g, partialTick));
    }
}
