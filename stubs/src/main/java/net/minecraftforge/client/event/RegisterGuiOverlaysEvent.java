// Stand-in for Forge's RegisterGuiOverlaysEvent: only what the mod calls.
package net.minecraftforge.client.event;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.GuiOverlayManager;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.ModLoadingContext;

/** Mod-bus event; ids take the namespace of the mod being loaded. */
public class RegisterGuiOverlaysEvent extends Event {
    public void registerBelowAll(String id, IGuiOverlay overlay) { GuiOverlayManager.BELOW.add(named(id, overlay)); }

    public void registerAboveAll(String id, IGuiOverlay overlay) { GuiOverlayManager.ABOVE.add(named(id, overlay)); }

    private static NamedGuiOverlay named(String id, IGuiOverlay overlay) {
        return new NamedGuiOverlay(new ResourceLocation(ModLoadingContext.modId, id), overlay);
    }
}
