// Stand-in for Forge's ConfigScreenHandler: only what the mod calls.
package net.minecraftforge.client;

public class ConfigScreenHandler {
    public record ConfigScreenFactory(java.util.function.BiFunction<net.minecraft.client.Minecraft, net.minecraft.client.gui.screens.Screen, net.minecraft.client.gui.screens.Screen> screenFunction) {}

    /** What the mods list's Config button opens for the mod (the stand-in has no IModInfo: the mod id). */
    public static java.util.Optional<java.util.function.BiFunction<net.minecraft.client.Minecraft, net.minecraft.client.gui.screens.Screen, net.minecraft.client.gui.screens.Screen>> getScreenFactoryFor(String modId) {
        return net.minecraftforge.fml.ModLoadingContext.get().getCustomExtension(ConfigScreenFactory.class).map(ConfigScreenFactory::screenFunction)
                .filter(f -> modId.equals(net.minecraftforge.fml.ModLoadingContext.modId));
    }
}
