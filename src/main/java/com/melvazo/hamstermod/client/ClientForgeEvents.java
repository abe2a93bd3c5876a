/*
 * Client-side Forge event handlers that turn key presses, clicks and scrolls from a player riding
 * a helicopter, vehicle or robot into packets on ModNetwork.CHANNEL or into RobotHotbar
 * selections. Each client tick also advances the cinematic and effect helpers. While a cinematic
 * is active, these handlers block movement, clicks, the hand, name tags and foreign HUD overlays,
 * and take camera angles and FOV from whichever cinematic is running. The shared state is small: a
 * double-tap timestamp, a boarding-hint countdown and a jump-press counter. Login and logout reset
 * every helper so no effect carries over between sessions.
 */
package com.melvazo.hamstermod.client;

import com.melvazo.hamstermod.entity.ArmyUnits;
import com.melvazo.hamstermod.entity.HamsterHelicopter;
import com.melvazo.hamstermod.entity.HamsterRobot;
import com.melvazo.hamstermod.entity.HamsterVehicle;
import com.melvazo.hamstermod.entity.MiniHamsterRobot;
import com.melvazo.hamstermod.network.ModNetwork;
import com.melvazo.hamstermod.network.RobotActionPacket;
import com.melvazo.hamstermod.network.VehicleFirePacket;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.Input;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.CustomizeGuiOverlayEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registered on the Forge event bus for the client dist only, so every static handler below runs
 * only on the client.
 */
@Mod.EventBusSubscriber(modid = "hamstermod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ClientForgeEvents {

    private ClientForgeEvents() {}


    /**
     * Unlike the checks in onClientTick, onNameTag and onRenderOverlay, this one also counts
     * HimsClientFx.inCutscene(). The Hims cutscene therefore blocks input, clicks, the hand and
     * the camera, but not name tags or HUD overlays.
     */
    static boolean inCinematic() {
        return HimsClientFx.inCutscene() || SpeakerCinematic.active() || JetpackCinematic.active()
            || HandshakeClient.active() || ArmyClient.active() || Scene160Client.active();
    }

    // Double-tap of the descend key sends a hover request.
    private static long lastGPressMs = Long.MIN_VALUE / 2;
    /**
     * Window for the second press: presses at 1000 ms and 1300 ms differ by 300, which is at most
     * 350, so hover is requested; 1000 and 1400 differ by 400, so the second press only restarts
     * the timer.
     */
    public static final long DOUBLE_TAP_MS = 350L;

    /** The helicopter the local player rides, or null. */
    static HamsterHelicopter heli() {
        var mc = Minecraft.m_91087_();
        // Reads the entity returned by m_20202_ and yields it only when it is a HamsterHelicopter;
        // a null player also gives null.
        return mc.f_91074_ != null && mc.f_91074_.m_20202_() instanceof HamsterHelicopter h ? h : null;
    }

    @SubscribeEvent
    public static void onKey(InputEvent.Key e) {
        var mc = Minecraft.m_91087_();
        // Mini robot driver: the descend key triggers a robot action.
        if (e.getAction() == 1 && mc.f_91080_ == null
                && driving() instanceof MiniHamsterRobot
                && ClientEvents.HELI_DESCEND.isActiveAndMatches(
                    InputConstants.m_84827_(e.getKey(), e.getScanCode()))) {
            // Action code 6 with a zero argument; the server decides what the code means.
            ModNetwork.CHANNEL.sendToServer(new RobotActionPacket(6, 0));
            return;
        }
        // Press only; a second press within DOUBLE_TAP_MS requests hover.
        if (e.getAction() == 1 && mc.f_91080_ == null && heli() != null
                && ClientEvents.HELI_DESCEND.isActiveAndMatches(
                    InputConstants.m_84827_(e.getKey(), e.getScanCode()))) {
            long now = System.currentTimeMillis();
            if (now - lastGPressMs <= DOUBLE_TAP_MS) {
                ModNetwork.CHANNEL.sendToServer(new RobotActionPacket(5, 0));
                // Long.MIN_VALUE / 2 keeps now - lastGPressMs far above the window without
                // overflowing, so a third quick press starts a new pair instead of firing again.
                // Plain Long.MIN_VALUE would overflow when subtracted from a positive time.
                lastGPressMs = Long.MIN_VALUE / 2; // consume (no triple-fire)
            } else {
                lastGPressMs = now;
            }
            return;
        }
    }

    // Boarding hint shown 40 ticks after mounting a helicopter that isn't an army unit.
    private static int heliHintIn = -1;
    private static boolean wasInHeli;

    /** Shows the boarding hint and drains queued descend-key clicks. */
    private static void heliKeys() {
        // True only for helicopters that are not ArmyUnits.Heli, so army helicopters never show
        // the hint.
        boolean in = heli() != null && !(heli() instanceof ArmyUnits.Heli);
        // Only the rising edge, the first tick in a helicopter, arms the countdown; re-boarding
        // arms it again.
        if (in && !wasInHeli) heliHintIn = 40;
        wasInHeli = in;
        // Decrements once per END tick and shows the message on the tick it reaches zero, if the
        // player is still aboard. After leaving early, the counter still runs down to zero but
        // nothing is shown.
        if (heliHintIn > 0 && --heliHintIn == 0 && in) {
            Minecraft.m_91087_().f_91065_.m_93063_(Component
                .m_237110_("message.hamstermod.heli_controls",
                    ClientEvents.HELI_DESCEND.m_90863_())
                .m_130940_(ChatFormatting.AQUA), false);
        }
        // Runs every END tick whether or not the player is in a helicopter. onKey handles the
        // presses directly, so queued clicks are thrown away here and never pile up.
        while (ClientEvents.HELI_DESCEND.m_90859_()) { /* drain */ }
    }

    /** The robot the local player drives, or null. */
    static HamsterRobot driving() {
        var mc = Minecraft.m_91087_();
        // A passenger of a robot is not counted; the robot's driver must be the local player.
        return mc.f_91074_ != null
            && mc.f_91074_.m_20202_() instanceof HamsterRobot r
            && r.getDriver() == mc.f_91074_ ? r : null;
    }

    /**
     * Ticks the client effects and, while driving a robot, maps the hotbar
     * and extra slot keys onto the robot hotbar.
     */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent e) {
        // The END phase advances the effect helpers. heliKeys runs last, after the cinematic
        // helpers have ticked.
        if (e.phase == TickEvent.Phase.END) {
            MeteorSetFx.tick();
            TornArmFx.tick();
            if (SpeakerCinematic.active() || JetpackCinematic.active() || HandshakeClient.active()
                    || ArmyClient.active() || Scene160Client.active()) {
                Minecraft.m_91087_().m_91300_().m_94919_();
            }
        }
        if (e.phase == TickEvent.Phase.START) {
            ModLanguageOverride.tick();
        }
        if (e.phase == TickEvent.Phase.END) {
            HimsClientFx.tick();
            ArmLaserView.tick();
            SpeakerCinematic.tick();
            JetpackCinematic.tick();
            RobotFlightFx.clientTick();
            HandshakeClient.tick();
            ArmyClient.tick();
            Scene160Client.tick();
            LazerSelectClient.tick();
            heliKeys();
        }
        if (e.phase == TickEvent.Phase.START) {
            // Every queued handshake press is consumed. It sends action 3 only while driving
            // outside a cinematic; otherwise it is dropped, not kept for later.
            while (ClientEvents.HANDSHAKE.m_90859_()) {
                if (driving() != null && !inCinematic()) {
                    ModNetwork.CHANNEL.sendToServer(new RobotActionPacket(3, 0));
                }
            }
        }
        if (e.phase == TickEvent.Phase.START) {
            // Same pattern as the handshake key, with action code 4.
            while (ClientEvents.HIMS_ARMY.m_90859_()) {
                if (driving() != null && !inCinematic()) {
                    ModNetwork.CHANNEL.sendToServer(new RobotActionPacket(4, 0));
                }
            }
        }
        if (e.phase == TickEvent.Phase.START && driving() != null) {
            KeyMapping[] keys = Minecraft.m_91087_().f_91066_.f_92056_;
            // Hotbar keys at indices below 10 select the same robot slot index. Presses on any
            // further entries are consumed and ignored.
            for (int i = 0; i < keys.length; i++) {
                while (keys[i].m_90859_()) {
                    if (i < 10) {
                        RobotHotbar.select(i);
                    }
                }
            }
            // SLOT_10 maps to index 9, the same slot as the tenth hotbar key.
            while (ClientEvents.SLOT_10.m_90859_()) {
                RobotHotbar.select(9);
            }
            while (ClientEvents.SLOT_11.m_90859_()) {
                // Index 10 needs the robot to have more than 10 slots and that slot to be visible.
                // With 11 slots and slot 10 hidden, the press is ignored; the index 11 and 13 keys
                // check only the count.
                if (driving().slotCount() > 10 && !driving().slotHidden(10)) {
                    RobotHotbar.select(10);
                }
            }
            while (ClientEvents.SLOT_12.m_90859_()) {
                if (driving().slotCount() > 11) {
                    RobotHotbar.select(11);
                }
            }
            while (ClientEvents.SLOT_13.m_90859_()) {
                if (driving().slotCount() > 12 && !driving().slotHidden(12)) {
                    RobotHotbar.select(12);
                }
            }
            while (ClientEvents.SLOT_14.m_90859_()) {
                if (driving().slotCount() > 13) {
                    RobotHotbar.select(13);
                }
            }
            // Each queued press of the f_92093_ mapping sends action 2 unless a cinematic plays.
            while (Minecraft.m_91087_().f_91066_.f_92093_.m_90859_()) {
                if (!inCinematic()) {
                    ModNetwork.CHANNEL.sendToServer(new RobotActionPacket(2, 0));
                }
            }
        }
    }

    /** Mouse wheel cycles the robot hotbar while driving. */
    @SubscribeEvent
    public static void onScroll(InputEvent.MouseScrollingEvent e) {
        // Only while driving with f_91080_ null. The vanilla scroll is cancelled, and wheel up
        // (positive delta) moves the selection by -1, wheel down by +1.
        if (driving() != null && Minecraft.m_91087_().f_91080_ == null) {
            e.setCanceled(true);
            RobotHotbar.scroll(e.getScrollDelta() > 0 ? -1 : 1);
        }
    }

    /**
     * Vehicle and robot clicks are sent to the server as packets; the vanilla
     * click is cancelled so it never also runs attack or use.
     */
    @SubscribeEvent
    public static void onInteractionKey(InputEvent.InteractionKeyMappingTriggered e) {
        // Checked in order: laser selection takes attacks first, then any cinematic swallows every
        // click, then vehicles, then robots.
        if (e.isAttack() && LazerSelectClient.active()) {
            LazerSelectClient.click(); // left click picks the laser while selecting
            e.setCanceled(true);
            e.setSwingHand(false);
        } else if (inCinematic()) {
            e.setCanceled(true);
            e.setSwingHand(false);
        } else {
            var mc = Minecraft.m_91087_();
            // In a HamsterVehicle only attacks are taken and sent as VehicleFirePacket; use-item
            // clicks fall through to vanilla.
            if (mc.f_91074_ != null && mc.f_91074_.m_20202_() instanceof HamsterVehicle
                    && e.isAttack()) {
                e.setCanceled(true);
                e.setSwingHand(false);
                ModNetwork.CHANNEL.sendToServer(new VehicleFirePacket());
            } else if (driving() != null && (e.isAttack() || e.isUseItem())) {
                e.setCanceled(true);
                e.setSwingHand(false);
                // Attack sends action 1 and use sends action 0, each with the currently selected
                // robot slot as the argument.
                int act = e.isAttack() ? 1 : 0;
                ModNetwork.CHANNEL.sendToServer(
                    new RobotActionPacket(act, RobotHotbar.selected()));
            }
        }
    }

    /** Handshake flash fallback, drawn after the GUI. */
    @SubscribeEvent
    public static void onRenderGuiPost(RenderGuiEvent.Post e) {
        HandshakeClient.renderFlashFallback(e.getGuiGraphics(), e.getPartialTick());
    }

    /** Hides name tags while a cinematic plays. */
    @SubscribeEvent
    public static void onNameTag(RenderNameTagEvent e) {
        if (SpeakerCinematic.active()
                || JetpackCinematic.active() || HandshakeClient.active() || ArmyClient.active()
                || Scene160Client.active()) {
            // DENY stops the name tag from rendering for every entity while one of these five
            // cinematics is active.
            e.setResult(Event.Result.DENY);
        }
    }

    /**
     * Cinematic: hide every HUD overlay except the cinematic's own.
     * While driving a robot, hide the vanilla hotbar.
     */
    @SubscribeEvent
    public static void onRenderOverlay(RenderGuiOverlayEvent.Pre e) {
        if (SpeakerCinematic.active() || JetpackCinematic.active()
                || HandshakeClient.active() || ArmyClient.active() || Scene160Client.active()) {
            ResourceLocation id = e.getOverlay().id();
            // Tests the overlay id against all five cinematics, not only the active one; any match
            // keeps the overlay.
            boolean epic = SpeakerCinematic.isOverlay(id)
                || JetpackCinematic.isOverlay(id)
                || HandshakeClient.isOverlay(id)
                || ArmyClient.isOverlay(id)
                || Scene160Client.isOverlay(id);
            if (!epic) e.setCanceled(true);
        } else if (driving() != null
                && e.getOverlay().id().equals(
                    VanillaGuiOverlay.HOTBAR.id())) {
            // The robot hotbar replaces the vanilla one.
            e.setCanceled(true);
        }
    }

    /** World-space effects drawn at each render stage. */
    @SubscribeEvent
    public static void onRenderStage(RenderLevelStageEvent e) {
        // Called for every render stage event, in this fixed order.
        RobotBeams.render(e);
        HandshakeLaserFx.render(e);
        RobotFx.render(e);
        RobotFlightFx.render(e);
        SpaceSkyFx.onRenderStage(e);
        MeteorSetFx.render(e);
        TornArmFx.render(e);

    }


    /** Cancel the vanilla hand during cinematics; otherwise draw the robot arm. */
    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent e) {
        // The robot arm is drawn only outside cinematics.
        if (inCinematic()) {
            e.setCanceled(true);
        } else {
            RobotFirstPersonArm.onRenderHand(e);
        }
    }

    /** Hides a player's model while that player drives a robot. */
    @SubscribeEvent
    public static void onRenderLiving(RenderLivingEvent.Pre<?, ?> e) {
        // A player riding a robot is hidden only when that player is its driver; passengers still
        // render.
        if (e.getEntity() instanceof Player p
                && p.m_20202_() instanceof HamsterRobot robot
                && robot.getDriver() == p) {
            e.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRenderTick(TickEvent.RenderTickEvent e) {
        if (e.phase == TickEvent.Phase.START) {
            // Applied at the start of each render frame, before the camera angles for that frame
            // are computed.
            SpeakerCinematic.applyAimLock();
        }
    }


    // Jump key presses, counted up to 4 until taken.
    private static int jumpPresses;

    @SubscribeEvent
    public static void onJumpKey161(InputEvent.Key e) {
        var mc = Minecraft.m_91087_();
        // Counts only presses (action 1) with f_91080_ null that match the f_92089_ mapping.
        if (e.getAction() == 1 && mc.f_91080_ == null
                && mc.f_91066_.f_92089_.m_90832_(e.getKey(), e.getScanCode())) {
            // Capped at 4: six presses before the next take still yield 4.
            jumpPresses = Math.min(jumpPresses + 1, 4);
        }
    }

    /** Returns the counted presses and clears them. */
    public static int takeJumpPresses() {
        // Reading resets the count, so each press is returned at most once.
        int n = jumpPresses;
        jumpPresses = 0;
        return n;
    }

    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles e) {
        if (inCinematic()) {
            float pt = (float) e.getPartialTick();
            // Priority order: Hims cutscene, speaker, handshake, army, Scene160. Jetpack is the
            // fallback, reached only when inCinematic() held and none of the others is active.
            float[] yp = HimsClientFx.inCutscene() ? HimsClientFx.cameraAngles(pt) :
                  SpeakerCinematic.active() ? SpeakerCinematic.cameraAngles(pt) :
                  HandshakeClient.active() ? HandshakeClient.cameraAngles(pt) :
                  ArmyClient.active() ? ArmyClient.cameraAngles(pt) :
                  Scene160Client.active() ? Scene160Client.cameraAngles(pt) :
                  JetpackCinematic.cameraAngles(pt);
            // A null array leaves the vanilla angles untouched.
            if (yp != null) {
                e.setYaw(yp[0]);
                e.setPitch(yp[1]);
                // Optional third component is the roll.
                e.setRoll(yp.length > 2 ? yp[2] : 0f);
            }
        } else {
            // Third-person robot camera.
            RobotThirdPerson.apply(e.getCamera(), e.getYaw(), e.getPitch(),
                    (float) e.getPartialTick());
            // Camera shake offsets (pitch, yaw, roll).
            float[] s = HimsClientFx.shake((float) e.getPartialTick());
            if (s != null) {
                e.setPitch(e.getPitch() + s[0]);
                e.setYaw(e.getYaw() + s[1]);
                e.setRoll(e.getRoll() + s[2]);
            }
        }
    }

    /** Lowest priority: records the final world FOV when the configured FOV was used. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onFovFinal(ViewportEvent.ComputeFov e) {
        // LOWEST priority lets this see the FOV after other handlers, including onFov, have scaled
        // it. It records the value only when the configured FOV was used.
        if (e.usedConfiguredFov()) ArmLaserView.setWorldFov(e.getFOV());
    }

    @SubscribeEvent
    public static void onFov(ViewportEvent.ComputeFov e) {
        float pt = (float) e.getPartialTick();
        // A multiplier, not an absolute FOV. When none of the first four cinematics is active,
        // JetpackCinematic.fov is used, even outside any cinematic.
        float k = SpeakerCinematic.active() ? SpeakerCinematic.fov(pt) :
                  HandshakeClient.active() ? HandshakeClient.fov(pt) :
                  ArmyClient.active() ? ArmyClient.fov(pt) :
                  Scene160Client.active() ? Scene160Client.fov(pt) :
                  JetpackCinematic.fov(pt);
        // A factor of exactly 1 leaves the FOV alone; 70 with a factor of 0.5 becomes 35.
        if (k != 1f) e.setFOV(e.getFOV() * k);
    }

    @SubscribeEvent
    public static void onBossBar(CustomizeGuiOverlayEvent.BossEventProgress e) {
        HimsClientFx.onBossBar(e);
    }

    @SubscribeEvent
    public static void onRenderRings(RenderLevelStageEvent e) {
        // A second RenderLevelStageEvent handler, so the rings are drawn at every stage alongside
        // onRenderStage's effects.
        HimsClientFx.renderRings(e);
    }

    /** Clears the local player's movement input while any cinematic plays. */
    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent e) {
        if (inCinematic()) {
            // Zeroes impulses and clears key flags after the input update, so the player neither
            // moves, jumps nor sneaks during a cinematic.
            Input in = e.getInput();
            in.f_108567_ = 0f;          // forwardImpulse
            in.f_108566_ = 0f;          // leftImpulse
            in.f_108571_ = false;       // right
            in.f_108570_ = false;       // left
            in.f_108569_ = false;       // down
            in.f_108568_ = false;       // up
            in.f_108572_ = false;       // jumping
            in.f_108573_ = false;       // shiftKeyDown
        }
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut e) {
        // Clears every cinematic and effect helper, so nothing plays on into the next session.
        HimsClientFx.reset();
        SpeakerCinematic.reset();
        HandshakeClient.reset();
        ArmyClient.reset();
        Scene160Client.reset();
        JetpackCinematic.reset();
        // clearSkip(-1) is also called on login, so both paths start with the same jetpack skip
        // state.
        JetpackCinematic.clearSkip(-1);
        RobotFlightFx.clear();
        RotorSound.reset();
        RobotBeams.clear();
        RobotFx.clear();
    }

    @SubscribeEvent
    public static void onLoggingIn(ClientPlayerNetworkEvent.LoggingIn e) {
        // Start from a clean client state when joining a level.
        HimsClientFx.reset();
        SpeakerCinematic.reset();
        HandshakeClient.reset();
        ArmyClient.reset();
        Scene160Client.reset();
        JetpackCinematic.reset();
        JetpackCinematic.clearSkip(-1);
        RobotFlightFx.clear();
        RotorSound.reset();
        RobotBeams.clear();
        RobotFx.clear();
    }

    /** During the dark shot, pulls the fog in to 2..30 blocks. */
    @SubscribeEvent
    public static void onFog(ViewportEvent.RenderFog e) {
        if (HimsClientFx.darkShot()) {
            // Near 2 and far 30 blocks; Forge applies RenderFog changes only when the event is
            // cancelled.
            e.setNearPlaneDistance(2f);
            e.setFarPlaneDistance(30f);
            e.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onFogColor(ViewportEvent.ComputeFogColor e) {
        // SpaceSkyFx runs first, so the dark-shot colour set afterwards overrides it.
        SpaceSkyFx.onFogColor(e);
        if (HimsClientFx.darkShot()) {
            e.setRed(0.08f);
            e.setGreen(0.09f);
            e.setBlue(0.11f);
        }
    }
}
