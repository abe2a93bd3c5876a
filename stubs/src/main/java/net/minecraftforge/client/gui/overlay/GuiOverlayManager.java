// Stand-in for Forge's GuiOverlayManager: only what the mod calls.
package net.minecraftforge.client.gui.overlay;

import java.util.ArrayList;
import java.util.List;

/** The GUI overlays in drawing order: vanilla ones, with those from RegisterGuiOverlaysEvent around them. */
public final class GuiOverlayManager {
    public static final List<NamedGuiOverlay> BELOW = new ArrayList<>();
    public static final List<NamedGuiOverlay> ABOVE = new ArrayList<>();

    private GuiOverlayManager() {}

    public static List<NamedGuiOverlay> getOverlays() {
        List<NamedGuiOverlay> all = new ArrayList<>(BELOW);
        for (VanillaGuiOverlay v : VanillaGuiOverlay.values()) all.add(v.type());
        all.addAll(ABOVE);
        return all;
    }
}
