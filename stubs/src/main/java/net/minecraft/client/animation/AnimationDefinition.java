// Stand-in for Minecraft's AnimationDefinition: only what the mod calls.
package net.minecraft.client.animation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** f_232255_ = lengthInSeconds. */
public record AnimationDefinition(float f_232255_, boolean looping, Map<String, List<AnimationChannel>> boneAnimations) {

    public static class Builder {
        private final float length;
        private final Map<String, List<AnimationChannel>> animations = new LinkedHashMap<>();
        private boolean looping;

        private Builder(float length) { this.length = length; }

        public static Builder m_232275_(float seconds) { return new Builder(seconds); } // withLength

        public Builder m_232274_() { looping = true; return this; } // looping

        public Builder m_232279_(String bone, AnimationChannel channel) { // addAnimation
            animations.computeIfAbsent(bone, b -> new ArrayList<>()).add(channel);
            return this;
        }

        public AnimationDefinition m_232282_() { return new AnimationDefinition(length, looping, animations); } // build
    }
}
