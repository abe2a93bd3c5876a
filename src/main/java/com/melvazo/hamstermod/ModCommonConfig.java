/*
 * Holds the common config spec with a single debug logging switch, default false, and a reader
 * that tolerates early calls.
 */
package com.melvazo.hamstermod;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Common config with the debug logging toggle.
 */
public final class ModCommonConfig {
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.BooleanValue DEBUG_LOGGING;

    static {
        var b = new ForgeConfigSpec.Builder();
        DEBUG_LOGGING = b
                .comment(
                        "Write detailed per-event debug lines (sounds, shots, robot actions, cutscenes, boss phases) to the log.",
                        "Leave false for normal play; only turn on when reporting a bug.")
                .define("debugLogging", false);
        SPEC = b.build();
    }

    private ModCommonConfig() {}

    /** Returns false while the config is not loaded yet. */
    public static boolean debugLogging() {
        // Reading a value before its config file is loaded throws IllegalStateException. Mapping
        // that to false lets debug checks run during early startup without failing.
        try {
            return DEBUG_LOGGING.get();
        } catch (IllegalStateException notLoadedYet) {
            return false;
        }
    }
}
