// Stand-in for Forge's InputEvent: only what the mod calls.
package net.minecraftforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public abstract class InputEvent extends Event {
    /** A key press (action 1), release (0) or repeat (2), after vanilla handled it. */
    public static class Key extends InputEvent {
        private final int key, scanCode, action, modifiers;

        public Key(int key, int scanCode, int action, int modifiers) {
            this.key = key;
            this.scanCode = scanCode;
            this.action = action;
            this.modifiers = modifiers;
        }

        public int getKey() { return key; }

        public int getScanCode() { return scanCode; }

        public int getAction() { return action; }

        public int getModifiers() { return modifiers; }
    }

    public static class MouseButton extends InputEvent {
        private final int button, action, modifiers;

        protected MouseButton(int button, int action, int modifiers) {
            this.button = button;
            this.action = action;
            this.modifiers = modifiers;
        }

        public int getButton() { return button; }

        public int getAction() { return action; }

        public int getModifiers() { return modifiers; }

        /** Cancel to keep the click from vanilla. */
        @Cancelable
        public static class Pre extends MouseButton {
            public Pre(int button, int action, int modifiers) { super(button, action, modifiers); }
        }

        public static class Post extends MouseButton {
            public Post(int button, int action, int modifiers) { super(button, action, modifiers); }
        }
    }

    /** Cancel to keep the scroll from the hotbar. */
    @Cancelable
    public static class MouseScrollingEvent extends InputEvent {
        /**
         * Only the delta and the cursor position are kept; Forge's event also reports whether the
         * left, middle and right mouse buttons are held.
         */
        private final double scrollDelta, mouseX, mouseY;

        public MouseScrollingEvent(double scrollDelta, double mouseX, double mouseY) {
            this.scrollDelta = scrollDelta;
            this.mouseX = mouseX;
            this.mouseY = mouseY;
        }

        public double getScrollDelta() { return scrollDelta; }

        public double getMouseX() { return mouseX; }

        public double getMouseY() { return mouseY; }
    }

    /** Attack, use or pick-block key click; cancel to keep vanilla from acting on it. */
    @Cancelable
    public static class InteractionKeyMappingTriggered extends InputEvent {
        private final int button;
        private final KeyMapping keyMapping;
        private final InteractionHand hand;
        private boolean swingHand = true;

        public InteractionKeyMappingTriggered(int button, KeyMapping keyMapping, InteractionHand hand) {
            this.button = button;
            this.keyMapping = keyMapping;
            this.hand = hand;
        }

        public boolean isAttack() { return button == 0; }

        public boolean isUseItem() { return button == 1; }

        public boolean isPickBlock() { return button == 2; }

        public void setSwingHand(boolean value) { swingHand = value; }

        public boolean shouldSwingHand() { return swingHand; }

        public InteractionHand getHand() { return hand; }

        public KeyMapping getKeyMapping() { return keyMapping; }
    }
}
