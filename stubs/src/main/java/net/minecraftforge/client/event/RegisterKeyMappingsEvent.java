// Stand-in for Forge's RegisterKeyMappingsEvent: only what the mod calls.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;

/** Mod-bus event; registered mappings join Options' key list. */
public class RegisterKeyMappingsEvent extends Event {
    public static final List<KeyMapping> REGISTERED = new ArrayList<>();

    public void register(KeyMapping key) { REGISTERED.add(key); }
}
