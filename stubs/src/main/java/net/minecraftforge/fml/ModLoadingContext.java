// Stand-in for Forge's ModLoadingContext: only what the mod calls.
package net.minecraftforge.fml;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    /** The mod id of the mod being loaded (set by the loader). */
    public static String modId = "hamstermod";
    private final Map<Class<?>, Supplier<?>> extensions = new HashMap<>();

    public static ModLoadingContext get() { return INSTANCE; }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        ModConfig.register(new ModConfig(type, spec, modId));
    }

    public <T> void registerExtensionPoint(Class<? extends T> point, Supplier<T> extension) {
        extensions.put(point, extension);
    }

    /** The loaded mod's extension of that kind (ModContainer.getCustomExtension). */
    public <T> java.util.Optional<T> getCustomExtension(Class<? extends T> point) {
        return java.util.Optional.ofNullable(extensions.get(point)).map(s -> point.cast(s.get()));
    }
}
