// Stand-in for Minecraft's SoundInstance: only what the mod calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public interface SoundInstance {
    enum Attenuation { NONE, LINEAR }

    static RandomSource m_235150_() { return RandomSource.m_216327_(); } // createUnseededRandom

    ResourceLocation m_7904_(); // getLocation

    /** resolve: looks the sound up in the manager's table; null when unknown. */
    Sound resolve(SoundManager manager);

    Sound m_5891_(); // getSound

    SoundSource m_8070_(); // getSource

    boolean isLooping();

    boolean m_7796_(); // isRelative

    int getDelay();

    float m_7769_(); // getVolume

    float m_7783_(); // getPitch

    double m_7772_(); // getX

    double m_7780_(); // getY

    double m_7778_(); // getZ

    Attenuation m_7438_(); // getAttenuation

    default boolean m_7784_() { return false; } // canStartSilent

    default boolean canPlaySound() { return true; }
}
