// Stand-in for Minecraft's KeyboardInput: only what the mod calls.
package net.minecraft.client.player;

import net.minecraft.client.Options;

/** Movement input read from the movement keys. */
public class KeyboardInput extends Input {
    private final Options options;

    public KeyboardInput(Options options) { this.options = options; }

    private static float impulse(boolean plus, boolean minus) { return plus == minus ? 0.0F : plus ? 1.0F : -1.0F; }

    @Override
    public void tick(boolean slow, float slowFactor) {
        f_108568_ = options.keyUp.m_90857_();
        f_108569_ = options.keyDown.m_90857_();
        f_108570_ = options.keyLeft.m_90857_();
        f_108571_ = options.keyRight.m_90857_();
        f_108567_ = impulse(f_108568_, f_108569_);
        f_108566_ = impulse(f_108570_, f_108571_);
        f_108572_ = options.f_92089_.m_90857_();
        f_108573_ = options.f_92090_.m_90857_();
        if (slow) {
            f_108566_ *= slowFactor;
            f_108567_ *= slowFactor;
        }
    }
}
