package net.minecraft;

/** Stand-in for the game's options: only the max-FPS option, 120 by default. */
public class class_315 {
    private final class_7172<Integer> maxFps = new class_7172<>(120);

    public class_7172<Integer> method_42524() { return maxFps; }
}
