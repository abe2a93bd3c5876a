// Stand-in for Minecraft's OptionInstance: only what the mod calls.
package net.minecraft.client;

public class OptionInstance<T> {
    private T value;

    public OptionInstance(T value) { this.value = value; }

    public T m_231551_() { return value; } // get

    public void m_231514_(T value) { this.value = value; } // set
}
