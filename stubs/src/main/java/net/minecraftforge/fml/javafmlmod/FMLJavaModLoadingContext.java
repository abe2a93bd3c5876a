// Stand-in for Forge's FMLJavaModLoadingContext: only what the mod calls.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public class FMLJavaModLoadingContext {
    private static final FMLJavaModLoadingContext INSTANCE = new FMLJavaModLoadingContext();
    private final IEventBus modBus = new EventBus();

    public static FMLJavaModLoadingContext get() { return INSTANCE; }

    /** The mod's own (MOD) event bus, on which the loader posts the lifecycle events. */
    public IEventBus getModEventBus() { return modBus; }
}
