// Stand-in for Minecraft's Packet: only what the mod calls.
package net.minecraft.network.protocol;

/** A message for a listener of type T (in process: a plain data holder). */
public interface Packet<T> {
}
