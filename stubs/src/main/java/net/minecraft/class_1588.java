// Stand-in for Minecraft's HostileEntity.
package net.minecraft;

public class class_1588 extends class_1308 {
    public class_1588(double x, double y, double z) {
        super(x, y, z);
    }
}
