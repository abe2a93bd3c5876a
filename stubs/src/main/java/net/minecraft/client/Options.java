// Stand-in for Minecraft's Options: only what the mod calls.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import org.lwjgl.glfw.GLFW;

public class Options {
    public final KeyMapping keyUp = new KeyMapping("key.forward", GLFW.GLFW_KEY_W, "key.categories.movement");
    public final KeyMapping keyLeft = new KeyMapping("key.left", GLFW.GLFW_KEY_A, "key.categories.movement");
    public final KeyMapping keyDown = new KeyMapping("key.back", GLFW.GLFW_KEY_S, "key.categories.movement");
    public final KeyMapping keyRight = new KeyMapping("key.right", GLFW.GLFW_KEY_D, "key.categories.movement");
    public final KeyMapping f_92089_ = new KeyMapping("key.jump", GLFW.GLFW_KEY_SPACE, "key.categories.movement"); // keyJump
    public final KeyMapping f_92090_ = new KeyMapping("key.sneak", GLFW.GLFW_KEY_LEFT_SHIFT, "key.categories.movement"); // keyShift
    public final KeyMapping f_92091_ = new KeyMapping("key.sprint", GLFW.GLFW_KEY_LEFT_CONTROL, "key.categories.movement"); // keySprint
    public final KeyMapping f_92093_ = new KeyMapping("key.swapOffhand", GLFW.GLFW_KEY_F, "key.categories.inventory"); // keySwapOffhand
    public final KeyMapping keyAttack = mouse("key.attack", GLFW.GLFW_MOUSE_BUTTON_LEFT);
    public final KeyMapping keyUse = mouse("key.use", GLFW.GLFW_MOUSE_BUTTON_RIGHT);
    public final KeyMapping keyPickItem = mouse("key.pickItem", GLFW.GLFW_MOUSE_BUTTON_MIDDLE);
    public final KeyMapping[] f_92056_ = new KeyMapping[9]; // keyHotbarSlots
    public boolean f_92062_; // hideGui
    private final OptionInstance<ParticleStatus> particles = new OptionInstance<>(ParticleStatus.ALL);
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);
    private final Map<SoundSource, Float> volumes = new EnumMap<>(SoundSource.class);
    private CameraType cameraType = CameraType.FIRST_PERSON;

    /**
     * Reads no options.txt, so each setting starts at its default; Minecraft's constructor loads
     * the saved file.
     */
    public Options() {
        for (int i = 0; i < 9; i++)
            f_92056_[i] = new KeyMapping("key.hotbar." + (i + 1), GLFW.GLFW_KEY_1 + i, "key.categories.inventory");
    }

    private static KeyMapping mouse(String name, int button) {
        return new KeyMapping(name, net.minecraftforge.client.settings.KeyConflictContext.UNIVERSAL,
                com.mojang.blaze3d.platform.InputConstants.Type.MOUSE, button, "key.categories.gameplay");
    }

    /** keyMappings: the vanilla ones and those registered through RegisterKeyMappingsEvent. */
    public List<KeyMapping> keyMappings() {
        // A new list of 20 vanilla mappings plus the registered ones on each call; Minecraft keeps
        // keyMappings as an array field that also holds chat, inventory, drop and the other
        // vanilla keys.
        List<KeyMapping> all = new ArrayList<>(List.of(keyUp, keyLeft, keyDown, keyRight, f_92089_, f_92090_,
                f_92091_, f_92093_, keyAttack, keyUse, keyPickItem));
        all.addAll(List.of(f_92056_));
        all.addAll(RegisterKeyMappingsEvent.REGISTERED);
        return all;
    }

    public OptionInstance<ParticleStatus> m_231929_() { return particles; } // particles

    public OptionInstance<Integer> fov() { return fov; }

    public CameraType m_92176_() { return cameraType; } // getCameraType

    public void m_92157_(CameraType type) { cameraType = type; } // setCameraType

    /** getSoundSourceVolume */
    public float m_92147_(SoundSource source) { return volumes.getOrDefault(source, 1.0F); }

    public void setSoundSourceVolume(SoundSource source, float volume) { volumes.put(source, volume); }
}
