/*
 * Checks what the mod's HUD callback draws, without a real screen. Frame overrides the fill and
 * text calls to record coordinates and colours. Each frame is drawn by invoking the registered
 * HudRenderCallback directly. Tests set client fields such as FPS, max FPS, font or player before
 * a frame and restore them afterwards. The shared client comes from one launch, and the first
 * stats sample must be in before any test runs. The geometry assertions depend on the panel's
 * top-left corner at (4, 4), 6 px padding, 11 px rows and a bar 60 px wide.
 */
package com.dratera;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Font;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_746;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import host.GameHost;

/** Frames are drawn as the host draws them, through the HUD callback the mod registered. */
class StatsOverlayHudTest {

    /**
     * ARGB colours the mod is expected to draw, compared exactly against the recorded fill and
     * text colours.
     */
    static final int C_BG = 0xB0000000, C_BAR_BG = 0xFF333333, C_BTN_CLOSE = 0xAAFF4444;
    static final int C_GREEN = 0xFF55FF55, C_ORANGE = 0xFFFFAA00;

    static class_310 client;

    /** A draw context that keeps what was drawn. */
    static class Frame extends class_332 {
        final List<int[]> fills = new ArrayList<>();
        final List<String> texts = new ArrayList<>();
        final List<int[]> textPlaces = new ArrayList<>();

        /**
         * The image only satisfies the superclass constructor, because both drawing calls are
         * overridden and nothing reaches it.
         */
        Frame() { super(new BufferedImage(GameHost.WIDTH, GameHost.HEIGHT, BufferedImage.TYPE_INT_RGB), 2); }

        @Override public void method_25294(int x1, int y1, int x2, int y2, int color) { fills.add(new int[] {x1, y1, x2, y2, color}); }

        @Override public void method_25303(class_327 font, String text, int x, int y, int color) {
            texts.add(text);
            textPlaces.add(new int[] {x, y, color});
        }

        /**
         * Uses the first occurrence, so a text drawn twice reports only its first colour.
         */
        int colorOf(String text) { return textPlaces.get(texts.indexOf(text))[2]; }

        /**
         * The first fill is the panel background, drawn from x = 4, so its right edge minus 4 is
         * the width: {4, 4, 182, 159} gives 178.
         */
        int panelWidth() { return fills.get(0)[2] - 4; }

        /** The fills of the bar whose top is at y: its background, then its fill if any. */
        List<int[]> bar(int y) { return fills.stream().filter(f -> f[1] == y && f[3] == y + 4).toList(); }
    }

    @BeforeAll
    static void start() throws Exception {
        client = GameHost.launch();
        // Polls every 50 ms for up to 200 tries, about 10 s, until total memory is nonzero, so the
        // tests see real figures instead of an empty sample.
        for(int i = 0; i < 200 && stats().getTotalMemoryMB() == 0; i++) Thread.sleep(50);
    }

    /** The provider of the HUD that the mod registered. */
    static SystemStatsProvider stats() throws ReflectiveOperationException {
        // Reads the mod's private static HUD field by reflection, so the test gets the same
        // provider the mod draws from.
        Field hud = StatsOverlayMod.class.getDeclaredField("HUD");
        hud.setAccessible(true);
        return ((StatsOverlayHud) hud.get(null)).getStats();
    }

    /** Draws a frame once the mod's 500 ms line cache has run out. */
    static Frame frame() throws InterruptedException {
        Thread.sleep(510);
        Frame frame = new Frame();
        // The invoker calls every registered listener, here the mod's HUD callback, with tickDelta
        // 0.
        HudRenderCallback.EVENT.invoker().onHudRender(frame, 0f);
        return frame;
    }

    @Test
    void panelHoldsTheRowsOnceStatsAreIn() throws Exception {
        // Set directly: only launch is called here, so no game loop recounts it.
        client.currentFps = 75;
        Frame frame = frame();
        String cpuName = stats().getCpuName();
        // "75 / 120" pairs the set FPS with the max-FPS option's default of 120.
        for(String text : List.of("§c✕", "§l⚡ STATS OVERLAY", "FPS: ", "75 / 120", "CPU: ", cpuName, "Util.: ",
                "GPU: ", "VRAM: ", "RAM: ", "Sys.: ", "JVM: ", "§8[F4]"))
            assertTrue(frame.texts.contains(text), text);
        // The memory row reads as used/total, each a positive whole number.
        assertTrue(frame.texts.stream().anyMatch(t -> t.matches("[1-9]\\d*/[1-9]\\d* Mo")), frame.texts.toString());
        // The close button is 9 px wide and sits 3 px inside the panel's right edge: with width
        // 178 it spans x 170 to 179, y 6 to 15.
        int closeX = 4 + frame.panelWidth() - 9 - 3;
        assertTrue(frame.fills.stream().anyMatch(f -> f[0] == closeX && f[1] == 6 && f[2] == closeX + 9 && f[3] == 15 && f[4] == C_BTN_CLOSE));
    }

    @Test
    void panelWidthHasA178FloorAndGrowsWithTheWidestRow() throws Exception {
        class_327 font = client.field_1772;
        // A 1-point font makes every row narrower than the floor, so the panel keeps its minimum
        // of 178 by 155.
        client.field_1772 = new class_327(new Font(Font.SANS_SERIF, Font.PLAIN, 1));
        Frame narrow = frame();
        // Restored before asserting, so a failure does not leave the tiny font for later tests.
        client.field_1772 = font;
        assertArrayEquals(new int[] {4, 4, 4 + 178, 4 + 155, C_BG}, narrow.fills.get(0));

        // Integer.MAX_VALUE for both FPS and max gives the FPS row its longest value text.
        client.currentFps = Integer.MAX_VALUE;
        client.field_1690.method_42524().method_41748(Integer.MAX_VALUE);
        Frame frame = frame();
        client.field_1690.method_42524().method_41748(120);
        int widest = 0;
        // Labels are drawn at the left padding, each followed by its value.
        for(int i = 0; i < frame.texts.size(); i++) {
            // Only labels sit at x = 10, the panel's x of 4 plus 6 px padding; the text after each
            // one is its value.
            if(frame.textPlaces.get(i)[0] != 4 + 6) continue;
            widest = Math.max(widest, font.method_1727(frame.texts.get(i)) + font.method_1727(frame.texts.get(i + 1)) + 4);
        }
        // Ensures the computed width beats the floor, so the next assertion tests growth, not the
        // minimum.
        assertTrue(widest + 60 + 18 + 12 + 2 > 178);
        assertEquals(widest + 60 + 18 + 12 + 2, frame.panelWidth());
    }

    @Test
    void fpsRowColoursMaxAndBar() throws Exception {
        // The FPS row is the third row; its bar's top is 3 px below the row's top.
        int barY = 4 + 6 + 2 * 11 + 3;
        // A max FPS of 0 is shown as "∞".
        client.field_1690.method_42524().method_41748(0);
        client.currentFps = 60;
        Frame frame = frame();
        client.field_1690.method_42524().method_41748(120);
        assertEquals(C_GREEN, frame.colorOf("60 / ∞"));
        // The bar is 60 px wide and ends 6 px inside the panel's right edge.
        int barX = 4 + frame.panelWidth() - 6 - 60;
        // The bar takes the row's colour: higher FPS is better.
        assertArrayEquals(new int[] {barX, barY, barX + 30, barY + 4, C_GREEN}, frame.bar(barY).get(1));

        client.currentFps = 30;
        frame = frame();
        assertEquals(C_ORANGE, frame.colorOf("30 / 120"));
        // At 30 of 120 the bar fills 30 / 120 × 60 = 15 px, in orange.
        assertArrayEquals(new int[] {barX, barY, barX + 15, barY + 4, C_ORANGE}, frame.bar(barY).get(1));

        client.currentFps = 240;
        frame = frame();
        // At 240 over a max of 120 the fill is clamped to the full 60 px, over the grey
        // background.
        assertArrayEquals(new int[] {barX, barY, barX + 60, barY + 4, C_BAR_BG}, frame.bar(barY).get(0));
        assertArrayEquals(new int[] {barX, barY, barX + 60, barY + 4, C_GREEN}, frame.bar(barY).get(1));
    }

    @Test
    void nothingIsDrawnWithoutAPlayer() throws Exception {
        // No player in the world; it is put back before the assertion, so other tests keep one.
        client.field_1724 = null;
        Frame frame = frame();
        client.field_1724 = new class_746();
        assertTrue(frame.fills.isEmpty() && frame.texts.isEmpty());
    }
}
