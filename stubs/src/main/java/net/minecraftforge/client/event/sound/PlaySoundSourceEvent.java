// Stand-in for Forge's PlaySoundSourceEvent: only what the mod calls.
package net.minecraftforge.client.event.sound;

import net.minecraft.client.resources.sounds.SoundInstance;

public class PlaySoundSourceEvent extends SoundEvent.SoundSourceEvent {
    public PlaySoundSourceEvent(SoundInstance sound) { super(sound); }
}
