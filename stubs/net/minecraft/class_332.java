package net.minecraft;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/** Stand-in for the game's draw context: fills and text drawn in GUI pixels onto a java.awt image. */
public class class_332 {
    private final Graphics2D g;

    public class_332(BufferedImage image, double scale) {
        g = image.createGraphics();
        g.scale(scale, scale);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        g.setColor(new Color(color, true));
        g.fillRect(x1, y1, x2 - x1, y2 - y1);
    }

    /** Text has its top at y, as in the game; the baseline sits 7 GUI pixels lower. */
    public void method_25303(class_327 font, String text, int x, int y, int color) {
        g.setFont(font.font);
        g.setColor(new Color(color, true));
        g.drawString(class_327.strip(text), x, y + 7);
    }
}
