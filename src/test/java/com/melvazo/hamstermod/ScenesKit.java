package com.melvazo.hamstermod;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.melvazo.hamstermod.event.Scenes160;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.glfw.GLFW;

import standin.Boot;

/** Test kit for the events/scenes/debug-command tests: boot with /hamsterrobot on, place things as Dev does, read what Dev was told. */
final class ScenesKit {
    /**
     * Collects every Scenes160 event. It is cleared on each boot and filled through Scenes160.tap.
     */
    static final List<String> TAP = new ArrayList<>();
    /**
     * The real stdout, kept so stop() can restore it and the tee can still echo to it.
     */
    private static final PrintStream OUT = System.out;
    private static ByteArrayOutputStream said = new ByteArrayOutputStream();

    private ScenesKit() {}

    private static int runs;

    /** Starts in a fresh world under {@code root} (a class-wide dir: the mod's client configs stay in the first one)
     *  with the given [general]-section lines added to the server config (enableDebugCommand on unless given). */
    static void boot(Path root, String general) throws Exception {
        // Each boot gets its own world under the shared root: run1, run2, and so on.
        Path run = root.resolve("run" + ++runs);
        Path f = run.resolve("world/serverconfig/hamstermod-server.toml");
        Files.createDirectories(f.getParent());
        // With general = "" the file reads "[general]\nenableDebugCommand = true\n". A caller that
        // names the key decides its value.
        Files.writeString(f, "[general]\n" + (general.contains("enableDebugCommand") ? "" : "enableDebugCommand = true\n") + general);
        // A fresh buffer per boot, so said() never returns output from an earlier test.
        said = new ByteArrayOutputStream();
        // Tees every byte into the buffer and the real stdout. Autoflush pushes each line through.
        System.setOut(new PrintStream(new java.io.OutputStream() {
            @Override public void write(int b) { said.write(b); OUT.write(b); }
        }, true));
        Boot.start(run);
        TAP.clear();
        Scenes160.tap = TAP::add;
    }

    /** Stops and starts the server again on the same world (Dev logs in again). */
    static void restart() {
        Path run = Boot.runDir;
        Boot.stop();
        Boot.start(run);
    }

    static void stop() {
        Boot.stop();
        System.setOut(OUT);
    }

    static net.minecraft.server.level.ServerLevel level() {
        return Boot.server.m_129783_();
    }

    /** Every entity of the type in the play area. */
    static <T extends Entity> List<T> all(Class<T> type) {
        return level().m_45976_(type, new net.minecraft.world.phys.AABB(-300, -100, -300, 300, 300, 300));
    }

    /** A hit by Dev. */
    static net.minecraft.world.damagesource.DamageSource byDev() {
        return level().m_269111_().m_269075_(Boot.player);
    }

    /** Asserts that the scenes reported these events. */
    static void tapped(String... events) {
        org.junit.jupiter.api.Assertions.assertTrue(TAP.containsAll(List.of(events)), TAP.toString());
    }

    /** Everything printed since the last call (Dev's messages appear as "[Dev] ..."). */
    static String said() {
        String s = said.toString();
        // Reset, so the next call returns only what was printed after this one.
        said.reset();
        return s;
    }

    /** Dev presses the robot slot key for slot n (1-14: digits, 0, -, =, Backspace, Enter), then right-clicks. */
    static void useSlot(int n) {
        int[] extra = {GLFW.GLFW_KEY_0, GLFW.GLFW_KEY_MINUS, GLFW.GLFW_KEY_EQUAL, GLFW.GLFW_KEY_BACKSPACE, GLFW.GLFW_KEY_ENTER};
        // For n from 1 to 9 this gives keys 1 to 9. Then 10 gives 0, 11 gives -, 12 gives =, 13
        // gives Backspace and 14 gives Enter. Any n above 14 throws
        // ArrayIndexOutOfBoundsException.
        key(n < 10 ? GLFW.GLFW_KEY_1 + n - 1 : extra[n - 10]);
        Boot.client.mouseHandler.click(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        Boot.tick(1);
    }

    static void key(int glfw) {
        Boot.client.keyboardHandler.press(glfw);
        Boot.client.keyboardHandler.release(glfw);
        Boot.tick(1);
    }

    /** Dev walks up to {@code e} (2 blocks off, on its -z side), looks at its middle and right-clicks it. */
    static void rightClick(Entity e) {
        Boot.player.m_6021_(e.m_20185_(), e.m_20186_(), e.m_20189_() - 2);
        Boot.tick(1);
        aim(e);
        Boot.client.mouseHandler.click(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        Boot.tick(1);
    }

    /** Dev's client looks at the middle of {@code e}. */
    static void aim(Entity e) {
        var lp = Boot.client.f_91074_;
        var d = e.m_20191_().m_82399_().m_82546_(lp.m_146892_());
        // Yaw is atan2(-dx, dz): a target straight along +z gives 0, and one along +x gives -90.
        lp.m_146922_((float) Math.toDegrees(Math.atan2(-d.f_82479_, d.f_82481_)));
        // Pitch is negative when the target's middle is above Dev's eyes.
        lp.m_146926_((float) -Math.toDegrees(Math.atan2(d.f_82480_, Math.hypot(d.f_82479_, d.f_82481_))));
    }

    /** Dev stands at (x, z - 2) facing +z, holds the item and right-clicks the ground ahead; returns the entity it placed. */
    static <T extends Entity> T place(Item item, Class<T> type, double x, double z) {
        var p = Boot.player;
        p.m_8127_(); // gets off whatever Dev rides
        p.m_6021_(x, -60, z - 2);
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item));
        Boot.tick(1);
        Boot.client.f_91074_.m_146922_(0);
        // A pitch of 45 looks down at the ground ahead.
        Boot.client.f_91074_.m_146926_(45);
        Boot.client.mouseHandler.click(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        Boot.tick(1);
        // Takes the highest entity id within 6 blocks, which is the newest one, so an earlier
        // placed entity nearby is not returned. It throws if nothing was placed.
        return Boot.server.m_129783_().m_45976_(type, p.m_20191_().m_82400_(6)).stream()
                .max(java.util.Comparator.comparingInt(Entity::m_19879_)).orElseThrow();
    }
}
