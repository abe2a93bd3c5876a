/*
 * Sets up the client side of the mod on the mod event bus: key bindings, callbacks placed into
 * shared entity classes, model layer definitions, entity renderers and HUD overlays. Forge calls
 * each subscribed static method when its event fires. The only state they share is the static
 * KeyMapping fields: these are built when the class loads, registered in onKeys, and later polled
 * by the input lambdas that onClientSetup installs. The subscriber is limited to the client dist,
 * so the static hook fields on the entity classes get these client callbacks only in a client.
 */
package com.melvazo.hamstermod.client;

import com.melvazo.hamstermod.ModEntities;
import com.melvazo.hamstermod.entity.HamsterHelicopter;
import com.melvazo.hamstermod.entity.HamsterRobot;
import com.melvazo.hamstermod.entity.HamsterVehicle;
import com.melvazo.hamstermod.entity.MiniHamsterRobot;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import org.lwjgl.glfw.GLFW;

/**
 * Mod-bus client events: key mappings, client hooks, layer definitions, entity renderers, GUI overlays.
 */
@Mod.EventBusSubscriber(modid = "hamstermod", bus = Mod.EventBusSubscriber.Bus.MOD,
        value = Dist.CLIENT)
public final class ClientEvents {

    /** Keys for robot slots 10 to 14. */
    public static final KeyMapping SLOT_10 = new KeyMapping(
            "key.hamstermod.robot_slot_10", GLFW.GLFW_KEY_0, "key.categories.hamstermod");
    /**
     * The slot keys carry the robot hotbar past the digit keys, using 0, minus, equal, backspace
     * and enter as defaults; players can rebind them once registered.
     */
    public static final KeyMapping SLOT_11 = new KeyMapping(
            "key.hamstermod.robot_slot_11", GLFW.GLFW_KEY_MINUS, "key.categories.hamstermod");
    public static final KeyMapping SLOT_12 = new KeyMapping(
            "key.hamstermod.robot_slot_12", GLFW.GLFW_KEY_EQUAL, "key.categories.hamstermod");
    public static final KeyMapping SLOT_13 = new KeyMapping(
            "key.hamstermod.robot_slot_13", GLFW.GLFW_KEY_BACKSPACE, "key.categories.hamstermod");
    public static final KeyMapping SLOT_14 = new KeyMapping(
            "key.hamstermod.robot_slot_14", GLFW.GLFW_KEY_ENTER, "key.categories.hamstermod");

    /** Handshake key. */
    public static final KeyMapping HANDSHAKE = new KeyMapping(
            "key.hamstermod.handshake", GLFW.GLFW_KEY_H, "key.categories.hamstermod");

    /** HIMS army command key. */
    public static final KeyMapping HIMS_ARMY = new KeyMapping(
            "key.hamstermod.hims_army", GLFW.GLFW_KEY_J, "key.categories.hamstermod");

    /** Helicopter descend key. */
    public static final KeyMapping HELI_DESCEND = new KeyMapping(
            "key.hamstermod.heli_descend", GLFW.GLFW_KEY_G, "key.categories.hamstermod");

    /**
     * Holds only static fields and event handlers, so it is never instantiated.
     */
    private ClientEvents() {}

    /**
     * Registers all eight mappings declared above plus one from RevengeClient; registering is what
     * lists them in the controls screen under the shared hamstermod category.
     */
    @SubscribeEvent
    public static void onKeys(RegisterKeyMappingsEvent e) {
        e.register(SLOT_10);
        e.register(SLOT_11);
        e.register(SLOT_12);
        e.register(SLOT_13);
        e.register(SLOT_14);
        e.register(HANDSHAKE);
        e.register(HIMS_ARMY);
        e.register(HELI_DESCEND);
        // REVENGE is declared in RevengeClient but goes through this same event as the local keys.
        e.register(RevengeClient.REVENGE);
    }

    /**
     * Connects the common entity classes to client-only code by assigning method references and
     * lambdas to their static hook fields, so the entity code calls through these fields.
     */
    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent e) {
        // Install client-side hooks into the common entity classes.
        HamsterHelicopter.clientTick =
                RotorSound::tick;
        HamsterRobot.flaming = RobotFlameSound::start;
        HamsterRobot.flightPhaseChanged = RobotFlightFx::phaseChanged;
        HamsterRobot.armTorn = TornArmFx::spawn;
        // The Options object is looked up inside the lambda on every call rather than captured
        // once, so each call reads the current key state. It returns 1 if the first key check is
        // true, otherwise -1 if HELI_DESCEND is down, otherwise 0; with both held the result is 1
        // because the first check wins.
        HamsterVehicle.verticalInput = () -> {
            Options o = Minecraft.m_91087_().f_91066_;
            return o.f_92089_.m_90857_() ? 1
                    : HELI_DESCEND.m_90857_() ? -1 : 0;
        };
        // Mini robot jump input is handed off to ClientForgeEvents rather than read from a key
        // here.
        MiniHamsterRobot.jumpPresses =
                ClientForgeEvents::takeJumpPresses;
        // Underwater robot swim: jump rises, sprint sinks.
        HamsterRobot.swimVerticalInput =
                () -> {
                    // Same three-way shape as verticalInput, but the -1 branch checks a second
                    // Options key instead of HELI_DESCEND; holding both still yields 1.
                    Options o = Minecraft.m_91087_().f_91066_;
                    return o.f_92089_.m_90857_() ? 1
                            : o.f_92091_.m_90857_() ? -1 : 0;
                };
    }

    /**
     * Pairs each model's LAYER location with its createBodyLayer factory, one call per model
     * class.
     */
    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions e) {
        e.registerLayerDefinition(HamsterModel.LAYER, HamsterModel::createBodyLayer);
        e.registerLayerDefinition(HamsterRobotModel.LAYER, HamsterRobotModel::createBodyLayer);
        e.registerLayerDefinition(MiniHamsterRobotModel.LAYER, MiniHamsterRobotModel::createBodyLayer);
        e.registerLayerDefinition(SpeakerHimsRobotModel.LAYER, SpeakerHimsRobotModel::createBodyLayer);
        e.registerLayerDefinition(HamsterRobotFpArmModel.LAYER, HamsterRobotFpArmModel::createBodyLayer);
        e.registerLayerDefinition(TitanZombieModel.LAYER, TitanZombieModel::createBodyLayer);
        e.registerLayerDefinition(HamsterHelicopterModel.LAYER, HamsterHelicopterModel::createBodyLayer);
        e.registerLayerDefinition(HamsterTankModel.LAYER, HamsterTankModel::createBodyLayer);
        e.registerLayerDefinition(WarriorHimsModel.LAYER, WarriorHimsModel::createBodyLayer);
        e.registerLayerDefinition(TitanRockModel.LAYER, TitanRockModel::createBodyLayer);
        e.registerLayerDefinition(KingZombieModel.LAYER, KingZombieModel::createBodyLayer);
        e.registerLayerDefinition(KingZombie2Model.LAYER, KingZombie2Model::createBodyLayer);
        e.registerLayerDefinition(KingZombieArmModel.LAYER, KingZombieArmModel::createBodyLayer);
    }

    /**
     * Maps each entity type from ModEntities to a renderer factory; .get() resolves the registered
     * type. Several types share a factory: ARMY_TANK uses the same Tank renderer as HAMSTER_TANK,
     * ARMY_HELICOPTER matches HAMSTER_HELICOPTER, and ARMY_WARRIOR and BASE_GUARD reuse
     * WarriorHimsRenderer.
     */
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers e) {
        e.registerEntityRenderer(ModEntities.HAMSTER.get(), HamsterRenderer::new);
        e.registerEntityRenderer(ModEntities.HAMSTER_ROBOT.get(), HamsterRobotRenderer::new);
        e.registerEntityRenderer(ModEntities.SPEAKER_HIMS_ROBOT.get(), SpeakerHimsRobotRenderer::new);
        e.registerEntityRenderer(ModEntities.TITAN_ZOMBIE.get(), TitanZombieRenderer::new);
        e.registerEntityRenderer(ModEntities.HAMSTER_HELICOPTER.get(),
                HamsterVehicleRenderers.Helicopter::new);
        e.registerEntityRenderer(ModEntities.HAMSTER_TANK.get(),
                HamsterVehicleRenderers.Tank::new);
        e.registerEntityRenderer(ModEntities.HAMSTER_SHOT.get(),
                HamsterVehicleRenderers.Shot::new);
        e.registerEntityRenderer(ModEntities.WARRIOR_HIMS.get(), WarriorHimsRenderer::new);
        e.registerEntityRenderer(ModEntities.TITAN_ROCK.get(), TitanRockRenderer::new);
        e.registerEntityRenderer(ModEntities.KING_ZOMBIE.get(), KingZombieRenderer::new);
        e.registerEntityRenderer(ModEntities.KING_ZOMBIE2.get(), KingZombie2Renderer::new);
        e.registerEntityRenderer(ModEntities.KING_ARM.get(), KingZombieRenderer.Arm::new);
        // HELICOPTER_HIMS and MOTHERSHIP_HIMS share StrikeCraftRenderer and differ only in the
        // float passed in: 2.8F here, 14.0F for the mothership, five times larger.
        e.registerEntityRenderer(ModEntities.HELICOPTER_HIMS.get(), ctx -> new StrikeCraftRenderer(ctx, 2.8F));
        e.registerEntityRenderer(ModEntities.MOTHERSHIP_HIMS.get(), ctx -> new StrikeCraftRenderer(ctx, 14.0F));
        e.registerEntityRenderer(ModEntities.ARMY_WARRIOR.get(), WarriorHimsRenderer::new);
        e.registerEntityRenderer(ModEntities.BASE_GUARD.get(), WarriorHimsRenderer::new);
        e.registerEntityRenderer(ModEntities.SCIENTIST_HIMS.get(), ScientistHimsRenderer::new);
        e.registerEntityRenderer(ModEntities.MINI_HAMSTER_ROBOT.get(), MiniHamsterRobotRenderer::new);
        e.registerEntityRenderer(ModEntities.MINI_SPEAKER_HIMS_ROBOT.get(), MiniSpeakerHimsRobotRenderer::new);
        e.registerEntityRenderer(ModEntities.TRI_MOTHERSHIP.get(), TriMothershipRenderer::new);
        e.registerEntityRenderer(ModEntities.ARMY_TANK.get(), HamsterVehicleRenderers.Tank::new);
        e.registerEntityRenderer(ModEntities.ARMY_HELICOPTER.get(), HamsterVehicleRenderers.Helicopter::new);
    }

    /**
     * Registers the HUD overlays by id: one below all others and the rest above all.
     */
    @SubscribeEvent
    public static void registerOverlays(RegisterGuiOverlaysEvent e) {
        // The cockpit is the only overlay placed below all others, so the remaining HUD draws over
        // it.
        e.registerBelowAll("robot_cockpit", new RobotCockpit());
        // Every overlay from here on is registered with registerAboveAll, in the order listed.
        e.registerAboveAll("robot_hotbar", new RobotHotbar());
        e.registerAboveAll("memory_banner", HimsClientFx.BANNER_OVERLAY);
        e.registerAboveAll("upgrade_flash", HimsClientFx.FLASH_OVERLAY);
        e.registerAboveAll("blast_flash", ClientFx152.FLASH_OVERLAY);
        e.registerAboveAll("speaker_letterbox", SpeakerCinematic.LETTERBOX);
        e.registerAboveAll("jetpack_letterbox", JetpackCinematic.LETTERBOX);
        e.registerAboveAll("space_hud", SpaceHud.HUD);
        e.registerAboveAll("robot_terrain_hud", RobotTerrainHud.HUD);
        e.registerAboveAll("handshake_hud", HandshakeClient.HUD);
        e.registerAboveAll("army_hud", ArmyClient.HUD);
        e.registerAboveAll("scene160_hud", Scene160Client.HUD);
    }
}
