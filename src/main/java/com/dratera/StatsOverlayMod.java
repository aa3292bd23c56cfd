package com.dratera;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_304;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StatsOverlayMod implements ClientModInitializer {

	public static final String MOD_ID = "statsoverlay";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	public static class_304 toggleKey;

	/** Contrôle global de la visibilité — partagé entre la touche et le bouton HUD */
	public static boolean overlayVisible = true;

	/**
	 * A single instance is shared by the render callback and the click handler, which reads its
	 * button positions.
	 */
	private static final StatsOverlayHud HUD = new StatsOverlayHud();
	private static boolean mouseWasDown = false;

	@Override
	public void onInitializeClient() {
		LOGGER.info("[StatsOverlay] Initialisation...");

		// ── Keybinding ───────────────────────────────────────────
		toggleKey = KeyBindingHelper.registerKeyBinding(new class_304(
			"key.statsoverlay.toggle",
			class_3675.class_307.field_1668,
			GLFW.GLFW_KEY_F4,
			"category.statsoverlay"
		));

		// ── Tick ─────────────────────────────────────────────────
		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			// Bascule via touche
			while(toggleKey.method_1436()) {
				overlayVisible = !overlayVisible;
			}

			// Détection clic sur les boutons via polling GLFW
			if(client.field_1755 == null) {
				long win = client.method_22683().method_4490();
				boolean mouseDown = GLFW.glfwGetMouseButton(win, GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS;
				// Acts only on the press edge, so holding the button does not toggle it every
				// tick, and only with a free cursor: a captured one (in play) points at no button.
				if(mouseDown && !mouseWasDown && GLFW.glfwGetInputMode(win, GLFW.GLFW_CURSOR) != GLFW.GLFW_CURSOR_DISABLED) {
					// Lire la position souris en coordonnées GUI
					double[] mx = new double[1], my = new double[1];
					GLFW.glfwGetCursorPos(win, mx, my);
					double scale = client.method_22683().method_4495();
					int gx = (int)(mx[0] / scale);
					int gy = (int)(my[0] / scale);

					// The visibility checks are needed because both buttons keep their last drawn
					// coordinates after a mode switch, and they overlap in the top-left corner.
					if(HUD.isCloseButtonHovered(gx, gy) && overlayVisible) {
						overlayVisible = false;
					} else if(HUD.isReopenButtonHovered(gx, gy) && !overlayVisible) {
						overlayVisible = true;
					}
				}
				mouseWasDown = mouseDown;
			}
		});

		// ── Arrêt propre ─────────────────────────────────────────
		ClientLifecycleEvents.CLIENT_STOPPING.register(client -> {
			HUD.getStats().shutdown();
			LOGGER.info("[StatsOverlay] Thread de fond arrêté.");
		});

		// ── Rendu HUD ────────────────────────────────────────────
		HudRenderCallback.EVENT.register(HUD::render);

		LOGGER.info("[StatsOverlay] Mod chargé !");
	}
}
