// Stand-in for Forge's ServerLifecycleHooks: only what the mod calls.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    /** Set by the loader while a server runs (from its start, once the server config is loaded, until it stopped). */
    public static MinecraftServer currentServer;

    public static MinecraftServer getCurrentServer() { return currentServer; }
}
