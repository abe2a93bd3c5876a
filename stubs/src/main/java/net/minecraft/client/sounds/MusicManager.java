// Stand-in for Minecraft's MusicManager: only what the mod calls.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

/** The vanilla background music; nothing starts it here, the mod only stops it. */
public class MusicManager {
    private final SoundManager sounds;
    private SoundInstance currentMusic;

    public MusicManager(SoundManager sounds) { this.sounds = sounds; }

    public void startPlaying(SoundInstance music) {
        currentMusic = music;
        sounds.m_120367_(music);
    }

    public void m_120186_() { // stopPlaying
        if (currentMusic != null) {
            sounds.m_120399_(currentMusic);
            currentMusic = null;
        }
    }
}
