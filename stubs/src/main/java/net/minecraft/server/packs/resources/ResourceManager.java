// Stand-in for Minecraft's ResourceManager: only what the mod calls.
package net.minecraft.server.packs.resources;

import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

/** Resources of one pack type ("assets" for the client, "data" for the server), looked up on the classpath. */
public interface ResourceManager {
    Optional<Resource> m_213713_(ResourceLocation location); // getResource

    static ResourceManager classpath(String type) {
        return loc -> {
            String path = type + "/" + loc.m_135827_() + "/" + loc.m_135815_();
            return ResourceManager.class.getClassLoader().getResource(path) == null ? Optional.empty()
                    : Optional.of(new Resource(path));
        };
    }
}
