// Stand-in for Minecraft's Blocks: air, stone and the soul lights.
package net.minecraft;

public final class class_2246 {
    public static final class_2248 field_10124 = new class_2248(false); // air
    public static final class_2248 field_10340 = new class_2248(true); // stone
    public static final class_2248 field_22092 = new class_2248(false); // soul torch
    public static final class_2248 field_22093 = new class_2248(false); // soul wall torch
    public static final class_2248 field_22110 = new class_2248(false); // soul lantern

    private class_2246() {}
}
