// Stand-in for Minecraft's LocalPlayer: only what the mod calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.common.MinecraftForge;

/** The client's player: moves itself from the keyboard input (the client is in charge of its position). */
public class LocalPlayer extends Player {
    private final Minecraft minecraft;
    public Input input;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, GameProfile profile) {
        super(level, new BlockPos(0, 0, 0), 0.0F, profile);
        this.minecraft = minecraft;
        this.input = new KeyboardInput(minecraft.f_91066_);
    }

    @Override public boolean m_7578_() { return true; } // isLocalPlayer

    @Override public boolean m_21515_() { return true; } // isEffectiveAi: its own movement runs here

    /** aiStep: reads the keys (MovementInputUpdateEvent lets mods change them), then moves. */
    @Override
    public void m_8107_() {
        input.tick(m_6144_(), 0.3F);
        MinecraftForge.EVENT_BUS.post(new MovementInputUpdateEvent(this, input));
        m_20260_(input.f_108573_);
        super.m_8107_();
    }

    /** serverAiStep: the input becomes the movement, while this player is the camera. */
    @Override
    protected void m_6140_() {
        super.m_6140_();
        if (minecraft.m_91288_() == this) {
            f_20900_ = input.f_108566_;
            f_20902_ = input.f_108567_;
            f_20899_ = input.f_108572_;
        }
    }
}
