// Stand-in for Minecraft's MouseHandler: only what the mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;
import org.lwjgl.glfw.GLFW;

/** The mouse: buttons ({@link #click}), the wheel ({@link #scroll}) and turning the player ({@link #turn}). */
public class MouseHandler {
    private final Minecraft minecraft;
    private double x, y;

    public MouseHandler(Minecraft minecraft) { this.minecraft = minecraft; }

    /** Moves the pointer (screen coordinates, for clicks on a screen's widgets). */
    public void moveTo(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public void press(int button) { onPress(button, GLFW.GLFW_PRESS, 0); }

    public void release(int button) { onPress(button, GLFW.GLFW_RELEASE, 0); }

    /** press then release */
    public void click(int button) {
        press(button);
        release(button);
    }

    /** onPress: MouseButton.Pre (cancelable), then the screen or the key mappings, then MouseButton.Post. */
    public void onPress(int button, int action, int modifiers) {
        if (MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(button, action, modifiers))) return;
        InputConstants.Key key = InputConstants.Type.MOUSE.getOrCreate(button);
        if (minecraft.f_91080_ != null) {
            double scale = minecraft.m_91268_().m_85449_();
            if (action == GLFW.GLFW_PRESS) minecraft.f_91080_.m_6375_(x / scale, y / scale, button);
            else KeyMapping.set(key, false);
        } else {
            KeyMapping.set(key, action == GLFW.GLFW_PRESS);
        }
        MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Post(button, action, modifiers));
    }

    /** onScroll: without a screen, MouseScrollingEvent (cancelable), else the hotbar slot moves. */
    public void scroll(double delta) {
        if (minecraft.f_91080_ != null || minecraft.f_91074_ == null) return;
        if (MinecraftForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(delta, x, y))) return;
        minecraft.selectSlot(Math.floorMod(minecraft.f_91074_.m_150109_().f_35977_ - (int) Math.signum(delta), 9));
    }

    /** Turns the local player by the given degrees (what moving the mouse does). */
    public void turn(float yaw, float pitch) {
        var p = minecraft.f_91074_;
        p.m_146922_(p.m_146908_() + yaw);
        p.m_146926_(Math.max(-90.0F, Math.min(90.0F, p.m_146909_() + pitch)));
    }
}
