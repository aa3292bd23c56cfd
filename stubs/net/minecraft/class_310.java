package net.minecraft;

/** Stand-in for the game's client: the members the mod reads, filled in by host.GameHost. */
public class class_310 {
    private static class_310 instance;

    public class_746 field_1724;
    public class_327 field_1772;
    public final class_315 field_1690 = new class_315();
    public class_437 field_1755;
    /** Frames drawn in the last whole second, counted by the host. */
    public int currentFps;
    private final class_1041 window;

    public class_310(class_1041 window, class_327 font) {
        this.window = window;
        this.field_1772 = font;
        instance = this;
    }

    public static class_310 method_1551() { return instance; }

    public int method_47599() { return currentFps; }

    public class_1041 method_22683() { return window; }
}
