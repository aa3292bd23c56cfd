package net.minecraft;

import org.lwjgl.glfw.GLFW;

/** Stand-in for the game's window: a real GLFW window with no client API, and its GUI scale. */
public class class_1041 {
    private final long handle;
    private final double scale;

    public class_1041(int width, int height, String title, double scale) {
        if(!GLFW.glfwInit()) throw new IllegalStateException("GLFW could not start: is there a display?");
        GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
        handle = GLFW.glfwCreateWindow(width, height, title, 0, 0);
        if(handle == 0) throw new IllegalStateException("GLFW could not open a window");
        this.scale = scale;
    }

    public long method_4490() { return handle; }

    public double method_4495() { return scale; }
}
