// Stand-in for Minecraft's Sound: only what the mod calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

/** One sound file entry of a sounds.json event. */
public class Sound {
    private final ResourceLocation location;
    private final float volume;
    private final float pitch;
    private final boolean stream;

    public Sound(ResourceLocation location, float volume, float pitch, boolean stream) {
        this.location = location;
        this.volume = volume;
        this.pitch = pitch;
        this.stream = stream;
    }

    public ResourceLocation getLocation() { return location; }

    public float getVolume() { return volume; }

    public float getPitch() { return pitch; }

    public boolean shouldStream() { return stream; }

    @Override public String toString() { return location.toString(); }
}
