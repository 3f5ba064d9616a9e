// Stand-in for Minecraft's MobEntity: a mob with a target.
package net.minecraft;

public class class_1308 extends class_1309 {
    public class_1309 target;

    public class_1308(double x, double y, double z) {
        super(x, y, z);
    }

    public class_1309 method_5968() {
        return target;
    }
}
