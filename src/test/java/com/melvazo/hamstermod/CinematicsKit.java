package com.melvazo.hamstermod;

import java.nio.file.Files;
import java.nio.file.Path;

import com.melvazo.hamstermod.entity.HamsterRobot;
import net.minecraft.client.Camera;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.lwjgl.glfw.GLFW;
import standin.Boot;

/** Kit for the client cinematics/effects/music tests: boot with /hamsterrobot on, place as Dev does, drive a robot. */
final class CinematicsKit {
    private CinematicsKit() {}

    /** Starts with the debug command on and the given lines added to the server config's [robot] section. */
    static void boot(Path run, String robot) throws Exception {
        // Written before Boot.start so the server reads it when the world loads.
        Path f = run.resolve("world/serverconfig/hamstermod-server.toml");
        Files.createDirectories(f.getParent());
        // robot is appended raw under [robot]. It must be empty or whole TOML lines, each ending
        // in a newline.
        Files.writeString(f, "[general]\nenableDebugCommand = true\n[robot]\n" + robot);
        Boot.start(run);
    }

    /** Dev stands at (0.5, z) facing +z, holds the item and right-clicks the ground 2 blocks ahead. */
    static void place(Item item, double z) {
        Boot.player.m_6021_(0.5, -60, z);
        Boot.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item));
        // A tick between equipping and clicking lets the client see the item in hand.
        Boot.tick(1);
        Boot.client.f_91074_.m_146922_(0);
        // Yaw 0 faces +z, and the 45 pitch aims at the ground ahead.
        Boot.client.f_91074_.m_146926_(45);
        Boot.client.mouseHandler.click(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        Boot.tick(1);
    }

    /** A robot placed at z=-0.5 with Dev at the wheel looking ahead along +z. */
    static HamsterRobot driveRobot() {
        place(ModItems.HAMSTER_ROBOT_ITEM.get(), -2);
        Boot.command("/hamsterrobot board");
        // Two ticks let the boarding settle before the view is set.
        Boot.tick(2);
        Boot.client.f_91074_.m_146926_(10);
        Boot.client.f_91074_.m_146922_(0);
        Boot.tick(1);
        // The cast fails if the board command did not seat Dev in a robot.
        return (HamsterRobot) Boot.player.m_20202_();
    }

    /** Presses a robot slot key, then right-clicks (the robot action packet the client sends). */
    static void useSlot(int key) {
        Boot.client.keyboardHandler.press(key);
        Boot.client.keyboardHandler.release(key);
        // Tick after release so the slot change is seen before the click uses it.
        Boot.tick(1);
        Boot.client.mouseHandler.click(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
    }

    static Camera camera() {
        return Boot.client.f_91063_.m_109153_();
    }

    /** Whether the view is back on Dev: Dev is the camera entity and the camera sits at Dev's eyes or behind Dev. */
    static boolean onDev() {
        return Boot.client.m_91288_() == Boot.client.f_91074_ && camera().m_90592_() == Boot.client.f_91074_;
    }

    /** The last started sound whose path contains {@code name}, or null. */
    static SoundManager.Played sound(String name) {
        SoundManager.Played last = null;
        for (SoundManager.Played p : Boot.client.m_91106_().started)
            if (p.sound.m_7904_().m_135815_().contains(name)) last = p;
        return last;
    }

    static <T extends Entity> T near(Class<T> type) {
        // get(0) throws if nothing of that type is within 40 blocks.
        return Boot.server.m_129783_().m_45976_(type, Boot.player.m_20191_().m_82400_(40)).get(0);
    }
}
