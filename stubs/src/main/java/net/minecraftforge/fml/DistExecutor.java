// Stand-in for Forge's DistExecutor: only what the mod calls.
package net.minecraftforge.fml;

import java.util.function.Supplier;

import net.minecraftforge.api.distmarker.Dist;

public final class DistExecutor {
    /** The physical side: the start runs the client with its integrated server, so CLIENT. */
    public static Dist dist = Dist.CLIENT;

    private DistExecutor() {}

    public static void unsafeRunWhenOn(Dist side, Supplier<Runnable> toRun) {
        if (side == dist) toRun.get().run();
    }
}
