package com.dratera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_437;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import host.GameHost;

/** The mod loaded by the host, with keys and mouse buttons pressed in its real window by xdotool. */
class StatsOverlayModTest {

    static final int C_BORDER = 0x2A2A2A, C_GOLD = 0xB8860B;

    static class_310 client;
    static String window;

    @BeforeAll
    static void start() throws Exception {
        client = GameHost.launch();
        window = new String(new ProcessBuilder("xdotool", "search", "--name", GameHost.TITLE).start()
            .getInputStream().readAllBytes()).trim();
    }

    @BeforeEach
    void panelShown() {
        StatsOverlayMod.overlayVisible = true;
        GameHost.run(0.2);
    }

    static void xdotool(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = "xdotool";
        System.arraycopy(args, 0, command, 1, args.length);
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }

    /** Presses F4 in the focused window, then lets the game run. */
    static void f4() throws Exception {
        xdotool("windowfocus", "--sync", window, "key", "F4");
        GameHost.run(0.3);
    }

    /** Presses and releases the left button at a GUI position, letting ticks run in between. */
    static void press(int gx, int gy) throws Exception {
        xdotool("mousemove", "--window", window, "" + (gx * 2 + 1), "" + (gy * 2 + 1), "mousedown", "1");
        GameHost.run(0.3);
        xdotool("mouseup", "1");
        GameHost.run(0.3);
    }

    /** Captures the cursor as the game does in play, and puts its unbounded position at a window pixel. */
    static long captureCursorAt(int x, int y) {
        long win = client.method_22683().method_4490();
        GLFW.glfwSetInputMode(win, GLFW.GLFW_CURSOR, GLFW.GLFW_CURSOR_DISABLED);
        GLFW.glfwSetCursorPos(win, x, y);
        return win;
    }

    static int pixel(int gx, int gy) { return GameHost.lastFrame().getRGB(gx * 2, gy * 2) & 0xFFFFFF; }

    /** The panel's border runs down its left edge, the reopen button's gold border in its place. */
    static boolean panelDrawn() {
        assertTrue(pixel(4, 10) == C_BORDER || pixel(4, 10) == C_GOLD);
        return pixel(4, 10) == C_BORDER;
    }

    /** The close button's left edge, from the panel's top border in the last frame. */
    static int closeX() {
        int right = 4;
        while(pixel(right + 1, 4) == C_BORDER) right++;
        return right - 9 - 2;
    }

    @Test
    void loadingThroughModJsonRegistersKeyAndCallbacks() throws Exception {
        class_304 key = StatsOverlayMod.toggleKey;
        assertTrue(KeyBindingHelper.REGISTERED.contains(key));
        assertEquals(GLFW.GLFW_KEY_F4, key.keyCode);
        assertEquals("key.statsoverlay.toggle", key.translationKey);
        assertEquals("category.statsoverlay", key.category);
        JsonObject lang = JsonParser.parseReader(new InputStreamReader(
            getClass().getResourceAsStream("/assets/statsoverlay/lang/en_us.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        assertTrue(lang.has(key.translationKey) && lang.has(key.category));
        assertEquals(1, ClientTickEvents.END_CLIENT_TICK.listeners.size());
        assertEquals(1, HudRenderCallback.EVENT.listeners.size());
        assertEquals(1, ClientLifecycleEvents.CLIENT_STOPPING.listeners.size());
    }

    @Test
    void f4HidesThePanelForTheReopenButtonAndBringsItBack() throws Exception {
        assertTrue(panelDrawn());
        f4();
        assertTrue(!StatsOverlayMod.overlayVisible && !panelDrawn());
        f4();
        assertTrue(StatsOverlayMod.overlayVisible && panelDrawn());
    }

    @Test
    void closeButtonHidesAndReopenButtonShows() throws Exception {
        press(closeX() + 4, 10);
        assertTrue(!StatsOverlayMod.overlayVisible && !panelDrawn());
        press(13, 9);
        assertTrue(StatsOverlayMod.overlayVisible && panelDrawn());
    }

    @Test
    void heldButtonTogglesOnce() throws Exception {
        StatsOverlayMod.overlayVisible = false;
        GameHost.run(0.2);
        xdotool("mousemove", "--window", window, "27", "19", "mousedown", "1");
        GameHost.run(0.3);
        assertTrue(StatsOverlayMod.overlayVisible);
        f4();
        xdotool("mouseup", "1");
        GameHost.run(0.2);
        assertTrue(!StatsOverlayMod.overlayVisible && !panelDrawn());
    }

    @Test
    void pressesThatDoNothing() throws Exception {
        // The reopen button's place while the panel shows.
        press(13, 9);
        assertTrue(StatsOverlayMod.overlayVisible && panelDrawn());
        // The close button while a screen is open.
        client.field_1755 = new class_437();
        press(closeX() + 4, 10);
        client.field_1755 = null;
        assertTrue(StatsOverlayMod.overlayVisible);
        // The close button under the cursor while the game captures it for play.
        long win = captureCursorAt(closeX() * 2 + 9, 21);
        xdotool("mousedown", "1");
        GameHost.run(0.3);
        xdotool("mouseup", "1");
        GameHost.run(0.3);
        GLFW.glfwSetInputMode(win, GLFW.GLFW_CURSOR, GLFW.GLFW_CURSOR_NORMAL);
        assertTrue(StatsOverlayMod.overlayVisible);
    }

    @Test
    void closeButtonTakesItsHoverColourUnderTheCursor() throws Exception {
        int x = closeX();
        xdotool("mousemove", "--window", window, "600", "400");
        GameHost.run(0.2);
        int plain = pixel(x, 6);
        xdotool("mousemove", "--window", window, "" + (x * 2 + 9), "21");
        GameHost.run(0.2);
        assertNotEquals(plain, pixel(x, 6));
        // Not under a cursor the game captures for play.
        xdotool("mousemove", "--window", window, "600", "400");
        GameHost.run(0.2);
        long win = captureCursorAt(x * 2 + 9, 21);
        GameHost.run(0.2);
        GLFW.glfwSetInputMode(win, GLFW.GLFW_CURSOR, GLFW.GLFW_CURSOR_NORMAL);
        assertEquals(plain, pixel(x, 6));
    }
}
