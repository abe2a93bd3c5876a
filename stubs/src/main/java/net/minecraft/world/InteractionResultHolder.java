// Stand-in for Minecraft's InteractionResultHolder: only what the mod calls.
package net.minecraft.world;

public class InteractionResultHolder<T> {
    private final InteractionResult result;
    private final T object;

    public InteractionResultHolder(InteractionResult result, T object) {
        this.result = result;
        this.object = object;
    }

    public InteractionResult m_19089_() { return result; } // getResult
    public T m_19095_() { return object; } // getObject

    public static <T> InteractionResultHolder<T> m_19090_(T t) { return new InteractionResultHolder<>(InteractionResult.SUCCESS, t); } // success
    public static <T> InteractionResultHolder<T> m_19096_(T t) { return new InteractionResultHolder<>(InteractionResult.CONSUME, t); } // consume
    public static <T> InteractionResultHolder<T> m_19098_(T t) { return new InteractionResultHolder<>(InteractionResult.PASS, t); } // pass
    public static <T> InteractionResultHolder<T> m_19092_(T t, boolean clientSide) { return clientSide ? m_19090_(t) : m_19096_(t); } // sidedSuccess
}
