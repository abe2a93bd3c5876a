/*
 * Builds the client config spec from two values: a cockpit flag kept only so older files load, and
 * the mod's own text language mode, which defaults to AUTO.
 */
package com.melvazo.hamstermod;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Client-side config: the unused cockpit flag and the mod's own text language.
 */
public final class ModClientConfig {
    private ModClientConfig() {}

    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.BooleanValue COCKPIT_3D;
    public static final ForgeConfigSpec.EnumValue<ModLang.Mode> MOD_LANGUAGE;

    static {
        var b = new ForgeConfigSpec.Builder();
        // The keys cockpit3d and modLanguage are the names stored in the config file. Renaming
        // either would orphan values users have already saved.
        COCKPIT_3D = b
                .comment("No effect since 1.5.4 (the robot cockpit dashboard was removed). Kept so existing config files load unchanged.")
                .define("cockpit3d", true);
        MOD_LANGUAGE = b
                .comment(
                        "Language of the Hamster Mod texts (items, HUD, messages, cinematics, advancements, key binds), independent of the game language.",
                        "AUTO = follow the game language (Turkish if the game is Turkish, otherwise English); ENGLISH or TURKISH = always that language.",
                        "Can also be changed in game: Mods > Hamster Mod > Config. Applies immediately.")
                .defineEnum("modLanguage", ModLang.Mode.AUTO);
        // The spec is built after every value is defined. A value defined after build would not be
        // part of it.
        SPEC = b.build();
    }
}
