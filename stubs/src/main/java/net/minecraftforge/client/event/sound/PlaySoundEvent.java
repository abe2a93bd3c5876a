// Stand-in for Forge's PlaySoundEvent: only what the mod calls.
package net.minecraftforge.client.event.sound;

import net.minecraft.client.resources.sounds.SoundInstance;

/** Posted when a sound is asked to play; setting the sound to null keeps it from playing. */
public class PlaySoundEvent extends SoundEvent {
    private final SoundInstance originalSound;
    private SoundInstance sound;

    public PlaySoundEvent(SoundInstance sound) {
        this.originalSound = sound;
        this.sound = sound;
    }

    public String getName() { return originalSound.m_7904_().m_135815_(); }

    public SoundInstance getOriginalSound() { return originalSound; }

    public SoundInstance getSound() { return sound; }

    public void setSound(SoundInstance sound) { this.sound = sound; }
}
