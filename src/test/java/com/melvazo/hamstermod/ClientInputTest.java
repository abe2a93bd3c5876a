/*
 * Boots the client and server before every test with the debug command on, and tees System.out
 * into OUT so tests can search what Dev was told. Input goes through the client's keyboard and
 * mouse handlers. The type and click helpers then advance two ticks, so assertions read state
 * after the input was handled. Other helpers spawn entities relative to Dev's vehicle, board
 * robots by command, and read the last GUI texts or the action bar. The tests then check server
 * state (cooldowns, entity counts, riding), client state (robot slot, language) and the client
 * config file.
 */
package com.melvazo.hamstermod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvazo.hamstermod.client.HandshakeClient;
import com.melvazo.hamstermod.client.LazerSelectClient;
import com.melvazo.hamstermod.client.ModLanguageOverride;
import com.melvazo.hamstermod.client.RobotHotbar;
import com.melvazo.hamstermod.entity.HamsterRobot;
import com.melvazo.hamstermod.entity.SpeakerHimsRobot;
import com.melvazo.hamstermod.event.King2Qte;
import com.melvazo.hamstermod.event.SpeakerRevenge;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.locale.Language;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

import standin.Boot;

/** What the player presses while playing: keys, clicks and the wheel become the mod's packets; the config screen. */
class ClientInputTest {
    /**
     * Static, so every test in the class boots on one directory. start rewrites the server config
     * each time, while the world carries over.
     */
    @TempDir
    static Path run;
    /**
     * Reassigned on every start, so it refers to the client of the current boot.
     */
    static Minecraft mc;
    /** What the start printed (the player's messages among it). */
    static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    /**
     * Holds the real standard output once the tee is installed.
     */
    private static PrintStream console;

    @BeforeEach
    void boot() throws Exception {
        start(run);
    }

    @AfterEach
    void stop() {
        Boot.stop();
    }

    /** Boots with the /hamsterrobot command enabled and Dev's messages recorded. */
    static void start(Path run) throws Exception {
        Path f = run.resolve("world/serverconfig/hamstermod-server.toml");
        Files.createDirectories(f.getParent());
        Files.writeString(f, "[general]\nenableDebugCommand = true\n");
        // The tee is installed only once. Without this check, a second start would capture the
        // first tee as console, and OUT would receive every byte twice.
        if (console == null) {
            console = System.out;
            System.setOut(new PrintStream(new OutputStream() {
                // Sends each byte both to the real console and to OUT.
                @Override public void write(int b) { console.write(b); OUT.write(b); }
            }, true));
        }
        // Cleared before the boot, so OUT holds only what this boot and its test printed.
        OUT.reset();
        Boot.start(run);
        mc = Minecraft.m_91087_();
        // Three ticks run after the boot before any test input.
        Boot.tick(3);
    }

    /** Spawns an entity {@code dx, dz} blocks from Dev (or Dev's vehicle). */
    static <T extends Entity> T spawn(EntityType<T> type, double dx, double dz) {
        // The entity is created but not in the level yet. Position, owner and the other settings
        // are applied before it is added.
        T e = type.m_20615_(Boot.server.m_129783_());
        Entity at = Boot.player.m_20201_();
        e.m_7678_(at.m_20185_() + dx, at.m_20186_(), at.m_20189_() + dz, 0, 0);
        if (e instanceof Mob m) m.m_21557_(true);
        // Robots get Dev's UUID as owner.
        if (e instanceof HamsterRobot r) r.setOwner(Boot.player.m_20148_());
        Boot.server.m_129783_().m_7967_(e);
        return e;
    }

    /** Spawns a robot where Dev stands and boards it with /hamsterrobot board. */
    static <T extends HamsterRobot> T drive(EntityType<T> type) {
        // The offset is 0, 0, so the robot spawns right where Dev, or Dev's vehicle, stands.
        T r = spawn(type, 0, 0);
        Boot.tick(2);
        // The command's result must be 1.
        assertEquals(1, Boot.command("/hamsterrobot board"));
        Boot.tick(3);
        return r;
    }

    static List<String> texts() {
        return mc.f_91063_.lastGui.texts();
    }

    static String actionBar() {
        return mc.f_91065_.overlayMessageString.getString();
    }

    /**
     * One press plus two ticks. Tests that must not tick in between call the keyboard handler
     * directly.
     */
    static void type(int key) {
        mc.keyboardHandler.type(key);
        Boot.tick(2);
    }

    static void click(int button) {
        mc.mouseHandler.click(button);
        Boot.tick(2);
    }

    @Test
    void keyMappingsAreRegisteredWithTheirDefaultKeys() {
        // Keeps only the mod's category. toMap throws if two mappings share a name, so duplicate
        // names fail here.
        Map<String, Integer> keys = RegisterKeyMappingsEvent.REGISTERED.stream()
                .filter(k -> k.getCategory().equals("key.categories.hamstermod"))
                .collect(Collectors.toMap(KeyMapping::getName, k -> k.getKey().m_84873_()));
        // Map equality also fails on any extra or missing mapping; exactly these nine are
        // expected.
        assertEquals(Map.of("key.hamstermod.robot_slot_10", GLFW.GLFW_KEY_0, "key.hamstermod.robot_slot_11", GLFW.GLFW_KEY_MINUS,
                "key.hamstermod.robot_slot_12", GLFW.GLFW_KEY_EQUAL, "key.hamstermod.robot_slot_13", GLFW.GLFW_KEY_BACKSPACE,
                "key.hamstermod.robot_slot_14", GLFW.GLFW_KEY_ENTER, "key.hamstermod.handshake", GLFW.GLFW_KEY_H,
                "key.hamstermod.hims_army", GLFW.GLFW_KEY_J, "key.hamstermod.heli_descend", GLFW.GLFW_KEY_G,
                "key.hamstermod.revenge", GLFW.GLFW_KEY_1), keys);
    }

    @Test
    void slotKeysWheelAndClicksDriveTheRobotOnTheServer() {
        type(GLFW.GLFW_KEY_4); // not driving: the vanilla hotbar
        // Before boarding, key 4 selects the vanilla hotbar index 3.
        assertEquals(3, Boot.player.m_150109_().f_35977_);
        HamsterRobot robot = drive(ModEntities.HAMSTER_ROBOT.get());
        type(GLFW.GLFW_KEY_3);
        // Selection is zero-based: key 3 gives robot slot index 2.
        assertEquals(2, RobotHotbar.selected());
        click(GLFW.GLFW_MOUSE_BUTTON_RIGHT); // uses slot 3, the arm laser, on the server
        assertTrue(robot.slotCooldown(2, 0) > 0);
        // Scrolling by -1 moves the robot selection from 2 to 3, and the vanilla index stays as it
        // was.
        mc.mouseHandler.scroll(-1);
        assertEquals(3, RobotHotbar.selected());
        assertEquals(3, Boot.player.m_150109_().f_35977_, "the vanilla hotbar stays");
        click(GLFW.GLFW_MOUSE_BUTTON_LEFT); // the punch
        assertTrue(robot.slotSecondsLeft(3, 0) > 0);
        assertFalse(mc.f_91074_.f_20911_, "the vanilla click is cancelled");
        type(GLFW.GLFW_KEY_EQUAL);
        // EQUAL is the default key of robot_slot_12, which is index 11.
        assertEquals(11, RobotHotbar.selected());
        type(GLFW.GLFW_KEY_ENTER); // slot 14: this robot has 12
        // The out-of-range key leaves the selection at 11.
        assertEquals(11, RobotHotbar.selected());
    }

    @Test
    void attackInAVehicleFiresItAndDoubleTappedDescendJumpsOut() {
        Entity heli = spawn(ModEntities.HAMSTER_HELICOPTER.get(), 2, 0);
        Boot.tick(2);
        assertTrue(Boot.player.m_7998_(heli, true));
        Boot.tick(3);
        // A right click fires nothing from the helicopter, while the left click below adds exactly
        // one shot entity.
        click(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertEquals(0, shots());
        click(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        assertEquals(1, shots());
        assertFalse(mc.f_91074_.f_20911_);
        type(GLFW.GLFW_KEY_G); // once: descend
        assertSame(heli, Boot.player.m_20202_());
        type(GLFW.GLFW_KEY_G);
        assertEquals(null, Boot.player.m_20202_());
    }

    private static long shots() {
        // Counts the shot entities in the whole server level, not only those near Dev.
        return Boot.server.m_129783_().entities.stream().filter(e -> e.m_6095_() == ModEntities.HAMSTER_SHOT.get()).count();
    }

    @Test
    void handshakeAndArmyKeysStartTheirMoves() {
        type(GLFW.GLFW_KEY_H); // on foot: nothing
        // The same message text is what checks that nothing happened on foot.
        assertFalse(OUT.toString().contains("partner"));
        drive(ModEntities.HAMSTER_ROBOT.get());
        type(GLFW.GLFW_KEY_J);
        // J while driving with no speaker robot near prints this refusal.
        assertTrue(texts().contains("No partner robot within 4 blocks."), texts().toString());
        // 3 blocks off, inside the 4-block partner range quoted above.
        spawn(ModEntities.SPEAKER_HIMS_ROBOT.get(), 3, 0);
        Boot.tick(2);
        type(GLFW.GLFW_KEY_H);
        assertTrue(HandshakeClient.active());
        mc.keyboardHandler.press(GLFW.GLFW_KEY_W); // movement keys are cleared while the cinematic plays
        Boot.tick(2);
        mc.keyboardHandler.release(GLFW.GLFW_KEY_W);
        assertEquals(0f, mc.f_91074_.input.f_108567_);
        click(GLFW.GLFW_MOUSE_BUTTON_LEFT); // clicks are cancelled while the cinematic plays
        assertFalse(mc.f_91074_.f_20911_);
        // Below zero means slot index 3 has no timer running. After a punch it is above zero, as
        // in the slot test.
        assertTrue(((HamsterRobot) Boot.player.m_20202_()).slotSecondsLeft(3, 0) < 0, "no punch");
    }

    @Test
    void qtePromptTakesTheFirstMatchingKey() {
        // Forced index 3 shows D, so both the prompt text and the hit key are known.
        King2Qte.testForceKey = 3; // D (SPACE draws a spacebar, no letter)
        // First round hit = 1 presses D, second round hit = 0 presses W. Each round runs a fresh
        // prompt.
        for (int hit = 1; hit >= 0; hit--) {
            Boot.command("/hamsterrobot king2qte");
            Boot.tick(2);
            assertEquals(List.of("D"), texts());
            // F is typed without a tick and is not a QTE key, so the prompt must ignore it and let
            // the next key decide.
            mc.keyboardHandler.type(GLFW.GLFW_KEY_F); // not a QTE key
            type(hit == 1 ? GLFW.GLFW_KEY_D : GLFW.GLFW_KEY_W);
            assertTrue(OUT.toString().contains("[Dev] [robot-debug] qte " + (hit == 1 ? "hit" : "miss")));
            // Cleared between rounds, so the second round's "miss" check cannot match the first
            // round's output.
            OUT.reset();
        }
        Boot.command("/hamsterrobot king2qte");
        // 25 ticks without a key must end the prompt as a miss.
        Boot.tick(25); // no key pressed
        assertTrue(OUT.toString().contains("[Dev] [robot-debug] qte miss"));
        King2Qte.testForceKey = -1;
    }

    @Test
    void revengeKeyAnswersThePrompt() {
        SpeakerHimsRobot speaker = spawn(ModEntities.SPEAKER_HIMS_ROBOT.get(), 6, 0);
        // A zombie 12 and 8 blocks off, left in the level with the speaker.
        spawn(EntityType.f_20501_, 12, 8);
        Boot.tick(2);
        SpeakerRevenge.offer(speaker); // the window the speaker's death act opens (nothing calls it yet)
        speaker.m_146870_();
        Boot.tick(2);
        assertTrue(texts().contains("1"), texts().toString());
        type(GLFW.GLFW_KEY_1);
        // Answering removes the "1" prompt from the GUI.
        assertFalse(texts().contains("1"));
        type(GLFW.GLFW_KEY_1); // one answer per window
        // Exactly one entity with the revenant tag, so the second press spawned nothing.
        assertEquals(1, Boot.server.m_129783_().entities.stream()
                .filter(e -> e.m_19880_().contains(SpeakerRevenge.REVENANT_TAG)).count());
    }

    @Test
    void lazerCandidatesGlowUntilOneIsClicked() {
        // The mini robot's partner range is 12 blocks, against 4 for the full-size robot.
        drive(ModEntities.MINI_HAMSTER_ROBOT.get());
        type(GLFW.GLFW_KEY_H);
        assertEquals("No partner robot within 12 blocks.", actionBar());
        spawn(ModEntities.MINI_SPEAKER_HIMS_ROBOT.get(), 2, 0);
        // The zombie is 8 blocks along z, in the direction Dev looks when clicking.
        Entity zombie = spawn(EntityType.f_20501_, 0, 8);
        Boot.tick(2);
        type(GLFW.GLFW_KEY_H);
        // The client level's copy of the zombie, looked up by id, which is where the glow is
        // checked.
        Entity seen = mc.f_91073_.m_6815_(zombie.m_19879_());
        assertTrue(LazerSelectClient.active() && seen.m_142038_());
        click(GLFW.GLFW_MOUSE_BUTTON_LEFT); // Dev looks at the zombie
        assertFalse(LazerSelectClient.active() || seen.m_142038_());
        assertEquals(null, Boot.player.m_20202_(), "the lazer scene took the pilot out");
    }

    @Test
    void configScreenCyclesTheModLanguage() throws Exception {
        drive(ModEntities.HAMSTER_ROBOT.get());
        mc.m_91152_(ConfigScreenHandler.getScreenFactoryFor(HamsterMod.MOD_ID).orElseThrow().apply(mc, null));
        Boot.tick(1);
        assertTrue(texts().contains("Mod language: Auto (game language)"), texts().toString());
        // Screen positions are in GUI units. Multiplying by the window scale gives the raw cursor
        // position: half the width, 20 units above the middle.
        double scale = mc.m_91268_().m_85449_();
        mc.mouseHandler.moveTo(mc.f_91080_.f_96543_ / 2 * scale, (mc.f_91080_.f_96544_ / 2 - 20) * scale);
        // Each click on that spot cycles the language: Auto, then English, then Turkish.
        click(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        assertTrue(texts().contains("Mod language: English"));
        click(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        assertTrue(texts().containsAll(List.of("Mod dili: Türkçe", "Can: 100 / 100", "ULTİ")), texts().toString());
        // The choice is saved to the client config file right away.
        assertTrue(Files.readString(run.resolve("config/hamstermod-client.toml")).contains("modLanguage = \"TURKISH\""));
        type(GLFW.GLFW_KEY_ESCAPE);
        assertEquals(null, mc.f_91080_);
        type(GLFW.GLFW_KEY_J);
        // With Turkish chosen, the army key's refusal reaches the action bar in Turkish.
        assertTrue(OUT.toString().contains("[Dev|actionbar] 4 blok içinde ortak robot yok."));
        mc.m_91152_(ConfigScreenHandler.getScreenFactoryFor(HamsterMod.MOD_ID).orElseThrow().apply(mc, null));
        // The cursor has not moved, so one more click cycles Turkish back to Auto.
        click(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        assertEquals(ModLang.Mode.AUTO, ModLanguageOverride.mode());
        assertTrue(texts().contains("Health: 100 / 100"));
    }

    @Test
    void languageOverrideNeverWrapsTwice() {
        // The game's own language object, for the identity check at the end.
        Language game = Language.m_128107_();
        ModClientConfig.MOD_LANGUAGE.set(ModLang.Mode.TURKISH);
        // Setting the config alone changes nothing until a client tick applies it.
        Boot.tick(1); // the client tick applies it
        Language turkish = Language.m_128107_();
        assertEquals("Can: %s / %s", turkish.m_6834_("hud.hamstermod.health"));
        ModLanguageOverride.apply();
        // A second apply with the mode unchanged must keep the same instance, not wrap it again.
        assertSame(turkish, Language.m_128107_());
        ModClientConfig.MOD_LANGUAGE.set(ModLang.Mode.ENGLISH);
        ModLanguageOverride.apply();
        assertEquals("Health: %s / %s", Language.m_128107_().m_6834_("hud.hamstermod.health"));
        ModClientConfig.MOD_LANGUAGE.set(ModLang.Mode.AUTO);
        ModLanguageOverride.apply();
        // AUTO must hand back the very instance the game had, not a copy.
        assertSame(game, Language.m_128107_());
    }
}
