package com.melvazo.hamstermod;

/** Gate for debug event logging. */
public final class ModLog {
    private ModLog() {}

    public static boolean enabled() {
        return ModCommonConfig.debugLogging();
    }

    /** Info line, only when debug logging is on. */
    public static void event(String format, Object... args) {
        // The config is checked on every call. The caller still builds the arguments even when
        // logging is off.
        if (enabled()) HamsterMod.LOGGER.info(format, args);
    }
}
