// Stand-in for Minecraft's ComponentContents: only what the mod calls.
package net.minecraft.network.chat;

public interface ComponentContents {
    /** The contents as plain text in the current language. */
    String resolve();
}
