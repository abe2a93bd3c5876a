package com.melvazo.hamstermod;

import static org.junit.jupiter.api.Assertions.assertSame;

import com.melvazo.hamstermod.entity.HamsterRobot;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

import standin.Boot;

/** Robot tests' common part: boots per test with default server config; Dev places, boards and drives robots with keys and clicks. */
abstract class RobotKit {
    /**
     * One static directory; each test boots in its own "runN" subdirectory under it.
     */
    @TempDir
    static Path run;
    /**
     * Static and shared by all subclasses, so no two tests boot into the same directory.
     */
    static int boots;
    ServerLevel level;
    ServerPlayer dev;
    private PrintStream out;
    private final ByteArrayOutputStream said = new ByteArrayOutputStream();

    @BeforeEach
    void boot() {
        out = System.out;
        // Output is copied to both the buffer and the real stdout, so it is still shown while it
        // is collected.
        System.setOut(new PrintStream(new OutputStream() {
            @Override public void write(int b) { said.write(b); out.write(b); }
        }, true));
        Boot.start(run.resolve("run" + ++boots)); // a new world (server config, player data) each test
        // Commands such as "/hamsterrobot rage" depend on this.
        ModServerConfig.ENABLE_DEBUG_COMMAND.set(true);
        level = Boot.server.m_129783_();
        dev = Boot.player;
        Boot.tick(20);
    }

    @AfterEach
    void stop() {
        Boot.stop();
        System.setOut(out);
    }

    /** What Dev was told since the last call. */
    String said() {
        String s = said.toString();
        // Reset, so the next call returns only newer text.
        said.reset();
        return s;
    }

    void hold(Item item, int count) {
        dev.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item, count));
    }

    void click(int button) {
        Boot.client.mouseHandler.click(button);
        Boot.tick(1);
    }

    void key(int key) {
        Boot.client.keyboardHandler.type(key);
        Boot.tick(1);
    }

    /** Turns Dev (the client's player, as the mouse does) to look at a point. */
    void look(Vec3 at) {
        var p = Boot.client.f_91074_;
        Vec3 d = at.m_82546_(p.m_146892_());
        // Yaw 0 faces +z. Direction (0,0,1) gives 0 degrees and (-1,0,0) gives 90.
        float yaw = (float) Math.toDegrees(Math.atan2(-d.f_82479_, d.f_82481_));
        // Positive pitch looks down: a target below (dy < 0) gives a positive pitch.
        float pitch = (float) -Math.toDegrees(Math.atan2(d.f_82480_, Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_)));
        // The mouse turns by a change from the current facing, not to an absolute angle.
        Boot.client.mouseHandler.turn(net.minecraft.util.Mth.m_14177_(yaw - p.m_146908_()), pitch - p.m_146909_());
        Boot.tick(2);
    }

    /** Uses a robot item on the ground 3 blocks along dz; returns the robot it placed. */
    HamsterRobot place(Item item, int dz) {
        hold(item, 2);
        Vec3 at = dev.m_20182_().m_82520_(0, 0, dz);
        look(at);
        click(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        // Looks within 1.5 blocks of the aimed point. get(0) throws when no robot was placed.
        return level.m_6443_(HamsterRobot.class, new net.minecraft.world.phys.AABB(at, at).m_82400_(1.5), r -> true).get(0);
    }

    /** The remote, right-clicked. */
    void remote() {
        hold(ModItems.HAMSTER_ROBOT_REMOTE.get(), 1);
        click(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        Boot.tick(1);
    }

    /** Selects a robot slot (1-10) with its key and right-clicks: the packet the client sends. */
    void slot(int n) {
        // GLFW digit key codes are consecutive: slot 4 is GLFW_KEY_4, and slot 10 is the 0 key.
        key(n == 10 ? GLFW.GLFW_KEY_0 : GLFW.GLFW_KEY_1 + n - 1);
        click(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
    }

    Mob zombie(Vec3 at) {
        Mob z = EntityType.f_20501_.m_20615_(level);
        z.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0, 0);
        z.m_21557_(true);
        level.m_7967_(z);
        Boot.tick(2);
        return z;
    }

    /** Places a robot 3 blocks ahead and boards it with the remote. */
    HamsterRobot board(Item item) {
        HamsterRobot r = place(item, 3);
        remote();
        assertSame(dev, r.getDriver());
        return r;
    }

    /** A still zombie 3.5 blocks in front of the robot, in Dev's crosshair. */
    Mob zombieAhead(HamsterRobot r) {
        // 3.5 blocks along the robot's yaw, level with its position.
        Mob z = zombie(r.m_20182_().m_82549_(Vec3.m_82498_(0, r.m_146908_()).m_82490_(3.5)));
        look(z.m_20191_().m_82399_());
        return z;
    }
}
