/*
 * Builds a small settings screen with one button that cycles the mod's language setting and a
 * second button that goes back to the screen it was opened from. A click on the language button
 * reads the current mode, stores and saves the next one in ModClientConfig, applies it through
 * ModLanguageOverride, then rebuilds the widgets so the label names the new mode. register() makes
 * the mods list open this screen, handing it the screen to return to.
 */
package com.melvazo.hamstermod.client;

import com.melvazo.hamstermod.ModClientConfig;
import com.melvazo.hamstermod.ModLang;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.fml.ModLoadingContext;

/** The mod's config screen. Its language choice is the mod's own
 *  ({@link ModClientConfig#MOD_LANGUAGE}), applied live via {@link ModLanguageOverride}. */
public final class ModConfigScreen extends Screen {
    private final Screen parent;
    private Button language;

    public ModConfigScreen(Screen parent) {
        super(Component.m_237115_("config.hamstermod.title"));
        this.parent = parent;
    }

    /**
     * The switch covers the three modes with no default, so a new ModLang.Mode constant stops this
     * compiling until it gets a label; the chosen name is passed as the argument of the
     * config.hamstermod.language translation.
     */
    static Component languageLabel(ModLang.Mode m) {
        Component name = switch (m) {
            case AUTO -> Component.m_237115_("config.hamstermod.language.auto");
            case ENGLISH -> Component.m_237115_("config.hamstermod.language.english");
            case TURKISH -> Component.m_237115_("config.hamstermod.language.turkish");
        };
        return Component.m_237110_("config.hamstermod.language", name);
    }

    @Override
    protected void m_7856_() {
        // Both buttons are centred on f_96543_ / 2; this one is 220 wide starting 110 left of
        // centre, so with f_96543_ = 400 it spans 90 to 310.
        language = m_142416_(Button.m_253074_(languageLabel(ModLanguageOverride.mode()), b -> {
            // The next mode comes from the live setting rather than the button's label, so the
            // cycle stays right even if the setting changed elsewhere; a failed read counts as
            // AUTO.
            ModLang.Mode next = ModLanguageOverride.mode().next();
            ModClientConfig.MOD_LANGUAGE.set(next);
            ModClientConfig.MOD_LANGUAGE.save(); // write the value out now
            // Must run after set: apply reads the setting back through mode() to decide which
            // wrapper to install.
            ModLanguageOverride.apply();
            // Rebuild the widgets so this button shows the new label.
            m_232761_();
        }).m_252987_(f_96543_ / 2 - 110, f_96544_ / 2 - 24, 220, 20).m_253136_());
        m_142416_(Button.m_253074_(CommonComponents.f_130655_, b -> m_7379_())
                .m_252987_(f_96543_ / 2 - 100, f_96544_ / 2 + 30, 200, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        g.m_280653_(f_96547_, Component.m_237115_("config.hamstermod.title"),
                f_96543_ / 2, f_96544_ / 2 - 60, 0xFFFFFF);
        g.m_280653_(f_96547_, Component.m_237115_("config.hamstermod.language.hint"),
                f_96543_ / 2, f_96544_ / 2 + 4, 0xA0A0A0);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_7379_() {
        // With f_96541_ null nothing happens and the screen stays open.
        if (f_96541_ != null) f_96541_.m_91152_(parent);
    }

    /** Hooks the factory onto the mod's entry in the mods list. */
    public static void register() {
        ModLoadingContext.get().registerExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class,
                () -> new ConfigScreenHandler.ConfigScreenFactory((mc, parent) -> new ModConfigScreen(parent)));
    }
}
