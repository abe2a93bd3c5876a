// Stand-in for Minecraft's GuiGraphics: only what the mod calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import org.joml.Vector3f;

/** Draws nothing: each text, blit and fill is recorded in {@link #drawn}. */
public class GuiGraphics {
    /** kind: "text", "blit" or "fill"; what: the text or texture id; screenX/Y: (x, y) through the pose. */
    public record Drawn(String kind, String what, int x, int y, int w, int h, int color, float screenX, float screenY,
                        float alpha) {}

    public final List<Drawn> drawn = new ArrayList<>();
    private final Minecraft minecraft;
    private final MultiBufferSource.BufferSource bufferSource;
    private final PoseStack pose = new PoseStack();
    public int flushes;

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
        this.bufferSource = bufferSource;
        minecraft.f_91063_.frameGui.add(this);
    }

    private void record(String kind, String what, int x, int y, int w, int h, int color) {
        Vector3f p = pose.m_85850_().m_252922_().transformPosition(x, y, 0, new Vector3f());
        drawn.add(new Drawn(kind, what, x, y, w, h, color, p.x, p.y, RenderSystem.shaderColor[3]));
    }

    /** The recorded texts, in order. */
    public List<String> texts() {
        return drawn.stream().filter(d -> d.kind.equals("text")).map(Drawn::what).toList();
    }

    public PoseStack m_280168_() { return pose; } // pose

    public int m_280182_() { return minecraft.m_91268_().m_85445_(); } // guiWidth

    public int m_280206_() { return minecraft.m_91268_().m_85446_(); } // guiHeight

    public void m_280262_() { // flush
        bufferSource.m_109911_();
        flushes++;
    }

    public void m_280246_(float r, float g, float b, float a) { RenderSystem.setShaderColor(r, g, b, a); } // setColor

    /** drawString: returns the x after the text. */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        record("text", text, x, y, font.m_92895_(text), font.f_92710_, color);
        return x + font.m_92895_(text) + (shadow ? 1 : 0);
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) { // drawString
        return m_280056_(font, text.getString(), x, y, color, shadow);
    }

    public void m_280137_(Font font, String text, int x, int y, int color) { // drawCenteredString
        m_280056_(font, text, x - font.m_92895_(text) / 2, y, color, true);
    }

    public void m_280653_(Font font, Component text, int x, int y, int color) { // drawCenteredString
        m_280137_(font, text.getString(), x, y, color);
    }

    /** blit(texture, x, y, u, v, width, height, textureWidth, textureHeight) */
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int w, int h, int texW, int texH) {
        record("blit", texture.toString(), x, y, w, h, -1);
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) { // fill
        record("fill", "", Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1), color);
    }
}
