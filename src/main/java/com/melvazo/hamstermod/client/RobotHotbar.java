package com.melvazo.hamstermod.client;

import com.melvazo.hamstermod.entity.HamsterRobot;
import com.melvazo.hamstermod.network.RobotActionPacket;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

/**
 * Action hotbar of the driven robot: a panel pinned to the left edge with one
 * row per visible slot, showing icons, key labels, cooldown/lock/disabled
 * overlays and the ultimate glow. The panel is scaled down to fit the
 * available height and grows by one row per slot beyond the first ten.
 */
public final class RobotHotbar implements IGuiOverlay {

    /** Upper limit of slots shown for a robot. */
    static final int MAX = 14;
    static final ResourceLocation PANEL =
            new ResourceLocation("hamstermod", "textures/gui/robot_panel.png");

    /** Cache of slot icon textures, keyed by icon name (plus "#g" for the gray variant). */
    private static final Map<String, ResourceLocation> ICONS = new HashMap<>();

    /**
     * The "#g" suffix keeps the gray and normal textures of one icon name as separate cache
     * entries.
     */
    static ResourceLocation icon(String name, boolean gray) {
        return ICONS.computeIfAbsent(name + (gray ? "#g" : ""), k -> new ResourceLocation("hamstermod",
                gray ? "textures/gui/locked/" + name + "_gray.png" : "textures/item/" + name + ".png"));
    }

    /* Rows for the driven robot, or 10 when no robot is driven. */
    static int slotCount() {
        HamsterRobot robot = ClientForgeEvents.driving();
        // Clamped to 1..MAX, so the floorMod calls below never divide by zero and never reach past
        // the four extra key bindings.
        return robot == null ? 10 : Math.max(1, Math.min(MAX, robot.slotCount()));
    }

    /** The first ten rows show the digits 1-9 and 0; the extra rows show
     *  their bound key, abbreviated to two characters (BS/ENT for
     *  backspace and enter). */
    static String keyLabel(int i) {
        if (i < 10) {
            // Shifts the digits so row 0 shows "1" and row 9 shows "0".
            return String.valueOf((i + 1) % 10);
        }
        // Only rows 10..13 get here, so any index from 13 up uses the last binding.
        KeyMapping k = i == 10 ? ClientEvents.SLOT_11 : i == 11 ? ClientEvents.SLOT_12
                : i == 12 ? ClientEvents.SLOT_13 : ClientEvents.SLOT_14;
        if (k.getKey().m_84873_() == org.lwjgl.glfw.GLFW.GLFW_KEY_BACKSPACE) {
            return "BS";
        }
        if (k.getKey().m_84873_() == org.lwjgl.glfw.GLFW.GLFW_KEY_ENTER) {
            return "ENT";
        }
        String key = k.m_90863_().getString();
        // Longer key names are cut to their first two characters.
        return key.length() > 2 ? key.substring(0, 2) : key;
    }

    private static int selected;

    /** Selected row — falls back to the first row when the loadout shrank. */
    public static int selected() {
        // The stored index is kept until it falls outside the current row count.
        if (selected >= slotCount())
            selected = 0;
        return selected;
    }

    public static void select(int i) {
        // Wraps in both directions: with 14 rows, select(-1) gives 13.
        selected = Math.floorMod(i, slotCount());
    }

    static boolean hidden(int i) {
        HamsterRobot robot = ClientForgeEvents.driving();
        return robot != null && robot.slotHidden(i);
    }

    /** Move to an adjacent row, skipping hidden ones. */
    public static void scroll(int dir) {
        int n = slotCount();
        int i = selected;
        // Tries at most n rows. If every row is hidden, the selection ends where it started.
        for (int k = 0; k < n; k++) {
            // A direction of 0 counts as one step forward.
            i = Math.floorMod(i + (dir == 0 ? 1 : dir), n);
            if (!hidden(i))
                break;
        }
        select(i);
    }

    @Override
    public void render(ForgeGui gui, GuiGraphics g, float partialTick, int w, int h) {
        HamsterRobot robot = ClientForgeEvents.driving();
        if (robot == null || Minecraft.m_91087_().f_91066_.f_92062_)
            return;

        int n = slotCount();
        int shown = 0;
        for (int i = 0; i < n; i++)
            shown += robot.slotHidden(i) ? 0 : 1;
        // Hidden rows take no space, so the panel grows only with visible rows beyond ten.
        int extra = Math.max(0, shown - 10);

        // For example, 12 visible rows give 215 + 2 * 21 = 257.
        int panelH = 215 + extra * 21;
        /** Scale down to fit the available height, which is smaller while
         *  a cockpit robot is shown. */
        float avail = (RobotCockpit.drivenRobot() != null ? h * 197f / 256f - 6 : h - 8);
        // Never scales up. With h = 240 and no cockpit, avail is 232 and the scale is about 0.903.
        float scale = Math.min(1f, avail / panelH);
        /** Pinned to the left edge. */
        int px = 4;
        /** Vertically centred within the available area, in scaled coordinates. */
        int py = Math.round((Math.min(avail + 8, h) / scale - panelH) / 2f);

        // This push and the pop at the end of the method enclose all scaled drawing. Every inner
        // push is popped within the same row.
        g.m_280168_().m_85836_();
        g.m_280168_().m_85841_(scale, scale, 1f);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        /** Up to ten rows the panel is drawn in one piece; taller panels
         *  repeat a middle row per extra slot and end with the bottom cap. */
        if (extra == 0) {
            g.m_280163_(PANEL, px, py, 0, 0, 24, 215, 256, 256);
        } else {
            // The 190-high top and the 25-high cap add up to the 215 of the one-piece panel.
            g.m_280163_(PANEL, px, py, 0, 0, 24, 190, 256, 256);
            for (int k = 0; k < extra; k++)
                g.m_280163_(PANEL, px, py + 190 + k * 21, 0, 100, 24, 21, 256, 256);
            g.m_280163_(PANEL, px, py + 190 + extra * 21, 0, 190, 24, 25, 256, 256);
        }

        boolean up = robot.isUpgraded();
        int sel = selected();
        robot.ultSlot();
        Minecraft mc = Minecraft.m_91087_();
        float time = (mc.f_91073_ != null ? mc.f_91073_.m_46467_() : 0) + partialTick;
        // Starts at -1 so the first visible row is row 0. Hidden slots leave no gap.
        int row = -1; // visible-row counter for layout
        for (int i = 0; i < n; i++) {
            if (robot.slotHidden(i))
                continue;
            row++;
            int x = px + 8;
            int y = py + 4 + row * 21;
            /** Each action icon is drawn as a 16×16 texture inside the slot. */
            String name = robot.slotIcon(i);
            boolean locked = RobotActionPacket.needsUpgrade(i) && !up;
            boolean disabled = robot.slotDisabled(i);
            // Locked slots show neither a cooldown wash nor a countdown.
            float cd = locked ? 0f : robot.slotCooldown(i, partialTick);

            /** the ultimate gets a pulsing gold glow, dimmed while on cooldown or disabled */
            if (robot.isUltSlot(i)) {
                float pulse = (cd <= 0 && !disabled)
                        ? 0.55f + 0.45f * Mth.m_14031_(time * 0.25f)
                        : 0.25f;
                // The colour takes the alpha in its top byte. A fixed 0.25 gives an alpha of 64.
                int a = Math.round(255 * pulse);
                g.m_280509_(x - 1, y - 1, x + 21, y + 21, (a << 24) | 0xFFC830);
            }
            g.m_280509_(x, y, x + 20, y + 20, 0xC0181C22);
            g.m_280163_(icon(name, locked), x + 2, y + 2, 0, 0, 16, 16, 16, 16);
            /** Locked slots use the gray icon variant. */

            if (locked) {
                g.m_280163_(PANEL, x, y, 64, 0, 20, 20, 256, 256);
            } else if (disabled) {
                /** Semi-transparent dark wash with a red "x". */
                g.m_280509_(x + 2, y + 2, x + 18, y + 18, 0xAA000000);
                g.m_280056_(mc.f_91062_, "x", x + 7, y + 6, 0xFF5050, true);
            } else if (cd > 0) {
                // Treats cd as a 0..1 fraction, and the wash covers the lower 16 * cd pixels. At
                // cd = 0.25 that is the bottom 4 pixels.
                g.m_280509_(x + 2, y + 2 + Math.round(16 * (1 - cd)), x + 18, y + 18, 0xA0000000);
            }
            // -1 keeps the countdown hidden for locked slots.
            int secs = locked ? -1 : robot.slotSecondsLeft(i, partialTick);
            if (secs > 0) {
                g.m_280168_().m_85836_();
                g.m_280168_().m_252880_(x + 10, y + 7, 0);
                g.m_280168_().m_85841_(0.75f, 0.75f, 1f);
                Component sc = Component.m_237110_("hud.hamstermod.seconds_short", secs);
                g.m_280614_(mc.f_91062_, sc, -mc.f_91062_.m_92852_(sc) / 2, 0, 0xFFFFFF, true);
                g.m_280168_().m_85849_();
            }

            if (i == sel) {
                // Locked slots take their selection frame from a different panel region.
                g.m_280163_(PANEL, x - 2, y - 2, locked ? 88 : 32, 0, 24, 24, 256, 256);
            }
            // The key label sits just right of the 20-wide slot. The selected row is highlighted.
            g.m_280056_(mc.f_91062_, keyLabel(i), x + 22, y + 6, i == sel ? 0xFFD24A : 0xB0B0B0, true);
            if (robot.isUltSlot(i)) {
                g.m_280168_().m_85836_();
                g.m_280168_().m_252880_(x + 1, y - 1, 0);
                g.m_280168_().m_85841_(0.5f, 0.5f, 1f);
                g.m_280614_(mc.f_91062_, Component.m_237115_("hud.hamstermod.ultimate_tag"), 0, 0, 0xFFD040, true);
                g.m_280168_().m_85849_();
            }
        }

        RenderSystem.disableBlend();
        g.m_280168_().m_85849_();
    }
}
