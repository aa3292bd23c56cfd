/*
 * Draws a resource-usage panel in the top-left corner of the HUD, or a small reopen button when
 * StatsOverlayMod.overlayVisible is false. render runs each frame: it samples the cursor in GUI
 * coordinates, then takes one of the two drawing paths. The panel rows come from buildLines, which
 * reads the shared SystemStatsProvider, and they are cached together with the panel width for
 * about half a second. Each drawing path stores its button position in fields, and the public
 * hit-tests read those fields, so a hit-test reflects the last frame drawn in that mode.
 */
package com.dratera;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

import org.lwjgl.glfw.GLFW;

public class StatsOverlayHud {

    // ── Layout ──────────────────────────────────────────────
    private static final int PADDING     = 6;
    private static final int LINE_HEIGHT = 10;
    private static final int BAR_WIDTH   = 60;
    private static final int BAR_HEIGHT  = 4;
    private static final int MARGIN      = 4;
    private static final int BTN_SIZE    = 9;   // bouton [✕] dans le panel
    private static final int REOPEN_W    = 18;  // bouton réouverture
    private static final int REOPEN_H    = 11;

    // ── Couleurs ─────────────────────────────────────────────
    private static final int C_BG        = 0xB0000000;
    private static final int C_BORDER    = 0xFF2A2A2A;
    private static final int C_GOLD      = 0xFFB8860B;
    private static final int C_TITLE     = 0xFFFFD700;
    private static final int C_LABEL     = 0xFF9E9E9E;
    private static final int C_VALUE     = 0xFFFFFFFF;
    private static final int C_GREEN     = 0xFF55FF55;
    private static final int C_ORANGE    = 0xFFFFAA00;
    private static final int C_RED       = 0xFFFF5555;
    private static final int C_BAR_BG    = 0xFF333333;
    private static final int C_BTN_CLOSE = 0xAAFF4444;
    private static final int C_BTN_HOV   = 0xCCFF2222;
    private static final int C_REOPEN    = 0xAA222222;
    private static final int C_REOPEN_HOV= 0xCC444444;

    private final SystemStatsProvider stats = new SystemStatsProvider();

    private List<HudLine> cachedLines = new ArrayList<>();
    /**
     * The 178 default matches the minimum that computePanelWidth returns, so the width is sensible
     * even before the first build.
     */
    private int  cachedPanelW   = 178; // largeur mémorisée pour ne pas recalculer chaque frame
    /**
     * Starting at 0 makes the first frame's age check pass, so the rows are built at once.
     */
    private long lastLinesBuildMs = 0;

    // Positions courantes des boutons (en coordonnées écran GUI)
    private int closeBtnX, closeBtnY;
    /**
     * These stay at 0 until their mode is first drawn, so a hit-test before that checks a box at
     * the top-left corner of the screen.
     */
    private int reopenBtnX, reopenBtnY;

    // Position souris mémorisée (mise à jour chaque frame)
    private int mouseGuiX, mouseGuiY;

    public SystemStatsProvider getStats() { return stats; }

    public void render(class_332 ctx, float tickDelta) {
        class_310 mc = class_310.method_1551();
        // Frames are skipped while the client or its field_1724 is null, which also leaves the
        // mouse position and button fields unchanged.
        if(mc == null || mc.field_1724 == null) return;

        // Mettre à jour la position souris (GUI coords)
        updateMousePos(mc);

        if(StatsOverlayMod.overlayVisible) {
            renderFullOverlay(ctx, mc);
        } else {
            renderReopenButton(ctx, mc);
        }
    }

    // ── Mode overlay complet ──────────────────────────────────
    private void renderFullOverlay(class_332 ctx, class_310 mc) {
        class_327 font = mc.field_1772;

        long now = System.currentTimeMillis();
        // The rows are rebuilt at most about twice a second, which is faster than the provider's
        // one-second refresh, so each new figure shows up within about half a second.
        if(now - lastLinesBuildMs > 500 || cachedLines.isEmpty()) {
            cachedLines  = buildLines(mc.method_47599(), mc);
            cachedPanelW = computePanelWidth(font, cachedLines);
            lastLinesBuildMs = now;
        }

        int panelW = cachedPanelW;
        // Every row, separators included, takes LINE_HEIGHT + 1 pixels. The 13 rows from
        // buildLines give 6 + 13 × 11 + 6 = 155 pixels.
        int panelH = PADDING + cachedLines.size() * (LINE_HEIGHT + 1) + PADDING;
        int x = MARGIN, y = MARGIN;

        drawPanel(ctx, x, y, panelW, panelH);

        // Bouton fermer [✕] en haut à droite
        closeBtnX = x + panelW - BTN_SIZE - 3;
        closeBtnY = y + 2;
        // With the default width the button spans x 170–179 and y 6–15. The hover test reads the
        // fields just set, so it must come after them.
        boolean closeHov = isCloseButtonHovered(mouseGuiX, mouseGuiY);
        ctx.method_25294(closeBtnX, closeBtnY, closeBtnX + BTN_SIZE, closeBtnY + BTN_SIZE,
                closeHov ? C_BTN_HOV : C_BTN_CLOSE);
        // Croix
        ctx.method_25303(font, "§c✕", closeBtnX + 1, closeBtnY + 1, C_VALUE);

        int lineY = y + PADDING;
        for(HudLine line : cachedLines) {
            if(line.isSeparator) {
                // A separator is a 1-pixel rule across the middle of its row, inset 3 pixels on
                // the left and 4 on the right.
                ctx.method_25294(x + 3, lineY + LINE_HEIGHT / 2, x + panelW - 4, lineY + LINE_HEIGHT / 2 + 1, C_BAR_BG);
                lineY += LINE_HEIGHT + 1;
                continue;
            }
            if(line.isTitle) {
                int tw = font.method_1727(line.label);
                // The title is centred in the width that is left once the close button and a
                // 4-pixel gap are taken off, so it does not run under the button.
                ctx.method_25303(font, line.label, x + (panelW - BTN_SIZE - 4 - tw) / 2, lineY, C_TITLE);
                lineY += LINE_HEIGHT + 1;
                continue;
            }
            if(line.label != null) ctx.method_25303(font, line.label, x + PADDING, lineY, C_LABEL);
            if(line.value != null) {
                // Bar rows right-align the value so it ends 4 pixels before the bar. Other rows
                // place the value 2 pixels after the label, or at the left padding when there is
                // no label.
                int vx = line.hasBar
                    ? x + panelW - PADDING - BAR_WIDTH - font.method_1727(line.value) - 4
                    : x + PADDING + (line.label != null ? font.method_1727(line.label) + 2 : 0);
                ctx.method_25303(font, line.value, vx, lineY, line.valueColor);
            }
            // A negative barPercent (the HudLine default of -1) means no bar is drawn, even when
            // hasBar is set.
            if(line.hasBar && line.barPercent >= 0) {
                drawBar(ctx, x + panelW - PADDING - BAR_WIDTH, lineY + 3, BAR_WIDTH, BAR_HEIGHT, line.barPercent, line.valueColor);
            }
            lineY += LINE_HEIGHT + 1;
        }

        String hint = "§8[F4]";
        // The hint is placed LINE_HEIGHT - 1 pixels above the panel's bottom edge, right-aligned
        // inside the padding.
        ctx.method_25303(font, hint, x + panelW - font.method_1727(hint) - PADDING, y + panelH - LINE_HEIGHT + 1, 0xFF444444);
    }

    // ── Mode bouton de réouverture ────────────────────────────
    private void renderReopenButton(class_332 ctx, class_310 mc) {
        class_327 font = mc.field_1772;
        // On place le bouton en haut à gauche, à l'emplacement du panel
        reopenBtnX = MARGIN;
        // The button takes the panel's corner, so the cursor stays in the same place to reopen it.
        reopenBtnY = MARGIN;

        // The hover colour depends on the mouse position stored earlier in this frame by
        // updateMousePos.
        boolean hov = isReopenButtonHovered(mouseGuiX, mouseGuiY);
        ctx.method_25294(reopenBtnX, reopenBtnY, reopenBtnX + REOPEN_W, reopenBtnY + REOPEN_H,
                hov ? C_REOPEN_HOV : C_REOPEN);
        // Bordure dorée
        ctx.method_25294(reopenBtnX, reopenBtnY, reopenBtnX + REOPEN_W, reopenBtnY + 1, C_GOLD);
        ctx.method_25294(reopenBtnX, reopenBtnY + REOPEN_H - 1, reopenBtnX + REOPEN_W, reopenBtnY + REOPEN_H, C_GOLD);
        ctx.method_25294(reopenBtnX, reopenBtnY, reopenBtnX + 1, reopenBtnY + REOPEN_H, C_GOLD);
        ctx.method_25294(reopenBtnX + REOPEN_W - 1, reopenBtnY, reopenBtnX + REOPEN_W, reopenBtnY + REOPEN_H, C_GOLD);

        // Icône ⚡ centrée
        String icon = "§e⚡";
        // The icon is centred horizontally by its measured width; the vertical offset of 3 is
        // fixed.
        int tw = font.method_1727(icon);
        ctx.method_25303(font, icon, reopenBtnX + (REOPEN_W - tw) / 2, reopenBtnY + 3, C_TITLE);
    }

    private List<HudLine> buildLines(int fps, class_310 mc) {
        List<HudLine> lines = new ArrayList<>();
        lines.add(HudLine.title("§l⚡ STATS OVERLAY"));
        lines.add(HudLine.separator());
        // 60 and above is green, 30–59 orange, and anything lower red.
        int fpsColor = fps >= 60 ? C_GREEN : fps >= 30 ? C_ORANGE : C_RED;
        // A positive option value is shown as the cap; zero or less is shown as ∞.
        String fpsMax = mc.field_1690.method_42524().method_41753() > 0
            ? String.valueOf(mc.field_1690.method_42524().method_41753()) : "∞";
        // The bar is scaled against 120 and clamped there, so 90 fps fills 75% and anything from
        // 120 up fills the whole bar.
        lines.add(HudLine.barLine("FPS", fps + " / " + fpsMax, fpsColor, Math.min(fps, 120) / 120.0 * 100.0));
        lines.add(HudLine.separator());
        double cpu = stats.getCpuUsage();
        lines.add(HudLine.simple("CPU", stats.getCpuName(), C_LABEL));
        lines.add(HudLine.barLine("Util.", String.format("%.1f%%", cpu), pctColor(cpu), cpu));
        lines.add(HudLine.separator());
        long vram = stats.getGpuVramMB();
        lines.add(HudLine.simple("GPU", stats.getGpuName(), C_LABEL));
        // A VRAM size of 0 means init did not run, did not succeed or found no card, and it is
        // shown as a grey N/A.
        lines.add(HudLine.simple("VRAM", vram > 0 ? vram + " Mo" : "N/A", vram > 0 ? C_VALUE : C_LABEL));
        lines.add(HudLine.separator());
        double ramPct = stats.getMemoryUsagePercent();
        // This row has an empty value, not null, so it acts as a heading with nothing drawn after
        // the label.
        lines.add(HudLine.simple("RAM", "", C_LABEL));
        lines.add(HudLine.barLine("Sys.", stats.getUsedMemoryMB() + "/" + stats.getTotalMemoryMB() + " Mo", pctColor(ramPct), ramPct));
        long jvmMax = stats.getJvmHeapMaxMB(), jvmUsed = stats.getJvmHeapUsedMB();
        // The guard keeps the value from dividing by zero before the first collect. For example,
        // 1024 of 4096 MB gives 25%.
        double jvmPct = jvmMax > 0 ? jvmUsed / (double) jvmMax * 100.0 : 0.0;
        lines.add(HudLine.barLine("JVM", jvmUsed + "/" + jvmMax + " Mo", pctColor(jvmPct), jvmPct));
        return lines;
    }

    // ── Hit-test boutons ──────────────────────────────────────
    public boolean isCloseButtonHovered(int gx, int gy) {
        // The ranges are half-open, so a box of BTN_SIZE pixels matches exactly BTN_SIZE columns
        // and rows.
        return gx >= closeBtnX && gx < closeBtnX + BTN_SIZE && gy >= closeBtnY && gy < closeBtnY + BTN_SIZE;
    }

    public boolean isReopenButtonHovered(int gx, int gy) {
        return gx >= reopenBtnX && gx < reopenBtnX + REOPEN_W && gy >= reopenBtnY && gy < reopenBtnY + REOPEN_H;
    }

    // ── Helpers ───────────────────────────────────────────────
    private int computePanelWidth(class_327 font, List<HudLine> lines) {
        int max = 0;
        for(HudLine l : lines) {
            // Titles and separators do not affect the width, and a title wider than the result
            // could overflow.
            if(l.label == null || l.isTitle || l.isSeparator) continue;
            int w = font.method_1727(l.label) + (l.value != null ? font.method_1727(l.value) + 4 : 0);
            if(w > max) max = w;
        }
        // The extra space is 60 + 18 + 12 + 2 = 92 pixels, so any row whose label and value
        // measure 86 or less keeps the panel at 178.
        return Math.max(max + BAR_WIDTH + BTN_SIZE * 2 + PADDING * 2 + 2, 178);
    }

    private void drawPanel(class_332 ctx, int x, int y, int w, int h) {
        ctx.method_25294(x, y, x + w, y + h, C_BG);
        ctx.method_25294(x, y, x + w, y + 1, C_BORDER);
        ctx.method_25294(x, y + h - 1, x + w, y + h, C_BORDER);
        ctx.method_25294(x, y, x + 1, y + h, C_BORDER);
        ctx.method_25294(x + w - 1, y, x + w, y + h, C_BORDER);
        // The gold accent sits just inside the top border, one pixel down, between the side
        // borders.
        ctx.method_25294(x + 1, y + 1, x + w - 1, y + 2, C_GOLD);
    }

    private void drawBar(class_332 ctx, int x, int y, int w, int h, double pct, int color) {
        ctx.method_25294(x, y, x + w, y + h, C_BAR_BG);
        // The fill is clamped to the track. For example, 75% of 60 pixels fills 45, and 130% still
        // fills only 60.
        int filled = (int)(w * Math.min(pct / 100.0, 1.0));
        if(filled > 0) ctx.method_25294(x, y, x + filled, y + h, color);
    }

    private void updateMousePos(class_310 mc) {
        // On ne lit la souris que si aucun écran n'est ouvert (le rendu HUD sert de base)
        if(mc.field_1755 != null) return;
        long win = mc.method_22683().method_4490();
        // Ni quand le jeu capture le curseur : sa position n'est alors sur aucun bouton
        if(GLFW.glfwGetInputMode(win, GLFW.GLFW_CURSOR) == GLFW.GLFW_CURSOR_DISABLED) return;
        double[] mx = new double[1], my = new double[1];
        GLFW.glfwGetCursorPos(win, mx, my);
        // The raw cursor position is divided by the GUI scale, so 340 at scale 2 becomes 170, the
        // same units the button fields use.
        double scale = mc.method_22683().method_4495();
        mouseGuiX = (int)(mx[0] / scale);
        mouseGuiY = (int)(my[0] / scale);
    }

    /**
     * Below 50 is green, below 80 orange, otherwise red. drawBar fills in the row's value colour.
     */
    private int pctColor(double pct) { return pct < 50 ? C_GREEN : pct < 80 ? C_ORANGE : C_RED; }

    // ── HudLine ───────────────────────────────────────────────
    private static class HudLine {
        /**
         * One panel row. The flags choose how renderFullOverlay draws it, and the static factories
         * below set the valid combinations.
         */
        String  label, value;
        int     valueColor  = C_VALUE;
        boolean hasBar      = false;
        /**
         * -1 marks a row without a bar value. barLine overwrites it.
         */
        double  barPercent  = -1;
        boolean isTitle     = false;
        boolean isSeparator = false;

        static HudLine title(String t)                                        { HudLine l = new HudLine(); l.label = t; l.isTitle = true; return l; }
        static HudLine separator()                                            { HudLine l = new HudLine(); l.isSeparator = true; return l; }
        /**
         * The ": " suffix is part of the stored label, so computePanelWidth and the value position
         * both count it.
         */
        static HudLine simple(String lbl, String val, int vc)                 { HudLine l = new HudLine(); l.label = lbl + ": "; l.value = val; l.valueColor = vc; return l; }
        static HudLine barLine(String lbl, String val, int vc, double pct)    { HudLine l = simple(lbl, val, vc); l.hasBar = true; l.barPercent = pct; return l; }
    }
}
