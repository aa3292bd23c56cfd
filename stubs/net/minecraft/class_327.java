package net.minecraft;

import java.awt.Font;
import java.awt.font.FontRenderContext;

/** Stand-in for the game's text renderer: measures text in GUI pixels with a java.awt font, § codes not counted. */
public class class_327 {
    public final Font font;
    private final FontRenderContext frc = new FontRenderContext(null, true, true);

    public class_327(Font font) { this.font = font; }

    public int method_1727(String text) {
        return (int) Math.ceil(font.getStringBounds(strip(text), frc).getWidth());
    }

    /** Drops the § formatting codes, which are not drawn. */
    static String strip(String text) { return text.replaceAll("§.", ""); }
}
