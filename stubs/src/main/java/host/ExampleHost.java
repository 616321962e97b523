// Example host (stand-in for the loader and a single-player game; not the game): loads the mod found on the
// class path as the loader would, then runs one level with one player, an integrated server and its client in
// one process. Typed lines are server console commands; "key <mapping> down|up" presses a key on the client.
package host;

import com.mojang.authlib.GameProfile;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.nio.file.FileSystems;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Stream;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.gui.GuiLayer;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterFeatureRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterFluidModelsEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterRenderPipelinesEvent;
import net.neoforged.neoforge.client.event.RegisterSpecialModelRendererEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegistryManager;

public final class ExampleHost {
    public final IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
    public final List<Object> mods = new ArrayList<>();
    /** The HUD layers the mods registered, in order; drawing them does nothing in the stand-in. */
    public final Map<Identifier, GuiLayer> guiLayers = new LinkedHashMap<>();
    public MinecraftServer server;
    public ServerPlayer player;
    public final Minecraft client = Minecraft.getInstance();

    /** Loads the mods on the class path; {@code beforeSetup} runs after construction, as an add-on's constructor would. */
    public static ExampleHost load(Path gameDir, Consumer<ExampleHost> beforeSetup) throws Exception {
        System.setProperty("fml.gameDir", gameDir.toString());
        // The game registers its own items at bootstrap, before any mod loads; broken blocks drop them.
        MethodHandles.lookup().ensureInitialized(Items.class);
        ExampleHost host = new ExampleHost();
        List<Path> roots = modRoots();
        List<Class<?>> classes = modClasses(roots);
        for (Class<?> type : classes) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && (subscriber.value().length == 0
                    || Arrays.asList(subscriber.value()).contains(FMLEnvironment.getDist()))) host.subscribe(type);
        }
        for (Class<?> type : classes) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod == null) continue;
            ModContainer container = new ModContainer(mod.value(), host.modBus);
            // The loader gives each mod its own bus and accepts constructors taking any of
            // IEventBus, ModContainer and Dist, or none. Here all mods share modBus, and only the
            // (IEventBus, ModContainer) constructor is found.
            host.mods.add(type.getConstructor(IEventBus.class, ModContainer.class).newInstance(host.modBus, container));
        }
        beforeSetup.accept(host);
        RegistryManager.postRegisterEvents(host.modBus);
        DataPacks.load(roots);
        // Only COMMON configs load here; the game also loads client configs on the client and
        // server configs when a world starts.
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.COMMON);
        host.modBus.post(new RegisterPayloadHandlersEvent());
        host.modBus.post(new RegisterCapabilitiesEvent());
        host.modBus.post(new RegisterKeyMappingsEvent(new ArrayList<>()));
        // The client's registration events; what they collect is kept by the stand-in client or dropped.
        host.modBus.post(new RegisterRenderPipelinesEvent(new ArrayList<>()));
        host.modBus.post(new EntityRenderersEvent.RegisterRenderers(new HashMap<>()));
        host.modBus.post(new EntityRenderersEvent.AddLayers(new HashMap<>()));
        host.modBus.post(new AddClientReloadListenersEvent(new HashMap<>()));
        host.modBus.post(new RegisterSpecialModelRendererEvent(new HashMap<>()));
        host.modBus.post(new RegisterGuiLayersEvent(host.guiLayers));
        host.modBus.post(new RegisterFluidModelsEvent(new HashMap<>()));
        host.modBus.post(new RegisterFeatureRenderersEvent(new HashMap<>()));
        host.modBus.post(new ModelEvent.RegisterStandalone(new HashMap<>()));
        host.modBus.post(new RegisterMenuScreensEvent(new HashMap<>()));
        Map<EntityType<? extends LivingEntity>, AttributeSupplier> attributes = new HashMap<>();
        host.modBus.post(new EntityAttributeCreationEvent(attributes));
        attributes.forEach(DefaultAttributes::put);
        host.modBus.post(new FMLCommonSetupEvent());
        return host;
    }

    /** Starts the integrated server with a stone floor, logs one player in and joins its client. */
    public ExampleHost startWorld() {
        server = new MinecraftServer(Path.of(System.getProperty("fml.gameDir"), "world")) {};
        server.start();
        ServerLevel level = server.overworld();
        for (int x = -16; x <= 16; x++)
            for (int z = -16; z <= 16; z++)
                level.setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        join("Dev");
        return this;
    }

    /** Logs a new player in at the spawn, its client joining first as a connection does, so login packets reach it. */
    public ServerPlayer join(String name) {
        ServerLevel level = server.overworld();
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name);
        player = new ServerPlayer(server, level, profile);
        player.snapTo(0.5, 64, 0.5, 0, 0);
        // Every joining player is made operator level 4, so any command runs; in single-player the
        // game grants this only when cheats are on.
        server.getPlayerList().setOpLevel(profile.id(), 4);
        ClientLevel clientLevel = new ClientLevel(level.dimension());
        LocalPlayer local = new LocalPlayer(clientLevel, profile);
        local.setId(player.getId());
        local.snapTo(player.getX(), player.getY(), player.getZ(), 0, 0);
        client.joinWorld(server, clientLevel, local);
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    /** The player leaves: its client disconnects and the server logs it out. */
    public void leave() {
        client.disconnect();
        server.getPlayerList().remove(player);
    }

    /** One game tick: the server's, then the client's. */
    public void tick() {
        server.tickServer();
        client.tick();
    }

    /** Runs one console line (a command, or "key <mapping> down|up") and returns what it printed. */
    public List<String> line(String line) {
        int before = player.receivedMessages().size();
        String[] words = line.trim().split("\\s+");
        if (words.length == 3 && words[0].equals("key")) {
            if (KeyMapping.get(words[1]) == null) return List.of("No key mapping " + words[1]);
            client.pressKey(words[1], words[2].equals("down"));
        } else if (!line.isBlank()) {
            server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line.trim());
        }
        // Each line advances exactly one tick, and nothing else does; the game ticks on its own,
        // about twenty times a second.
        tick();
        List<String> out = new ArrayList<>();
        for (Component reply : player.receivedMessages().subList(before, player.receivedMessages().size()))
            out.add(reply.getString());
        return out;
    }

    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of(args.length > 0 ? args[0] : "run");
        Files.createDirectories(gameDir);
        ExampleHost host = load(gameDir, h -> {}).startWorld();
        System.out.println("Loaded " + host.mods.size() + " mod(s); one player in the overworld. Type commands.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            for (String reply : host.line(line)) System.out.println(reply);
        }
        host.client.disconnect();
        host.server.stop();
    }

    /** Adds each static @SubscribeEvent method to the mod bus (mod-bus events) or the game bus, as the loader does. */
    private void subscribe(Class<?> type) {
        for (Method method : type.getDeclaredMethods()) {
            SubscribeEvent info = method.getAnnotation(SubscribeEvent.class);
            if (info == null || !Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 1) continue;
            @SuppressWarnings("unchecked")
            Class<Event> event = (Class<Event>) method.getParameterTypes()[0];
            method.setAccessible(true);
            IEventBus bus = IModBusEvent.class.isAssignableFrom(event) ? modBus : NeoForge.EVENT_BUS;
            bus.addListener(info.priority(), info.receiveCanceled(), event, e -> {
                try {
                    method.invoke(null, e);
                } catch (ReflectiveOperationException failure) {
                    throw new IllegalStateException(type.getName() + "." + method.getName(), failure.getCause());
                }
            });
        }
    }

    /** The root of each mod on the class path (a folder, or a jar opened as a file system), found by its mods.toml. */
    private static List<Path> modRoots() throws Exception {
        List<Path> roots = new ArrayList<>();
        Enumeration<URL> tomls = ExampleHost.class.getClassLoader().getResources("META-INF/neoforge.mods.toml");
        while (tomls.hasMoreElements()) {
            URL url = tomls.nextElement();
            roots.add(url.getProtocol().equals("jar")
                    ? FileSystems.newFileSystem(Path.of(((JarURLConnection) url.openConnection()).getJarFileURL().toURI())).getPath("/")
                    : Path.of(url.toURI()).getParent().getParent());
        }
        return roots;
    }

    /** Every class of the mods, loaded without initialising. */
    private static List<Class<?>> modClasses(List<Path> roots) throws Exception {
        List<Class<?>> classes = new ArrayList<>();
        for (Path root : roots) {
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                    String name = root.relativize(file).toString().replace('\\', '/');
                    if (name.contains("/mixin/")) continue; // mixin classes are not loaded as plain classes
                    classes.add(Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false,
                            ExampleHost.class.getClassLoader()));
                }
            }
        }
        return classes;
    }
}
