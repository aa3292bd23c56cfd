package host;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.concurrent.locks.LockSupport;

import javax.imageio.ImageIO;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1041;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_746;

import org.lwjgl.glfw.GLFW;

/**
 * Stand-in for the game and its mod loader, and the start of every run: opens a real GLFW window,
 * loads the client entrypoints named by each fabric.mod.json on the class path, puts a player in
 * the world, then ticks 20 times a second and draws frames capped at the max-FPS option, firing the
 * events the mods registered. Argument: how many seconds to run (until the window is closed when
 * absent). At the end it saves the last frame as target/last-frame.png and prints that path.
 */
public final class GameHost {
    public static final String TITLE = "Game stand-in";
    public static final int WIDTH = 854, HEIGHT = 480;
    private static final double GUI_SCALE = 2;
    private static final long TICK_NANOS = 50_000_000L;

    private static class_310 client;
    private static BufferedImage lastFrame;
    private static long nextTick, nextFrame, fpsSecond;
    private static int frames;

    public static void main(String[] args) throws Exception {
        launch();
        run(args.length > 0 ? Double.parseDouble(args[0]) : Double.POSITIVE_INFINITY);
        System.out.println(stop());
    }

    public static class_310 launch() throws Exception {
        System.setProperty("java.awt.headless", "true");
        class_1041 window = new class_1041(WIDTH, HEIGHT, TITLE, GUI_SCALE);
        client = new class_310(window, new class_327(new Font(Font.SANS_SERIF, Font.PLAIN, 9)));
        // The game's key handler: each press counts for every binding of that key.
        GLFW.glfwSetKeyCallback(window.method_4490(), (win, key, scancode, action, mods) -> {
            if(action != GLFW.GLFW_PRESS) return;
            for(class_304 binding : KeyBindingHelper.REGISTERED) if(binding.keyCode == key) binding.countPress();
        });
        Enumeration<URL> mods = GameHost.class.getClassLoader().getResources("fabric.mod.json");
        while(mods.hasMoreElements()) {
            try(Reader in = new InputStreamReader(mods.nextElement().openStream(), StandardCharsets.UTF_8)) {
                JsonObject entrypoints = JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("entrypoints");
                if(entrypoints == null || !entrypoints.has("client")) continue;
                for(JsonElement entrypoint : entrypoints.getAsJsonArray("client")) {
                    Class<?> type = Class.forName(entrypoint.getAsString());
                    ((ClientModInitializer) type.getDeclaredConstructor().newInstance()).onInitializeClient();
                }
            }
        }
        client.field_1724 = new class_746();
        return client;
    }

    /** Runs the game loop for the given seconds, or until the window is closed. */
    public static void run(double seconds) {
        long window = client.method_22683().method_4490();
        long start = System.nanoTime();
        while(!GLFW.glfwWindowShouldClose(window) && (System.nanoTime() - start) / 1e9 < seconds) {
            GLFW.glfwPollEvents();
            long now = System.nanoTime();
            if(now >= nextTick) {
                nextTick = Math.max(nextTick + TICK_NANOS, now);
                ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
            }
            int maxFps = client.field_1690.method_42524().method_41753();
            if(maxFps <= 0 || now >= nextFrame) {
                nextFrame = now + (maxFps > 0 ? 1_000_000_000L / maxFps : 0);
                drawFrame(1f - (nextTick - now) / (float) TICK_NANOS);
            }
            if(now - fpsSecond >= 1_000_000_000L) {
                client.currentFps = frames;
                frames = 0;
                fpsSecond = now;
            }
            LockSupport.parkNanos(Math.min(nextTick, nextFrame) - System.nanoTime());
        }
    }

    private static void drawFrame(float tickDelta) {
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D world = image.createGraphics();
        world.setColor(new Color(0x6E8FC0));
        world.fillRect(0, 0, WIDTH, HEIGHT);
        HudRenderCallback.EVENT.invoker().onHudRender(new class_332(image, GUI_SCALE), tickDelta);
        lastFrame = image;
        frames++;
    }

    public static BufferedImage lastFrame() { return lastFrame; }

    /** Fires the stopping event, saves the last frame and closes the window; returns the PNG's path. */
    public static Path stop() throws Exception {
        ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(client);
        Path png = Path.of("target", "last-frame.png").toAbsolutePath();
        Files.createDirectories(png.getParent());
        ImageIO.write(lastFrame, "png", png.toFile());
        GLFW.glfwDestroyWindow(client.method_22683().method_4490());
        GLFW.glfwTerminate();
        return png;
    }
}
