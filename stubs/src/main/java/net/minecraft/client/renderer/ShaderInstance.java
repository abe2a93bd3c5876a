// Stand-in for Minecraft's ShaderInstance: only what the mod calls.
package net.minecraft.client.renderer;

/** A shader program, known by name. */
public class ShaderInstance {
    private final String name;

    public ShaderInstance(String name) { this.name = name; }

    public String m_173365_() { return name; } // getName
}
