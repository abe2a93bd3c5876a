// Stand-in for Minecraft's Window: only what the mod calls.
package com.mojang.blaze3d.platform;

/** A window size and GUI scale; nothing is shown. */
public class Window {
    private int width;
    private int height;
    private double guiScale;

    public Window(int width, int height) { m_85436_(width, height); }

    /** setWindowSize: also picks the automatic GUI scale (largest with at least 320x240 scaled pixels). */
    public void m_85436_(int width, int height) {
        this.width = width;
        this.height = height;
        // Minecraft also stops at the chosen GUI scale option; this stub cannot.
        int scale = 1;
        while (width / (scale + 1) >= 320 && height / (scale + 1) >= 240) scale++;
        guiScale = scale;
    }

    public int m_85441_() { return width; } // getWidth

    public int m_85442_() { return height; } // getHeight

    public int m_85445_() { return (int) Math.ceil(width / guiScale); } // getGuiScaledWidth

    public int m_85446_() { return (int) Math.ceil(height / guiScale); } // getGuiScaledHeight

    public double m_85449_() { return guiScale; } // getGuiScale
}
