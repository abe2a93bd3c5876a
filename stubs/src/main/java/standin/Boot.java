// The stand-in's loader: boots the mod from the classpath as Forge would, runs server and client in one process.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class Boot {
    private static final Logger LOGGER = LoggerFactory.getLogger("Boot");
    /** Where the mod's classes are found: the directory or jar holding this package. */
    public static String modPackage = "com/melvazo/hamstermod";

    public static MinecraftServer server;
    public static ServerPlayer player;
    public static Minecraft client;
    public static Object mod;
    public static String modId;
    public static String displayName;
    public static Path runDir;
    /** What BuildCreativeModeTabContentsEvent listeners added, per tab. */
    public static final Map<ResourceKey<CreativeModeTab>, List<ItemLike>> tabContents = new LinkedHashMap<>();
    private static long ticks;

    private Boot() {}

    /** Loads the mod (once per process), then starts the server, logs in "Dev" and creates the client. */
    public static synchronized void start(Path dir) {
        runDir = dir.toAbsolutePath();
        if (server != null) stop();
        if (mod == null) loadMod();
        startServer();
    }

    private static void loadMod() {
        List<Class<?>> classes = scan();
        Class<?> main = classes.stream().filter(c -> c.isAnnotationPresent(Mod.class)).findFirst()
                .orElseThrow(() -> new IllegalStateException("No @Mod class under " + modPackage));
        modId = main.getAnnotation(Mod.class).value();
        displayName = modId;
        readModsToml();
        LOGGER.info("Loading mod {} ({})", modId, displayName);
        ModLoadingContext.modId = modId;
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        try {
            mod = main.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to construct mod " + modId, e);
        }
        for (Class<?> c : classes) {
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub == null || !(sub.modid().isEmpty() || sub.modid().equals(modId))) continue;
            if (!Arrays.asList(sub.value()).contains(DistExecutor.dist)) continue;
            (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(c);
        }
        for (ForgeRegistry<?> r : List.copyOf(ForgeRegistries.ALL)) modBus.post(new RegisterEvent(r));
        modBus.post(new EntityAttributeCreationEvent());
        modBus.post(new SpawnPlacementRegisterEvent());
        // Each tab's contents event is posted once, at load, and the result is kept; Forge posts
        // BuildCreativeModeTabContentsEvent each time a tab's contents are rebuilt.
        for (ResourceKey<CreativeModeTab> key : creativeTabKeys()) {
            BuildCreativeModeTabContentsEvent e = new BuildCreativeModeTabContentsEvent(key);
            modBus.post(e);
            tabContents.put(key, e.entries);
        }
        ModConfig.loadAll(ModConfig.Type.CLIENT, runDir.resolve("config"));
        ModConfig.loadAll(ModConfig.Type.COMMON, runDir.resolve("config"));
        modBus.post(new FMLCommonSetupEvent());
        // The client setup event and the client registration events after it are posted whatever
        // DistExecutor.dist holds, whereas Forge posts them only on the physical client.
        modBus.post(new FMLClientSetupEvent());
        modBus.post(new RegisterKeyMappingsEvent());
        modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions());
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        modBus.post(new RegisterGuiOverlaysEvent());
        LOGGER.info("Mod {} loaded", modId);
    }

    private static void startServer() {
        Path world = runDir.resolve("world");
        server = new MinecraftServer(world);
        ModConfig.loadAll(ModConfig.Type.SERVER, world.resolve("serverconfig"));
        ServerLifecycleHooks.currentServer = server;
        // ServerStartedEvent is the only startup event posted; Forge also posts the about-to-start
        // and starting events before it.
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes()), "Dev");
        player = new ServerPlayer(server, server.m_129783_(), profile);
        player.setPermissionLevel(4); // operator
        SimpleChannel.clientPlayer = player;
        server.m_6846_().placeNewPlayer(player);
        client = new Minecraft(server, player);
        SimpleChannel.clientReady(true);
        LOGGER.info("Server started, {} joined", profile.getName());
    }

    /** n times: one server tick, then one client tick and frame. */
    public static void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tickServer();
            client.runTick();
            // Edited config files are noticed only here, once per 20 loop iterations counted
            // across calls, so a caller must tick at least that far to see a reload.
            if (++ticks % 20 == 0) ModConfig.checkReloads();
        }
    }

    /** Runs a command line ("/..." or without the slash) as Dev; returns the command's result (0 on failure). */
    public static int command(String line) {
        LOGGER.info("Dev issued server command: {}", line);
        return server.m_129892_().m_230957_(player.m_20203_(), line);
    }

    /** Dev's chat line, as the server broadcasts it to every player. */
    public static void chat(String line) {
        Component msg = Component.m_237113_("<" + player.m_36316_().getName() + "> " + line);
        for (ServerPlayer p : List.copyOf(server.m_6846_().m_11314_())) p.m_213846_(msg);
    }

    /** Stops the server (ServerStoppingEvent) and unloads the server config. */
    public static synchronized void stop() {
        if (server == null && player == null) return;
        if (client != null) client.disconnect();
        client = null;
        // ServerStoppingEvent is the only shutdown event posted; Forge also posts
        // ServerStoppedEvent once the server has halted.
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        server.stop(); // every player logs out (PlayerLoggedOutEvent)
        SimpleChannel.clientReady(false);
        SimpleChannel.clientPlayer = null;
        ModConfig.unloadAll(ModConfig.Type.SERVER);
        ServerLifecycleHooks.currentServer = null;
        server = null;
        player = null;
        LOGGER.info("Server stopped");
    }

    /** The vanilla tab keys (static ResourceKey fields of CreativeModeTabs), then the tabs the mod registered. */
    @SuppressWarnings("unchecked")
    private static List<ResourceKey<CreativeModeTab>> creativeTabKeys() {
        List<ResourceKey<CreativeModeTab>> keys = new ArrayList<>();
        for (Field f : CreativeModeTabs.class.getFields())
            if (Modifier.isStatic(f.getModifiers()) && f.getType() == ResourceKey.class) {
                try {
                    keys.add((ResourceKey<CreativeModeTab>) f.get(null));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        for (ResourceLocation id : ForgeRegistries.forKey(Registries.f_279569_).getKeys())
            keys.add(ResourceKey.m_135785_(Registries.f_279569_, id));
        return keys;
    }

    private static void readModsToml() {
        try (InputStream in = Boot.class.getClassLoader().getResourceAsStream("META-INF/mods.toml")) {
            if (in == null) return;
            Config toml = new TomlParser().parse(in);
            List<Config> mods = toml.get("mods");
            for (Config m : mods == null ? List.<Config>of() : mods) {
                if (!modId.equals(m.get("modId"))) continue;
                displayName = m.getOrElse("displayName", modId);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Every class of the mod: from each classpath directory or jar holding modPackage (stand-in classes skipped). */
    private static List<Class<?>> scan() {
        Set<String> names = new TreeSet<>();
        try {
            for (URL url : Collections.list(Boot.class.getClassLoader().getResources(modPackage))) {
                if ("jar".equals(url.getProtocol())) {
                    JarURLConnection c = (JarURLConnection) url.openConnection();
                    c.setUseCaches(false);
                    try (JarFile jar = c.getJarFile()) {
                        jar.stream().forEach(e -> names.add(e.getName()));
                    }
                    continue;
                }
                Path root = Paths.get(url.toURI());
                for (int i = modPackage.split("/").length; i > 0; i--) root = root.getParent();
                Path r = root;
                try (Stream<Path> s = Files.walk(r)) {
                    s.forEach(p -> names.add(r.relativize(p).toString().replace('\\', '/')));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot scan the mod's classes", e);
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String n : names) {
            if (!n.endsWith(".class") || n.startsWith("net/minecraft") || n.startsWith("com/mojang/") || n.startsWith("standin/"))
                continue;
            try {
                classes.add(Class.forName(n.substring(0, n.length() - 6).replace('/', '.'), false, Boot.class.getClassLoader()));
            } catch (ClassNotFoundException | LinkageError e) {
                LOGGER.warn("Skipping class {}: {}", n, e.toString());
            }
        }
        return classes;
    }
}
