// Stand-in for Forge's VanillaGuiOverlay: only what the mod calls.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.LerpingBossEvent;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.CustomizeGuiOverlayEvent;
import net.minecraftforge.common.MinecraftForge;

/** The vanilla HUD parts, drawn plainly (textures by id) so what is hidden or shown can be seen. */
public enum VanillaGuiOverlay {
    /**
     * The vignette and the chat panel draw nothing in this stub. Minecraft renders both.
     */
    VIGNETTE("vignette", (gui, g, pt, w, h) -> {}),
    HOTBAR("hotbar", (gui, g, pt, w, h) -> {
        if (gui.getMinecraft().f_91074_ == null) return;
        // Only the hotbar background is drawn, with no items or selection frame.
        g.m_280163_(Tex.WIDGETS, w / 2 - 91, h - 22, 0, 0, 182, 22, 256, 256);
    }),
    CROSSHAIR("crosshair", (gui, g, pt, w, h) -> {
        if (gui.getMinecraft().f_91066_.m_92176_().m_90612_())
            g.m_280163_(Tex.ICONS, (w - 15) / 2, (h - 15) / 2, 0, 0, 15, 15, 256, 256);
    }),
    BOSS_EVENT_PROGRESS("boss_event_progress", VanillaGuiOverlay::bossBars),
    PLAYER_HEALTH("player_health", (gui, g, pt, w, h) -> {
        if (gui.getMinecraft().f_91074_ == null) return;
        // Only filled hearts are drawn, one per 2 health, with no empty heart containers or
        // absorption hearts.
        int hearts = (int) Math.ceil(gui.getMinecraft().f_91074_.m_21223_() / 2.0F);
        for (int i = 0; i < hearts; i++) g.m_280163_(Tex.ICONS, w / 2 - 91 + i % 10 * 8, h - 39 - i / 10 * 10, 52, 0, 9, 9, 256, 256);
    }),
    RECORD_OVERLAY("record_overlay", (gui, g, pt, w, h) -> {
        if (gui.overlayMessageTime > 0 && gui.overlayMessageString != null)
            g.m_280653_(gui.getMinecraft().f_91062_, gui.overlayMessageString, w / 2, h - 68, 0xFFFFFF);
    }),
    CHAT_PANEL("chat_panel", (gui, g, pt, w, h) -> {});

    private final NamedGuiOverlay type;

    VanillaGuiOverlay(String id, IGuiOverlay overlay) {
        type = new NamedGuiOverlay(new ResourceLocation("minecraft", id), overlay);
    }

    public ResourceLocation id() { return type.id(); }

    public NamedGuiOverlay type() { return type; }

    /** The boss health overlay: each bar posts BossEventProgress; a cancelled one isn't drawn. */
    private static void bossBars(ForgeGui gui, GuiGraphics g, float pt, int w, int h) {
        int y = 12;
        for (LerpingBossEvent e : gui.bossEvents.values()) {
            int x = w / 2 - 91;
            var event = new CustomizeGuiOverlayEvent.BossEventProgress(gui.getMinecraft().m_91268_(), g, pt, e, x, y,
                    10 + gui.getMinecraft().f_91062_.f_92710_);
            if (!MinecraftForge.EVENT_BUS.post(event)) {
                g.m_280163_(Tex.BARS, x, y, 0, e.m_18862_().ordinal() * 10, 182, 5, 256, 256);
                g.m_280163_(Tex.BARS, x, y, 0, e.m_18862_().ordinal() * 10 + 5, (int) (e.m_142717_() * 183), 5, 256, 256);
                g.m_280653_(gui.getMinecraft().f_91062_, e.m_18861_(), w / 2, y - 9, 0xFFFFFF);
            }
            y += event.getIncrement();
            if (y >= h / 3) break;
        }
    }

    private static final class Tex {
        static final ResourceLocation WIDGETS = new ResourceLocation("minecraft", "textures/gui/widgets.png");
        static final ResourceLocation ICONS = new ResourceLocation("minecraft", "textures/gui/icons.png");
        static final ResourceLocation BARS = new ResourceLocation("minecraft", "textures/gui/bars.png");
    }
}
