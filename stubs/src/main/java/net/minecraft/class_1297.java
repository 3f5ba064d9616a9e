// Stand-in for Minecraft's Entity: a position with a 0.6 x 1.8 box, a velocity and command tags.
package net.minecraft;

import java.util.HashSet;
import java.util.Set;

public class class_1297 {
    private double x, y, z;
    private class_243 velocity = class_243.field_1353;
    private final Set<String> tags = new HashSet<>();
    public double field_6017;
    public boolean removed;

    public class_1297(double x, double y, double z) {
        method_5859(x, y, z);
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public double method_23323(double heightScale) {
        return y + 1.8 * heightScale;
    }

    public class_2338 method_24515() {
        return class_2338.method_49637(x, y, z);
    }

    public class_238 method_5829() {
        return new class_238(x - 0.3, y, z - 0.3, x + 0.3, y + 1.8, z + 0.3);
    }

    public void method_5859(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void method_18799(class_243 velocity) {
        this.velocity = velocity;
    }

    public void method_5762(double dx, double dy, double dz) {
        velocity = velocity.method_1019(new class_243(dx, dy, dz));
    }

    public class_243 velocity() {
        return velocity;
    }

    /**
     * Only the removed flag counts here, even for living entities, which Minecraft also treats as
     * dead at zero health.
     */
    public boolean method_5805() {
        return !removed;
    }

    public boolean method_31481() {
        return removed;
    }

    public Set<String> method_5752() {
        return tags;
    }
}
