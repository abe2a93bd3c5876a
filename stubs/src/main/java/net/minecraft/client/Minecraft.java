// Stand-in for Minecraft's Minecraft: only what the mod calls.
package net.minecraft.client;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.Window;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/**
 * The client, in the same process as the server (as in single player). Each {@link #tick()} brings the client level
 * up to date with the server's (entities created by their type, position, rotation, motion and synched data copied;
 * the local player and the vehicle it steers go the other way, as their client is in charge of them), ticks the
 * client entities and the sounds; each {@link #render(float)} draws a frame (events, entities, GUI).
 */
public class Minecraft {
    private static Minecraft instance;
    public static final boolean f_91002_ = System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("mac"); // ON_OSX

    public final Options f_91066_; // options
    public final Font f_91062_ = new Font(); // font
    public final GameRenderer f_91063_; // gameRenderer
    public final LevelRenderer f_91060_; // levelRenderer
    public final ForgeGui f_91065_; // gui
    public final ParticleEngine particleEngine = new ParticleEngine();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    public final MouseHandler mouseHandler = new MouseHandler(this);
    @Nullable public ClientLevel f_91073_; // level
    @Nullable public LocalPlayer f_91074_; // player
    @Nullable public Screen f_91080_; // screen
    /** What the crosshair points at (picked each tick). */
    @Nullable public net.minecraft.world.phys.HitResult f_91077_; // hitResult

    private final Window window = new Window(854, 480);
    private final SoundManager soundManager;
    private final MusicManager musicManager;
    private final ToastComponent toasts = new ToastComponent();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final ModelManager modelManager = new ModelManager();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher(modelManager.m_119428_(TextureAtlas.f_118259_));
    private final ResourceManager resourceManager = ResourceManager.classpath("assets");
    private final MinecraftServer server;
    private final ServerPlayer serverPlayer;
    @Nullable private ClientPacketListener connection;
    @Nullable private Entity cameraEntity;
    private boolean pause;
    /** Entities the client is in charge of: where they were sent to the server last (id -> position). */
    private final Map<Integer, Vec3> sent = new HashMap<>();
    /** Entities whose joining the client level was cancelled (EntityJoinLevelEvent). */
    private final Set<Integer> refused = new HashSet<>();

    /**
     * The client of {@code player} (already in the server's level): joins that level and posts LoggingIn. The options
     * of an earlier client in this process are kept (as the game keeps them from world to world).
     */
    public Minecraft(MinecraftServer server, ServerPlayer player) {
        f_91066_ = instance != null ? instance.f_91066_ : new Options();
        soundManager = new SoundManager(f_91066_);
        musicManager = new MusicManager(soundManager);
        KeyMapping.releaseAll();
        instance = this;
        this.server = server;
        this.serverPlayer = player;
        this.f_91063_ = new GameRenderer(this);
        this.f_91060_ = new LevelRenderer(this);
        this.f_91065_ = new ForgeGui(this);
        f_91073_ = new ClientLevel(this, server.m_129783_());
        f_91074_ = new LocalPlayer(this, f_91073_, player.m_36316_());
        f_91074_.setId(player.m_19879_());
        f_91074_.m_20084_(player.m_20148_());
        f_91074_.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_());
        copyData(player, f_91074_);
        f_91073_.addEntity(f_91074_);
        cameraEntity = f_91074_;
        connection = new ClientPacketListener(this, player);
        connection.connect();
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(f_91074_));
    }

    public static Minecraft m_91087_() { return instance; } // getInstance

    /** Leaves the level (LoggingOut), as when quitting to the title screen. */
    public void disconnect() {
        if (f_91074_ == null) return;
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(f_91074_));
        connection.disconnect();
        soundManager.stopAll();
        f_91065_.bossEvents.clear();
        connection = null;
        f_91073_ = null;
        f_91074_ = null;
        cameraEntity = null;
        m_91152_(null);
    }

    /** One client tick then one frame. */
    public void runTick() {
        tick();
        render(1.0F);
    }

    /** One client tick. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        f_91065_.tick();
        if (f_91073_ != null) {
            f_91063_.pick(1.0F);
            if (f_91080_ == null) handleKeybinds();
            pause = f_91080_ != null && f_91080_.m_7043_();
            if (!pause) {
                f_91073_.setGameTime(server.m_129783_().m_46467_());
                particleEngine.tick();
                receive();
                f_91073_.tickEntities();
                sendLocalMoves();
                receiveMoves();
                f_91060_.tick();
            }
        }
        soundManager.tick(pause);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** One frame: render tick events around the world and the GUI. */
    public void render(float partialTick) {
        f_91063_.frameGui.clear();
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.START, partialTick));
        f_91063_.render(partialTick);
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.END, partialTick));
    }

    /** The vanilla key handling: hotbar keys, attack, use and pick-block clicks (InteractionKeyMappingTriggered). */
    private void handleKeybinds() {
        for (int i = 0; i < 9; i++)
            while (f_91066_.f_92056_[i].m_90859_()) selectSlot(i);
        while (f_91066_.keyAttack.m_90859_()) startAttack();
        while (f_91066_.keyUse.m_90859_()) startUseItem();
        while (f_91066_.keyPickItem.m_90859_())
            MinecraftForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(2, f_91066_.keyPickItem, InteractionHand.MAIN_HAND));
    }

    /** Attack click: unless a listener cancels it, the player attacks the entity under the crosshair (on the server). */
    private void startAttack() {
        var e = new InputEvent.InteractionKeyMappingTriggered(0, f_91066_.keyAttack, InteractionHand.MAIN_HAND);
        if (!MinecraftForge.EVENT_BUS.post(e) && f_91077_ instanceof EntityHitResult hit) {
            Entity target = server.m_129783_().m_6815_(hit.m_82443_().m_19879_());
            if (target != null) serverPlayer.m_5706_(target);
        }
        if (e.shouldSwingHand()) swing(InteractionHand.MAIN_HAND);
    }

    /** Use click, per hand until one acts: unless cancelled, interact with the entity under the crosshair, else use the item. */
    private void startUseItem() {
        for (InteractionHand hand : InteractionHand.values()) {
            var e = new InputEvent.InteractionKeyMappingTriggered(1, f_91066_.keyUse, hand);
            if (MinecraftForge.EVENT_BUS.post(e)) {
                if (e.shouldSwingHand()) swing(hand);
                return;
            }
            if (f_91077_ instanceof EntityHitResult hit
                    && server.m_129783_().m_6815_(hit.m_82443_().m_19879_()) instanceof Mob target) {
                InteractionResult r = target.m_6096_(serverPlayer, hand);
                if (r.m_19077_()) {
                    if (r.m_19080_() && e.shouldSwingHand()) swing(hand);
                    return;
                }
            }
            ItemStack stack = serverPlayer.m_21120_(hand);
            if (f_91077_ instanceof net.minecraft.world.phys.BlockHitResult bh && bh.m_6662_() == net.minecraft.world.phys.HitResult.Type.BLOCK
                    && !stack.m_41619_()) { // useItemOn: the item's useOn the clicked block
                InteractionResult r = stack.m_41720_().m_6225_(new net.minecraft.world.item.context.UseOnContext(serverPlayer, hand, bh));
                if (r.m_19077_()) {
                    if (r.m_19080_() && e.shouldSwingHand()) swing(hand);
                    return;
                }
            }
            if (!stack.m_41619_()) {
                InteractionResultHolder<ItemStack> r = stack.m_41720_().m_7203_(server.m_129783_(), serverPlayer, hand);
                serverPlayer.m_21008_(hand, r.m_19095_());
                if (r.m_19089_().m_19077_()) {
                    if (r.m_19089_().m_19080_() && e.shouldSwingHand()) swing(hand);
                    return;
                }
            }
        }
    }

    /** Selects a hotbar slot (and tells the server, as ServerboundSetCarriedItemPacket does). */
    public void selectSlot(int slot) {
        f_91074_.m_150109_().f_35977_ = slot;
        serverPlayer.m_150109_().f_35977_ = slot;
    }

    private void swing(InteractionHand hand) {
        f_91074_.m_6674_(hand);
        serverPlayer.m_6674_(hand);
    }

    /**
     * What the server's packets tell the client before its entities tick: entities added (made by their type) and
     * removed, synched data, equipment, riding, where the server moved the entities the client is in charge of (a
     * teleport), then the rest the server sent (entity events, particles, sounds, boss bars, action bar).
     */
    private void receive() {
        Set<Integer> seen = new HashSet<>();
        List<Entity> serverEntities = List.copyOf(server.m_129783_().entities);
        for (Entity se : serverEntities) {
            if (se.m_213877_()) continue;
            seen.add(se.m_19879_());
            if (refused.contains(se.m_19879_())) continue;
            Entity ce = f_91073_.m_6815_(se.m_19879_());
            if (ce == null) {
                ce = se instanceof ServerPlayer sp ? new net.minecraft.client.player.RemotePlayer(f_91073_, sp.m_36316_()) : se.m_6095_().m_20615_(f_91073_);
                if (ce == null) continue;
                ce.setId(se.m_19879_());
                ce.m_20084_(se.m_20148_());
                ce.m_7678_(se.m_20185_(), se.m_20186_(), se.m_20189_(), se.m_146908_(), se.m_146909_());
                place(se, ce);
                copyData(se, ce);
                if (!f_91073_.addEntity(ce)) refused.add(ce.m_19879_());
            } else {
                copyData(se, ce);
                if (clientControlled(ce) && movedOnServer(se)) {
                    ce.m_6027_(se.m_20185_(), se.m_20186_(), se.m_20189_());
                    place(se, ce);
                }
            }
        }
        for (Entity se : serverEntities) {
            Entity ce = f_91073_.m_6815_(se.m_19879_());
            if (ce == null) continue;
            Entity sv = se.m_20202_(), cv = sv == null ? null : f_91073_.m_6815_(sv.m_19879_());
            if (cv != ce.m_20202_()) {
                if (cv == null) ce.m_8127_();
                else ce.m_7998_(cv, true);
            }
        }
        connection.handlePackets();
        for (Entity ce : List.copyOf(f_91073_.entities))
            if (!seen.contains(ce.m_19879_()) && ce != f_91074_) f_91073_.removeEntity(ce, Entity.RemovalReason.DISCARDED);
        refused.retainAll(seen);
    }

    /**
     * After the client tick: the other entities move to where the server has them (their render goes from old to new),
     * and living ones update their walk animation from that move, as their client-side travel does.
     */
    private void receiveMoves() {
        for (Entity ce : List.copyOf(f_91073_.entities)) {
            Entity se = server.m_129783_().m_6815_(ce.m_19879_());
            if (se == null || clientControlled(ce)) continue;
            place(se, ce);
            if (ce instanceof LivingEntity cl) cl.m_267651_(false);
        }
    }

    private static void copyData(Entity se, Entity ce) {
        ce.m_20088_().copyFrom(se.m_20088_());
        if (se instanceof LivingEntity sl && ce instanceof LivingEntity cl)
            for (EquipmentSlot slot : EquipmentSlot.values()) cl.m_8061_(slot, sl.m_6844_(slot).m_41777_());
        if (se instanceof ServerPlayer && ce instanceof LivingEntity cl) { // its effects (ClientboundUpdateMobEffectPacket)
            cl.m_21219_();
            ((LivingEntity) se).m_21220_().forEach(cl::m_7292_);
        }
    }

    private void place(Entity se, Entity ce) {
        if (ce instanceof LivingEntity) {
            ce.m_6034_(se.m_20185_(), se.m_20186_(), se.m_20189_());
            ce.m_146922_(se.m_146908_());
            ce.m_146926_(se.m_146909_());
        } else ce.m_6453_(se.m_20185_(), se.m_20186_(), se.m_20189_(), se.m_146908_(), se.m_146909_(), 3, false); // lerpTo, as the move packet
        ce.m_20256_(se.m_20184_());
        ce.m_6853_(se.m_20096_());
        if (se instanceof LivingEntity sl && ce instanceof LivingEntity cl) {
            cl.f_20883_ = sl.f_20883_;
            cl.f_20885_ = sl.f_20885_;
        }
        sent.remove(ce.m_19879_());
    }

    /** The local player, and a vehicle it steers: their client moves them and tells the server. */
    private boolean clientControlled(Entity ce) {
        return ce == f_91074_ || ce == f_91074_.m_20201_() && ce.m_6109_();
    }

    /** Whether the server moved it since the client last sent its place (a teleport, or riding). */
    private boolean movedOnServer(Entity se) {
        Vec3 last = sent.get(se.m_19879_());
        return last == null || last.m_82557_(se.m_20182_()) > 1.0E-6;
    }

    /** What the local player's client sends: its place and rotation, its vehicle's, and its steering input. */
    private void sendLocalMoves() {
        for (Entity ce : List.of(f_91074_, f_91074_.m_20201_())) {
            if (!clientControlled(ce)) continue;
            Entity se = ce == f_91074_ ? serverPlayer : server.m_129783_().m_6815_(ce.m_19879_());
            if (se == null) continue;
            se.m_6034_(ce.m_20185_(), ce.m_20186_(), ce.m_20189_());
            se.m_146922_(ce.m_146908_());
            se.m_146926_(ce.m_146909_());
            se.m_6853_(ce.m_20096_());
            if (se instanceof LivingEntity sl && ce instanceof LivingEntity cl) {
                sl.f_20883_ = cl.f_20883_;
                sl.f_20885_ = cl.f_20885_;
            }
            if (ce == f_91074_) se.m_20260_(ce.m_6144_()); // the shift key (ServerboundPlayerCommandPacket)
            sent.put(ce.m_19879_(), se.m_20182_());
        }
        if (f_91074_.m_20159_()) { // ServerboundPlayerInputPacket
            serverPlayer.m_8980_(f_91074_.f_20900_, f_91074_.f_20902_, f_91074_.input.f_108572_, f_91074_.input.f_108573_);
        }
    }

    public boolean m_91104_() { return pause; } // isPaused

    public void m_91152_(@Nullable Screen screen) { // setScreen
        if (f_91080_ != null) f_91080_.m_7861_();
        f_91080_ = screen;
        if (screen != null) {
            KeyMapping.releaseAll();
            screen.init(this, window.m_85445_(), window.m_85446_());
        }
    }

    @Nullable public Entity m_91288_() { return cameraEntity; } // getCameraEntity

    public void m_91118_(@Nullable Entity entity) { cameraEntity = entity; } // setCameraEntity

    public Window m_91268_() { return window; } // getWindow

    public SoundManager m_91106_() { return soundManager; } // getSoundManager

    public MusicManager m_91397_() { return musicManager; } // getMusicManager

    public ToastComponent m_91300_() { return toasts; } // getToasts

    public RenderBuffers m_91269_() { return renderBuffers; } // renderBuffers

    public ModelManager m_91304_() { return modelManager; } // getModelManager

    public EntityRenderDispatcher m_91290_() { return entityRenderDispatcher; } // getEntityRenderDispatcher

    public EntityModelSet m_167973_() { return entityRenderDispatcher.getModelSet(); } // getEntityModels

    public ItemRenderer m_91291_() { return entityRenderDispatcher.getItemRenderer(); } // getItemRenderer

    public BlockRenderDispatcher m_91289_() { return blockRenderer; } // getBlockRenderer

    public ResourceManager m_91098_() { return resourceManager; } // getResourceManager

    @Nullable public ClientPacketListener m_91403_() { return connection; } // getConnection
}
