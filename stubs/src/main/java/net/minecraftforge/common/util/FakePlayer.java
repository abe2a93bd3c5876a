// Stand-in for Forge's FakePlayer: only what the mod calls.
package net.minecraftforge.common.util;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;

/** A server player no one plays: not in the player list, takes no damage, messages go nowhere. */
public class FakePlayer extends ServerPlayer {
    public FakePlayer(ServerLevel level, GameProfile profile) { super(level.m_7654_(), level, profile); }

    @Override public void m_213846_(Component c) {}
    @Override public void m_5661_(Component c, boolean actionBar) {}
    @Override public boolean m_6673_(DamageSource src) { return true; }
    @Override public void m_8119_() {}
}
