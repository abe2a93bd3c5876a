// Stand-in for Forge's Mod: only what the mod calls.
package net.minecraftforge.fml.common;

import java.lang.annotation.*;

import net.minecraftforge.api.distmarker.Dist;

/** Marks the mod's main class; the value is the mod id. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Mod {
    String value();

    /** Classes whose static @SubscribeEvent methods the loader registers on a bus. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    @interface EventBusSubscriber {
        Dist[] value() default { Dist.CLIENT, Dist.DEDICATED_SERVER };

        String modid() default "";

        Bus bus() default Bus.FORGE;

        enum Bus { FORGE, MOD }
    }
}
