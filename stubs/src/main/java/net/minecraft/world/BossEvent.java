// Stand-in for Minecraft's BossEvent: only what the mod calls.
package net.minecraft.world;

import java.util.UUID;
import net.minecraft.network.chat.Component;

/**
 * Keeps only name, progress, colour and overlay; Minecraft's BossEvent also carries darken-screen,
 * play-music and world-fog flags absent here.
 */
public abstract class BossEvent {
    private final UUID id;
    protected Component name;
    protected float progress;
    protected BossBarColor color;
    protected BossBarOverlay overlay;

    public BossEvent(UUID id, Component name, BossBarColor color, BossBarOverlay overlay) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.overlay = overlay;
        this.progress = 1.0F;
    }

    public UUID m_18860_() { return id; } // getId
    public Component m_18861_() { return name; } // getName
    public void m_6456_(Component name) { this.name = name; } // setName
    public float m_142717_() { return progress; } // getProgress
    public void m_142711_(float progress) { this.progress = progress; } // setProgress
    public BossBarColor m_18862_() { return color; } // getColor
    public BossBarOverlay m_18863_() { return overlay; } // getOverlay

    public enum BossBarColor { PINK, BLUE, RED, GREEN, YELLOW, PURPLE, WHITE }

    public enum BossBarOverlay { PROGRESS, NOTCHED_6, NOTCHED_10, NOTCHED_12, NOTCHED_20 }
}
