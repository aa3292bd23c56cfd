package com.dratera;

import static org.junit.jupiter.api.Assertions.assertEquals;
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

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import host.GameHost;

class StatsOverlayModTest {

    @BeforeAll
    static void start() throws Exception {
        GameHost.launch();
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
}
