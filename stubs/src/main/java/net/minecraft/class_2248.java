// Stand-in for Minecraft's Block: solid or not, with one state and one item.
package net.minecraft;

public class class_2248 {
    public final boolean solid;
    private final class_2680 state = new class_2680(this);
    private final class_1792 item = new class_1792(this);

    public class_2248(boolean solid) {
        this.solid = solid;
    }

    public class_1792 method_8389() {
        return item;
    }

    public class_2680 method_9564() {
        return state;
    }
}
