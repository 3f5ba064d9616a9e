// Stand-in for Minecraft's ParticleTypes: the soul particle.
package net.minecraft;

public final class class_2398 {
    public static final Object field_22246 = new Object();

    private class_2398() {}
}
