// Stand-in for Forge's NetworkRegistry: only what the mod calls.
package net.minecraftforge.network;

import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkRegistry {
    /** One process plays both sides, so both check their own protocol version against the server's. */
    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion,
            Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        String v = networkProtocolVersion.get();
        if (!clientAcceptedVersions.test(v) || !serverAcceptedVersions.test(v))
            throw new IllegalStateException("Channel " + name + " rejects its own protocol version " + v);
        return new SimpleChannel(name);
    }
}
