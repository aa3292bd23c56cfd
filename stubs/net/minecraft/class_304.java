package net.minecraft;

/** Stand-in for the game's key binding: host.GameHost counts presses of its key, and the mod consumes them. */
public class class_304 {
    public final String translationKey;
    public final int keyCode;
    public final String category;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int keyCode, String category) {
        this.translationKey = translationKey;
        this.keyCode = keyCode;
        this.category = category;
    }

    public void countPress() { timesPressed++; }

    public boolean method_1436() {
        if(timesPressed == 0) return false;
        timesPressed--;
        return true;
    }
}
