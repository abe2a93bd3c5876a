/*
 * Checks the overlay drawn while a player drives by reading what the last frame's GuiGraphics
 * recorded. Each record has a kind (text, blit or fill), a what string, a color, a size and a
 * screen position. Each test boots a fresh client through ClientInputTest.start and keeps its
 * Minecraft instance in the static mc. It drives or spawns with the ClientInputTest helpers and
 * then filters the recorded draws. Boot.stop ends the client after every test.
 */
package com.melvazo.hamstermod;

import static com.melvazo.hamstermod.ClientInputTest.click;
import static com.melvazo.hamstermod.ClientInputTest.drive;
import static com.melvazo.hamstermod.ClientInputTest.spawn;
import static com.melvazo.hamstermod.ClientInputTest.texts;
import static com.melvazo.hamstermod.ClientInputTest.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvazo.hamstermod.entity.HamsterRobot;
import com.melvazo.hamstermod.entity.SpeakerHimsRobot;
import com.melvazo.hamstermod.event.King2Qte;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.client.gui.overlay.GuiOverlayManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

import standin.Boot;

/** What the player sees while driving: the robot hotbar, the cockpit gauges, the terrain and space HUDs, F1. */
class HudTest {
    @TempDir
    static Path run;
    static Minecraft mc;

    @BeforeEach
    void boot() throws Exception {
        ClientInputTest.start(run);
        mc = ClientInputTest.mc;
    }

    @AfterEach
    void stop() {
        Boot.stop();
    }

    /**
     * Returns the what strings of one kind from the last frame, in draw order; the slot icon
     * comparison below depends on that order.
     */
    static List<String> drawn(String kind) {
        return mc.f_91063_.lastGui.drawn.stream().filter(d -> d.kind().equals(kind)).map(GuiGraphics.Drawn::what).toList();
    }

    /**
     * Counts the last frame's fills in exactly this ARGB color, such as 0xA0000000 for the
     * cooldown shade.
     */
    static long fills(int color) {
        return mc.f_91063_.lastGui.drawn.stream().filter(d -> d.kind().equals("fill") && d.color() == color).count();
    }

    @Test
    void hotbarDrawsARowPerSlotWithIconKeyAndCooldown() {
        // All three overlays must be registered in the ABOVE list before any drawing is checked.
        assertTrue(GuiOverlayManager.ABOVE.stream().map(o -> o.id().m_135815_()).toList()
                .containsAll(List.of("robot_hotbar", "space_hud", "robot_terrain_hud")));
        // Before the player drives, no text draw reads "0", the key label of the tenth slot.
        assertFalse(drawn("text").contains("0"), "no robot, no robot hotbar");
        drive(ModEntities.HAMSTER_ROBOT.get());
        assertTrue(texts().containsAll(List.of("1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "-", "=")));
        // Slot icons in draw order: any texture path containing /robot_, except the panel, cut
        // down to its name; the _gray names are the slots drawn in gray.
        assertEquals(List.of("grab", "shoulder", "laser", "punch", "exit", "head", "core", "slash_gray", "shield_gray",
                "visor_laser_gray", "jetpack", "meteor_smash"), drawn("blit").stream()
                .filter(t -> t.contains("/robot_") && !t.endsWith("panel.png")).map(t -> t.replaceAll(".*/robot_|\\.png", "")).toList());
        assertFalse(drawn("blit").contains("minecraft:textures/gui/widgets.png"), "the vanilla hotbar is hidden");
        // 240 × 197 / 256 is about 184.7. The top of every meteor smash icon plus 12 pixels must
        // stay above that y on the 240-pixel-high screen.
        assertTrue(mc.f_91063_.lastGui.drawn.stream().filter(d -> d.what().contains("/robot_meteor_smash"))
                .allMatch(d -> d.screenY() + 12 < 240 * 197 / 256f), "scaled to end above the cockpit panels");
        assertEquals(0, fills(0xA0000000));
        // Selecting slot 3 and right-clicking uses the laser; exactly one shaded fill and a "3s"
        // label then show its cooldown.
        type(GLFW.GLFW_KEY_3);
        click(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertEquals(1, fills(0xA0000000), "the laser's cooldown shade");
        assertTrue(texts().contains("3s"));
        // With jetpack grab off, the slot reads "x" after one tick; the value is set back to true
        // at the end of the test.
        ModServerConfig.JETPACK_GRAB_ENABLED.set(false);
        Boot.tick(1);
        assertTrue(texts().contains("x"), "disabled slot");
        ModServerConfig.JETPACK_GRAB_ENABLED.set(true);
    }

    @Test
    void cockpitGaugesShowLifeSpeedPassengersAndRage() {
        HamsterRobot robot = drive(ModEntities.HAMSTER_ROBOT.get());
        // The tick after m_21153_(60) lets the gauge redraw as "60 / 100".
        robot.m_21153_(60);
        Boot.tick(1);
        assertTrue(texts().containsAll(List.of("HAMSTER ROBOT", "Health: 60 / 100", "Speed: 0.0", "Hands: none",
                "Number keys: slots, Sneak: exit")), texts().toString());
        Boot.command("/hamsterrobot rage");
        Boot.tick(1);
        // Rage adds a "RAGE 40s" label and a 427 by 240 fill, the full size of the screen here.
        assertTrue(texts().contains("RAGE 40s"));
        assertTrue(mc.f_91063_.lastGui.drawn.stream().anyMatch(d -> d.kind().equals("fill") && d.w() == 427 && d.h() == 240),
                "the rage vignette covers the screen");
        // In third person the gauges disappear but the slot keys, such as "=", are still drawn.
        mc.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
        Boot.tick(1);
        assertFalse(texts().contains("HAMSTER ROBOT"), "gauges only in first person");
        assertTrue(texts().contains("="));
        mc.f_91066_.m_92157_(CameraType.FIRST_PERSON); // (the options outlive the client)
    }

    @Test
    void digModeBannerFollowsTheKey() {
        drive(ModEntities.HAMSTER_ROBOT.get());
        // Each F press flips dig mode; the banner and its key hint appear on the first press and
        // go on the second.
        type(GLFW.GLFW_KEY_F);
        assertTrue(texts().containsAll(List.of("DIG MODE", "[F] toggle dig mode")));
        type(GLFW.GLFW_KEY_F);
        assertFalse(texts().contains("DIG MODE"));
    }

    @Test
    void f1HidesTheHudButNotTheQtePrompt() {
        drive(ModEntities.HAMSTER_ROBOT.get());
        // A forced key of 1 makes the QTE prompt read "A". With F1 on, lastGui is null and the
        // frame's only text is that prompt.
        King2Qte.testForceKey = 1;
        type(GLFW.GLFW_KEY_F1);
        Boot.command("/hamsterrobot king2qte");
        Boot.tick(1);
        assertNull(mc.f_91063_.lastGui);
        assertEquals(List.of("A"), mc.f_91063_.frameGui.stream().flatMap(g -> g.texts().stream()).toList());
        // A second F1 brings the HUD back alongside the prompt.
        type(GLFW.GLFW_KEY_F1);
        assertTrue(texts().containsAll(List.of("A", "HAMSTER ROBOT", "0")));
        // -1 clears the forced key, and 20 ticks let the prompt expire before the client stops.
        King2Qte.testForceKey = -1;
        Boot.tick(20); // the prompt runs out
    }

    @Test
    void spaceHudShowsDuringTheSpaceFlight() {
        SpeakerHimsRobot robot = drive(ModEntities.SPEAKER_HIMS_ROBOT.get());
        spawn(EntityType.f_20501_, 0, 6);
        Boot.tick(2);
        // The Speaker's slot row has no "-" key but adds BS and ENT.
        assertEquals(List.of("1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "=", "BS", "ENT"),
                texts().stream().filter(t -> t.matches("\\d|[-=]|BS|ENT")).toList(), "slot 11 is hidden");
        // ENTER and two right clicks start the space flight; the SPACE SACRIFICE banner must stay
        // hidden until flightPhase reaches 19.
        type(GLFW.GLFW_KEY_ENTER);
        click(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        click(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertFalse(texts().contains("SPACE SACRIFICE"));
        // Waits at most 40 ticks for phase 19, then 5 more before checking the banner.
        for (int i = 0; i < 40 && robot.flightPhase() != 19; i++) Boot.tick(1);
        Boot.tick(5);
        assertTrue(texts().contains("SPACE SACRIFICE"), texts().toString());
    }
}
