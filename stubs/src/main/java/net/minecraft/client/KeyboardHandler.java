// Stand-in for Minecraft's KeyboardHandler: only what the mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;
import org.lwjgl.glfw.GLFW;

/** The keyboard: {@link #press}/{@link #release} a GLFW key as GLFW would report it. */
public class KeyboardHandler {
    private final Minecraft minecraft;

    public KeyboardHandler(Minecraft minecraft) { this.minecraft = minecraft; }

    public void press(int key) { keyPress(key, 0, GLFW.GLFW_PRESS, 0); }

    public void release(int key) { keyPress(key, 0, GLFW.GLFW_RELEASE, 0); }

    /** press then release */
    public void type(int key) {
        press(key);
        release(key);
    }

    /** keyPress: an open screen takes the key, else the key mappings and F1/Escape do; then InputEvent.Key. */
    public void keyPress(int key, int scanCode, int action, int modifiers) {
        InputConstants.Key k = InputConstants.m_84827_(key, scanCode);
        if (minecraft.f_91080_ != null) {
            if (action == GLFW.GLFW_PRESS) minecraft.f_91080_.m_7933_(key, scanCode, modifiers);
            if (action == GLFW.GLFW_RELEASE) KeyMapping.set(k, false);
        } else if (action == GLFW.GLFW_RELEASE) {
            KeyMapping.set(k, false);
        } else {
            if (key == GLFW.GLFW_KEY_F1) minecraft.f_91066_.f_92062_ = !minecraft.f_91066_.f_92062_;
            if (key == GLFW.GLFW_KEY_ESCAPE && minecraft.f_91073_ != null) minecraft.m_91152_(new PauseScreen(true));
            else KeyMapping.set(k, true);
        }
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(key, scanCode, action, modifiers));
    }
}
